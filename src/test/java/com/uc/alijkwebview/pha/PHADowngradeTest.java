/*
 * Opens PHAActivity without first setting up the web container. The link must then go to the URL
 * router delegate exactly once, query string unchanged, and the screen must finish.
 */
package com.uc.alijkwebview.pha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.uc.alijkwebview.taobao.utils.IUrlRouterDelegate;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Before the web container is set up a PHA link falls back to one plain web page, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class PHADowngradeTest {
    @Test
    public void withoutPhaTheLinkOpensAsAWebPageAndTheScreenCloses() {
        final List<String> opened = new ArrayList<>();
        // Records the URL from either openUrl overload, so the check holds whichever one the
        // fallback calls.
        UrlRouterManager.setUrlRouterDelegate(new IUrlRouterDelegate() {
            @Override
            public void openUrl(Context context, String url) {
                opened.add(url);
            }

            @Override
            public void openUrl(Context context, String url, Map<String, String> bundle) {
                opened.add(url);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PHAActivity.class)
                .putExtra("url", "https://pages.example.com/app?pha=true&disableNav=YES");
        // This test never calls initWindVane before building the activity, which takes the
        // fallback path.
        PHAActivity activity = Robolectric.buildActivity(PHAActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Exactly one open, with the link including its pha and disableNav parameters.
        assertEquals(Collections.singletonList("https://pages.example.com/app?pha=true&disableNav=YES"), opened);
    }
}
