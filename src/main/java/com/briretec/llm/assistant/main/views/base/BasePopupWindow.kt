/*
 * Inflates one layout as popup content and stores width, height, focus and a build callback
 * through chained setters, applying them only when a show method runs. The showAsDropDown
 * override, unless a fixed positive height is set, fits the popup between the anchor's bottom edge
 * and the screen bottom minus the navigation bar, reading metrics from PageStack's top activity.
 * showCenterHorizontal and showOffset apply the stored size and focus, and run the build callback
 * on rootView before showing.
 */
package com.briretec.llm.assistant.main.views.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.PopupWindow
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.getNavigationBarHeight
import com.briretec.llm.assistant.main.utils.isNavigationBarShown
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.navigationGestureEnabled
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class BasePopupWindow(val context: Context, layId: Int) : PopupWindow() {

    private var mBuildMethod: ((PopupWindow,View)->Unit)? = null
    private var mDismissMethod : (() ->Unit)?= null
    private var mWidth = ViewGroup.LayoutParams.MATCH_PARENT
    private var mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var mIsFocusable = true

    /**
     * Inflated without a parent, so the layout root's own size attributes are ignored.
     */
    val rootView: View = LayoutInflater.from(context).inflate(layId, null)

    init {
        contentView = rootView
        // 显示和隐藏动画
        animationStyle = R.style.PopupAnimation

        // 阴影透明处理
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setBuildMethod(buildMethod:(PopupWindow,View)->Unit):BasePopupWindow{
        this.mBuildMethod = buildMethod
        return this
    }

    /**
     * Passing null leaves a listener that does nothing.
     */
    fun setOnDismissMethod(onDismiss:(() ->Unit)?):BasePopupWindow{
        this.mDismissMethod = onDismiss
        setOnDismissListener{
            mDismissMethod?.invoke()
        }
        return this
    }

    fun setViewFocusable(isFocusable: Boolean):BasePopupWindow{
        mIsFocusable = isFocusable
        return this
    }

    fun setViewHeight(height: Int):BasePopupWindow{
        mHeight = height
        return this
    }

    fun setViewWidth(width: Int):BasePopupWindow{
        mWidth = width
        return this
    }

    override fun showAsDropDown(anchor: View,xoff: Int, yoff: Int) {
        setWidth(mWidth)

        //popup高度默认逻辑调整：popup始终展示在anchor下面，popup高度默认为屏幕高度 - anchor底部坐标 - 手势区域或导航栏高度
        val targetSdkVersion = Build.VERSION.SDK_INT
        // A positive explicit height is used unchanged; MATCH_PARENT, WRAP_CONTENT and zero fall
        // through to the computed height.
        if (mHeight != ViewGroup.LayoutParams.MATCH_PARENT && mHeight != ViewGroup.LayoutParams.WRAP_CONTENT && mHeight > 0){
            setHeight(mHeight)
            super.showAsDropDown(anchor, xoff, yoff)
            return
        }
        val mView = PageStack.getInstance().topActivity
        // No top activity means no window metrics, so the stored value is used as is.
        if (mView == null ){
            setHeight(mHeight)
            super.showAsDropDown(anchor, xoff, yoff)
            return
        }
        try {
            val anchorPos = IntArray(2)
            anchor.getLocationOnScreen(anchorPos)
            val anchorBottom = anchorPos[1] + anchor.height

            val wm: WindowManager = mView.windowManager
            val display = wm.defaultDisplay
            val rMetrics = DisplayMetrics()

            display.getRealMetrics(rMetrics)
            val screenHeight: Int = rMetrics.heightPixels

            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            // Zero when gesture navigation is on or the bar is hidden.
            val navBarHeight = if (navigationGestureEnabled(context) || !isNavigationBarShown(mView) ) 0 else getNavigationBarHeight(context)

            var navigationBarHeight = 0
            // From API 30 the decor view's navigation-bar bottom inset is preferred; null insets
            // leave it at 0, so the fallback applies.
            if (targetSdkVersion >= Build.VERSION_CODES.R) {
                val window = mView.window
                val insets = window.decorView.rootWindowInsets
                val insetsCompat = insets?.getInsets(WindowInsets.Type.navigationBars())
                if (insetsCompat != null) {
                    navigationBarHeight = insetsCompat.bottom
                }
            }

            // Space below the anchor, e.g. screen 2400, anchor bottom 600 and bar 120 give 1680.
            val popHeight = screenHeight - anchorBottom - (
                    if (targetSdkVersion >= Build.VERSION_CODES.R && navigationBarHeight > 0) {
                        navigationBarHeight
                    } else navBarHeight)

            // A negative yoff lifts the popup and adds abs(yoff), capped at the screen height; a
            // positive yoff subtracts, floored at 0. From 1680, yoff -100 gives 1780 and yoff 200
            // gives 1480.
            var newPopHeight = if( yoff < 0){
                min(popHeight + abs(yoff),screenHeight)
            } else{
                max(popHeight - yoff,0)
            }

            // WRAP_CONTENT measures the content at exact width (display width for MATCH_PARENT)
            // and unbounded height, then takes the smaller of that and the available space.
            if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT){
                rootView.measure(MeasureSpec.makeMeasureSpec(if (mWidth == ViewGroup.LayoutParams.MATCH_PARENT) metrics.widthPixels else mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

                newPopHeight = min(rootView.measuredHeight,newPopHeight)
                setHeight(newPopHeight)
            }else {
                setHeight(newPopHeight)
            }
        }catch (e: Exception){
            log("BasePopupWindow showAsDropDown error: ${e.message}", "BasePopupWindow")
            // Any failure here falls back to the stored height.
            setHeight(mHeight)
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }

    /**
     * Centers horizontally under the anchor: an anchor 300 wide and content 200 wide give an x
     * offset of 50. The build callback runs first, so views it adds are measured.
     */
    fun showCenterHorizontal(view: View,y:Int = 0) {
        setWidth(mWidth)
        setHeight(mHeight)
        setFocusable(mIsFocusable)
        mBuildMethod?.invoke(this,rootView)
        rootView.measure(0, 0)
        val measuredWidth = rootView.measuredWidth
        // Only MATCH_PARENT uses the override's computed height; other heights keep the stored
        // value.
        if (mHeight == ViewGroup.LayoutParams.MATCH_PARENT){
            showAsDropDown(view, (view.width-measuredWidth)/2,y)
        }else{
            super.showAsDropDown(view, (view.width-measuredWidth)/2,y)
        }
    }

    /**
     * Shows at the given offsets with the stored size, without the override's height computation.
     */
    fun showOffset(anchor: View, x: Int = 0 ,y: Int = 0){
        setWidth(mWidth)
        setHeight(mHeight)
        setFocusable(mIsFocusable)
        mBuildMethod?.invoke(this,rootView)
        super.showAsDropDown(anchor, x, y)
        anchor.postDelayed({
            log("sss" + rootView.height, "rootView.height")
        }, 2000)
    }

    /**
     * Re-measures the content unconstrained on every read.
     */
    val measuredHeight: Int
        get() {
            rootView.measure(0, 0)
            return rootView.measuredHeight
        }

}
