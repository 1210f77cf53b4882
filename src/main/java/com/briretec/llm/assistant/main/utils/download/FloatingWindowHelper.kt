/*
 * Keeps one download-progress tip attached to the bottom of the current activity's content frame
 * and keeps it in step with a PDF download. show() inflates the tip, wires its two click targets
 * and paints the current state, after which callers push updates through setDownLoadState and
 * setState. The tip switches between a full-width bar and a circular progress via setShowType, and
 * setDelayShowStyle collapses it to the circle after 5 s unless a success or failure state cancels
 * that job first. All view references and the host context live in object fields and are cleared
 * together by dismiss(), which also runs on the host's ON_PAUSE.
 */
package com.briretec.llm.assistant.main.utils.download

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.view.GradientCircleProgressBar

import kotlinx.coroutines.Job

/** 悬浮框 */
@SuppressLint("StaticFieldLeak")
object FloatingWindowHelper {

    /** 当前在哪个页面显示 */
    private var currentContext: Context? = null

    /** 自动切换样式的Job */
    private var currentStatusJob: Job? = null

    /**
     * The inflated tip and the content frame it was added to; both are null while no tip is shown.
     */
    private var mView: View? = null

    private var mRootGroup: ViewGroup? = null

    // 下载进度
    private var mProgress = 0

    // 下载状态：1 下载中，2 下载成功（可查看），其他为下载失败
    internal var mDownLoadState = 1

    // 文件下载的类型
    private var mDownLoadType = PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT

    // 显示类型
    // 第一种形式(线条式)：在屏幕的最底部，以悬浮框出现
    // 第二种形式(圆形)：以圆形的进度条出现在屏幕的底部
    // 样式码分别是 [1、2]
    private var mShowType = 1

    /**
     * Child views looked up in show(); every setter reaches them through ?., so calls made before
     * show() or after dismiss() only change the state fields.
     */
    private var tvDownLoadState: TextView? = null
    private var tvDownLoadOperation: TextView? = null

    private var proCircleDownLoadState: GradientCircleProgressBar? = null
    private var llDownLoadState: LinearLayout? = null
    private var flCircleDownLoadState: FrameLayout? = null
    /**
     * Created on first use, which is the first setDelayShowStyle call.
     */
    private val delayTaskManager by lazy {
        DelayTaskManager()
    }

    /**
     * Only view references and the context are cleared; mProgress, mDownLoadState, mShowType and
     * mDownLoadType survive, so the next show() repaints the same state. A pending 5 s job is not
     * cancelled here, and if it fires it can only set mShowType to 2 because the views are already
     * null.
     */
    fun dismiss() {
        mView?.visibility = View.GONE
        mRootGroup?.removeView(mView)
        currentContext = null
        mView = null
        mRootGroup = null
        tvDownLoadState = null
        tvDownLoadOperation = null
        proCircleDownLoadState = null
        llDownLoadState = null
        flCircleDownLoadState = null
    }

    // 重置进度
    fun resetProgress() {
        // 设置进度0%，之后会刷新成真正的进度
        mProgress = 0
    }

    // 设置5s后为圆形形式
    fun setDelayShowStyle() {
        // Cancelling first keeps a single timer, so repeated calls restart the count: a call at 3
        // s after the previous one moves the switch to 8 s.
        currentStatusJob?.cancel()
        currentStatusJob = null
        currentStatusJob = delayTaskManager.cancellableDelayTask(5000) {
            // 5s之后强制转为圆形形式
            setShowType(2)
        }
    }

    // 设置下载状态
    fun setDownLoadState(downLoadState: Int) {
        mDownLoadState = downLoadState
    }

    // 按当前显示类型切换视图
    fun setLastShowType() {
        // Any value other than 1 counts as the circle form. INVISIBLE rather than GONE keeps the
        // hidden form's space, so the tip's height does not jump when switching.
        if (mShowType == 1) {
            // 第一种形式：在屏幕的最底部，以悬浮框出现
            llDownLoadState?.visibility = View.VISIBLE
            flCircleDownLoadState?.visibility = View.INVISIBLE
        } else {
            // 第二种形式：以圆形的进度条出现在屏幕的底部
            llDownLoadState?.visibility = View.INVISIBLE
            flCircleDownLoadState?.visibility = View.VISIBLE
        }
    }

    /** 显示形式（可用于手动切换形式，也可以用于自动切换为圆形样式） */
    fun setShowType(showType: Int) {
        mShowType = showType
        setLastShowType()
    }

    /**
     * The branch comes from mDownLoadState, not from progress, so setDownLoadState must run before
     * this call. Example: state 1, type ORIGINAL_TEXT, progress 42 gives the label 原文下载中42% and
     * fills the circle to 42.
     */
    @SuppressLint("SetTextI18n")
    fun setState(progress: Int, reset: Boolean = false) {
        when (mDownLoadState) {
            // 下载中
            1 -> {
                mProgress = progress
                tvDownLoadState?.text =
                    "${
                        when (mDownLoadType) {
                            PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT -> {
                                "版式译文下载中$progress%"
                            }
                            PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT -> {
                                "原文下载中$progress%"
                            }
                            else -> {
                                "译文下载中$progress%"
                            }
                        }
                    }"
                tvDownLoadOperation?.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation1)
                tvDownLoadOperation?.text = "取消"
                proCircleDownLoadState?.setProgress(progress.toFloat())
            }

            // 下载成功，可以打开
            2 -> {
                // Success cancels the pending collapse and forces the bar form so the done message
                // and 去查看 button stay visible.
                currentStatusJob?.cancel()
                currentStatusJob = null
                tvDownLoadState?.text = "已下载至本地"
                tvDownLoadOperation?.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation2)
                tvDownLoadOperation?.text = "去查看"
                mProgress = 0
                setShowType(1)
            }

            // 下载失败
            else -> {
                // Failure does the same as success, but the button uses the cancel background and
                // reads 重试.
                currentStatusJob?.cancel()
                currentStatusJob = null
                tvDownLoadState?.text =
                    when (mDownLoadType) {
                        PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT -> {
                            "版式译文下载失败"
                        }
                        PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT -> {
                            "原文下载失败"
                        }
                        else -> {
                            "译文下载失败"
                        }
                    }
                tvDownLoadOperation?.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation1)
                tvDownLoadOperation?.text = "重试"
                // 修改mProgress
                mProgress = 0
                setShowType(1)
            }
        }
    }

    /** 暴露show方法 */
    fun show(
        context: Context,
        downLoadType: PdfFileDownLoadHelper.DownLoadType = PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT,
        onClick: (downLoadState: Int) -> Unit,
    ) {
        // 在同一个页面的时候，不需要重复显示
        if ((currentContext != null) && (currentContext == context)) {
            return
        }
        currentContext = context

        // 页面暂停时清理悬浮框
        if (context is AppCompatActivity) {
            // A new observer is added on every show() that passes the check above, and it removes
            // itself at ON_PAUSE. Any ON_PAUSE of this page removes the tip, whichever page
            // currently holds it.
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        source.lifecycle.removeObserver(this)
                        dismiss()
                    }
                }
            })
        }

        // android.R.id.content is a FrameLayout, which is why FrameLayout.LayoutParams and bottom
        // gravity below take effect.
        mRootGroup = (context as Activity).findViewById(android.R.id.content)
        // Inflating with a null parent drops the layout root's own params, so the params set below
        // are the only ones used.
        mView = LayoutInflater.from(context)
            .inflate(
                R.layout.lay_ah_aic_down_load_floating_window_tip,
                null,
            )

        // 宽度为屏幕宽度
        val params = FrameLayout.LayoutParams(
            getScreenWidth(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // 放在页面底部
        params.gravity = Gravity.BOTTOM
        // Lifts the tip 120 dp above the bottom edge of the content area.
        params.bottomMargin = dp2px(120)
        mView?.layoutParams = params
        mRootGroup?.addView(mView)

        // 下载的状态提示
        tvDownLoadState = mView?.findViewById(R.id.tv_down_load_state)

        // 操作按钮（取消/重试/去查看）
        tvDownLoadOperation = mView?.findViewById(R.id.tv_down_load_operation)

        // 圆形的下载状态
        proCircleDownLoadState = mView?.findViewById(R.id.pro_circle_down_load_state)

        proCircleDownLoadState?.apply {
            setStrokeWidth(dp2px(2f))
            setIBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.WHITE)
            setTextSize(dp2px(12f))
            setGradientColors(intArrayOf(
                Color.parseColor("#00b450"),
                Color.parseColor("#00b450"),
                Color.parseColor("#00b450")
            ))
        }

        // 下载的状态提示框
        llDownLoadState = mView?.findViewById(R.id.ll_down_load_state)

        // 圆形的下载提示框
        flCircleDownLoadState = mView?.findViewById(R.id.fl_circle_down_load_state)

        // The colour scheme follows the top activity on PageStack rather than the context passed
        // in: ReadArticleActivity gets the first background with white text, every other page the
        // second background with inverse text.
        val topActivity = PageStack.getInstance().topActivity
        if (topActivity is ReadArticleActivity) {
            llDownLoadState?.setBackgroundResource(R.drawable.ah_aic_shape_down_load_tip_back)
            tvDownLoadState?.setTextColor(context.resources.getColor(R.color.white))
            tvDownLoadOperation?.setTextColor(context.resources.getColor(R.color.white))
        } else {
            llDownLoadState?.setBackgroundResource(R.drawable.ah_aic_shape_down_load_tip_back2)
            tvDownLoadState?.setTextColor(context.resources.getColor(R.color.token_text_inverse))
            tvDownLoadOperation?.setTextColor(context.resources.getColor(R.color.token_text_inverse))
        }

        // 操作按钮点击回调
        tvDownLoadOperation?.click {
            // 将当前的状态码传递出去
            onClick.invoke(mDownLoadState)
        }

        // 圆形显示模板下，点击后切换
        flCircleDownLoadState?.click {
            setShowType(1)
            setDelayShowStyle()
        }

        // Set before the final setState call so that the label uses the new type, while the
        // mProgress kept from an earlier display repaints the last known percentage.
        mDownLoadType = downLoadType

        // 更新状态
        setState(mProgress, true)
    }
}
