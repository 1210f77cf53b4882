/*
 * Copies a user-picked file into the cache, uploads it, then asks for a doc id for the uploaded
 * object. Each stage is reported through loadingDocId as Start, InProgress(20), InProgress(80),
 * then Success with the id or Failure with a message. All work runs on the IO dispatcher, so
 * updates use postValue, not setValue. AIChatHelper.start() is called before any work, and stop()
 * is called after a failed upload or once the lookup returns.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.SimpleViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiChatViewModel:SimpleViewModel() {

    /**
     * Starts as Idle("init"), so observers see an idle state before any upload begins.
     */
    val loadingDocId = MutableLiveData<LoadingModel>(LoadingModel.Idle("init"))

     /**
      * Progress goes Start, 20, 80; for example, a blank id from the lookup still posts 80 before
      * it posts Failure.
      */
     fun handleLocalFile(localFileUri:Uri,context: Context){
        launch {
            withContext(Dispatchers.IO) {
                AIChatHelper.start()
                loadingDocId.postValue(LoadingModel.Start)
                val localfile = AIChatHelper.uriToCacheFile(localFileUri,context)
                loadingDocId.postValue(LoadingModel.InProgress(20))
                // A null cache copy ends the flow with Failure, after progress 20 has already been
                // posted.
                if(localfile == null){
                    log("localfile is null")
                    loadingDocId.postValue(LoadingModel.Failure("文件解析失败"))
                    return@withContext
                }

                // A refused token or a failed put tells the page, as a blank doc id does, and ends the upload.
                val objectKey = runCatching { AIChatHelper.uploadFileSuspend(localfile, "android_upload_${System.currentTimeMillis()}.pdf") }.getOrElse {
                    loge("upload failed", it)
                    AIChatHelper.stop()
                    localfile.delete()
                    loadingDocId.postValue(LoadingModel.Failure("上传失败"))
                    return@withContext
                }
                loadingDocId.postValue(LoadingModel.InProgress(80))
                log("uploadPdfForDocId","uploadPdfForDocId")

                // The cached copy is deleted once the doc id lookup, which is also passed this file, ends.
                val docId = try { AIChatHelper.getDocIdByObjectKey(objectKey, localfile) } finally { localfile.delete() }
                // A blank docId counts as a failure and gets the same message as a failed upload.
                if(docId.isNotBlank()) {
                    log("upload success, docId: $docId")
                    loadingDocId.postValue(LoadingModel.Success("$docId"))
                }else{
                    //上传失败
                    loadingDocId.postValue(LoadingModel.Failure("上传失败"))
                }
                AIChatHelper.stop()
            }
        }
    }
}
