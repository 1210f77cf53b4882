/*
 * Records a dislike for one answer through the gateway, using up to two requests that each suspend
 * the coroutine until their callback resumes it. First it queries the feedback options for the
 * current AI tool type. If that query fails, it submits DISLIKE at once, shows a toast and calls
 * onRequestFinished. If it succeeds, it shows either the empty view or the options on the main
 * thread and then submits DISLIKE anyway. checkedType becomes LIKES_TYPE_DOWN only after a
 * successful submit, and updateing is cleared only in the failed-query branch.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackContentQueryInData
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

@Suppress("UNCHECKED_CAST")
internal suspend fun AnswerLikesView.requestLikesDown() {
    val aiToolType = getAiToolType()
    // suspendCoroutine parks this coroutine until a listener method calls resume. Each listener
    // path resumes exactly once, and a second resume would throw IllegalStateException.
    val contentResult = suspendCoroutine<MtopResult> { continuation ->
        business.request(
            FeedbackContentQueryInData(aiToolType),
            FeedbackContentOutData::class.java,
            10 * 1000,
            null,
            MethodEnum.GET,
            object : IRemoteBusinessRequestListenerCompat {
                // The cast uses as?, so a body of another type gives a success result with null
                // data instead of throwing ClassCastException.
                override fun onSuccessCompat(
                    business: RemoteBusiness?,
                    mtopRequest: Any?,
                    showLoginUI: Int,
                    baseOutData: Any?,
                    msg: MtopResponse?
                ) {
                    // gateway trace id from the response header
                    val eagleId = try {
                        // Safe calls give null when the response, the header map or the key is
                        // missing. The catch also turns a failing get(0), such as on an empty
                        // list, into a logged null instead of a crash inside the callback.
                        msg?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            baseOutData as? FeedbackContentOutData,
                            eagleId,
                            msg?.retCode,
                            msg?.retMsg
                        )
                    )
                }

                // The failure result carries no data. Here eagleId is the last argument, while
                // success takes it second.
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
    // without the feedback options the dislike is submitted right away
    if (!contentResult.isSuccess) {
        // traceId!! throws NullPointerException before any request is sent if traceId is null. The
        // submit re-reads getAiToolType() instead of reusing aiToolType.
        val submitResult = suspendCoroutine<MtopResult> { continuation ->
            business.request(
                FeedbackInData(traceId!!, getAiToolType(), "DISLIKE", messageId = messageId),
                FeedbackSubmitOutData::class.java,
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
                        val eagleId = try {
                            msg?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                baseOutData as? FeedbackSubmitOutData,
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
        // A failed submit leaves checkedType unchanged and shows no toast, but the code below
        // still clears updateing and reports completion.
        if (submitResult.isSuccess) {
            checkedType = AnswerLikesView.LIKES_TYPE_DOWN
            val grantMsg = (submitResult.data as FeedbackSubmitOutData?)
            // `== true` treats a null grantSuccess the same as false. For example, true with a
            // blank grantMessage shows the fixed fallback text, and false also shows that same
            // text.
            if (grantMsg?.grantSuccess == true) {
                if (!grantMsg.grantMessage.isNullOrBlank()) {
                    grantMsg.grantMessage?.toast()
                } else {
                    "感谢助力AI医疗可靠！".toast()
                }
                // The tracking call is made only when a grant succeeded, with the available count
                // passed as a string.
                setTrackExp("DISLIKE", grantMsg.availableCount.toString())
            } else {
                "感谢助力AI医疗可靠！".toast()
            }
        }
        // updateing is cleared here, before the main-thread callback runs.
        updateing = false
        withContext(Dispatchers.Main) {
            // `this@requestLikesDown` names the AnswerLikesView receiver, because plain `this`
            // inside withContext is the CoroutineScope.
            onRequestFinished(this@requestLikesDown)
        }
    } else {
        // Casting to a nullable type lets a null data field pass through without throwing.
        val feedbackContentOutData = contentResult.data as FeedbackContentOutData?
        if (feedbackContentOutData?.feedbackContents == null || feedbackContentOutData.feedbackContents!!.isEmpty()) {
            withContext(Dispatchers.Main) {
                showEmptyFeedback(this@requestLikesDown)
            }
        } else {
            withContext(Dispatchers.Main) {
                // The whole result is passed on, not only the unpacked content list.
                showFeedbackContents(this@requestLikesDown, contentResult)
            }
        }
        // This submit starts only after the options view is on screen, so the dislike is recorded
        // whether or not the user then picks an option.
        val submitResult = suspendCoroutine<MtopResult> { continuation ->
            business.request(
                FeedbackInData(traceId!!, getAiToolType(), "DISLIKE", messageId = messageId),
                FeedbackSubmitOutData::class.java,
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
                        val eagleId = try {
                            msg?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                baseOutData as? FeedbackSubmitOutData,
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
        if (submitResult.isSuccess) {
            checkedType = AnswerLikesView.LIKES_TYPE_DOWN
            // This runs after checkedType is set to LIKES_TYPE_DOWN, so the callback sees the disliked state.
            withContext(Dispatchers.Main) {
                onDislikeSubmitted(this@requestLikesDown)
            }

            // Unlike the failed-query branch, no fallback toast is shown here when the grant fails
            // or its message is blank.
            val grantMsg = submitResult.data as FeedbackSubmitOutData?
            if (grantMsg?.grantSuccess == true) {
                if (!grantMsg.grantMessage.isNullOrBlank()) {
                    grantMsg.grantMessage?.toast()
                }
                setTrackExp("DISLIKE", grantMsg.availableCount.toString())
            }
        }
    }
}
