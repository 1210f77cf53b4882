/*
 * Shows a row of screen-wide login-tip pages, one per ViewPager2 item, and keeps its horizontal
 * scroll in step with the pager rather than with touch. setViewAdapter2 must run first: it hides
 * the view, inflates the pages hidden and registers a page callback that drives scrollToView.
 * setChildViewVisibility and setLoginTipViewVisibility then reveal single pages and the whole
 * view. When DoctorInfoCacheManager reports a login, setViewAdapter2 stops after hiding the view,
 * setChildViewVisibility returns at once and setLoginTipViewVisibility keeps the view invisible.
 */
package com.briretec.llm.assistant.main.search.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.taobao.login4android.Login

/**
 * 自定义吸附效果tablayout
 */
@SuppressLint("ClickableViewAccessibility")
class LoginTipBottomSuctionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private val mItemLay: LinearLayout by lazy {
        LinearLayout(context).apply {
            setWillNotDraw(false)
            orientation = LinearLayout.HORIZONTAL
        }
    }
    /**
     * Turns true on the first page shown, so the jump to selectIndex happens at most once per
     * view.
     */
    private var isHasScroll: Boolean = false

    init {
        isHorizontalScrollBarEnabled = false
        isHorizontalFadingEdgeEnabled = false
        isFillViewport = true
        addView(mItemLay)
    }


    /**
     * Both touch hooks return false, so the strip cannot be dragged; its position comes only from
     * scrollToView and setChildViewVisibility.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * For example, child 2 at left 2160 with positionOffset 540 scrolls to 2700; an index with no
     * child is ignored.
     */
    private fun scrollToView(tabIndex: Int, positionOffset: Int, isSmooth: Boolean) {
        val childAt = mItemLay.getChildAt(tabIndex)
        childAt?.apply {
            val newScrollX = left + positionOffset
            if (isSmooth) {
                smoothScrollTo(newScrollX, 0)
            } else {
                // Qualified because inside apply an unqualified scrollTo would scroll the child,
                // not the strip.
                this@LoginTipBottomSuctionView.scrollTo(newScrollX, 0)
            }
        }
    }

    fun setChildViewVisibility(tabIndex: Int, isShow: Boolean, selectIndex: Int = 0) {
        if(DoctorInfoCacheManager.getInstance().isLogin()) return
        val childAt = mItemLay.getChildAt(tabIndex)
        childAt?.apply {
            // INVISIBLE rather than GONE keeps every page laid out at full width, so the child
            // lefts used for scrolling stay put.
            visibility = if (isShow) View.VISIBLE else View.INVISIBLE
            if (!isHasScroll && isShow) {
                isHasScroll = true
                // Assumes screen-wide pages: selectIndex 2 scrolls to twice the screen width.
                this@LoginTipBottomSuctionView.scrollTo(getScreenWidth() * selectIndex, 0)
            }
        }
    }

    fun setLoginTipViewVisibility(isShow: Boolean = false){
        if(DoctorInfoCacheManager.getInstance().isLogin()) {
            setVisibility(View.INVISIBLE)
        } else {
            setVisibility(if(isShow) View.VISIBLE else View.INVISIBLE)
        }
    }

    fun setViewAdapter2(viewpager2: ViewPager2) {
        setVisibility(View.INVISIBLE)
        if(DoctorInfoCacheManager.getInstance().isLogin()) return
        val adapter = viewpager2.adapter ?: throw RuntimeException("ViewPager2未设置Adapter")
        mItemLay.removeAllViews()
        repeat(adapter.itemCount) {
            LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_login_tip, null).apply {
                mItemLay.addView(this)
                // Params exist only after addView, since the page was inflated without a parent.
                layoutParams = layoutParams.apply {
                    width = getScreenWidth()
                }
                visibility = View.INVISIBLE
                val tvLogin = findViewById<View>(R.id.tv_login)
                tvLogin.click{
                    Login.login(true)
                }
            }
        }

        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val childAt = mItemLay.getChildAt(position) ?: return
                // E.g. position 1, offset 0.25 and width 1080 give 270 pixels past child 1's left
                // edge.
                val tabPositionOffsetPixels = (positionOffset * childAt.width).toInt()
                scrollToView(position, tabPositionOffsetPixels, false)
            }
        })
    }

}
