/*
 * Shows an image card that is fetched from the network while a chat message is loading and hidden
 * once the answer has text or the message reaches any other state. notifyData drives the card: the
 * Loading state stores the session id and starts setImgUrl, a coroutine on a main-thread scope
 * that turns the callback-based MtopBusiness request into a suspending call, with a 60-second
 * timeout. On success it shows the image, sizes it by the returned width and height, reports the
 * new height to the container listener and binds a click to the outlink. Detaching cancels an
 * active load, and the next attach restarts it.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.QaCardInData
import com.briretec.llm.assistant.main.network.model.QaCardOutData
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

internal class ChatQaCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The single child, added in init at full width; its height is set later from the returned
     * aspect ratio.
     */
    val img: JKUrlImageView = JKUrlImageView(context).apply {
        clearPlaceHold()
    }

    /**
     * Created on first use, so a card that never loads never creates a scope.
     */
    private val scope by lazy { MainScope() }
    private var loadJob: Job? = null
    /**
     * Set only when a detach cancels a load that is still running, so the next attach knows to
     * restart it.
     */
    private var reloadOnAttach = false
    private val business: MtopBusiness by lazy {
        MtopBusiness()
    }
    private var mSessionId: String? = null
    /**
     * Checked again after the request returns, so an answer that arrives during the request stops
     * a late image from showing.
     */
    var isShow = true
    private var mContainerHeightListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        img.scaleType = ImageView.ScaleType.CENTER_CROP
        img.adjustViewBounds = true
        this.addView(img, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * A blank Answering update keeps the card visible, so it stays up until real text streams in.
     * Each Loading call starts a new load and replaces loadJob.
     */
    fun notifyData(state: AIMessageState, sessionId: String? = null) {
        when (state) {
            is AIMessageState.Loading -> {
                this.mSessionId = sessionId
                isShow = true
                setImgUrl()
            }

            is AIMessageState.Answering -> {
                if (state.content.isNotBlank()) {
                    isShow = false
                    visibility = View.GONE
                }
            }

            else -> {
                isShow = false
                visibility = View.GONE
            }
        }
    }

    /**
     * The listener receives this view's height in pixels after the image has been resized.
     */
    fun setContainerHeightListener(containerHeightListener: (Int) -> Unit) {
        mContainerHeightListener = containerHeightListener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag is cleared first, so repeated attaches restart the load at most once per
        // cancelled load.
        if (reloadOnAttach) {
            reloadOnAttach = false
            // No reload happens if the message moved past Loading while the view was detached.
            if (isShow) setImgUrl()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here fires invokeOnCancellation below, which destroys the underlying network
        // request.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
            reloadOnAttach = true
        }
    }

    private fun setImgUrl() {
        loadJob = scope.launch {
            val requestDo = QaCardInData(
                sessionId = mSessionId?.ifBlank { null }
            )
            val timeoutMs = 60000L
            // Cancellable request with a timeout; the network request is destroyed when the coroutine is cancelled
            val result: MtopResult<QaCardOutData> = try {
                // An outer time limit that applies whatever argument is passed to
                // business.request.
                withTimeout(timeoutMs) {
                    suspendCancellableCoroutine<MtopResult<QaCardOutData>> { continuation ->
                        var remoteBusiness: RemoteBusiness? = null
                        // Registered before the request starts. If cancellation happens before
                        // remoteBusiness is assigned, it is still null and there is nothing to
                        // destroy.
                        continuation.invokeOnCancellation {
                            loge("Request cancelled, cancelling network request")
                            remoteBusiness?.destroy()
                        }
                        try {
                            // The listener callbacks may arrive after the continuation was
                            // cancelled by the timeout or a detach.
                            remoteBusiness = business.request(
                                requestDo,
                                QaCardOutData::class.java,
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
                                        // A cancelled continuation ignores resume, but a second
                                        // resume after a completed one throws, so every resume
                                        // path checks completion first.
                                        if (!continuation.isCompleted) {
                                            val eagleEyeId = if (apiResult != null) {
                                                try {
                                                    // Takes the first value of this response header. The
                                                    // try block turns a missing or empty header list
                                                    // into null instead of an exception.
                                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.failure(
                                                    null,
                                                    apiResult?.retCode,
                                                    apiResult?.retMsg,
                                                    eagleEyeId
                                                )
                                            )
                                        }
                                    }

                                    override fun onSuccessCompat(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        data: Any?,
                                        response: MtopResponse?
                                    ) {
                                        if (!continuation.isCompleted) {
                                            val eagleEyeId = if (response != null) {
                                                try {
                                                    response.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.success(
                                                    data as? QaCardOutData,
                                                    eagleEyeId,
                                                    response?.retCode,
                                                    response?.retMsg
                                                )
                                            )
                                        }
                                    }
                                }
                            )
                        } catch (e: Exception) {
                            // A synchronous exception from starting the request resolves the call
                            // immediately as a failure, without waiting for the timeout.
                            if (!continuation.isCompleted) {
                                continuation.resume(
                                    MtopResult.failure(
                                        null,
                                        "EXCEPTION",
                                        e.message ?: "\u8bf7\u6c42\u542f\u52a8\u5931\u8d25"
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                loge("Request timeout after ${timeoutMs}ms for request: ${requestDo.javaClass.simpleName}")
                MtopResult.failure(null, "TIMEOUT", "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
            } catch (e: Exception) {
                loge("Request failed with exception", e)
                MtopResult.failure(null, "EXCEPTION", e.message ?: "\u8bf7\u6c42\u5f02\u5e38")
            }
            // All four conditions must hold. A failure, missing data, a blank url or a hidden card
            // leaves visibility unchanged.
            if (result.isSuccess && result.data != null && !result.data.url.isNullOrBlank() && isShow) {
                visibility = View.VISIBLE
                img.setImageUrl(result.data.url)
                DarkImageOverlay.applyIfNight(img)
                // Posted so that img.width holds the laid-out width. For example, a width of 1080
                // with data width 750 and height 500 gives 1080*500/750 = 720.
                img.post {
                    val w = img.width
                    val h = w * result.data.height / result.data.width
                    val lp = img.layoutParams
                    lp.height = h
                    img.layoutParams = lp
                    // Posted a second time so the listener reads this view's height after the new
                    // layout params have been applied.
                    this@ChatQaCardView.post { mContainerHeightListener?.invoke(height) }
                }
                // Without an outlink, any earlier click handler is cleared.
                if (result.data.outlink.isNullOrBlank()) {
                    // Clears any click handler left from an earlier load, and return@launch skips
                    // the binding below.
                    img.setOnClickListener(null)
                    img.isClickable = false
                    return@launch
                }
                // The url was checked non-blank above, so the click is bound only when both a url
                // and an outlink are present.
                img.click {
                    result.data.outlink.open()
                }
            }
        }
    }
}
