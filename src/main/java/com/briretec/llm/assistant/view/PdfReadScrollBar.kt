/*
 * Draws a draggable scroll thumb on the right edge of a PDFView and keeps it in step with the
 * document's scroll. setupLayout adds the thumb to the PDFView and must run first; until then the
 * methods that need pdfView return early. setScroll shows the thumb and moves it by the given
 * fraction, while dragging moves it and passes relativeHandlerMiddle divided by the thumb height
 * back to PDFView as a position offset. Releasing schedules a fade that hides it after one second.
 */
package com.briretec.llm.assistant.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ObjectAnimator

/**
 * 底部滚动条
 */
class PdfReadScrollBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ScrollHandle {
    private val viewWidth = 31.dp2px()
    private val viewHeight = 33.dp2px()
    /**
     * Gap between the finger's raw Y and the thumb's top, recorded on press so the thumb does not
     * jump while dragged.
     */
    private var currentPos = 0f
    private var relativeHandlerMiddle = 0f
    private var pdfView: PDFView? = null
    private var hideAnimation: ObjectAnimator? = null
    private val mHandler = Handler(Looper.getMainLooper())

    private val hidePageScrollerRunnable = Runnable { hide() }

    init {
        visibility = INVISIBLE
    }

    /**
     * 重新计算bar中轴点
     */
    private fun calculateMiddle() {
        if (pdfView == null) {
            return
        }
        val pos = y
        val viewHeight = this.height.toFloat()
        val pdfViewHeight = pdfView!!.height.toFloat()
        // Folds the new top into the previous value and rescales from PDFView height to thumb
        // height: old 0, top 500, view 2000, thumb 99 gives 500 / 2000 * 99 = 24.75.
        relativeHandlerMiddle = (relativeHandlerMiddle + pos) / pdfViewHeight * viewHeight
    }

    private fun isPDFViewReady(): Boolean {
        // Drags are handled only when there are pages and the document does not already fit the
        // view.
        return pdfView != null && pdfView!!.pageCount > 0 && !pdfView!!.documentFitsView()
    }

    @SuppressLint("Range")
    private fun setPosition(pos: Float) {
        if (pdfView == null) {
            return
        }
        if (pos.isInfinite() || pos.isNaN()) {
            return
        }
        // Clamps the top to [0, PDFView height - thumb height]: with a 2000 px view and a 99 px
        // thumb, 1950 becomes 1901.
        var y = pos - relativeHandlerMiddle
        y = if (y < 0) {
            0f
        } else {
            if (y > pdfView!!.height - viewHeight) {
                (pdfView!!.height - viewHeight).toFloat()
            } else {
                y
            }
        }
        setY(y)
        calculateMiddle()
        invalidate()
    }

    override fun destroyLayout() {
        if (pdfView != null) {
            pdfView!!.removeView(this)
        }
    }

    override fun hide() {
        if (hideAnimation != null) {
            hideAnimation!!.cancel()
        }
        // When the fade ends the thumb becomes INVISIBLE, so shown() reports false and the next
        // setScroll shows it again.
        hideAnimation = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        hideAnimation!!.setDuration(200)
        hideAnimation!!.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = INVISIBLE
            }
        })
        hideAnimation!!.start()
    }

    override fun hideDelayed() {
        mHandler.postDelayed(hidePageScrollerRunnable, 1000)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isPDFViewReady()) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                pdfView?.stopFling()
                // cancel fade out animation
                mHandler.removeCallbacks(hidePageScrollerRunnable)
                // Because currentPos = rawY - y, the call below targets the current top plus the
                // middle, so a press leaves the thumb in place apart from clamping.
                currentPos = event.rawY - y
                setPosition(event.rawY - currentPos + relativeHandlerMiddle)
                pdfView!!.setPositionOffset(relativeHandlerMiddle / this.height, false)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val newPos = event.rawY - currentPos + relativeHandlerMiddle
                setPosition(newPos)
                pdfView!!.setPositionOffset(relativeHandlerMiddle / this.height, false)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                hideDelayed()
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    override fun setPageNum(pageNum: Int) {

    }

    override fun setScroll(position: Float) {
        if (pdfView == null) {
            return
        }
        if (!shown()) {
            show()
        } else {
            mHandler.removeCallbacks(hidePageScrollerRunnable)
        }
        // The fraction is scaled by the PDFView height; e.g. 0.5 on a 2000 px view targets 1000
        // before the middle is subtracted and clamping applies.
        setPosition(pdfView!!.height * position)
    }

    override fun setupLayout(pdfView: PDFView?) {
        var align: Int
        val width = viewWidth
        val height = viewHeight
        val lp: LayoutParams

        setBackgroundResource(R.drawable.ah_aic_pdf_scrollbar)
        lp = LayoutParams(width, height)
        align = ALIGN_PARENT_RIGHT
        lp.addRule(align)
        pdfView?.addView(this, lp)
        this.pdfView = pdfView
    }

    override fun show() {
        if (hideAnimation != null) {
            // Cancel comes before VISIBLE because a cancelled animator still calls onAnimationEnd,
            // which sets INVISIBLE.
            hideAnimation!!.cancel()
        }
        visibility = VISIBLE
        alpha = 1f
    }

    override fun shown(): Boolean {
        return visibility == VISIBLE
    }
}
