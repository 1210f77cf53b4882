/*
 * Shows a rounded thumbnail of an image upload, with a mask and an icon-font glyph that follow the
 * status of a ChatImageUploadTask. bindTask clears the previous task's callback, installs a status
 * listener and immediately renders the new task's current status. setImgPath builds a task, binds
 * it and starts it. applyStatus sends each status to a show* method, and each of these toggles the
 * mask, glyph, spinner and border. The clear button cancels and unbinds the task, while tapping
 * the glyph retries after an upload failure or shows a bubble after an analysis failure. Leaving
 * the window drops the callback and stops the spinner.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

/**
 * 聊天图片上传/加载视图。
 *
 * 内部不做任何上传逻辑，只绑定 [ChatImageUploadTask]，
 * 通过回调观察状态并渲染 UI。
 */
class ChatImageUpLoadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ivImg: JKUrlImageView
    private val ifLoad: IconFont
    private val ivMaskLayer: View
    private val ivClear: View
    /**
     * Non-null exactly while a spin started by startLoadingAnim is running, and reset by
     * stopLoadingAnim.
     */
    private var rotateAnim: RotateAnimation? = null

    /** 当前绑定的任务，null 表示未绑定 */
    private var task: ChatImageUploadTask? = null
    /**
     * Holds the last message shown by showFailBubble.
     */
    private var tempMsg: String = ""

    /** 解析失败（ANALYSIS_FAIL）回调 */
    var onFirstFail: (() -> Unit)? = null

    /** 清除回调（点击叉号）*/
    var onClearClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_chat_img_upload, this, true)
        ivImg = findViewById(R.id.iv_img)
        ifLoad = findViewById(R.id.if_load)
        ivMaskLayer = findViewById(R.id.iv_mask_layer)
        ivClear = findViewById(R.id.iv_clear)


        // Clearing leaves task null, so later glyph taps and showFailBubble calls return early.
        ivClear.click {
            task?.cancel()
            detachTask()
            this.task = null
            stopLoadingAnim()
            onClearClick?.invoke()
        }

        // Taps act only in the two failure states and are ignored while idle, loading or
        // successful.
        ifLoad.click {
            val t = task ?: return@click
            when (t.status) {
                ChatImageUploadTask.TaskStatus.UPLOAD_FAIL -> t.retry()
                ChatImageUploadTask.TaskStatus.ANALYSIS_FAIL -> showFailBubble()
                else -> {}
            }
        }
        // Shows a grey shape with 9dp rounded corners until a URL is loaded.
        ivImg.setPlaceHoldImageResId(R.drawable.shape_solid666666_corner9)
        ivImg.setImageResource(R.drawable.shape_solid666666_corner9)
        val roundRectFeature = RoundRectFeature()
        roundRectFeature.setRadiusX(9f.dp2px())
        roundRectFeature.setRadiusY(9f.dp2px())
        ivImg.addFeature(roundRectFeature)
    }

    /**
     * Loads the URL and adds a 1dp light grey border with the same 9dp corners.
     */
    private fun applyImageUrl(url: String) {
        ivImg.setImageUrl(url)
        val roundRectFeature = RoundRectFeature()
        roundRectFeature.setStrokeColor(
            ivImg.context.resources.getColor(R.color.ah_aic_color_eeeeee)
        )
        roundRectFeature.setStrokeWidth(1f.dp2px())
        roundRectFeature.setStrokeEnable(true)
        roundRectFeature.setRadiusX(9f.dp2px())
        roundRectFeature.setRadiusY(9f.dp2px())
        ivImg.addFeature(roundRectFeature)
    }

    // ─── 状态同步 ────────────────────────────────────────────────

    private fun applyStatus(status: ChatImageUploadTask.TaskStatus, result: ChatImageUploadTask.TaskResult?) {
        // IDLE and LOADING both show the spinner. onFirstFail fires every time ANALYSIS_FAIL is
        // applied, including when bindTask replays a task that has already failed.
        when (status) {
            ChatImageUploadTask.TaskStatus.IDLE,
            ChatImageUploadTask.TaskStatus.LOADING -> showLoading(result?.ossUrl)

            ChatImageUploadTask.TaskStatus.UPLOAD_FAIL -> showUploadFail(result?.ossUrl)

            ChatImageUploadTask.TaskStatus.ANALYSIS_FAIL -> {
                showAnalysisFail(result?.ossUrl)
                onFirstFail?.invoke()
            }

            ChatImageUploadTask.TaskStatus.SUCCESS -> showSuccess(result?.ossUrl)
        }
    }

    // ─── 各状态 UI ──────────────────────────────────────────────

    private fun showAnalysisFail(ossUrl: String?) {
        // Keeps the mask and switches the glyph to the attention icon in the failure color. It
        // calls setImageUrl directly, not applyImageUrl, so it adds a border in the failure color
        // instead of the grey one.
        stopLoadingAnim()
        ivMaskLayer.visibility = VISIBLE
        ifLoad.setTextColor(ifLoad.context.resources.getColor(R.color.ah_aic_color_ff5000))
        ifLoad.visibility = VISIBLE
        ifLoad.text = ifLoad.context.getString(R.string.ah_aic_iconfont_chat_img_attention)
        if (!ossUrl.isNullOrBlank()) ivImg.setImageUrl(ossUrl)
        //失败,图片边框变色
        val roundRectFeature = RoundRectFeature()
        roundRectFeature.setStrokeColor(
            ivImg.context.resources.getColor(R.color.ah_aic_color_ff5000)
        )
        roundRectFeature.setStrokeWidth(1f.dp2px())
        roundRectFeature.setStrokeEnable(true)
        roundRectFeature.setRadiusX(9f.dp2px())
        roundRectFeature.setRadiusY(9f.dp2px())
        ivImg.addFeature(roundRectFeature)

    }

    /**
     * startLoadingAnim does nothing if a spin is already running, so repeated LOADING updates keep
     * the current rotation going.
     */
    private fun showLoading(ossUrl: String?) {
        if (!ossUrl.isNullOrBlank()) applyImageUrl(ossUrl)
        ivMaskLayer.visibility = VISIBLE
        ifLoad.setTextColor(ifLoad.context.resources.getColor(R.color.white))
        ifLoad.visibility = VISIBLE
        ifLoad.text = ifLoad.context.getString(R.string.ah_aic_iconfont_chat_img_load)
        startLoadingAnim()
    }

    /**
     * Hides both the mask and the glyph, which leaves only the image with its grey border.
     */
    private fun showSuccess(ossUrl: String?) {
        stopLoadingAnim()
        ivMaskLayer.visibility = GONE
        ifLoad.visibility = GONE
        if (!ossUrl.isNullOrBlank()) applyImageUrl(ossUrl)

    }

    /**
     * Shows a refresh glyph on the mask, and the click handler turns a tap on it into retry().
     */
    private fun showUploadFail(ossUrl: String?) {
        stopLoadingAnim()
        ivMaskLayer.visibility = VISIBLE
        ifLoad.setTextColor(ifLoad.context.resources.getColor(R.color.white))
        ifLoad.visibility = VISIBLE
        ifLoad.text = ifLoad.context.getString(R.string.ah_aic_iconfont_refresh)
    }

    // ─── 加载动画 ───────────────────────────────────────────────

    private fun startLoadingAnim() {
        // Skips creating a new animation while one is running, so the rotation never restarts.
        if (rotateAnim != null) return // 已在动画中，避免重复 new RotateAnimation
        // Spins about the glyph's center at one full turn per second, forever, at constant speed.
        rotateAnim = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f,
        ).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        ifLoad.startAnimation(rotateAnim!!)
    }

    // ─── Public API ─────────────────────────────────────────────

    /**
     * 绑定一个上传任务。可多次调用，会自动解绑上一个并同步当前状态。
     */
    fun bindTask(uploadTask: ChatImageUploadTask) {
        // Only the previous task's callback is removed, and that task keeps running.
        detachTask()
        task = uploadTask
        uploadTask.onStatusChanged = { status, result ->
            if (isAttachedToWindow) applyStatus(status, result)
        }
        // Replays the current status so a task that is already running or finished renders at
        // once.
        applyStatus(uploadTask.status, uploadTask.result)
    }

    /** 解绑当前任务回调，不取消上传。 */
    fun detachTask() {
        // After this the view gets no status updates until bindTask is called again.
        task?.onStatusChanged = null
    }

    override fun onDetachedFromWindow() {
        detachTask()
        stopLoadingAnim()
        super.onDetachedFromWindow()
    }

    fun getTask(): ChatImageUploadTask? = task

    /**
     * 恢复已有 OSS 信息，直接显示成功态。
     */
    fun restoreOssInfo(ossKey: String, ossUrl: String, width: Int, height: Int) {
        // Renders the success state without touching task, so any previous binding stays as it
        // was.
        showSuccess(ossUrl)
    }

    /**
     * 传入本地路径后自动创建并启动一个新的 [ChatImageUploadTask]。
     */
    fun setImgPath(imgLocalPath: String, imgLocalUri: Uri?) {
        // Binding before start means the first status change after start reaches this view's
        // callback.
        val newTask = ChatImageUploadTask(imgLocalPath, imgLocalUri)
        bindTask(newTask)
        newTask.start()
    }

    /**
     * 分析失败/上传失败时展示气泡提示。
     */
    fun showFailBubble() {
        // UPLOAD_FAIL uses fixed text. ANALYSIS_FAIL uses the result's non-blank errorMsg or falls
        // back to a default. Any other status returns without showing a popup.
        val t = task ?: return
        val msg = when (t.status) {
            ChatImageUploadTask.TaskStatus.UPLOAD_FAIL -> "上传失败，点击重试"
            ChatImageUploadTask.TaskStatus.ANALYSIS_FAIL ->
                t.result?.errorMsg?.takeIf { it.isNotBlank() } ?: "图片解析失败"

            else -> return
        }
        tempMsg = msg
        // Each call creates a new popup, lifted 5dp above this view.
        BubblePopupWindow(context)
            .setText(msg)
            .showAbove(this, 5.dp2px())
    }

    fun stopLoadingAnim() {
        // Cancels the spin and resets the field, so the next startLoadingAnim creates a new
        // rotation.
        rotateAnim?.cancel()
        rotateAnim = null
        ifLoad.clearAnimation()
    }


}
