/*
 * Covers three helpers: QrCodeUtils bitmap size and refusals, RecyclerViewExposureTracker's
 * once-per-row reports, and ChatInfoCache's keeping and filtering of pending chat images. The
 * tracker test lays out a real RecyclerView at a fixed size, so which rows count as visible
 * follows from the pixel numbers.
 */
package com.briretec.llm.assistant.main.utils

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.search.ItemViewTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListAndQrUtilsTest {
    @Test
    fun qrCodeIsMadeAtTheAskedSizeAndRefusesEmptyOrOversizedContent() {
        // The bitmap's width and height must both equal the requested 400.
        val bitmap = QrCodeUtils.generateQrCode("https://example.org/doc/42", 400)!!
        assertEquals(400, bitmap.width)
        assertEquals(400, bitmap.height)
        assertNull(QrCodeUtils.generateQrCode(""))
        // 8000 characters is more than the largest QR version can hold, so the answer is null
        // rather than an exception.
        assertNull(QrCodeUtils.generateQrCode("x".repeat(8000)))
    }

    /**
     * Thirty rows, each 100 px high. The tag carries -1 and 0, yet the reports show positions 0 to
     * 4, so the tracker must supply the position itself.
     */
    private class Rows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.tag = ItemViewTag(-1, "doc$position", 0)
        }
        override fun getItemCount() = 30
    }

    @Test
    fun visibleRowsAreReportedOnceEach() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = Rows() }
        // At 450 px, rows 0 to 3 are fully shown and row 4 covers 400 to 450. Five reports are
        // expected, so a partly shown row counts.
        activity.setContentView(list, ViewGroup.LayoutParams(-1, 450))
        val reported = mutableListOf<String>()
        val tracker = RecyclerViewExposureTracker(list) { tags -> tags.forEach { reported += "${it.docId}@${it.position}" } }
        // The list is measured and laid out by hand, so that rows are placed before tracking
        // starts.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 450)
        tracker.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("doc0@0", "doc1@1", "doc2@2", "doc3@3", "doc4@4"), reported)
        // A second pass over the same visible rows adds nothing, so the count stays at 5.
        tracker.trackExposure()
        assertEquals(5, reported.size)

        val grid = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 2); adapter = Rows() }
        val gridTracker = RecyclerViewExposureTracker(grid) {}
        // Swapping in a bare LayoutManager, neither linear nor grid, must make trackExposure throw
        // IllegalStateException.
        grid.layoutManager = object : RecyclerView.LayoutManager() {
            override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(-1, -2)
        }
        assertTrue(runCatching { gridTracker.trackExposure() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun pendingChatImagesAreKeptOncePerKeyAndFilteredBySuccess() {
        // The cache is shared, so it is cleared before and after the test.
        ChatInfoCache.clearAll()
        ChatInfoCache.addChatOss(ChatOssInfo("k1", "u1", 10, 10))
        ChatInfoCache.addChatOss(ChatOssInfo("k1", "u1-again", 10, 10))
        ChatInfoCache.addChatOss(ChatOssInfo("", "", 10, 10, taskStatus = "UPLOADING", imgLocalPath = "/p/2.png"))
        ChatInfoCache.addChatOss(ChatOssInfo("", "", 10, 10, imgLocalPath = "/p/2.png"))
        // Two adds share key k1 and two share the local path "/p/2.png", so only two entries
        // remain.
        assertEquals(2, ChatInfoCache.size())
        assertEquals(listOf("k1"), ChatInfoCache.getSuccessAll().map { it.ossKey })
        // The entry is found by its local path and replaced with a copy; the new SUCCESS status
        // makes k2 appear among the successful entries.
        ChatInfoCache.updateChatOssByPath("/p/2.png") { it.copy(ossKey = "k2", taskStatus = "SUCCESS") }
        assertEquals(listOf("k1", "k2"), ChatInfoCache.getSuccessAll().map { it.ossKey })
        ChatInfoCache.remove("k1")
        // Removing k1 still leaves k2, so the cache has content until clearAll.
        assertTrue(ChatInfoCache.hasContent())
        ChatInfoCache.clearAll()
        assertTrue(!ChatInfoCache.hasContent())
    }
}
