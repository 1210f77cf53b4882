/*
 * Turns a captured photo into an activation code in a chain of steps. A non-null bitmap moves
 * captureState to RECOGNIZING; saveImageToCache then stores it through the repository, uploadImage
 * sends the cached path, and extractCode turns the returned key into a code. Each step launches
 * the next only on success, and any null result or exception ends the chain with an error message
 * and RECOGNITION_FAILED. resetCapture sets a cancel flag and bumps a generation counter. Every
 * launched step keeps the generation it started with and rechecks it after each repository call,
 * so results from a superseded run are dropped.
 */
package com.briretec.llm.assistant.main.vip

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.mvvm.BaseViewModel

class VipActivationViewModel : BaseViewModel<VipActivationRepository>(VipActivationRepository()) {

    companion object {
        private const val TAG = "VipActivationViewModel"
    }

    // 是否已取消，用于阻止cancel后继续执行回调
    private var isCancelled = false

    // 每次重置时递增，旧任务据此判断自身已过期
    private var generation = 0

    /**
     * A task is stale if the cancel flag is set or a reset happened after it read the counter;
     * e.g. a task started at generation 2 sees generation 3 after one resetCapture and stops.
     */
    private fun isStale(gen: Int): Boolean = isCancelled || gen != generation

    private val _cameraPermissionGranted = MutableLiveData<Boolean>()
    val cameraPermissionGranted: MutableLiveData<Boolean> = _cameraPermissionGranted

    private val _captureState = MutableLiveData<CaptureState>()
    val captureState: MutableLiveData<CaptureState> = _captureState

    private val _capturedImage = MutableLiveData<Bitmap>()
    val capturedImage: MutableLiveData<Bitmap> = _capturedImage

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: MutableLiveData<String> = _errorMessage

    private val _uploadProgress = MutableLiveData<Int>()
    val uploadProgress: MutableLiveData<Int> = _uploadProgress

    private val _successMessage = MutableLiveData<String>()
    val successMessage: MutableLiveData<String> = _successMessage

    private val _activationCode = MutableLiveData<String>()
    val activationCode: MutableLiveData<String> = _activationCode

    init {
        // Starts in SCANNING so observers see a defined state before any photo arrives.
        _captureState.value = CaptureState.SCANNING
    }

    fun checkCameraPermission() {
        // A denial both publishes false and posts an error message.
        val checkCameraPermission = repository.checkCameraPermission()
        _cameraPermissionGranted.value = checkCameraPermission
        if (!checkCameraPermission) {
            _errorMessage.value = "需要摄像头权限才能拍照"
        }
    }

    fun requestCameraPermission() {
        repository.requestCameraPermission()
        // Publishes the permission as read right after the request call, without posting the error
        // that checkCameraPermission would.
        _cameraPermissionGranted.value = repository.checkCameraPermission()
    }

    fun startCapture() {
        // An unset value counts as denied, so one of the permission methods must run before
        // capturing.
        if (_cameraPermissionGranted.value != true) {
            _errorMessage.value = "请先授权摄像头权限"
            return
        }
        // Only clears any earlier error and logs; nothing is captured here.
        _errorMessage.value = ""
        logd("开始拍照...", TAG)
    }

    fun onPhotoCaptured(bitmap: Bitmap?) {
        try {
            // 重置取消标志，允许开始新的识别流程
            isCancelled = false
            
            // A null bitmap fails at once; a non-null one is published, but saving and upload
            // start only when saveImageToCache is called.
            if (bitmap != null) {
                logd("拍照成功，图片尺寸: ${bitmap.width} x ${bitmap.height}", TAG)
                _capturedImage.value = bitmap
                _captureState.value = CaptureState.RECOGNIZING
            } else {
                loge("拍照失败: bitmap为null", TAG)
                _errorMessage.value = "拍照失败"
                _captureState.value = CaptureState.RECOGNITION_FAILED
            }
        } catch (e: Exception) {
            loge("处理拍照结果失败", e, TAG)
            _errorMessage.value = "处理拍照结果失败: ${e.message}"
            _captureState.value = CaptureState.RECOGNITION_FAILED
        }
    }

    fun resetCapture() {
        // 设置标志，中断正在进行的任务
        isCancelled = true
        // Because the counter moves on, tasks launched before this reset stay stale even after
        // onPhotoCaptured clears isCancelled again.
        generation++
        logd("设置取消标志，中断正在进行的识别任务", TAG)
        
        _captureState.value = CaptureState.SCANNING
        _capturedImage.value = null
        _uploadProgress.value = 0
        _errorMessage.value = ""
        _successMessage.value = ""
        _activationCode.value = ""
    }

    fun saveImageToCache(context: Context, bitmap: Bitmap) {
        // Read before launching, so a reset that comes before the coroutine starts is still
        // detected.
        val gen = generation
        launch {
            try {
                if (isStale(gen)) {
                    logd("任务已取消，停止保存图片", TAG)
                    return@launch
                }
                
                logd("开始保存图片到缓存...", TAG)
                val imagePath = repository.saveCapturedImageToCache(context, bitmap)
                
                // Checked again because a reset may happen while the save is running.
                if (isStale(gen)) {
                    logd("任务已取消，停止后续流程", TAG)
                    return@launch
                }
                
                if (imagePath != null) {
                    logd("图片保存成功: $imagePath", TAG)
                    // uploadImage reads the generation again; since the check just above passed,
                    // it gets the same value.
                    uploadImage(imagePath)
                } else {
                    loge("保存图片失败", TAG)
                    _errorMessage.value = "保存图片失败"
                    _captureState.value = CaptureState.RECOGNITION_FAILED
                }
            } catch (e: Exception) {
                // Errors from a cancelled run are dropped so they cannot overwrite the fresh
                // SCANNING state.
                if (isStale(gen)) {
                    logd("任务已取消，忽略异常", TAG)
                    return@launch
                }
                loge("保存图片异常", e, TAG)
                _errorMessage.value = "保存图片失败: ${e.message}"
                _captureState.value = CaptureState.RECOGNITION_FAILED
            }
        }
    }

    private fun uploadImage(imagePath: String) {
        val gen = generation
        // Progress only ever goes from 0 to 100; no values in between are set.
        _uploadProgress.value = 0
        launch {
            try {
                if (isStale(gen)) {
                    logd("任务已取消，停止上传图片", TAG)
                    return@launch
                }
                
                logd("开始上传图片: $imagePath", TAG)
                val ossKey = repository.uploadImage(imagePath)
                
                if (isStale(gen)) {
                    logd("任务已取消，停止后续流程", TAG)
                    return@launch
                }
                
                // A null key is treated as a failed upload and ends the chain.
                if (ossKey != null) {
                    logd("图片上传成功, ossKey: $ossKey", TAG)
                    _uploadProgress.value = 100
                    extractCode(ossKey)
                } else {
                    loge("图片上传失败", TAG)
                    _errorMessage.value = "上传失败，请重试"
                    _captureState.value = CaptureState.RECOGNITION_FAILED
                }
            } catch (e: Exception) {
                if (isStale(gen)) {
                    logd("任务已取消，忽略异常", TAG)
                    return@launch
                }
                loge("上传异常", e, TAG)
                _errorMessage.value = "上传失败: ${e.message}"
                _captureState.value = CaptureState.RECOGNITION_FAILED
            }
        }
    }

    private fun extractCode(ossKey: String) {
        val gen = generation
        launch {
            try {
                if (isStale(gen)) {
                    logd("任务已取消，停止提取激活码", TAG)
                    return@launch
                }
                
                logd("开始提取激活码...", TAG)
                val code = repository.extractCodeFromImage(ossKey)
                
                if (isStale(gen)) {
                    logd("任务已取消，停止后续流程", TAG)
                    return@launch
                }
                
                // The code is set before the state changes, so an observer reacting to
                // RECOGNITION_SUCCESS already finds activationCode filled.
                if (code != null) {
                    logd("成功提取激活码: $code", TAG)
                    _activationCode.value = code
                    _successMessage.value = "激活码识别成功！"
                    _captureState.value = CaptureState.RECOGNITION_SUCCESS
                } else {
                    loge("提取激活码失败", TAG)
                    _errorMessage.value = "未能识别有效的激活码，请重试"
                    _captureState.value = CaptureState.RECOGNITION_FAILED
                }
            } catch (e: Exception) {
                // As in the earlier steps, a reset during extraction turns any exception into a
                // silent stop.
                if (isStale(gen)) {
                    logd("任务已取消，忽略异常", TAG)
                    return@launch
                }
                loge("提取激活码异常", e, TAG)
                _errorMessage.value = "激活码识别失败: ${e.message}"
                _captureState.value = CaptureState.RECOGNITION_FAILED
            }
        }
    }
}
