/*
 * A two-child ViewGroup that slides a drawer in from the left and pushes the content view along
 * with it. The first child is the content and the second is the drawer; both are taken in
 * onFinishInflate. A ViewDragHelper callback clamps whichever child is dragged and moves the other
 * so the two stay edge to edge. It then settles them open or closed on release, and computeScroll
 * drives each settle frame by frame. The open or closed state is recorded when the helper goes
 * idle or when closeDrawerImmediately runs, and is reported to an optional
 * DrawerLayout.DrawerListener.
 */
package com.briretec.llm.assistant.main.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import com.briretec.llm.assistant.main.utils.dp2px
import kotlin.math.abs

class CustomDrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    companion object {

        const val DRAWER_STATE_OPENED = 1
        const val DRAWER_STATE_CLOSED = 2

        const val DRAWER_ELEVATION = 10
        /**
         * Passed through dp2px as padding to getChildMeasureSpec, so the drawer is measured
         * narrower than this view by that amount; a third of it (integer 20) is the tap-to-close
         * tolerance in onTouchEvent.
         */
        const val MIN_DRAWER_MARGIN = 60
    }

    // Declared before mLeftDragger so the helper is created with an initialized callback
    private val viewDragCallback = object : ViewDragHelper.Callback() {
        // Either child can be captured while enabled; disabling blocks only new captures and
        // leaves an open drawer where it is.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return isDrawerEnable
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {

        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // The content may move between 0 and the drawer width, and the drawer between minus
            // its width and 0. With a 300 px drawer, content dragged to 350 is held at 300.
            if (child == contentView) {
                val horizontal = left.coerceAtLeast(0).coerceAtMost(drawerView.width)
                return horizontal
            } else {
                val maxDrag = left.coerceAtMost(0).coerceAtLeast(-drawerView.width)
                return maxDrag
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeping the current top locks both children to horizontal motion.
            return child.top
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return child.width
        }

        // At idle, any positive content offset counts as opened, so the listener hears
        // onDrawerOpened or onDrawerClosed after every settle or drag that ends.
        override fun onViewDragStateChanged(state: Int) {
            drawerListener?.onDrawerStateChanged(state)
            if (state == ViewDragHelper.STATE_IDLE) {
                if (contentView.left > 0) {
                    dispatchDrawerState(DRAWER_STATE_OPENED)
                } else {
                    dispatchDrawerState(DRAWER_STATE_CLOSED)
                }
            }
        }

        override fun onViewPositionChanged(
            changedView: View,
            left: Int,
            top: Int,
            dx: Int,
            dy: Int
        ) {

            val newMenuLeft: Int
            if (changedView == contentView) {
                // This shifts the drawer so its right edge meets the content's new left. With left
                // 120, a drawer width of 300 and a drawer left of -200, the offset is 120 - 300 +
                // 200 = 20, which puts the drawer at -180 with its right edge at 120.
                newMenuLeft = left + (-drawerView.measuredWidth) - drawerView.left
                drawerView.offsetLeftAndRight(newMenuLeft)
            } else if (changedView == drawerView) {
                // This places the content left at the drawer left plus its width. With the drawer
                // at -100 and 300 wide, the content moves to 200.
                newMenuLeft = left + drawerView.measuredWidth - contentView.left
                contentView.offsetLeftAndRight(newMenuLeft)
            }

            // The slide value is the drawer's left coordinate in pixels, running from minus the
            // drawer width up to 0.
            drawerListener?.onDrawerSlide(drawerView, drawerView.left.toFloat())

            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)

            if (releasedChild == drawerView) {
                // A drawer release closes on any leftward fling, or when the content sits left of
                // half this view's width (not the drawer's); otherwise it opens.
                if (xvel < 0 || contentView.left < width * 0.5) {
                    mLeftDragger.settleCapturedViewAt(
                        -drawerView.measuredWidth,
                        releasedChild.top
                    )
                } else {
                    mLeftDragger.settleCapturedViewAt(0, releasedChild.top)
                }
            } else if (releasedChild == contentView) {
                // For the content, fling direction decides; with no velocity the half-width
                // position decides.
                if (xvel < 0) {
                    mLeftDragger.settleCapturedViewAt(0, releasedChild.top)
                } else if (xvel > 0) {
                    mLeftDragger.settleCapturedViewAt(drawerView.measuredWidth, releasedChild.top)
                } else {
                    if (contentView.left > width * 0.5) {
                        mLeftDragger.settleCapturedViewAt(
                            drawerView.measuredWidth,
                            releasedChild.top
                        )
                    } else {
                        mLeftDragger.settleCapturedViewAt(0, releasedChild.top)
                    }
                }
            } else {
                mLeftDragger.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }

    }

    /**
     * A sensitivity of 0.5 makes the helper use double the system touch slop before it starts a
     * drag.
     */
    private var mLeftDragger: ViewDragHelper = ViewDragHelper.create(this, 0.5f, viewDragCallback)

    private lateinit var contentView: View
    private lateinit var drawerView: View

    /**
     * The down point of the current gesture, used on release to test whether the gesture began on
     * the shifted content.
     */
    private var touchStartX: Float = -1f
    private var touchStartY: Float = -1f

    private var interceptDownX: Float = 0f
    private var interceptDownY: Float = 0f

    private var mInLayout: Boolean = false
    /**
     * The first layout places the drawer fully off-screen; later layouts keep the current drag
     * offset. Attach and detach restore the closed placement.
     */
    private var mFirstLayout: Boolean = true

    private val mScrimPaint = Paint()

    private var drawerState = DRAWER_STATE_CLOSED
    private var isDrawerEnable = true

    private var isVerticalScroll = false

    var drawerListener: DrawerLayout.DrawerListener? = null

    init {
        // A minimum fling velocity of 400 scaled by display density, in pixels per second.
        mLeftDragger.setMinVelocity(400 * context.resources.displayMetrics.density)
    }

    /**
     * The listener is notified on every call, even when the state has not changed.
     */
    private fun dispatchDrawerState(state: Int) {
        drawerState = state
        if (drawerState == DRAWER_STATE_OPENED) {
            drawerListener?.onDrawerOpened(drawerView)
        } else {
            drawerListener?.onDrawerClosed(drawerView)
        }
    }

    fun closeDrawer() {
        // Sliding the drawer drags the content through onViewPositionChanged; invalidate starts
        // the computeScroll loop that advances the animation.
        mLeftDragger.smoothSlideViewTo(drawerView, -drawerView.width, drawerView.top)
        invalidate()
    }

    /**
     * Aborting first stops any settle, so it cannot move the views after they are placed by hand.
     * Direct layout calls skip onViewPositionChanged, so the closed state is dispatched here.
     */
    fun closeDrawerImmediately() {
        mLeftDragger.abort();
        drawerView.layout(
            -drawerView.measuredWidth,
            drawerView.top,
            0,
            drawerView.bottom
        )
        contentView.layout(
            0,
            contentView.top,
            width,
            contentView.bottom
        )
        dispatchDrawerState(DRAWER_STATE_CLOSED)
        invalidate()
    }

    override fun computeScroll() {
        // Each frame moves the settling view one step and asks for another frame until the helper
        // reports it has finished.
        if (mLeftDragger.continueSettling(true)) {
            invalidate()
        }
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        val drawChild = super.drawChild(canvas, child, drawingTime)
        if (contentView.left > 0) {
            if (child == contentView) {
                // The scrim alpha grows with the open fraction: content at 150 of a 300 px drawer
                // gives 0x99 * 0.5, which is 76. It is drawn after the content and only over the
                // content's area, so the drawer stays undimmed.
                val baseAlpha =
                    (0x99 * (contentView.left / drawerView.width.toFloat())).toInt()
                mScrimPaint.color = Color.argb(baseAlpha, 0, 0, 0)
                canvas.drawRect(
                    contentView.left.toFloat(),
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    mScrimPaint
                )
            }
        }

        return drawChild
    }

    fun isDrawerOpen(): Boolean {
        return drawerState == DRAWER_STATE_OPENED
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mFirstLayout = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mFirstLayout = true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child order is fixed: index 0 is the content and index 1 is the drawer.
        contentView = getChildAt(0)
        drawerView = getChildAt(1)
        ViewCompat.setElevation(drawerView, dp2px(DRAWER_ELEVATION).toFloat())
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }

        when (ev.actionMasked) {
            // Each new gesture clears the vertical-scroll flag.
            MotionEvent.ACTION_DOWN -> {
                interceptDownX = ev.x
                interceptDownY = ev.y
                isVerticalScroll = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(ev.x - interceptDownX)
                val deltaY = abs(ev.y - interceptDownY)
                // Once vertical motion dominates and passes the slop, the rest of the gesture is
                // left to the children.
                if (deltaY > deltaX && deltaY > mLeftDragger.touchSlop) {
                    isVerticalScroll = true
                    return false
                }
            }
        }

        if (isVerticalScroll) {
            return false
        }

        // The helper sees every non-vertical event so it can track pointers and decide on a drag.
        val shouldInterceptTouchEvent = mLeftDragger.shouldInterceptTouchEvent(ev)

        // A down on the content while the drawer is open is intercepted, so the content's children
        // never get that tap and onTouchEvent can close the drawer instead.
        val openedContent = if (ev.actionMasked == MotionEvent.ACTION_DOWN && drawerState == DRAWER_STATE_OPENED) {
            val result =
                mLeftDragger.findTopChildUnder(ev.x.toInt(), ev.y.toInt())
            result == contentView
        } else {
            false
        }

        // All three branches return the same value.
        return when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                shouldInterceptTouchEvent || openedContent
            }
            MotionEvent.ACTION_DOWN -> {
                shouldInterceptTouchEvent || openedContent
            }
            else -> {
                shouldInterceptTouchEvent || openedContent
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount != 2) {
            return
        }
        mInLayout = true
        val width = r - l
        val height = b - t
        if (mFirstLayout) {
            contentView.layout(0, 0, width, height)
            // The right bound works out to 0, which keeps the drawer just off the left edge.
            drawerView.layout(
                -drawerView.measuredWidth,
                0,
                drawerView.measuredWidth - drawerView.measuredWidth,
                height
            )
        } else {
            // Later passes anchor both children on the content's current left, so a relayout while
            // open or mid-drag does not snap the drawer shut.
            contentView.layout(contentView.left, 0, contentView.left + contentView.measuredWidth, height)
            drawerView.layout(contentView.left - drawerView.measuredWidth, 0, contentView.left, height)
        }
        mInLayout = false
        mFirstLayout = false
    }

    /**
     * This view takes the spec sizes whatever their mode; the content gets exactly that size, and
     * the drawer fills the height and the width less the margin.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(widthSpecSize, heightSpecSize)
        val mainWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY)
        val mainHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY)
        contentView.measure(mainWidthSpec, mainHeightSpec)

        val menuWidthSpec = getChildMeasureSpec(
            widthMeasureSpec,
            dp2px(MIN_DRAWER_MARGIN),
            LayoutParams.MATCH_PARENT
        )
        val menuHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.MATCH_PARENT)
        drawerView.measure(menuWidthSpec, menuHeightSpec)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {

            }
        }
        // Returning true below keeps the whole gesture coming here, so the helper can drag and
        // settle.
        mLeftDragger.processTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val findTopChildUnder =
                    mLeftDragger.findTopChildUnder(touchStartX.toInt(), touchStartY.toInt())
                // A tap closes the drawer only if it began on the content while the drawer was
                // opened and nearly fully out. For example, with a 300 px drawer and a tolerance
                // of 50 px the content left must be at least 250, and the tap must also end on the
                // content.
                if (
                    findTopChildUnder == contentView &&
                    drawerState == DRAWER_STATE_OPENED &&
                    contentView.left >= drawerView.width - dp2px(MIN_DRAWER_MARGIN / 3)
                ) {
                    val lastChildUnder =
                        mLeftDragger.findTopChildUnder(event.x.toInt(), event.y.toInt())
                    if (findTopChildUnder == lastChildUnder) {
                        closeDrawer()
                    }
                }
            }
        }

        return true
    }

    fun openDrawer() {
        // A drawer left of 0 is fully open; the content follows through onViewPositionChanged.
        mLeftDragger.smoothSlideViewTo(drawerView, 0, drawerView.top)
        invalidate()
    }

    fun setDrawerEnable(enable: Boolean) {
        isDrawerEnable = enable
    }


}
