/*
 * Withdraws a dislike by sending CANCEL_DISLIKE for the current traceId and messageId, with the
 * callback bridged into a suspend call through suspendCoroutine. On success, checkedType returns
 * to LIKES_TYPE_NULL. In every outcome updateing is cleared and refreshStatus runs on the main
 * thread.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

@Suppress("UNCHECKED_CAST")
internal suspend fun AnswerLikesView.sendLikesDownCancel() {
    // The response body is requested as String, and the result is parameterised to match.
    val result = suspendCoroutine<MtopResult<String>> { continuation ->
        business.request(
            FeedbackInData(traceId!!, aiToolType, "CANCEL_DISLIKE", messageId = messageId),
            String::class.java,
            10 * 1000,
            null,
            MethodEnum.GET,
            object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    business: RemoteBusiness?,
                    mtopRequest: Any?,
                    showLoginUI: Int,
                    baseOutData: Any?,
                    msg: MtopResponse?
                ) {
                    // gateway trace id from the response header
                    val eagleId = try {
                        // A missing header, or a failing get(0) caught below, yields a null
                        // eagleId instead of an exception inside the callback.
                        msg?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            baseOutData as? String,
                            eagleId,
                            msg?.retCode,
                            msg?.retMsg
                        )
                    )
                }

                override fun onError(
                    business: RemoteBusiness?,
                    mtopRequest: Any?,
                    showLoginUI: Int,
                    msg: MtopResponse?
                ) {
                    msg?.toString()
                    val eagleId = try {
                        msg?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(
                            null,
                            msg?.retCode,
                            msg?.retMsg,
                            eagleId
                        )
                    )
                }
            }
        )
    }
    // On failure checkedType keeps its previous value, so refreshStatus redraws the state from
    // before the cancel.
    if (result.isSuccess) {
        checkedType = AnswerLikesView.LIKES_TYPE_NULL
    }
    // updateing is cleared on both success and failure, before the main-thread refresh.
    updateing = false
    withContext(Dispatchers.Main) {
        refreshStatus()
    }
}
