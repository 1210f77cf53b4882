/*
 * Bridges the PDF viewer's listener interfaces and a keyboard-height observer to static handlers,
 * so a single object can be registered for every callback. Each PDF callback passes its arguments
 * unchanged to the NativePdfReaderFragment method of matching purpose. The keyboard callback goes
 * to DRAMELORReadActivity.onKeyboardHeightChanged instead. No state is kept beyond the target, so
 * the same instance can serve several listeners at once.
 */
package com.briretec.llm.assistant.main.article

import android.graphics.Canvas
import android.view.MotionEvent

import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.taobao.selvodor.utils.KeyboardHeightObserver

// Holds either a NativePdfReaderFragment or a DRAMELORReadActivity, depending on the listener in use.
class DRAMELORReadActivityLambda5(
    private val target: Any
) : OnPageChangeListener, OnRenderListener, OnLoadCompleteListener, OnPageScrollListener,
    OnTapListener, OnErrorListener, OnDrawListener, KeyboardHeightObserver {
    /**
     * Every PDF callback casts target to NativePdfReaderFragment. An instance holding a
     * DRAMELORReadActivity must therefore be registered only as a keyboard observer, or these casts
     * throw ClassCastException.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {

        val fragment = target
        // Page and pageCount are forwarded exactly as the viewer reports them, with no index shift
        // applied here.
        NativePdfReaderFragment.onPageChanged(fragment as NativePdfReaderFragment, page, pageCount)
    }

    override fun onInitiallyRendered(nbPages: Int, pageWidth: Float, pageHeight: Float) {

        val fragment = target
        NativePdfReaderFragment.onInitiallyRendered(fragment as NativePdfReaderFragment, nbPages, pageWidth, pageHeight)
    }

    override fun loadComplete(nbPages: Int) {

        val fragment = target
        NativePdfReaderFragment.onLoadComplete(fragment as NativePdfReaderFragment, nbPages)
    }

    override fun onPageScrolled(page: Int, positionOffset: Float) {

        val fragment = target
        NativePdfReaderFragment.onPageScrolled(fragment as NativePdfReaderFragment, page, positionOffset)
    }

    override fun onTap(e: MotionEvent): Boolean {

        val fragment = target
        val event = e
        // The fragment handler's Boolean is returned to the viewer unchanged, so the fragment
        // alone decides whether the tap counts as handled.
        return NativePdfReaderFragment.onTap(fragment as NativePdfReaderFragment, event)
    }

    override fun onError(t: Throwable) {

        val fragment = target
        // Every viewer error goes to the fragment's onLoadError, so rendering and loading failures
        // take the same path.
        NativePdfReaderFragment.onLoadError(fragment as NativePdfReaderFragment, t)
    }

    override fun onLayerDrawn(canvas: Canvas?,
                              pageWidth: Float,
                              pageHeight: Float,
                              displayedPage: Int) {

        // The canvas may be null and is forwarded without a check, so onLayerDrawn must accept a
        // null canvas.
        val fragment = target
        val layerCanvas = canvas
        NativePdfReaderFragment.onLayerDrawn(fragment as NativePdfReaderFragment, layerCanvas, pageWidth, pageHeight, displayedPage)
    }

    /**
     * Valid only when target is a DRAMELORReadActivity. A fragment target throws ClassCastException
     * here.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {

        val activity = target
        DRAMELORReadActivity.onKeyboardHeightChanged(activity as DRAMELORReadActivity, height, orientation)
    }
}
