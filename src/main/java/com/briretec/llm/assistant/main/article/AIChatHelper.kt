/*
 * Uploads a user-picked PDF to object storage and registers it with the backend to get a document
 * record. One shared MtopBusiness instance serves both the STS token request and the record
 * requests. start replaces that instance, destroying the current one first if an upload was
 * already flagged. stop clears the flag and destroys the instance. A typical path copies a content
 * Uri into the cache directory with uriToCacheFile and passes that file to uploadFileSuspend to
 * get an object key. The key and file then go to getDocIdByObjectKey or getUploadPdfByObjectKey.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.GetSTSTokenInData
import com.briretec.llm.assistant.main.network.model.GetSTSTokenResponseData
import com.briretec.llm.assistant.main.network.model.UploadPdfInData
import com.briretec.llm.assistant.main.network.model.UploadPdfOutData
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.GlobalConfig
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object AIChatHelper {

    /**
     * Reassigned on every start, so each upload session gets its own request object rather than
     * reusing a destroyed one.
     */
    private var mtop = MtopBusiness()

    private val workScope = CoroutineScope(Dispatchers.IO)

    /**
     * Set by start and cleared by stop; start reads it to decide whether the previous instance
     * must be destroyed before replacing it.
     */
    var isUploading = false

    /**
     * Calling start twice without stop destroys the first instance, then creates a fresh one; the
     * flag stays true.
     */
    fun start() {
        if (isUploading) {
            loge("is uploading, cancel old task")
            mtop.destroy()
        }
        isUploading = true
        mtop = MtopBusiness()
    }

    /**
     * Destroys the current instance without replacing it, so a new one appears only on the next
     * start.
     */
    fun stop() {
        isUploading = false
        mtop.destroy()
    }

    /**
     * 上传文件流程：
     * 1. 获取OSS STS Token
     * 2. 使用Token上传文件到OSS
     * 3. 返回OSS上的objectKey
     */
    @Throws(Exception::class)
    suspend fun uploadFileSuspend(
        imageFile: File,
        fileName: String,
        progressCallBack: ((Long, Long) -> Unit)? = null
    ): String {
        log("uploadFileSuspend", "OssUploader")

        // 1. 获取OSS STS Token（scene=pdf）
        // 一个文件调用一次token接口
        val api = mtop.request<GetSTSTokenResponseData>(GetSTSTokenInData(fileExtension = "pdf", scene = "pdf", biz = "DOC_STUDY"))
        // A response without data aborts before any OSS client is built, and the caller receives a
        // RuntimeException.
        val data = api.data ?: throw RuntimeException("获取token失败")

        // 2. 根据token信息调用OSS
        val accessKeyId = data.credentials.accessKeyId
        val accessKeySecret = data.credentials.accessKeySecret
        val securityToken = data.credentials.securityToken
        val endpoint =
            when (data.endpoint.startsWith("http")) {
                true -> data.endpoint
                false -> "https://${data.endpoint}"
            }
        val bucketName = data.bucketName
        // The key joins the server-supplied directory and file name with no separator added; the
        // fileName parameter plays no part in it.
        val objectKey = "${data.dir}${data.fileName}"

        val sTSTokenProvider = OSSStsTokenCredentialProvider( accessKeyId, accessKeySecret, securityToken)
        val ossClient = OSSClient(GlobalConfig.getApplication(), endpoint, sTSTokenProvider)
        // Bridges the callback-based upload into the suspend function by resuming the continuation
        // from the completion callback.
        return suspendCoroutine { cont ->
            val put = PutObjectRequest(bucketName, objectKey, imageFile.path)
            // Progress is forwarded as (bytes sent, total bytes) only when the caller supplied a
            // callback.
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                progressCallBack?.invoke(currentSize, totalSize)
            }
            ossClient.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        loge("upload failed", "OssUploader")
                        // Prefers the client exception, then the service exception, and falls back
                        // to a generic exception when both are null.
                        cont.resumeWithException(clientException ?: serviceException ?: RuntimeException("Unknown exception"))
                    }

                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        log("upload success", "OssUploader")
                        // The result object is ignored; the caller gets the key computed before
                        // the upload.
                        cont.resume(objectKey)
                    }
                }
            )
        }
    }

    fun uriToCacheFile(uri: Uri, context: Context): File? {
        val contentResolver = context.contentResolver
        val fileTree = DocumentFile.fromSingleUri(context, uri)
        if (fileTree != null) {
            val tempFile = File(context.cacheDir, fileTree.name?: return null)
            // Comparing the canonical parent with the canonical cache directory rejects names such
            // as "../x" or "a/b", which would land outside the cache directory or in a subfolder.
            if (tempFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
                loge("invalid file name: ${fileTree.name}")
                return null
            }
            log("start copy temp file, raw file: ${fileTree.name}")
            // If the resolver yields no stream, nothing is copied, yet the File is still returned.
            contentResolver.openInputStream(uri)?.use { inputStream ->
                tempFile.outputStream().use { output ->
                    inputStream.copyTo(output)
                }
            }
            log("finish copy temp file.")
            return tempFile
        }
        // Reached when no DocumentFile could be built for the Uri.
        return null
    }

    /**
     * 根据objectKey + 内容 生成docId
     */
    suspend fun getDocIdByObjectKey(
        objectKey: String,
        file: File,
        folderId: String? = null,  // 文件夹ID，可为空
        path: String? = null  // 路径，可为空
    ) : String {
        // Same record request as getUploadPdfByObjectKey; the title and size are taken from the
        // local file.
        val api =
            mtop.request<UploadPdfOutData>(
                UploadPdfInData(
                    ossKey = objectKey,
                    articleTitle = file.name,
                    fileSize = file.length(),
                    folderId  = folderId,
                    path = path
                )
            )
        // 提取docId，如果为空则返回空字符串
        return api.data?.docId ?: ""
    }

    /**
     * 根据objectKey + 内容上record记录
     */
    suspend fun getUploadPdfByObjectKey(objectKey: String, file: File, folderId: String? = null, path: String? = null) : UploadPdfOutData? {
        val api =
            mtop.request<UploadPdfOutData>(
                UploadPdfInData(
                    ossKey = objectKey,
                    articleTitle = file.name,
                    fileSize = file.length(),
                    folderId = folderId,
                    path = path
                )
            )
        // Unlike getDocIdByObjectKey, this returns the whole payload from getOrNull instead of
        // reducing it to a docId string.
        return api.getOrNull()
    }
}
