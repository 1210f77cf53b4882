/*
 * Checks the read scroll bar inside a PDFView under Robolectric. After setupLayout the bar is the
 * PDFView's child and stays hidden until the first scroll. A full scroll places it at the bottom
 * edge of the page. A delayed hide, run by advancing the paused main looper, hides it again, and
 * destroyLayout removes it from the PDFView.
 */
package com.briretec.llm.assistant.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PdfReadScrollBarTest {
    @Test
    fun theHandleShowsOnScrollStaysInsideThePageAndHidesLater() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pdfView = PDFView(activity, null)
        activity.setContentView(pdfView, ViewGroup.LayoutParams(600, 1000))
        val bar = PdfReadScrollBar(activity)
        bar.setupLayout(pdfView)
        assertSame(pdfView, bar.parent)
        assertFalse(bar.shown())
        // Gives the PDFView its 600 by 1000 size before setScroll; the expected position below is
        // computed from that 1000-pixel height.
        pdfView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        pdfView.layout(0, 0, 600, 1000)

        bar.setScroll(1f)
        assertTrue(bar.shown())
        // A scroll of 1f puts the bar's top at 1000 minus its own height, so its bottom meets the
        // page's bottom edge; 0.5f allows for rounding.
        assertEquals((1000 - bar.height).toFloat(), bar.y, 0.5f)

        bar.hideDelayed()
        // Advances the main looper clock by 1.5 s, so the delayed hide runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(bar.shown())

        bar.destroyLayout()
        assertEquals(0, pdfView.childCount)
    }
}
