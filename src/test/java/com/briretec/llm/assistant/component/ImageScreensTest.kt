/*
 * Starts the image pages the way the app does and builds each page from its started intent. A chat
 * image tap at index 1 of two images opens ImageBrowserActivity, whose indicator reads "2/2". An
 * album photo opens ImageSelectActivity for a result with request code 1001, with its selection
 * bar and counter hidden. Both pages finish on their close or back button.
 */
package com.briretec.llm.assistant.component

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.view.ChatImageClickHandler
import com.briretec.llm.assistant.main.network.model.ChatImageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The full-screen image pages as the app opens them: a chat image tap, and an album photo tap (browse only). */
@RunWith(RobolectricTestRunner::class)
class ImageScreensTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own host activity and its
     * own queue of started activities.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aChatImageTapOpensTheBrowserAtThatImageAndCloseLeaves() {
        val pics = listOf(ChatImageInfo(fileUrl = "/sdcard/a.jpg"), ChatImageInfo(fileUrl = "/sdcard/b.jpg"))
        // The index is zero-based: 1 selects the second image, shown as 2 of 2.
        ChatImageClickHandler(host).invoke(1, pics, View(host))
        val intent = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(ImageBrowserActivity::class.java, intent).setup().get()
        assertEquals("2/2", page.findViewById<TextView>(R.id.tv_img_gallery_indicator_tv).text.toString())
        page.findViewById<View>(R.id.tv_img_gallery_close).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun anAlbumPhotoOpensTheSelectPageBrowseOnly() {
        // as AlbumGalleryView opens it: one photo, no selection limit
        ImageSelectActivity.start(host, mutableListOf("/sdcard/a.jpg"), 0, null, 1001, 0, null)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        val page = Robolectric.buildActivity(ImageSelectActivity::class.java, started.intent).setup().get()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_img_select_bottom).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_img_select_indicator).visibility)
        page.findViewById<View>(R.id.iv_img_select_back).performClick()
        assertTrue(page.isFinishing)
    }
}
