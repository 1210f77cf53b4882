/*
 * Uploads local files to an OSS bucket using temporary STS credentials obtained through Mtop
 * requests, and optionally looks up an access URL for each stored object. A single upload runs in
 * order: request the token, build an OSSClient from it, put the file asynchronously, then
 * optionally request the URL. Each callback-based call is turned into a suspend call with
 * suspendCoroutine. All requests share one lazily created MtopBusiness. The batch method runs
 * single-file uploads concurrently and rebuilds their outcomes by input index. A token failure
 * throws RuntimeException, a put failure rethrows the OSS exception, and a failed URL lookup only
 * leaves ossUrl null.
 */
package com.taobao.selvodor.utils

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.GetSTSFileUrlInData
import com.briretec.llm.assistant.main.network.model.GetSTSTokenInData
import com.briretec.llm.assistant.main.network.model.GetSTSTokenResponseData
import com.briretec.llm.assistant.main.network.model.GetStsFileUrlOutData
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object FileUploader {
    /**
     * Built on first use and then reused by every token and URL request from both upload methods.
     */
    private val mtop: MtopBusiness by lazy {
        MtopBusiness()
    }

    /**
     * objectKey is the key the server chose, built from its dir and fileName. ossUrl is null when
     * needUrl is false, or when the URL lookup failed or returned no entries.
     */
    class UploadResult(val objectKey: String, val ossUrl: String?)

    /**
     * Reports one of two outcomes: a finished UploadResult, or a failure described only by a
     * message string.
     */
    interface UploadCallback {
        fun onSuccess(result: UploadResult)
        fun onFail(errorMsg: String)
    }

    /**
     * Suspends across up to three asynchronous steps: token request, put, and optional URL
     * request. It returns once the put has finished and, when needUrl is set, the lookup has also
     * finished. The object key comes from the token response, not from imageFile's name.
     */
    suspend fun uploadFileSuspend(imageFile: File, fileExtension: String, scene: String, needUrl: Boolean = false): UploadResult {
        log("FileUploader", "OssUploader")

        // Request STS credentials for the upload
        val response: MtopResult<GetSTSTokenResponseData> = suspendCoroutine { continuation ->
            mtop.request(GetSTSTokenInData(fileExtension, scene), GetSTSTokenResponseData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // A transport or business error is turned into a failure result instead of an
                    // exception. Its null data then reaches the check after this suspension, which
                    // throws there.
                    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
                        apiResult?.toString()
                        // The trace id is read from the first value of the x-eagleeye-id header.
                        // The try covers a header entry whose list is empty, where get(0) would
                        // throw; a missing header simply gives null.
                        val eagleEyeId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId))
                    }

                    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                        val eagleEyeId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // The as? cast yields null when the payload is not
                        // GetSTSTokenResponseData, so a success of the wrong shape is treated like
                        // a failed token request.
                        continuation.resume(MtopResult.success(data as? GetSTSTokenResponseData, eagleEyeId, response?.retCode, response?.retMsg))
                    }
                })
        }
        // Stops before any OSS client is built, so the put is never attempted without credentials.
        val data = response.data
            ?: throw RuntimeException("获取token失败")
        val accessKeyId = data.credentials.accessKeyId
        val accessKeySecret = data.credentials.accessKeySecret
        val securityToken = data.credentials.securityToken
        val endpoint = if (data.endpoint.startsWith("http")) data.endpoint else "https://${data.endpoint}"
        val bucketName = data.bucketName
        // Plain concatenation with no separator added. A dir of "img/" and a fileName of "a.png"
        // give "img/a.png", so the server must supply the trailing slash itself.
        val objectKey = data.dir + data.fileName

        val stsCredentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        // A new client is built per upload because the STS credentials are issued per request. It
        // uses the application context from GlobalConfig.
        val ossClient = OSSClient(GlobalConfig.getApplication(), endpoint, stsCredentialProvider)

        return suspendCoroutine { continuation ->
            val put = PutObjectRequest(bucketName, objectKey, imageFile.path)
            // asyncPutObject reports through callbacks. The enclosing suspendCoroutine resumes
            // exactly once, either from onSuccess or from onFailure.
            ossClient.asyncPutObject(put, object : com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    log("upload success", "OssUploader")
                    if (needUrl) {
                        // The URL request is itself a suspend bridge. It cannot run inside this
                        // non-suspending callback, so it runs in a launched coroutine that resumes
                        // the outer continuation when it is done.
                        GlobalScope.launch {
                            // Look up the access URL; a failed lookup yields a null result
                            val result = try {
                                // Asks for the URL of the single key just written, wrapped in a
                                // one-element list.
                                suspendCoroutine<MtopResult<GetStsFileUrlOutData>> { urlContinuation ->
                                    mtop.request(GetSTSFileUrlInData(mutableListOf(objectKey)), GetStsFileUrlOutData::class.java, 10000, null, MethodEnum.GET,
                                        object : IRemoteBusinessRequestListenerCompat {
                                            override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
                                                apiResult?.toString()
                                                val eagleEyeId = try {
                                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                                urlContinuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId))
                                            }

                                            override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                                                val eagleEyeId = try {
                                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                                urlContinuation.resume(MtopResult.success(data as? GetStsFileUrlOutData, eagleEyeId, response?.retCode, response?.retMsg))
                                            }
                                        })
                                }
                            } catch (e: Exception) {
                                // Any exception in the lookup is logged and replaced by null, so
                                // the upload still counts as successful without a URL.
                                loge("safeCall", e)
                                null
                            }
                            log(result.toString(),"FileUploader")
                            // Takes only the first returned entry. An empty or missing result list
                            // gives a null ossUrl.
                            continuation.resume(UploadResult(objectKey, result?.data?.result?.firstOrNull()?.ossUrl))
                        }
                    } else {
                        continuation.resume(UploadResult(objectKey, null))
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    loge("upload failed:${clientException?.message} ${serviceException?.message}", "OssUploader")
                    // The client-side exception takes precedence over the service exception. A
                    // generic RuntimeException covers the case where the SDK supplies neither.
                    continuation.resumeWithException(clientException ?: serviceException ?: RuntimeException("Unknown exception"))
                }
            })
        }
    }

    /**
     * Follows the same token, put and optional URL sequence as uploadFileSuspend, but also sends
     * ossKey in the token request. The stored key is still the server's dir plus fileName, so it
     * can differ from ossKey, and both are logged on success.
     */
    suspend fun uploadFileWithKey(
        file: File,
        fileExtension: String,
        scene: String,
        needUrl: Boolean = false,
        ossKey: String
    ): UploadResult {
        // Request STS credentials bound to the given key
        val tokenResponse: MtopResult<GetSTSTokenResponseData> = suspendCoroutine { continuation ->
            mtop.request(GetSTSTokenInData(fileExtension, scene, ossKey), GetSTSTokenResponseData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
                        apiResult?.toString()
                        val eagleEyeId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId))
                    }

                    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                        val eagleEyeId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(MtopResult.success(data as? GetSTSTokenResponseData, eagleEyeId, response?.retCode, response?.retMsg))
                    }
                })
        }
        // Unlike uploadFileSuspend, the exception message includes the server's retMsg, which is
        // null when the request failed without a response.
        val data = tokenResponse.data
            ?: throw RuntimeException("获取STS凭证失败: ${tokenResponse.retMsg}")

        val endpoint = if (data.endpoint.startsWith("http")) data.endpoint else "https://${data.endpoint}"
        val credentialProvider = OSSStsTokenCredentialProvider(
            data.credentials.accessKeyId,
            data.credentials.accessKeySecret,
            data.credentials.securityToken
        )
        // Built the same way as in uploadFileSuspend: dir and fileName are joined directly with no
        // separator.
        val objectKey = data.dir + data.fileName
        val ossClient = OSSClient(GlobalConfig.getApplication(), endpoint, credentialProvider)

        return suspendCoroutine { continuation ->
            val put = PutObjectRequest(data.bucketName, objectKey, file.path)
            ossClient.asyncPutObject(put, object : com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // Logs the requested ossKey next to the key actually written, so any mismatch
                    // shows up in the log.
                    log("uploadFileWithKey success:target:${ossKey} result:${objectKey}","OssUploader")
                    if (needUrl) {
                        GlobalScope.launch {
                            // Look up the access URL; a failed lookup yields a null result
                            val fileUrlResponse = try {
                                suspendCoroutine<MtopResult<GetStsFileUrlOutData>> { urlContinuation ->
                                    mtop.request(GetSTSFileUrlInData(mutableListOf(objectKey)), GetStsFileUrlOutData::class.java, 10000, null, MethodEnum.GET,
                                        object : IRemoteBusinessRequestListenerCompat {
                                            override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
                                                apiResult?.toString()
                                                val eagleEyeId = try {
                                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                                urlContinuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId))
                                            }

                                            override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                                                val eagleEyeId = try {
                                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                                urlContinuation.resume(MtopResult.success(data as? GetStsFileUrlOutData, eagleEyeId, response?.retCode, response?.retMsg))
                                            }
                                        })
                                }
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // Reads only the first entry's ossUrl. A failed or empty lookup leaves
                            // the url null without failing the upload.
                            val url = fileUrlResponse?.data?.result?.firstOrNull()?.ossUrl
                            continuation.resume(UploadResult(objectKey, url))
                        }
                    } else {
                        continuation.resume(UploadResult(objectKey, null))
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Only the requested key is logged here; the cause is carried by the exception
                    // passed to resumeWithException.
                    loge("uploadFileWithKey failed: ${ossKey}","OssUploader")
                    continuation.resumeWithException(
                        clientException ?: serviceException ?: RuntimeException("Unknown exception")
                    )
                }
            })
        }
    }

    /**
     * 批量上传文件到OSS
     * @param files 要上传的文件列表，每个元素包含文件和对应的扩展名
     * @param scene 上传目标标识
     * @param needUrl 是否需要获取上传后的文件访问URL
     * @param onProgress 进度回调，每上传完成一个文件回调一次
     * @return 批量上传结果
     */
    suspend fun uploadFilesBatch(
        files: List<Pair<File, String>>,
        scene: String,
        needUrl: Boolean = false,
        onProgress: ((index: Int, result: UploadResult?) -> Unit)? = null
    ): BatchUploadResult = coroutineScope {
        // 并发上传所有文件
        val deferredResults = files.mapIndexed { index, (file, extension) ->
            async {
                // Each file catches its own exception and returns null instead of throwing.
                // Otherwise, inside coroutineScope, one failure would cancel the sibling uploads
                // and the whole batch.
                try {
                    val result = uploadFileSuspend(file, extension, scene, needUrl)
                    log("batch upload[$index] success: ${result.objectKey}", "OssUploader")
                    // Fires in completion order, not index order, from whichever coroutine
                    // finishes. Callers should therefore use the index argument, not the call
                    // order.
                    onProgress?.invoke(index, result)
                    // The index travels with the result so positions can be rebuilt after
                    // awaiting.
                    index to result
                } catch (e: Exception) {
                    loge("batch upload[$index] failed: ${e.message}",
                        "OssUploader"
                    )
                    onProgress?.invoke(index, null)
                    // A failure is recorded as null. A file that uploaded but whose URL lookup
                    // failed still returns a non-null result with a null ossUrl.
                    index to null
                }
            }
        }

        // 等待所有上传完成
        val results = deferredResults.awaitAll()

        // 整理结果
        val resultList = MutableList<UploadResult?>(files.size) { null }
        // Filled in input order, because awaitAll returns results in the order the deferreds were
        // created.
        val failedIndexes = mutableListOf<Int>()

        // Each index from mapIndexed lies in 0 until files.size, so it fits the pre-sized list.
        results.forEach { (index, result) ->
            resultList[index] = result
            if (result == null) {
                failedIndexes.add(index)
            }
        }

        // For three files where the second fails, results is [r0, null, r2] and failedIndexes is
        // [1].
        BatchUploadResult(resultList, failedIndexes)
    }

    /**
     * 批量上传结果
     */
    class BatchUploadResult(
        val results: List<UploadResult?>,
        val failedIndexes: List<Int>
    ) {
        /**
         * Also true for an empty batch, since no indexes failed.
         */
        val isAllSuccess: Boolean
            get() = failedIndexes.isEmpty()

        /**
         * Drops the null entries, so positions in this list no longer match input indexes. In the
         * example above it is [r0, r2].
         */
        val successResults: List<UploadResult>
            get() = results.filterNotNull()
    }
}
