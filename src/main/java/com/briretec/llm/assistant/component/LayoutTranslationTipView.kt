/*
 * Shows a layout-translation tip for one document: a small circle with an icon and label that can
 * expand into a state bar with progress text and a cancel button. show() checks the feature flag
 * and the page, then reads the cached state in PdfFileLayoutTranslationHelper to choose an idle,
 * progress or success setup, falling back to a network query when nothing is cached. Each setup
 * rewrites mCurrentState and the click lambdas, so a tap acts on the latest state. One shared
 * callback relays helper events for the doc last stored by show(), and dismiss() unregisters it
 * and cancels pending jobs.
 */
package com.briretec.llm.assistant.component

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.setFontWeight
import com.briretec.llm.assistant.main.utils.download.PdfFileLayoutTranslationHelper
import com.briretec.llm.assistant.main.utils.download.PdfFileLayoutTranslationHelper.LayoutTranslationCallback
import com.briretec.llm.assistant.shadow.ShadowDrawable

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

class LayoutTranslationTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * States reported through onViewResult and onCircleButtonClick; setupSuccessState picks
     * TRANSLATION_SUCCESS_STATE on the "translate" page and LAYOUT_TRANSLATION_STATE on any other
     * page.
     */
    enum class LayoutTranslationEnum(val desc: String) {
        LAYOUT_TRANSLATION_STATE("版式状态"),
        TRANSLATION_SUCCESS_STATE("还原成功状态"),
        PROGRESS_STATE("进行状态"),
        NORMAL("未还原状态")
    }

    private val vCircle: View
    private val llDownLoadState: View
    private val tvDownLoadState: TextView
    private val tvDownLoadOperation: TextView
    private val ifIcon: IconFont
    private val tvDesc: TextView
    private val tvProgress: TextView
    private val flIcon: View
    private val ivIcon: ImageView
    private val ivProgress: ImageView
    private val delayTaskManager = DelayTaskManager()
    private var autoHideJob: Job? = null
    private var queryJob: Job? = null
    /**
     * Reset by show(), onCancel and dismiss(); while false, the next matching progress event runs
     * the full progress setup and expands the state bar instead of only updating text.
     */
    private var hasFirstProgressShown = false  // 标记是否已显示过首次进度

    /**
     * Both private actions are replaced by each setup method, so their behaviour always matches
     * the state last applied.
     */
    private var onOperationClick: (() -> Unit)? = null
    private var onCircleClick: (() -> Unit)? = null
    var onViewResult: ((url: String, state: LayoutTranslationEnum) -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null//点击取消回调
    /**
     * Runs on every circle tap, VIP or not, after the VIP branch, and receives mCurrentState as it
     * is at that moment.
     */
    var onCircleButtonClick: ((LayoutTranslationEnum) -> Unit)? = null//点击小圆点回调
    /**
     * Doc identity stored by show(); the callback ignores events for any other id and type, and
     * the idle and success actions use these values to start a task or look up its result.
     */
    private var registeredDocId = ""
    private var registeredDocType = ""
    private var registeredSource = ""

    private var mCurrentState = LayoutTranslationEnum.NORMAL
    /**
     * "original" means the tip is hidden; show() only displays it for "translate" or
     * "layout_translate".
     */
    private var mPage = "original"
    private var isShow = false
    /**
     * Set to true when any query finishes and not reset in this class; once true, show() relies on
     * the helper's cache instead of querying again, for any document.
     */
    private var isLoadQueryResult = false

    /**
     * MainScope runs on the main thread, so the query coroutine can change views directly after it
     * resumes.
     */
    private val scope by lazy { MainScope() }
    private val mtop by lazy { MtopBusiness() }
    /**
     * Created on first use; turns the progress ring one full circle per second, linearly and
     * without end, until stopLoadingRotate cancels it.
     */
    private val loadingRotate by lazy {
        ObjectAnimator.ofFloat(ivProgress, "rotation", 0f, 360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    init {
        View.inflate(context, R.layout.ah_aic_view_layout_translation_tip, this)
        vCircle = findViewById(R.id.v_circle)
        llDownLoadState = findViewById(R.id.ll_down_load_state)
        tvDownLoadState = findViewById(R.id.tv_down_load_state)
        tvDownLoadOperation = findViewById(R.id.tv_down_load_operation)
        ifIcon = findViewById(R.id.if_icon)
        tvDesc = findViewById(R.id.tv_desc)
        tvProgress = findViewById(R.id.tv_progress)
        flIcon = findViewById(R.id.fl_icon)
        ivIcon = findViewById(R.id.iv_icon)
        ivProgress = findViewById(R.id.iv_progress)
        // The progress ring is a 2dp stroke whose gradient runs from the subtle brand colour to
        // the full brand colour; the rotation animator spins this image.
        ivProgress.setImageDrawable(
            ArcGradientDrawable(
                dp2px(2).toFloat(),
                intArrayOf(
                    context.resources.getColor(R.color.token_brand_subtle),
                    context.resources.getColor(R.color.token_brand)
                )
            )
        )

        tvDesc.setFontWeight(600)
        tvProgress.setFontWeight(500)

        // 设置阴影
        ShadowDrawable.setShadowDrawable(
            vCircle,
            2,
            ContextCompat.getColor(context, R.color.token_bg_elevated_anti),
            0,
            ContextCompat.getColor(context, R.color.token_shadow),
            dp2px(2),
            0,
            0
        )
        vCircle.click {
            // Only VIP users get the state-specific action; everyone else is sent to the checkout
            // page.
            if (DoctorInfoCacheManager.getInstance().isVip) {
                onCircleClick?.invoke()
            } else {
                open("/vip/checkoutPage")
            }
            onCircleButtonClick?.invoke(mCurrentState)
        }
        tvDownLoadOperation.click {
            onOperationClick?.invoke()
        }
    }

    // 进度文案拼接（private，避免暴露）
    private fun buildProgressText(progress: String, estimateMinutes: String): String {
        // Progress wins over the estimate, for example progress "42" gives "版式翻译中42%", while an
        // empty progress with estimate "3" gives "加载中，约3分钟".
        return if (progress.isNotEmpty()) {
            "版式翻译中${progress}%"
        } else if (estimateMinutes.isNotEmpty()) {
            "加载中，约${estimateMinutes}分钟"
        } else {
            "加载中"
        }
    }

    // 查询某个文档的排版翻译状态
    private fun queryTranslationStatus(docId: String, docType: String) {
        // Cancels any earlier query so a slow older response cannot overwrite the state of a newer
        // document.
        queryJob?.cancel()
        queryJob = scope.launch {
            // Turns the listener-based request into a suspend call; both listener paths resume
            // with a result object rather than an exception, so the code after it always runs
            // unless the job is cancelled.
            val result = suspendCancellableCoroutine<MtopResult<LayoutTranslationQueryOutData>> { continuation ->
                mtop.request(
                    LayoutTranslationQueryInData(docId, docType),
                    LayoutTranslationQueryOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            // 从响应头中读取链路追踪 id
                            val traceId = try {
                                // get(0) on an empty header list throws, so the lookup is guarded;
                                // any failure is logged and the trace id becomes null.
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            // 从响应头中读取链路追踪 id
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // A payload of another type becomes null through the safe cast, which
                            // then fails the success check below and leads to the idle path.
                            continuation.resume(
                                MtopResult.success(
                                    data as? LayoutTranslationQueryOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }
                    }
                )
            }

            // Success needs all three of API success, status "SUCCESS" and a non-blank download
            // URL; anything else is treated as not yet translated.
            if (result.isApiSuccess() && result.data?.status == "SUCCESS" && !result.data.fileDownloadUrl.isNullOrBlank()) {
                // 查询结果是成功，显示回原译文状态
                PdfFileLayoutTranslationHelper.addLayoutTranslationSuccess(
                    docId,
                    docType,
                    result.data.fileDownloadUrl
                )
                // The response can arrive while the tip is hidden, for example after a preload
                // from another page; then only the cache is updated.
                if (mPage != "original") {
                    setupSuccessState()
                    visibility = View.VISIBLE
                }
            } else {
                // 查询 不是成功 显示点按按钮回原译文状态,并监听状态
                if (mPage != "original") {
                    setupIdleState()
                    // Listens for helper events so a translation started later can move this view
                    // to progress, success or failure.
                    registerListener()
                    visibility = View.VISIBLE
                }
            }
            // Set whether or not the query succeeded.
            this@LayoutTranslationTipView.isLoadQueryResult = true
        }
    }

    private fun registerListener() {
        PdfFileLayoutTranslationHelper.registerListener(translationCallback)
    }

    // 创建监听器对象（避免重复创建）
    private val translationCallback = object : LayoutTranslationCallback {
        override fun onStart(docId: String, docType: String) {
            // Every event handler first checks the doc id and type against the registered
            // document.
            if (docId == registeredDocId && docType == registeredDocType) {
                setupProgressState()
                showStateBar()
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onProgress(
            progress: String,
            estimateMinutes: String,
            docId: String,
            docType: String
        ) {
            if (docId == registeredDocId && docType == registeredDocType) {
                // The first progress event configures the progress layout and expands the bar;
                // later events only rewrite the two text views.
                if (!hasFirstProgressShown) {
                    hasFirstProgressShown = true
                    setupProgressState(progress, estimateMinutes)
                    showStateBar()
                } else {
                    // 只更新进度文本
                    updateProgressText(progress, estimateMinutes)
                }
            }
        }

        override fun onSuccess(fileDownloadUrl: String, docId: String, docType: String) {
            if (docId == registeredDocId && docType == registeredDocType) {
                // On success the view switches to the result action and collapses back to the
                // circle.
                setupSuccessState()
                showCircle()
            }
        }

        override fun onFailed(docId: String, docType: String) {
            if (docId == registeredDocId && docType == registeredDocType) {
                // A failed task returns to idle, so a VIP tap on the circle can start a new task.
                setupIdleState()
                showCircle()
            }
        }

        override fun onCancel(docId: String, docType: String) {
            if (docId == registeredDocId && docType == registeredDocType) {
                stopLoadingRotate()
                showCircle()
                // Cleared so that the first progress event of a restarted task expands the bar
                // again.
                hasFirstProgressShown = false
                setupIdleState()
            }
        }
    }

    /**
     * In idle, the circle action starts a new translation task with the registered id, type and
     * source.
     */
    private fun setupIdleState() {
        stopLoadingRotate()
        mCurrentState = LayoutTranslationEnum.NORMAL
        showCircleMode(R.string.ah_aic_iconfont_no_layout_translation, "排版还原")
        onCircleClick = {
            PdfFileLayoutTranslationHelper.createLayoutTranslationTask(
                registeredDocId, registeredDocType, registeredSource
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupProgressState(progress: String = "", estimateMinutes: String = "") {
        mCurrentState = LayoutTranslationEnum.PROGRESS_STATE
        ivProgress.visibility = View.VISIBLE
        // INVISIBLE, not GONE, keeps the icon and label occupying their space while the ring
        // spins.
        flIcon.visibility = View.INVISIBLE
        tvDesc.visibility = View.INVISIBLE
        tvProgress.visibility = View.VISIBLE
        startLoadingRotate()
        // The cancel button first notifies the outside listener, then asks the helper to cancel
        // the task.
        onOperationClick = {
            onCancelClick?.invoke()
            PdfFileLayoutTranslationHelper.cancelTask()
        }
        // During progress, tapping the circle only re-expands the state bar.
        onCircleClick = {
            showStateBar()
        }
        updateProgressText(
            progress = progress.ifEmpty { PdfFileLayoutTranslationHelper.currentProgress },
            estimateMinutes = estimateMinutes.ifEmpty { PdfFileLayoutTranslationHelper.estimateMinutes }
        )
    }

    private fun setupSuccessState() {
        stopLoadingRotate()
        // The same success result is reported with a different state and label depending on the
        // page.
        mCurrentState = if (mPage == "translate")
            LayoutTranslationEnum.TRANSLATION_SUCCESS_STATE
        else LayoutTranslationEnum.LAYOUT_TRANSLATION_STATE
        showCircleMode(
            R.string.ah_aic_iconfont_layout_translation_already,
            if (mPage == "translate") "排版还原" else "回原译文"
        )
        // The result URL is looked up when tapped, not when this state is set, and "" is passed
        // when none is cached.
        onCircleClick = {
            onViewResult?.invoke(
                PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl(
                    registeredDocId, registeredDocType
                ) ?: "", mCurrentState
            )
        }
    }

    // 显示页面
    @SuppressLint("SetTextI18n")
    fun show(
        docId: String,
        docType: String,
        page: String,
        source: String,
        isPreLoad: Boolean = false,
        onShowView: (() -> Unit)? = null
    ) {
        // With the A/B flag off, the tip is hidden and marked "original" so that a later call
        // rebuilds it from scratch.
        if (!AppGlobals.getAbConfigBoolean("layoutTranslate", false)) {
            mPage = "original"
            stopLoadingRotate()
            visibility = INVISIBLE
            return
        }
        // Any other page hides the tip and clears isShow, so the next visible show() fires
        // onShowView again; during preload, a doc with nothing cached is queried so its result can
        // be cached in advance.
        if (page != "layout_translate" && page != "translate") {
            this.isShow = false
            mPage = "original"
            stopLoadingRotate()
            visibility = View.INVISIBLE
            if (isPreLoad
                && !PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(docId, docType)
                && !PdfFileLayoutTranslationHelper.hasLayoutTranslationProgress(docId, docType)
            ) {
                queryTranslationStatus(docId, docType)
            }
            return
        }
        // Repeated calls with the same page and doc do nothing, which keeps the running state and
        // bar intact.
        if (mPage != page || registeredDocId != docId || registeredDocType != docType) {
            // onShowView fires only when moving from hidden to shown, not when the page or
            // document changes while shown.
            if (!isShow) {
                this.isShow = true
                onShowView?.invoke()
            }
            mPage = page
            registeredDocId = docId
            registeredDocType = docType
            registeredSource = source
            hasFirstProgressShown = false
            stopLoadingRotate()
            // Collapses to the circle and cancels any pending auto-hide before the new state is
            // applied.
            showCircle()
            val hasSuccess =
                PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(docId, docType)
            if (hasSuccess) {
                setupSuccessState()
                visibility = View.VISIBLE
            } else if (PdfFileLayoutTranslationHelper.hasLayoutTranslationProgress(docId, docType)) {
                // Marked as already shown so the next progress events only update text instead of
                // expanding the bar.
                hasFirstProgressShown = true
                setupProgressState()
                registerListener()
                visibility = View.VISIBLE
            } else if (isLoadQueryResult) {
                if (PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(docId, docType)) {
                    setupSuccessState()
                } else {
                    setupIdleState()
                    registerListener()
                }
                visibility = View.VISIBLE
            } else {
                // First time with no cached state: the view stays as it is until the query result
                // sets it up and makes it visible.
                queryTranslationStatus(docId, docType)
            }
        }
    }

    // 统一创建圆环并设置模式
    private fun showCircleMode(ifIconId: Int, desc: String) {
        // Shared layout for idle and success: shows icon and label, hides the ring and percentage.
        ivProgress.visibility = View.INVISIBLE
        flIcon.visibility = View.VISIBLE
        tvDesc.visibility = View.VISIBLE
        tvProgress.visibility = View.INVISIBLE
        tvDesc.text = desc
        // The "translate" page shows an icon-font glyph from the given string resource; other
        // pages show the static image instead.
        if (mPage == "translate") {
            ivIcon.visibility = View.INVISIBLE
            ifIcon.visibility = View.VISIBLE
            ifIcon.text = ifIcon.context.resources.getString(ifIconId)
        } else {
            ivIcon.visibility = View.VISIBLE
            ifIcon.visibility = View.INVISIBLE
        }
    }

    // 启动旋转动画
    private fun startLoadingRotate() {
        // Calling start on a running animator would restart it from zero, so it only starts when
        // stopped.
        if (!loadingRotate.isRunning) {
            loadingRotate.start()
        }
    }

    // 停止旋转动画
    private fun stopLoadingRotate() {
        if (loadingRotate.isRunning) {
            loadingRotate.cancel()
        }
        // Resets the angle so the ring does not stay tilted where the animation stopped.
        ivProgress.rotation = 0f
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgressText(progress: String, estimateMinutes: String) {
        // A blank progress shows as "0%"; the state line gets the longer text from
        // buildProgressText.
        tvProgress.text = (progress.ifBlank { "0" }) + '%'
        updateState(buildProgressText(progress, estimateMinutes), "取消")
    }

    /**
     * Public, so a caller can change the bar text and the operation button background; each call
     * replaces all three values.
     */
    fun updateState(
        stateText: String,
        operationText: String,
        operationBgRes: Int = R.drawable.ah_aic_back_down_load_operation1
    ) {
        tvDownLoadState.text = stateText
        tvDownLoadOperation.text = operationText
        tvDownLoadOperation.setBackgroundResource(operationBgRes)
    }

    // 释放监听器
    fun dismiss() {
        // Resets state but leaves visibility untouched; because mPage becomes "original", the next
        // show() for a visible page always rebuilds the view.
        PdfFileLayoutTranslationHelper.unRegisterListener(translationCallback)
        autoHideJob?.cancel()
        autoHideJob = null
        queryJob?.cancel()
        queryJob = null
        stopLoadingRotate()
        mPage = "original"
        hasFirstProgressShown = false
        mCurrentState = LayoutTranslationEnum.NORMAL
    }

    fun showCircle() {
        // Cancels a pending auto-hide so it cannot fire later against a newer state.
        autoHideJob?.cancel()
        autoHideJob = null
        vCircle.visibility = View.VISIBLE
        llDownLoadState.visibility = View.INVISIBLE
    }

    fun showStateBar() {
        vCircle.visibility = View.INVISIBLE
        llDownLoadState.visibility = View.VISIBLE
        autoHideJob?.cancel()
        // Collapses back to the circle after 5000 ms; each call replaces the earlier timer, so the
        // delay restarts on every expand.
        autoHideJob = delayTaskManager.cancellableDelayTask(5000) {
            showCircle()
        }
    }

    // 自定义Drawable类：弧形渐变（用于进度圆环）
    class ArcGradientDrawable(private val strokeWidth: Float, private val colors: IntArray) :
        Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rectF = RectF()

        init {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.strokeCap = Paint.Cap.ROUND // 端点圆润
        }

        override fun draw(canvas: Canvas) {
            // 计算Drawable的绘制区域（确保在View范围内）
            val padding = strokeWidth / 2
            rectF.set(
                bounds.left + padding,
                bounds.top + padding,
                bounds.right - padding,
                bounds.bottom - padding
            )

            // 使用SweepGradient（顺时针渐变）
            val shader = SweepGradient(
                rectF.centerX(), // 渐变中心X坐标（圆心）
                rectF.centerY(), // 渐变中心Y坐标（圆心）
                colors,          // 渐变颜色数组
                null             // 颜色位置（null则均匀分布）
            )

            // 设置渐变起始角度
            val matrix = Matrix()
            // 旋转90度，让渐变起点从圆环底部开始（0度在右侧，90度在底部）
            matrix.setRotate(90f, rectF.centerX(), rectF.centerY())
            shader.setLocalMatrix(matrix)

            paint.shader = shader

            // 绘制完整圆环
            val startAngle = 90f   // 起始角度（6点钟方向，圆环底部）
            val sweepAngle = 360f  // 扫过角度（完整圆环）
            // A full non-rotating ring is drawn here; the spin comes from the animator rotating
            // the ImageView.
            canvas.drawArc(rectF, startAngle, sweepAngle, false, paint)
        }

        override fun setAlpha(alpha: Int) {
            // Alpha and colour filter go straight to the paint and apply from the next draw.
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        /**
         * Reported as translucent because the ring leaves the rest of its bounds undrawn.
         */
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
