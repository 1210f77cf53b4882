/*
 * Checks JKGalleryActivity as its static start helper launches it. The helper must start the
 * activity for result with REQ_FOR_GALLERY. The captured intent, replayed into a Robolectric-built
 * activity, must show all three URLs in the pager with index 1 current. Clicking the action bar
 * title must finish the activity. A second test builds the intent by hand with one URL and a null
 * CombineImageUrls entry and expects a single page.
 */
package com.taobao.ecoupon.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briretec.client.album.R;
import com.taobao.alijk.album.data.CombineImageUrls;
import com.taobao.ecoupon.view.JKGalleryViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen gallery as start() opens it: the tapped picture first, the close button ends it. */
@RunWith(RobolectricTestRunner.class)
public class JKGalleryActivityTest {

    @Test
    public void startOpensThePicturesAtTheTappedOneAndCloseEndsIt() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JKGalleryActivity.start(from, new String[]{"https://img.example/1.jpg", "https://img.example/2.jpg",
                "https://img.example/3.jpg"}, 1);
        // start uses a for-result launch, so the intent is read from the for-result queue, not the
        // plain one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(JKGalleryActivity.REQ_FOR_GALLERY, started.requestCode);
        Intent intent = started.intent;

        // Replaying the captured intent means the extras are exactly the ones start wrote.
        JKGalleryActivity gallery = Robolectric.buildActivity(JKGalleryActivity.class, intent).setup().get();
        // Lets any posted pager setup run before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        JKGalleryViewPager pager = gallery.findViewById(R.id.big_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        // The tapped index 1 is passed through to the pager's position.
        assertEquals(1, pager.getCurrentItem());

        // The title view acts as the close button.
        gallery.findViewById(R.id.actionbar_title).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aPictureWithoutItsUploadDetailsStillOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JKGalleryActivity.class)
                .putExtra(JKGalleryModel.KEY_PIC_URLS, new String[]{"https://img.example/1.jpg"})
                .putExtra(JKGalleryModel.KEY_COMBINE_PIC_URLS, new CombineImageUrls[]{null});
        JKGalleryActivity gallery = Robolectric.buildActivity(JKGalleryActivity.class, intent).setup().get();
        JKGalleryViewPager pager = gallery.findViewById(R.id.big_gallery);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
