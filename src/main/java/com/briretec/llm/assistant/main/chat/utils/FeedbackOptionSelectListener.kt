/*
 * Submits "DISLIKE" feedback for one chat message when the user confirms options in a dialog.
 * invoke closes the dialog and launches on the shared helper scope. It turns the callback-based
 * RemoteBusiness request into a suspension with suspendCoroutine, resuming with a success or
 * failure MtopResult that carries the response's trace id. Only an API success changes shared
 * state: on the main thread it marks the message as disliked in the like cache, shows a toast,
 * records tracking and fires the shared like callback.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.app.Dialog
import android.content.Context
import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.diandian.util.StringUtils
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

internal class FeedbackOptionSelectListener(
    private val messageId: String,
    private val context: Context,
) : Function2<Dialog?, List<String>, Unit> {
  /**
   * Receives the dialog that was shown and the chosen option labels; a null dialog is simply not
   * dismissed.
   */
  override fun invoke(dialog: Dialog?, list: List<String>) {
    dialog?.dismiss()
    MarkwonOperationHelper.scope.launch {
      val business = MarkwonOperationHelper.business
      // The chosen labels go through StringUtils.convertStringList with a comma separator, and the
      // record is tagged "DISLIKE" for messageId.
      val inData =
          FeedbackInData(
              null,
              MarkwonOperationHelper.aiToolType,
              "DISLIKE",
              StringUtils.convertStringList(list, ","),
              messageId)
      val result =
          suspendCoroutine<MtopResult<FeedbackSubmitOutData>> { continuation ->
            business.request(
                inData,
                FeedbackSubmitOutData::class.java,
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
                    val traceId = eagleEyeIdOf(apiResult)
                    // Each callback resumes the continuation, so the coroutine stays suspended
                    // until the request reports back. The error path carries no data, only
                    // retCode, retMsg and the trace id.
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId))
                  }

                  override fun onSuccessCompat(
                      remoteBusiness: RemoteBusiness?,
                      requestContext: Any?,
                      requestType: Int,
                      data: Any?,
                      response: MtopResponse?
                  ) {
                    val traceId = eagleEyeIdOf(response)
                    continuation.resume(
                        MtopResult.success(
                            data as? FeedbackSubmitOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg))
                  }
                })
          }
      // A result that is not an API success ends the coroutine with no toast and no state change.
      if (result.isApiSuccess) {
        withContext(Dispatchers.Main) {
          MarkwonOperationHelper.mLikeCatchData[messageId] = MarkwonOperationHelper.LikeState.DOWN
          val outData = result.data
          val grantSuccess = outData?.grantSuccess
          // Comparing with true also rejects a null flag, so a missing grantSuccess gets the plain
          // fallback toast and no tracking call.
          if (outData != null && grantSuccess == true) {
            val message = outData.grantMessage
            // A null or blank grant message falls back to the fixed toast text.
            if (message.isNullOrBlank()) {
              "感谢助力AI医疗可靠！".toast()
            } else {
              message.toast()
            }
            MarkwonOperationHelper.setTrackExp(
                "DISLIKE", outData.availableCount.toString(), context)
          } else {
            "感谢助力AI医疗可靠！".toast()
          }
          MarkwonOperationHelper.likeAction?.invoke()
        }
      }
    }
  }

  // Reads the first "x-eagleeye-id" response header, logging and ignoring any failure.
  private fun eagleEyeIdOf(response: MtopResponse?): String? =
      if (response != null) {
        try {
          response.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
          loge("safeCall", e)
          null
        }
      } else {
        null
      }
}
