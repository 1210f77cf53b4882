/*
 * A horizontal layout holding one image card that is fetched over the network and shown only while
 * an answer is loading. `notifyData` drives it: a Loading state starts `setImgUrl`, and other
 * states hide the card and clear `isShow`. `setImgUrl` turns the callback-based request into a
 * suspending call with a timeout. On success it shows the image, sizes it to the returned aspect
 * ratio after layout, and wires an optional click. `scope`, `job` and `isShow` are shared between
 * these steps, and detaching cancels any request still in flight.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.QaCardInData
import com.briretec.llm.assistant.main.network.model.QaCardOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class IntelligentQaCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The only child view; its height is reset by `adjustImgHeight` once the card data arrives.
     */
    private val img = JKUrlImageView(context)
    /**
     * Kept as a var because `onDetachedFromWindow` cancels it and swaps in a fresh scope, since a
     * cancelled scope cannot launch new work.
     */
    private var scope: CoroutineScope = MainScope()
    private var job: Job? = null
    private val business: MtopBusiness by lazy { MtopBusiness() }

    /**
     * Written by `notifyData` and read only after the request resumes, so a response that arrives
     * after the card was hidden does not make it visible again.
     */
    private var isShow: Boolean = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        img.scaleType = ImageView.ScaleType.CENTER_CROP
        img.adjustViewBounds = true

        addView(img, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun setImgUrl() {
        // Cancelling the previous job means only the latest request can show an image. The
        // cancellation also runs `invokeOnCancellation`, which destroys the earlier network
        // request.
        job?.cancel()
        job = scope.launch {
            val inData = QaCardInData()
            val timeoutMs = 60000L
            val result: MtopResult<QaCardOutData> = try {
                // This is an outer 60-second bound on the whole suspension, separate from the
                // 10000 value passed into `business.request`.
                withTimeout(timeoutMs) {
                    // Each callback checks `isCompleted` before resuming, because a continuation
                    // may be resumed only once. A late callback after a timeout or cancellation is
                    // therefore dropped.
                    suspendCancellableCoroutine<MtopResult<QaCardOutData>> { continuation ->
                        var remoteBusiness: RemoteBusiness? = null
                        // Destroy the running request when the coroutine is cancelled
                        continuation.invokeOnCancellation {
                            loge("Request cancelled, cancelling network request")
                            // `remoteBusiness` is still null if cancellation happens before
                            // `business.request` returns, so nothing is destroyed in that case.
                            remoteBusiness?.destroy()
                        }
                        try {
                            remoteBusiness = business.request(
                                inData,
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
                                        if (!continuation.isCompleted) {
                                            val eagleEyeId = try {
                                                // The lookup is guarded because `get(0)` throws on
                                                // an empty header list. A failure only loses the
                                                // trace id, not the result.
                                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                            } catch (e: Exception) {
                                                loge("safeCall", e)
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
                                            val eagleEyeId = try {
                                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                            } catch (e: Exception) {
                                                loge("safeCall", e)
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
                            // An exception thrown while starting the request becomes a failure
                            // result instead of escaping the coroutine.
                            if (!continuation.isCompleted) {
                                continuation.resume(
                                    MtopResult.failure(null, "EXCEPTION", e.message ?: "\u8bf7\u6c42\u542f\u52a8\u5931\u8d25")
                                )
                            }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                loge("Request timeout after ${timeoutMs}ms for request: ${inData.javaClass.simpleName}")
                MtopResult.failure(null, "TIMEOUT", "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
            } catch (e: Exception) {
                loge("Request failed with exception", e)
                MtopResult.failure(null, "EXCEPTION", e.message ?: "\u8bf7\u6c42\u5f02\u5e38")
            }
            val outData = result.data
            // A failure or missing data leaves visibility untouched, so the card keeps whatever
            // state `notifyData` last set.
            if (result.isSuccess && outData != null) {
                val url = outData.url
                // `isShow` is checked again here because state may have changed during the
                // suspension.
                if (!url.isNullOrBlank() && isShow) {
                    visibility = VISIBLE
                    img.setImageUrl(url)
                    DarkImageOverlay.applyIfNight(img)
                    // Posting defers the resize until after layout, so `img.width` holds the
                    // measured width instead of 0.
                    img.post {
                        adjustImgHeight(outData)
                    }
                    val outlink = outData.outlink
                    if (!outlink.isNullOrBlank()) {
                        img.click {
                            open(outlink)
                        }
                    } else {
                        // Clearing the listener keeps a link from an earlier response from staying
                        // clickable.
                        img.setOnClickListener(null)
                    }
                }
            }
        }
    }

    private fun adjustImgHeight(outData: QaCardOutData) {
        val cardWidth = img.width
        // This early return prevents division by zero when the server sends no width.
        if (outData.width == 0) return
        // The card keeps the server's aspect ratio. For example, height 300, width 750 and a card
        // width of 1080 give 300*1080/750 = 432. Multiplying before the integer division keeps
        // precision.
        val cardHeight = outData.height * cardWidth / outData.width

        val lp = img.layoutParams
        lp.height = cardHeight
        img.layoutParams = lp
    }

    /**
     * Loading is the only state that triggers a request. The other branches only hide the card and
     * block late results through `isShow`.
     */
    fun notifyData(state: AIAnswerState<SearchSummaryResult>) {
        when (state) {
            is AIAnswerState.Loading -> {
                isShow = true
                setImgUrl()
            }

            is AIAnswerState.Answering -> {
                val content = state.result.content
                // An Answering state with blank content changes nothing, so the card stays up
                // until real content appears.
                if (!content.isNullOrBlank()) {
                    isShow = false
                    visibility = GONE
                }
            }

            else -> {
                isShow = false
                visibility = GONE
            }

        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the in-flight job and destroys its request. The new scope lets a later
        // `notifyData` launch again after the view is reattached.
        scope.cancel()
        scope = MainScope()
    }
}
