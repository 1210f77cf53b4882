/*
 * Wraps the PDF reader's remote calls as suspend functions. Each query builds an input model and
 * hands it to the shared MtopBusiness with a listener, then suspends until onError or
 * onSuccessCompat resumes it with an MtopResult. Both callbacks read a trace id from the first
 * value of a response header; success results also carry the cast data, and error results carry
 * the server's retCode and retMsg. Five queries turn thrown exceptions into failures with retCode
 * EXCEPTION, reportReadProgress turns them into false, and downloadPdfFile,
 * handleLayoutTranslation and queryShareInfo let them reach the caller. The PDF download goes
 * through OkHttpUtils instead, writing to a temp file that is renamed into a cache keyed by the
 * MD5 of the URL.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ButtonData
import com.briretec.llm.assistant.main.network.model.DocInfoQueryInData
import com.briretec.llm.assistant.main.network.model.DocInfoQueryOutData
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadInData
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadOutData
import com.briretec.llm.assistant.main.network.model.DownloadCheckInData
import com.briretec.llm.assistant.main.network.model.DownloadCheckOutData
import com.briretec.llm.assistant.main.network.model.EmptyOutData
import com.briretec.llm.assistant.main.network.model.FileProcessQueryInData
import com.briretec.llm.assistant.main.network.model.FileProcessQueryOutData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewInData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewOutData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryOutData
import com.briretec.llm.assistant.main.network.model.PaperOverviewInData
import com.briretec.llm.assistant.main.network.model.PaperOverviewOutData
import com.briretec.llm.assistant.main.network.model.ReadProgressInData
import com.briretec.llm.assistant.main.network.model.ShareInfoInData
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.uc.util.base.endecode.Md5Utils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import okhttp3.Call

/**
 * PdfReaderRepository
 *
 * 功能说明：
 * - PDF 阅读页的仓库层封装，统一通过 MtopBusiness 发起网络请求（超时 10s）；
 * - 提供 PDF 文件下载（通过 OkHttpUtils，独立于 Mtop）；
 * - 提供布局翻译下载 URL 查询、翻译下载（带超时控制）和阅读进度上报能力。
 */
class PdfReaderRepository : BaseRepository {

    /**
     * One request helper shared by every method in this class. Each call passes a 10000 ms request
     * timeout and uses GET, except reportReadProgress, which uses POST.
     */
    private val mtop = MtopBusiness()

    /**
     * checkDownload
     * 功能：检查文档（docId+docType）的下载状态，封装为挂起函数。
     */
    suspend fun checkDownload(
        docId: String,
        docType: String,
        downloadType: String?
    ): MtopResult<DownloadCheckOutData> {
        // Anything thrown while the input model is built or the request is sent lands in the catch
        // below and becomes a failure with retCode EXCEPTION. Errors reported by the server arrive
        // through onError instead.
        return try {
            // suspendCoroutine parks the caller until one of the listener callbacks resumes it.
            // This variant is not cancellable, so the caller keeps waiting for that callback even
            // if its own scope is cancelled.
            val result = suspendCoroutine<MtopResult<DownloadCheckOutData>> { continuation ->
                mtop.request(
                    DownloadCheckInData(
                        docId = docId,
                        docType = docType,
                        downloadType = downloadType
                    ),
                    DownloadCheckOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        // Server or transport error: the failure gets no exception object, only
                        // the response's retCode and retMsg.
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = try {
                                // The header map holds a list of values per name, and only the
                                // first is kept. A missing header gives null through the safe
                                // calls. An empty list makes get(0) throw, which the catch logs
                                // and turns into a null traceId.
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // retCode and retMsg are taken straight from the response and are both
                            // null when apiResult is null, so a failure can reach the caller with
                            // no code at all.
                            continuation.resume(
                                MtopResult.failure(
                                    exception = null,
                                    retCode = apiResult?.retCode,
                                    retMsg = apiResult?.retMsg,
                                    traceId = traceId
                                )
                            )
                        }

                        // data is cast with as?, so a payload of another type still produces a
                        // success result, only with null data.
                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // retCode and retMsg are filled on success as well, so callers can
                            // read the server's codes whichever way the call ends.
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? DownloadCheckOutData,
                                    traceId = traceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // A success is returned as it is. A failure is rebuilt from exception, retCode and
            // retMsg only, so the traceId captured in onError does not reach the caller.
            if (result.isSuccess) {
                result
            } else MtopResult.failure(
                exception = result.exception,
                retCode = result.retCode,
                retMsg = result.retMsg
            )
        } catch (e: Exception) {
            // Example: a thrown exception whose message is null yields failure(e, "EXCEPTION",
            // "网络请求异常"). The return exits the function straight from the catch.
            return MtopResult.failure(e, "EXCEPTION", e.message ?: "网络请求异常")
        }
    }

    /**
     * downloadPdfFile
     * 功能：直接通过 URL 下载 PDF 到本地目录，返回本地 File。
     * 注意：独立于 Mtop，已下载过的文件直接复用。
     */
    suspend fun downloadPdfFile(url: String): File {
        // The URL is checked before any file or network work. The exception reaches the caller
        // because this method catches nothing here. A blank URL such as a single space passes this
        // check.
        if (url.isEmpty()) throw IllegalArgumentException("下载链接为空")
        val context = AppGlobals.application.applicationContext
        // 获取外部存储目录，不可用时退回内部目录
        val targetDir = context.getExternalFilesDir("pdf") ?: context.filesDir
        // mkdirs is only attempted; its result is not checked.
        if (!targetDir.exists()) targetDir.mkdirs()
        // 获取文件名：使用 URL 的 MD5 作为文件名
        val fileName = "${Md5Utils.getMD5(url)}.pdf"
        // Bytes are written under this temp name and renamed at the end, so a file under the final
        // name appears only after a complete download. Example: if the MD5 of the URL were abc,
        // the download goes to abc.pdf.temp and ends as abc.pdf.
        val tempFileName = "$fileName.temp"
        val targetFile = File(targetDir, fileName)
        // Cache hit: a given URL always maps to the same file name, so an existing file is
        // returned without any request. The file on disk is reused as it is, with no size or
        // content check.
        if (targetFile.exists()) return targetFile
        val tempFile = File(targetDir, tempFileName)
        
        // The FileCallBack callbacks resume this coroutine with either the final file or an
        // exception. A failure while building or executing the request is resumed from the catch
        // below.
        return suspendCoroutine { continuation ->
            try {
                // The request tag is the URL itself. FileCallBack is given the temp file's
                // directory and name as the place to write.
                OkHttpUtils.get().url(url).tag(url).build().execute(object : FileCallBack(tempFile.parentFile?.path, tempFile.name) {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        // The partial temp file is removed so a later call starts from scratch.
                        // Errors while deleting are swallowed so that the download failure is
                        // still the one reported.
                        try { if (tempFile.exists()) tempFile.delete() } catch (ignored: Exception) {}
                        // The caller sees a RuntimeException with the callback's message, or
                        // 文件下载失败 when the callback has none.
                        val errorMsg = e?.message ?: "文件下载失败"
                        continuation.resumeWithException(RuntimeException(errorMsg))
                    }

                    override fun onResponse(response: File?, id: Int) {
                        // A null response, or a returned file that no longer exists, counts as
                        // failure and is reported with 下载失败：响应为空.
                        if (response != null && response.exists()) {
                            // renameTo reports failure by returning false rather than throwing, so
                            // its result decides between returning the cached file and failing.
                            val renamed = response.renameTo(targetFile)
                            if (renamed) {
                                continuation.resume(targetFile)
                            } else {
                                // 重命名失败尝试清理临时文件
                                try { response.delete() } catch (ignored: Exception) {}
                                // After a failed rename the temp file is deleted, so the next call
                                // downloads again rather than finding a stale temp file.
                                continuation.resumeWithException(RuntimeException("下载失败：重命名文件失败"))
                            }
                        } else {
                            continuation.resumeWithException(RuntimeException("下载失败：响应为空"))
                        }
                    }
                })
            } catch (e: Exception) {
                // 如果构建请求或执行请求时出错，尝试清理临时文件
                try { if (tempFile.exists()) tempFile.delete() } catch (ignored: Exception) {}
                // The original exception is passed on unwrapped.
                continuation.resumeWithException(e)
            }
        }
    }

    /**
     * downloadTranslation
     * 功能：请求服务端返回翻译文档的下载信息，整体受 timeout（毫秒）限制。
     */
    suspend fun downloadTranslation(
        docId: String,
        timeout: Int = 60000,
    ): MtopResult<DocTranslationDownloadOutData> {
        // The timeout parameter bounds the whole wait, separately from the 10000 ms given to the
        // request itself. The default of 60000 ms is longer than that request limit.
        return try {
            // When the time runs out, withTimeout throws TimeoutCancellationException. That class
            // is an Exception, so the catch below turns it into a failure with retCode EXCEPTION.
            withTimeout(timeout.toLong()) {
                // suspendCancellableCoroutine lets withTimeout abandon the wait. A callback that
                // arrives later resumes an already cancelled continuation, and its result is
                // dropped.
                val result = suspendCancellableCoroutine<MtopResult<DocTranslationDownloadOutData>> { continuation ->
                    mtop.request(
                        DocTranslationDownloadInData(docId, ""),
                        DocTranslationDownloadOutData::class.java,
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
                                val traceId = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                // This failure has a null exception, and the copy below keeps it
                                // null, so callers must rely on retCode and retMsg to explain it.
                                continuation.resume(
                                    MtopResult.failure(
                                        exception = null,
                                        retCode = apiResult?.retCode,
                                        retMsg = apiResult?.retMsg,
                                        traceId = traceId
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
                                val traceId = try {
                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.success(
                                        data = data as? DocTranslationDownloadOutData,
                                        traceId = traceId,
                                        retCode = response?.retCode,
                                        retMsg = response?.retMsg
                                    )
                                )
                            }
                        }
                    )
                }
                // The callback's result is copied field by field into a new MtopResult, traceId
                // included. Failures are not reduced to three fields here, unlike checkDownload.
                MtopResult(
                    result.data,
                    result.exception,
                    result.retCode,
                    result.retMsg,
                    traceId = result.traceId
                )
            }
        } catch (e: Exception) {
            // A timed-out call ends here: retCode is EXCEPTION and retMsg is the timeout
            // exception's message.
            MtopResult.failure(e, "EXCEPTION", e.message ?: "网络请求异常")
        }
    }

    /**
     * fetchButtonData
     * 功能：根据文档类型拉取对应的按钮列表配置
     * - PAPER：通过 PaperOverviewInData 请求获取 buttonList
     * - GUIDE_BOOK：通过 GuidelineOverviewInData 请求获取 buttonList
     * - 其他类型返回 UNSUPPORTED_DOC_TYPE 失败结果
     */
    suspend fun fetchButtonData(docId: String, docType: String): MtopResult<List<ButtonData>> {
        // The outer try covers both branches. An exception from either request becomes a failure
        // with retCode EXCEPTION, and with retMsg 获取按钮配置异常 when it has no message.
        return try {
            // docType is compared exactly and case-sensitively. PAPER and GUIDE_BOOK each pick a
            // request; a value such as paper falls to the UNSUPPORTED_DOC_TYPE branch without any
            // network call.
            if (docType == "PAPER") {
                // Both branches fetch a whole overview and keep only its buttonList.
                val overview = suspendCoroutine<MtopResult<PaperOverviewOutData>> { continuation ->
                    mtop.request(
                        PaperOverviewInData(docId = docId),
                        PaperOverviewOutData::class.java,
                        10000,
                        null,
                        MethodEnum.GET,
                        object : IRemoteBusinessRequestListenerCompat {
                            // An error here ends the PAPER branch with a failure. The guideline
                            // request is not tried as a fallback.
                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                apiResult?.toString()
                                val traceId = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.failure(
                                        exception = null,
                                        retCode = apiResult?.retCode,
                                        retMsg = apiResult?.retMsg,
                                        traceId = traceId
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
                                // This traceId reaches the caller only on the success path of this
                                // branch; the failure built below leaves it out.
                                val traceId = try {
                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.success(
                                        data = data as? PaperOverviewOutData,
                                        traceId = traceId,
                                        retCode = response?.retCode,
                                        retMsg = response?.retMsg
                                    )
                                )
                            }
                        }
                    )
                }
                // Only buttonList is passed on. It is null when the overview data is null, so the
                // caller can receive a success with null data.
                if (overview.isSuccess) {
                    MtopResult.success(
                        data = overview.data?.buttonList,
                        traceId = overview.traceId,
                        retCode = overview.retCode,
                        retMsg = overview.retMsg
                    )
                } else {
                    // The failure keeps exception, retCode and retMsg but not the traceId.
                    MtopResult.failure(
                        exception = overview.exception,
                        retCode = overview.retCode,
                        retMsg = overview.retMsg
                    )
                }
            } else if (docType == "GUIDE_BOOK") {
                // Same flow as the PAPER branch, with the guideline overview input and output
                // types.
                val overview = suspendCoroutine<MtopResult<GuidelineOverviewOutData>> { continuation ->
                    mtop.request(
                        GuidelineOverviewInData(docId = docId),
                        GuidelineOverviewOutData::class.java,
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
                                val traceId = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.failure(
                                        exception = null,
                                        retCode = apiResult?.retCode,
                                        retMsg = apiResult?.retMsg,
                                        traceId = traceId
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
                                // As in the PAPER branch, this traceId survives only if the call
                                // succeeds.
                                val traceId = try {
                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.success(
                                        data = data as? GuidelineOverviewOutData,
                                        traceId = traceId,
                                        retCode = response?.retCode,
                                        retMsg = response?.retMsg
                                    )
                                )
                            }
                        }
                    )
                }
                if (overview.isSuccess) {
                    MtopResult.success(
                        data = overview.data?.buttonList,
                        traceId = overview.traceId,
                        retCode = overview.retCode,
                        retMsg = overview.retMsg
                    )
                } else {
                    MtopResult.failure(
                        exception = overview.exception,
                        retCode = overview.retCode,
                        retMsg = overview.retMsg
                    )
                }
            } else {
                // No request is sent. Unlike server failures, whose exception is null, this result
                // carries a real Exception naming the rejected docType.
                MtopResult.failure(
                    exception = Exception("不支持的文档类型: $docType"),
                    retCode = "UNSUPPORTED_DOC_TYPE",
                    retMsg = "不支持的文档类型"
                )
            }
        } catch (e: Exception) {
            MtopResult.failure(e, "EXCEPTION", e.message ?: "获取按钮配置异常")
        }
    }

    /**
     * handleLayoutTranslation
     * 功能：查询布局翻译状态，状态为 SUCCESS 且下载 URL 非空时返回该 URL，否则返回 null。
     */
    suspend fun handleLayoutTranslation(
        docId: String,
        docType: String,
    ): String? {
        // 查询布局翻译状态
        val queryResult = suspendCoroutine<MtopResult<LayoutTranslationQueryOutData>> { continuation ->
            mtop.request(
                LayoutTranslationQueryInData(docId = docId, docType = docType),
                LayoutTranslationQueryOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // A server error resumes with a failure, which the check below maps to null.
                    // Nothing in this method is caught, so an exception thrown while sending
                    // reaches the caller instead of producing null.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.failure(
                                exception = null,
                                retCode = apiResult?.retCode,
                                retMsg = apiResult?.retMsg,
                                traceId = traceId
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
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                data = data as? LayoutTranslationQueryOutData,
                                traceId = traceId,
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
            )
        }

        // 检查查询结果
        return if (queryResult.isApiSuccess && queryResult.data?.status == "SUCCESS") {
            // This point is reached only when isApiSuccess is true and status equals SUCCESS
            // exactly. Any other status, or a failed call, goes to the null branch.
            val url = queryResult.data?.fileDownloadUrl
            // A null, empty or blank URL such as two spaces becomes null, so callers need only a
            // null check.
            if (!url.isNullOrBlank()) url else null
        } else {
            null
        }
    }

    /**
     * onDestroy
     * 功能：仓库销毁回调，交由基类默认实现处理。
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * queryDocInfo
     * 功能：查询文档信息，获取 ossKey 等文档信息
     */
    suspend fun queryDocInfo(
        docId: String,
        docType: String,
        ossKey: String?
    ): MtopResult<DocInfoQueryOutData> {
        // Same shape as checkDownload: a success is returned as it is, a failure is reduced to
        // exception, retCode and retMsg, and exceptions are mapped to EXCEPTION.
        return try {
            // The request always sends fromScene STUDY, together with the caller's docId, docType
            // and a possibly null ossKey.
            val result = suspendCoroutine<MtopResult<DocInfoQueryOutData>> { continuation ->
                mtop.request(
                    DocInfoQueryInData(
                        docId = docId,
                        docType = docType,
                        fromScene = "STUDY",
                        ossKey = ossKey
                    ),
                    DocInfoQueryOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        // The failure built here has a null exception, and the rebuilt failure
                        // after the call keeps that null.
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    exception = null,
                                    retCode = apiResult?.retCode,
                                    retMsg = apiResult?.retMsg,
                                    traceId = traceId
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
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? DocInfoQueryOutData,
                                    traceId = traceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // For failures, the traceId captured in onError is dropped at this point.
            if (result.isSuccess) result else MtopResult.failure(
                exception = result.exception,
                retCode = result.retCode,
                retMsg = result.retMsg
            )
        } catch (e: Exception) {
            MtopResult.failure(e, "EXCEPTION", e.message ?: "网络请求异常")
        }
    }

    /**
     * queryFileProcess
     * 功能：查询文件处理状态
     */
    suspend fun queryFileProcess(
        docId: String,
        docType: String,
    ): MtopResult<FileProcessQueryOutData> {
        return try {
            val result = suspendCoroutine<MtopResult<FileProcessQueryOutData>> { continuation ->
                mtop.request(
                    FileProcessQueryInData(
                        docId = docId,
                        docType = docType
                    ),
                    FileProcessQueryOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        // This failure, traceId included, reaches the caller intact through the
                        // copy below.
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    exception = null,
                                    retCode = apiResult?.retCode,
                                    retMsg = apiResult?.retMsg,
                                    traceId = traceId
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
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? FileProcessQueryOutData,
                                    traceId = traceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // Unlike checkDownload and queryDocInfo, both outcomes are copied with all five
            // fields, so failures keep their traceId.
            MtopResult(
                result.data,
                result.exception,
                result.retCode,
                result.retMsg,
                traceId = result.traceId
            )
        } catch (e: Exception) {
            MtopResult.failure(e, "EXCEPTION", e.message ?: "网络请求异常")
        }
    }

    /**
     * queryShareInfo
     * 功能：查询分享信息
     */
    suspend fun queryShareInfo(
        scene: String,
        docId: String,
    ): ShareInfoOutData? {
        // No try wraps this method, so an exception thrown while sending reaches the caller. Only
        // failures reported through the callbacks become null.
        val result = suspendCoroutine<MtopResult<ShareInfoOutData>> { continuation ->
            val sceneParams = mutableMapOf("docId" to docId, "source" to "original")
            mtop.request(
                ShareInfoInData(
                    scene = scene,
                    params = sceneParams.toJsonString()
                ),
                ShareInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // A server error becomes null in the return below, so its retCode and retMsg
                    // never reach the caller.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.failure(
                                exception = null,
                                retCode = apiResult?.retCode,
                                retMsg = apiResult?.retMsg,
                                traceId = traceId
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
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                data = data as? ShareInfoOutData,
                                traceId = traceId,
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
            )
        }
        // Failures and successes without data both return null, so callers cannot tell them apart
        // or read any retCode.
        return if (result.isSuccess && result.data != null) {
            result.data
        } else {
            null
        }
    }

    /**
     * reportReadProgress
     * 功能：上报阅读进度，返回是否上报成功（异常时返回 false）
     */
    suspend fun reportReadProgress(
        docId: String,
        totalPageCount: Int,
        readPageNum: List<Int>,
        action: String? = null,
    ): Boolean {
        // Every outcome becomes a Boolean. A server failure gives false through isSuccess, and a
        // thrown exception gives false through the catch, so retCode, retMsg and traceId are not
        // returned.
        return try {
            // This is the only request in the class sent as POST. It reports totalPageCount, the
            // list of read pages and an optional action for the document.
            val result = suspendCoroutine<MtopResult<EmptyOutData>> { continuation ->
                mtop.request(
                    ReadProgressInData(
                        docId = docId,
                        totalPageCount = totalPageCount,
                        readPageNum = readPageNum,
                        action = action
                    ),
                    EmptyOutData::class.java,
                    10000,
                    null,
                    MethodEnum.POST,
                    object : IRemoteBusinessRequestListenerCompat {
                        // A server error here makes the method return false.
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    exception = null,
                                    retCode = apiResult?.retCode,
                                    retMsg = apiResult?.retMsg,
                                    traceId = traceId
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
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? EmptyOutData,
                                    traceId = traceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // Success is decided by isSuccess alone; the EmptyOutData payload is never read.
            result.isSuccess
        } catch (e: Exception) {
            false
        }
    }

}
