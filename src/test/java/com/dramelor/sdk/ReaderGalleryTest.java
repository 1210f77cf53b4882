/*
 * Builds the gallery activity from an intent holding three images, and the liked-journals activity
 * over a row put straight into tb_like, then reads their fields and views once setup has run.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.database.DaoHolder;

import com.dramelor.sdk.activity.ZhMyLikeActivity;
import com.dramelor.sdk.activity.ZhPhotoViewActivity;
import com.dramelor.sdk.entry.Medias;
import com.dramelor.sdk.entry.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The photo gallery of an article and the liked-journals list. */
@RunWith(RobolectricTestRunner.class)
public class ReaderGalleryTest {

    /** Gallery: opens on the chosen image, counts pages, a tap hides and shows the bars. */
    @Test
    public void galleryPagesThroughImages() throws Throwable {
        ReaderTestSupport.initSdk("reader-4");
        ArrayList<Medias> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Medias media = new Medias();
            media.setImgurl("f" + i + ".png");
            media.setTitle("图" + i);
            images.add(media);
        }
        // The gallery is expected to open on the image whose imgurl equals curImageUrl, the second
        // of three, and to show its position 1-based as "2/3" with that image's title.
        Intent intent = new Intent().putExtra("imageUrls", images).putExtra("curImageUrl", "f2.png")
                .putExtra("intent_content_id", "101");
        ZhPhotoViewActivity gallery = Robolectric.buildActivity(ZhPhotoViewActivity.class, intent).setup().get();
        assertEquals("2/3", gallery.tv_title.getText().toString());
        assertEquals("图2", gallery.tv_msg.getText().toString());

        // setCurrentItem takes a 0-based index, so 2 is the third image and the title becomes
        // "3/3".
        gallery.viewPager.setCurrentItem(2);
        assertEquals("3/3", gallery.tv_title.getText().toString());
        assertEquals("图3", gallery.tv_msg.getText().toString());

        // instantiateItem hands back the page view for index 2; two clicks on it hide the toolbar
        // and then show it again.
        View photo = (View) gallery.viewPager.getAdapter().instantiateItem(gallery.viewPager, 2);
        photo.performClick();
        assertEquals(View.GONE, gallery.mytoorbar.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, gallery.mytoorbar.getVisibility());

        gallery.findViewById(R.id.html_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Liked journals: the journals kept in tb_like. */
    @Test
    public void likedJournalsListed() throws Throwable {
        ReaderTestSupport.initSdk("reader-5");
        Site site = new Site();
        site.site_id = "1";
        site.journal_cn = "临床医学杂志";
        // The site goes in through the DAO rather than toLike, and the activity reads it during
        // setup, so no wait is needed.
        DaoHolder.getSiteDao().insert(site);
        ZhMyLikeActivity likes = Robolectric.buildActivity(ZhMyLikeActivity.class).setup().get();
        assertEquals(1, likes.list.size());
        assertEquals("临床医学杂志", likes.list.get(0).journal_cn);
        assertEquals(1, likes.adapter.getItemCount());
    }
}
