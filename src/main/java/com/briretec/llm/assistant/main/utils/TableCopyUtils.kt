/*
 * Asks the server to reformat a message's search summary with the "TABLE_COPY" type, then puts the
 * returned output content on the clipboard and shows a toast. The callback-based request is
 * bridged into a coroutine with suspendCoroutine inside a main-thread scope, so the clipboard and
 * toast work runs on the main dispatcher. Each listener callback resumes the coroutine with an
 * MtopResult, success or failure, that carries the x-eagleeye-id header when present. Failed
 * results are built but otherwise ignored.
 */
package com.briretec.llm.assistant.main.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ContentFormatInData
import com.briretec.llm.assistant.main.network.model.ContentFormatOutData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

object TableCopyUtils {

    /**
     * Both are created on the first formatContent call and shared by every later call, and nothing
     * here cancels the scope, so launched requests are not tied to any screen.
     */
    private val mtop by lazy { MtopBusiness() }
    private val scope by lazy { MainScope() }

    fun formatContent(messageId: String?, originSearchSummary: String?, keyword: String?) {
        scope.launch {
            val body = ContentFormatInData(
                messageId,
                originSearchSummary,
                keyword,
                "TABLE_COPY"
            )
            // The coroutine suspends here until one of the two listener callbacks below calls
            // resume.
            val response = suspendCoroutine<MtopResult<ContentFormatOutData>> { continuation ->
                mtop.request(
                    body,
                    ContentFormatOutData::class.java,
                    10_000,
                    null,
                    MethodEnum.POST,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            // Trace id of the request, if the gateway returned one
                            val eagleEyeId = try {
                                // A missing header or map yields null through the safe calls,
                                // while an empty value list makes get(0) throw, which the catch
                                // turns into null.
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // retCode and retMsg are null when no response object was delivered.
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    eagleEyeId
                                )
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val eagleEyeId = try {
                                // This lookup follows the same rules as the one in onError.
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // If data is not a ContentFormatOutData, the success result carries
                            // null, and the clipboard step below is skipped.
                            continuation.resume(
                                MtopResult.success(
                                    data as? ContentFormatOutData,
                                    eagleEyeId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // Only a success with non-null data reaches the clipboard, so failures and empty
            // results give the user no feedback.
            if (response.isSuccess) {
                response.getOrNull()?.let { result ->
                    (AppGlobals.application.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager)
                        .setPrimaryClip(
                            ClipData.newPlainText(
                                "表格数据", result.outputContent
                            )
                        )
                    // The toast is shown only after the clip has been set.
                    toast("表格已复制")
                }
            }
        }
    }
}
