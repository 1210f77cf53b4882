/*
 * Checks the base screen's overlay states. The loading mask switches between visible and gone, a
 * network-error response shows the network error page, and the empty view shows the no-data page.
 * A page is identified by the first visible error-title text found in the window.
 */
package com.briretec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.basecore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mtopsdk.mtop.domain.MtopResponse;

/** The base screen's loading mask, error pages by request failure, and empty page. */
@RunWith(RobolectricTestRunner.class)
public class AHBaseActivityTest {

    /** The title of the error or empty page now showing, or null. */
    private static String shownTitle(View view) {
        // A hidden view hides its whole subtree, so the search stops here and a gone error page is
        // never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The error and empty pages share this one title id, so its text is what tells them apart.
        if (view.getId() == R.id.selvodor_error_title) {
            return ((TextView) view).getText().toString();
        }
        // Searches depth-first in child order, and the first visible title found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String title = shownTitle(((ViewGroup) view).getChildAt(i));
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    private static String shownTitle(AHBaseActivity page) {
        return shownTitle(page.getWindow().getDecorView());
    }

    @Test
    public void loadingErrorAndEmptyPagesShowOverTheContent() {
        AHBaseActivity page = Robolectric.buildActivity(AHBaseActivity.class).setup().get();
        // Gives the screen ordinary content for the overlays to cover.
        page.setContentView(new FrameLayout(page));

        page.showLoading();
        View mask = page.findViewById(R.id.mask_layout);
        assertNotNull(mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        page.dismissLoading();
        assertEquals(View.GONE, mask.getVisibility());

        MtopResponse offline = new MtopResponse();
        // The return code alone decides which error page is shown; this code gives the
        // network-error title.
        offline.setRetCode("ANDROID_SYS_NETWORK_ERROR");
        page.showErrorView(offline);
        assertEquals(page.getString(R.string.ahbase_neterror_title), shownTitle(page));

        // Clears the error page first, so the search finds only the empty page's title.
        page.hideAllExceptionView();
        page.showEmptyView();
        assertEquals(page.getString(R.string.ahbase_nodata_title), shownTitle(page));
    }
}
