/*
 * Asks the server for the status of an existing document layout translation and acts on the
 * answer. The GET request is turned into a suspending call, and any exception becomes a null
 * result. If translation has stopped in the meantime, the stop is reported and the answer is
 * ignored. A SUCCESS status records the download URL, notifies callbacks and clears the task.
 * QUEUED or PROCESSING reports progress and resumes polling unless paused. Any other status, or no
 * usable data, starts a new task.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

suspend fun PdfFileLayoutTranslationHelper.retryTranslationTask(
    docId: String,
    docType: String,
    source: String
) {
    // prepareRetryTask runs on the main dispatcher and finishes before the request is sent.
    withContext(Dispatchers.Main) {
        prepareRetryTask()
    }
    // Any exception thrown while sending the request makes result null, which leads to a new task
    // below.
    val result = try {
        // The coroutine stays suspended until one of the two listener callbacks calls resume.
        suspendCoroutine<MtopResult<LayoutTranslationQueryOutData>> {
            mtop.request(
                LayoutTranslationQueryInData(docId, docType),
                LayoutTranslationQueryOutData::class.java,
                10_000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // Trace id from the gateway response header
                        val eagleEyeId = try {
                            // get(0) throws on an empty header list; the catch logs it and leaves
                            // the trace id null.
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // The as? cast turns a payload of another type into null data instead of
                        // throwing.
                        it.resume(
                            MtopResult.success(
                                data as? LayoutTranslationQueryOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        response: MtopResponse?
                    ) {
                        // Trace id from the gateway response header
                        val eagleEyeId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // A failure carries null data, so it always takes the new-task branch
                        // below.
                        it.resume(
                            MtopResult.failure(
                                null,
                                response?.retCode,
                                response?.retMsg,
                                eagleEyeId
                            )
                        )
                    }
                }
            )
        }
    } catch (e: Exception) {
        null
    }

    // This check comes after the response arrives, so a stop requested during the wait overrides
    // the server's answer.
    if (!isTranslation) {
        withContext(Dispatchers.Main) {
            onTranslationStopped()
        }
        return
    }

    // Data is used only when the API reports success; for example, a failed request gives null
    // data and then a new task.
    val data = if (result?.isApiSuccess == true) result.data else null
    val status = data?.status

    // With no status to act on, the foreground state is removed and the task is recreated with the
    // same docId, docType and source.
    if (data == null || status == null) {
        removeAppForeground()
        startCreateTask(docId, docType, source)
        return
    }

    when (status) {
        "SUCCESS" -> {
            // A blank or missing URL skips recording and callbacks, but clearTask still runs.
            if (!data.fileDownloadUrl.isNullOrBlank()) {
                addLayoutTranslationSuccess(
                    docId,
                    docType,
                    data.fileDownloadUrl
                )
                withContext(Dispatchers.Main) {
                    // Callbacks receive initDocId and initDocType, not the docId and docType
                    // arguments.
                    mCallbacks.forEach {
                        it.onSuccess(
                            data.fileDownloadUrl,
                            initDocId,
                            initDocType
                        )
                    }
                }
            }
            clearTask()
        }

        "QUEUED",
        "PROCESSING" -> {
            // Missing progress or estimate values are stored as empty strings.
            currentStatus = data.status
            currentProgressPercent = data.progressPercent ?: ""
            currentEstimateMinutes = data.estimatedMinutes ?: ""
            withContext(Dispatchers.Main) {
                mCallbacks.forEach {
                    it.onProgress(
                        currentProgressPercent,
                        currentEstimateMinutes,
                        initDocId,
                        initDocType
                    )
                }
            }

            // When paused, progress is still reported but polling is not restarted.
            if (isPaused) return

            // Both loop flags are set before queryLayoutTranslationTask is called.
            mTransLoop = true
            isFirstLoop = true

            queryLayoutTranslationTask()
        }

        else -> {
            // Any status other than SUCCESS, QUEUED or PROCESSING is handled the same way as a
            // missing one.
            removeAppForeground()
            startCreateTask(docId, docType, source)
        }
    }
}
