/*
 * Uploads one local image, registers it with a backend request, then polls until the backend
 * reports the analysis result, reporting each stage through onStatusChanged and mirroring it into
 * ChatInfoCache entries. start() adds a cache entry found by local path, uploads the file to get
 * an ossKey, sends a GET request carrying that key, and then hands off to startPolling(). All
 * coroutines run in one scope on the main dispatcher; cancel() and retry() both cancel it, and
 * retry() builds a new one before calling start() again. The restoreAs methods rebuild state from
 * saved values without uploading, and of them only restoreAsLoading starts network work.
 */
package com.briretec.llm.assistant.component

import android.net.Uri

import androidx.collection.ArrayMap

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.ChatImageQueryInData
import com.briretec.llm.assistant.main.network.model.ChatImageQueryOutData
import com.briretec.llm.assistant.main.network.model.ChatImageUpLoadInData
import com.briretec.llm.assistant.main.network.model.ChatImageUpLoadOutData
import com.briretec.llm.assistant.main.network.model.UploadResulData
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.business.GsonHelper
import com.taobao.selvodor.utils.FileUploader

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mtopsdk.mtop.domain.MethodEnum

class ChatImageUploadTask(
    val imgLocalPath: String,
    val imgLocalUri: Uri?
) {
    /**
     * The cache stores its own strings rather than these names: analysis failure and poll timeout
     * write "fail", and a cancelled upload writes "CANCEL".
     */
    enum class TaskStatus {
        IDLE,
        LOADING,
        UPLOAD_FAIL,
        ANALYSIS_FAIL,
        SUCCESS
    }

    data class TaskResult(
        val ossKey: String,
        val ossUrl: String,
        val width: Int,
        val height: Int,
        val errorMsg: String? = null
    )

    // --- Status ---

    private var _status: TaskStatus = TaskStatus.IDLE
    val status: TaskStatus get() = _status

    private var _result: TaskResult? = null
    val result: TaskResult? get() = _result

    /**
     * Called from coroutines on the main dispatcher; the restoreAs methods set _status directly
     * and never call it.
     */
    var onStatusChanged: ((TaskStatus, TaskResult?) -> Unit)? = null

    // --- Internal ---

    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Blank until an upload returns a key. While blank, cache entries are found by imgLocalPath;
     * once set, start() skips the upload step.
     */
    private var ossKey: String = ""
    private var ossUrl: String = ""
    /**
     * True once the registration request succeeded or the task was restored as loading; start()
     * then goes straight to polling.
     */
    private var notifySuccess: Boolean = false
    private var imgWidth: Int = 0
    private var imgHeight: Int = 0
    /**
     * Kept so a new startPolling() call can stop the previous loop.
     */
    private var pollJob: Job? = null

    /**
     * With 30 polls 2000 ms apart, a timeout is reported after about 60 seconds plus request time.
     */
    private val POLL_INTERVAL_MS = 2000L
    private val POLL_MAX_COUNT = 30

    private val mtop by lazy {
        MtopBusiness()
    }

    /**
     * Passes the current _result, so callers set _result first when the result changes.
     */
    private fun updateStatus(newStatus: TaskStatus) {
        _status = newStatus
        onStatusChanged?.invoke(newStatus, _result)
    }

    /**
     * Cancelling the scope also stops the upload coroutine in start(), not only polling.
     */
    fun cancel() {
        pollJob?.cancel()
        pollJob = null
        scope.cancel()
        if (ossKey.isNotBlank()) {
            ChatInfoCache.remove(ossKey)
        } else {
            ChatInfoCache.removeByPath(imgLocalPath)
        }
    }

    /**
     * Keeps the key so that a retry() after this restore skips the upload and only re-sends the
     * registration request.
     */
    fun restoreAsUpload(ossKey: String, ossUrl: String, errorMsg: String?) {
        this.ossKey = ossKey
        this.ossUrl = ossUrl
        this._result = TaskResult(ossKey, ossUrl, 0, 0, errorMsg)
        this._status = TaskStatus.UPLOAD_FAIL
    }

    // Restores a task whose analysis is still running and resumes polling
    fun restoreAsLoading(ossKey: String, ossUrl: String) {
        this.ossKey = ossKey
        this.ossUrl = ossUrl
        // Marks registration as done, matching a task that was already being polled.
        this.notifySuccess = true
        this._result = TaskResult(ossKey = ossKey, ossUrl = ossUrl, width = 0, height = 0)
        this._status = TaskStatus.LOADING
        scope.launch { startPolling() }
    }

    /**
     * Leaves the ossKey field unchanged, so cancel() on such a task removes the cache entry by
     * local path unless a key was set before.
     */
    fun restoreAsSuccess(ossKey: String, ossUrl: String, width: Int, height: Int) {
        this._result = TaskResult(ossKey = ossKey, ossUrl = ossUrl, width = width, height = height)
        this._status = TaskStatus.SUCCESS
    }

    /**
     * ANALYSIS_FAIL makes retry() return without doing anything for this task.
     */
    fun restoreAsFail(ossKey: String, ossUrl: String, errorMsg: String?) {
        this.ossKey = ossKey
        this.ossUrl = ossUrl
        this._result = TaskResult(ossKey, ossUrl, 0, 0, errorMsg)
        this._status = TaskStatus.ANALYSIS_FAIL
    }

    // --- Start ---

    fun start() {
        // The entry starts with a blank key, so updateChatOssByPath finds it until the upload
        // returns a key.
        val entity = ChatOssInfo(
            ossKey = "",
            ossUrl = "",
            width = 0,
            height = 0,
            taskStatus = "LOADING",
            imgLocalPath = imgLocalPath,
            imgLocalUri = imgLocalUri?.toString()
        )
        ChatInfoCache.addChatOss(entity)
        updateStatus(TaskStatus.LOADING)

        scope.launch {
            var sourceFile: File? = null
            var uploadFile: File? = null
            try {
                val srcFile = withContext(Dispatchers.IO) { File(imgLocalPath).also { sourceFile = it } }
                loge("------------>>>>>>>>> ${srcFile.absolutePath} -- $imgLocalPath")
                val file = withContext(Dispatchers.IO) { srcFile.also { uploadFile = it } }
                // Skipped on a retry after a successful upload, because the key is kept.
                if (ossKey.isBlank()) {
                    val uploadResult = FileUploader.uploadFileSuspend(file, file.extension, "QA", false)
                    if (uploadResult.objectKey.isNotBlank()) {
                        ossKey = uploadResult.objectKey
                        // the task was cancelled while uploading
                        if (!isActive) {
                            // Reports UPLOAD_FAIL so that retry() accepts the task later.
                            ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(taskStatus = "CANCEL") }
                            updateStatus(TaskStatus.UPLOAD_FAIL)
                            withContext(Dispatchers.IO) {
                                uploadFile = null
                                sourceFile = null
                            }
                            return@launch
                        }
                        ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(ossKey = ossKey, taskStatus = "LOADING") }
                    }
                }
                // Covers both an upload that returned a blank key and one whose key was never set.
                if (ossKey.isBlank()) {
                    ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(taskStatus = "UPLOAD_FAIL", errorMsg = "empty ossKey") }
                    updateStatus(TaskStatus.UPLOAD_FAIL)
                    withContext(Dispatchers.IO) {
                        uploadFile = null
                        sourceFile = null
                    }
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    uploadFile = null
                    sourceFile = null
                }
                // load or poll
                if (notifySuccess) {
                    startPolling()
                } else {
                    // mtop
                    val params = ArrayMap<String, Any>()
                    params["ossKey"] = ossKey
                    params["fileName"] = srcFile.name
                    params["fileType"] = "1"

                    val mtopInParams = listOf(params)
                    val json = GsonHelper.getInstance().toJson(mtopInParams)
                    val inData = ChatImageUpLoadInData(uploadFileInfo = json)
                    val mtopResult = mtop.request(
                        data = inData,
                        outDataClass = ChatImageUpLoadOutData::class.java,
                        method = MethodEnum.GET
                    )

                    if (mtopResult.isApiSuccess) {
                        val outData = mtopResult.data
                        // If no entry has this key, the URL becomes "" and the size 0×0.
                        val ossInfo = outData?.ossInfoList?.firstOrNull { it.ossKey == ossKey }
                        this@ChatImageUploadTask.ossUrl = ossInfo?.fileUrl ?: ""
                        imgWidth = ossInfo?.width ?: 0
                        imgHeight = ossInfo?.height ?: 0
                        notifySuccess = true
                        ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(ossUrl = this@ChatImageUploadTask.ossUrl, width = imgWidth, height = imgHeight) }
                        // The status is still LOADING, so the UI can show the URL before analysis
                        // ends; this result is not stored in _result.
                        onStatusChanged?.invoke(_status, TaskResult(ossKey, this@ChatImageUploadTask.ossUrl, 0, 0))
                        startPolling()
                    } else {
                        // The key is known here, so the entry is updated by key rather than by
                        // path.
                        ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "UPLOAD_FAIL") }
                        updateStatus(TaskStatus.UPLOAD_FAIL)
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the upload, from the registration request, or from cancellation
                // land here; the key decides how the cache entry is found.
                if (ossKey.isNotBlank()) {
                    ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "UPLOAD_FAIL") }
                } else {
                    ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(taskStatus = "UPLOAD_FAIL") }
                }
                updateStatus(TaskStatus.UPLOAD_FAIL)
                withContext(Dispatchers.IO) {
                    uploadFile = null
                    sourceFile = null
                }
            }
        }
    }

    // --- Polling ---

    private fun startPolling() {
        // Stops any earlier loop so only one poll runs at a time.
        pollJob?.cancel()
        pollJob = scope.launch {
            var count = 0
            while (isActive && count < POLL_MAX_COUNT) {
                count++
                try {
                    val queryParams = mutableListOf(ossKey)
                    val inData = ChatImageQueryInData(ossKeyList = queryParams)
                    val queryResult = mtop.request(
                        data = inData,
                        outDataClass = ChatImageQueryOutData::class.java,
                        method = MethodEnum.GET
                    )
                    val queryData = queryResult.data
                    // A null list falls back to a default UploadResulData, while an empty list
                    // throws and is caught below; either way one of the 30 attempts is used.
                    val ossResult = queryData?.uploadResults?.get(0) ?: UploadResulData()
                    val resultStatus = ossResult.fileStatus
                    // Any status other than "SUCCESS" or "FAILED" waits and polls again.
                    if (resultStatus == "SUCCESS") {
                        _result = TaskResult(ossKey, ossUrl, imgWidth, imgHeight)
                        ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "SUCCESS", ossUrl = ossUrl, width = imgWidth, height = imgHeight) }
                        updateStatus(TaskStatus.SUCCESS)
                        return@launch
                    } else if (resultStatus == "FAILED") {
                        val errorMsg = ossResult.errorMsg
                        _result = TaskResult(ossKey, ossUrl, 0, 0, errorMsg)
                        ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "fail", errorMsg = errorMsg) }
                        updateStatus(TaskStatus.ANALYSIS_FAIL)
                        return@launch
                    }
                    delay(POLL_INTERVAL_MS)
                } catch (e: Exception) {
                    loge("ChatImageUploadTask poll[$count] failed: ${e.message}")
                    delay(POLL_INTERVAL_MS)
                }
            }
            // Reached only when all attempts ran out; the early returns and cancellation skip this
            // block. For example, if the 30th query is still pending, count is 30 and the timeout
            // is reported.
            if (count >= POLL_MAX_COUNT) {
                ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "fail", errorMsg = "fail") }
                _result = TaskResult(ossKey, ossUrl, imgWidth, imgHeight, "poll_timeout")
                // A timeout reports UPLOAD_FAIL rather than ANALYSIS_FAIL, so retry() can restart
                // the task.
                updateStatus(TaskStatus.UPLOAD_FAIL)
            }
        }
    }

    // --- Retry ---

    fun retry() {
        // Only upload failures and poll timeouts can be retried.
        if (_status != TaskStatus.UPLOAD_FAIL) return
        scope.cancel()
        // A cancelled scope cannot launch new coroutines, so a fresh one replaces it before
        // start().
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Without a key, start() repeats the whole upload; with a key, it only repeats the
        // registration request and polling, since notifySuccess is reset either way.
        if (ossKey.isBlank()) {
            ChatInfoCache.updateChatOssByPath(imgLocalPath) { it.copy(taskStatus = "LOADING", errorMsg = null, ossUrl = "") }
            ossUrl = ""
            notifySuccess = false
        } else {
            ChatInfoCache.updateChatOss(ossKey) { it.copy(taskStatus = "LOADING", errorMsg = null) }
            ossUrl = ""
            notifySuccess = false
        }
        start()
    }
}
