/*
 * Runs one PDF upload at a time and reports its progress as an UploadStatus. initFilePicker must
 * store a launcher before selectAndUploadFile can open the picker; that call also saves the target
 * folder in pendingFolderId. The hosting Activity passes the picker result to onFileSelected,
 * which checks the MIME type and calls startUpload. startUpload copies the file to the cache,
 * uploads it and resolves a document id on an IO coroutine. Every change goes through
 * updateStatus, which stores currentStatus and notifies the listener on the main thread.
 */
package com.briretec.llm.assistant.main.knowledge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.briretec.llm.assistant.main.article.AIChatHelper
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.format2String
import com.briretec.llm.assistant.main.utils.getCurrentDate
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 知识上传管理器（单例）：管理PDF上传
 */
object KnowledgeUploadManager {

    /**
     * 上传状态
     */
    sealed class UploadStatus(
        val progress: Int = 0,
        val uploadItem: KnowledgeUploadItem? = null
    ) {
        /**
         * The idle state, with progress 0 and no item.
         */
        object NotUploaded : UploadStatus()
        class Uploading(
            uploadItem: KnowledgeUploadItem,
            val currentProgress: Int = 0
        ) : UploadStatus(currentProgress, uploadItem)

        /**
         * Success always reports progress 100.
         */
        class Success(uploadItem: KnowledgeUploadItem) : UploadStatus(100, uploadItem)

        /**
         * Failed reports progress 0 and may carry no item.
         */
        class Failed(
            uploadItem: KnowledgeUploadItem?,
            val errorMessage: String? = null
        ) : UploadStatus(0, uploadItem)
    }

    /**
     * 上传状态监听接口
     */
    interface KnowledgeUploadListener {
        fun onStatusChanged(status: UploadStatus)
    }

    // 状态管理
    internal var listener: KnowledgeUploadListener? = null
    /**
     * selectAndUploadFile reads this to block repeat taps, and failure paths reuse its item.
     */
    internal var currentStatus: UploadStatus = UploadStatus.NotUploaded

    // 上传任务
    private var currentJob: Job? = null

    // 错误信息缓存
    private var lastError: String? = null

    // 系统文件选择器（缓存启动器）
    private var activityResultLauncher: ActivityResultLauncher? = null

    // 缓存文件夹ID（用于文件选择后上传）
    private var pendingFolderId: String = ""

    /**
     * 初始化文件选择器
     */
    fun initFilePicker(activity: Activity, launcher: ActivityResultLauncher) {
        // Only the launcher is kept; the activity argument is not stored.
        activityResultLauncher = launcher
    }

    /**
     * 文件选择回调（由Activity调用）
     */
    fun onFileSelected(context: Context, data: Intent?) {
        val fileUri = data?.data
        if (fileUri != null) {
            val mimeType = context.contentResolver.getType(fileUri)
            // A null MIME type fails this check and is treated as a non-PDF file.
            if (mimeType?.startsWith("application/pdf") == true) {
                // The folder id comes from the last selectAndUploadFile call, not from the intent.
                startUpload(context, fileUri, pendingFolderId)
            } else {
                updateStatus(
                    UploadStatus.Failed(
                        uploadItem = currentStatus.uploadItem
                    ),
                    errorMsg = "请选择PDF文件"
                )
            }
        } else {
            updateStatus(
                UploadStatus.Failed(
                    uploadItem = currentStatus.uploadItem
                ),
                errorMsg = "未选择文件"
            )
        }
    }

    /**
     * 选择PDF并上传
     */
    fun selectAndUploadFile(activity: Activity, folderId: String) {
        // 重复点击拦截
        if (currentStatus is UploadStatus.Uploading) {
            // Only the Uploading state blocks a new pick, so users can retry after Success or
            // Failed.
            toast("已有上传任务进行中")
            return
        }

        // 缓存文件夹ID
        pendingFolderId = folderId

        // 启动系统文件选择器（限制只显示PDF）
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "application/pdf" // 精确类型
            // EXTRA_MIME_TYPES repeats the PDF filter for pickers that read the extra list.
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
            addCategory(Intent.CATEGORY_OPENABLE) // 只显示可打开的文件
        }

        activityResultLauncher?.let {
            it.launch(Intent.createChooser(intent, "选择PDF文件"))
        } ?: run {
            // Without an initFilePicker call there is no launcher, so the user only sees this
            // toast.
            toast("未初始化文件选择器")
        }
    }

    /**
     * 启动上传任务（协程实现）
     */
    fun startUpload(context: Context, fileUri: Uri, folderId: String) {
        // Cancels any earlier job so a stale upload stops running beside the new one.
        currentJob?.cancel()

        // Until the copy finishes, the item's name is the Uri path.
        val uploadItem = KnowledgeUploadItem(
            fileUri,
            folderId,
            fileUri.path.toString(),
            ArticleType.USER_PDF.value
        )
        updateStatus(UploadStatus.Uploading(uploadItem))

        // The scope is not tied to any lifecycle; keeping the Job lets cancelUpload and the next
        // startUpload stop it.
        currentJob = CoroutineScope(Dispatchers.IO).launch {
            var cacheFile: File? = null
            try {
                // 复制Uri到临时文件
                val tempFile = AIChatHelper.uriToCacheFile(fileUri, context)
                    ?: throw RuntimeException("文件拷贝失败")
                cacheFile = tempFile

                val tempUploadItem = KnowledgeUploadItem(
                    fileUri,
                    folderId,
                    tempFile.name,
                    ArticleType.USER_PDF.value
                )
                // Replaces the Uri path with the cached file name once the copy exists.
                updateStatus(UploadStatus.Uploading(tempUploadItem))

                // 上传文件
                val objectKey = AIChatHelper.uploadFileSuspend(tempFile, tempFile.name)

                // 获取文档ID
                val docId = AIChatHelper.getDocIdByObjectKey(objectKey, tempFile, folderId)

                // A blank document id counts as a failed upload even though no exception was
                // thrown.
                if (docId.isBlank()) {
                    updateStatus(
                        UploadStatus.Failed(
                            uploadItem = currentStatus.uploadItem
                        ),
                        errorMsg = "上传失败"
                    )
                } else {
                    // 更新状态为成功
                    val finalItem = KnowledgeUploadItem(
                        currentStatus.uploadItem?.fileUri,
                        folderId,
                        tempFile.name,
                        ArticleType.USER_PDF.value,
                        null,
                        docId,
                        null,
                        false,
                        getCurrentDate().format2String()
                    )
                    updateStatus(KnowledgeUploadManager.UploadStatus.Success(finalItem))
                }

                tempFile.delete()

            } catch (e: Throwable) {
                // Rethrowing cancellation ends the coroutine without publishing Failed, so
                // cancelUpload's NotUploaded status stands.
                if (e is CancellationException) throw e
                loge("上传失败", e)
                updateStatus(
                    UploadStatus.Failed(
                        uploadItem = currentStatus.uploadItem
                    ),
                    errorMsg = e.message
                )
            } finally {
                // Runs on success, failure and cancellation, so the cached copy is removed on
                // every exit.
                cacheFile?.delete()
            }
        }
    }

    /**
     * 更新状态
     */
    private fun updateStatus(newStatus: UploadStatus, progress: Int = 0, errorMsg: String? = null) {
        // Callers pass the message separately, so Failed is rebuilt with it; for example,
        // Failed(item) with "未选择文件" becomes Failed(item, "未选择文件").
        val status = if (newStatus is UploadStatus.Failed) UploadStatus.Failed(newStatus.uploadItem, errorMsg) else newStatus
        currentStatus = status
        lastError = errorMsg

        // The listener runs on the main thread, and by then currentStatus already holds the new
        // status.
        CoroutineScope(Dispatchers.Main).launch {
            // Without a listener, only Success shows a toast; other states are stored silently.
            listener?.onStatusChanged(status)?:run {
                if (status is UploadStatus.Success) {
                    toast("文档上传成功")
                }
            }
        }
    }

    /**
     * 绑定监听
     */
    fun bindListener(listener: KnowledgeUploadListener) {
        this.listener = listener
    }

    /**
     * 取消上传
     */
    fun cancelUpload() {
        currentJob?.cancel()
        currentJob = null
        // Sets NotUploaded right away, because the cancelled job does not report its own state.
        updateStatus(UploadStatus.NotUploaded)
    }

    /**
     * 清理listener 内部状态
     */
    fun unbindListener() {
        // Unbinding does not stop an upload; statuses are still stored and getStatus returns them.
        this.listener = null
    }

    /**
     * 获取状态
     */
    fun getStatus(): UploadStatus = currentStatus

    /**
     * 获取上传项
     */
    fun getUploadItem(): KnowledgeUploadItem? = currentStatus.uploadItem
}
