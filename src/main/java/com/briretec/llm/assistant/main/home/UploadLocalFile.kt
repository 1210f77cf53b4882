/*
 * Uploads a local PDF for the view model and publishes Start, progress updates, and then Success
 * or Failure through loadingProgressState. On both the normal and the exception path it then
 * resets progress, stops the helper, dismisses the dialog and deletes the local file.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.article.AIChatHelper
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.utils.log
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

suspend fun MainFragmentViewModel.uploadLocalFile(localFile: File) = runCatching {
    currentProgress = 0
    AIChatHelper.start()
    isUploading = true
    loadingProgressState.postValue(LoadingModel.Start)
    // The current time in milliseconds gives each upload its own object key name.
    val pdfObjectKey = "android_upload_${System.currentTimeMillis()}.pdf"
    val pdfUploadResult = AIChatHelper.uploadFileSuspend(
        localFile,
        fileName = pdfObjectKey,
        progressCallBack = UploadProgressCallback(this)
    )
    log("uploadPdfForDocId", "uploadPdfForDocId")
    AIChatHelper.getUploadPdfByObjectKey(pdfUploadResult, localFile).let { data ->
        if (data?.docId.isNullOrBlank()) {
            isUploading = false
            loadingProgressState.postValue(
                LoadingModel.Failure("文件上传失败")
            )
        } else {
            // Success is posted only while isUploading is still true. If the flag was cleared
            // elsewhere, the result is dropped.
            if (isUploading) {
                loadingProgressState.postValue(
                    LoadingModel.Success(data, localFile.name)
                )
                isUploading = false
            }
        }
    }
    currentProgress = 0
    AIChatHelper.stop()
    fileDialog?.dismiss()
    localFile.delete()
}.onFailure {
    loadingProgressState.postValue(
        LoadingModel.Failure("文件上传失败")
    )
    currentProgress = 0
    AIChatHelper.stop()
    isUploading = false
    fileDialog?.dismiss()
    localFile.delete()
    // Cleanup runs first. Cancellation is then rethrown so the caller's coroutine still cancels,
    // while other errors stay inside the returned Result.
    if (it is CancellationException) throw it
}
