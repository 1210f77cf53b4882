/*
 * Copies the selected file's Uri into a cache file on the IO dispatcher. It reports the outcome
 * through the view model's loadingProgressState.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import android.net.Uri

import com.briretec.llm.assistant.main.article.AIChatHelper
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.utils.log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新选择的文件内容
 */
internal suspend fun Any.loadLocalFile(
    localFileUri: Uri,
    context: Context,
    model: MainFragmentViewModel
) = withContext(Dispatchers.IO) {
    val cacheFile = AIChatHelper.uriToCacheFile(localFileUri, context)

    // postValue is needed because this runs off the main thread. A null copy posts Failure and
    // returns without posting Idle.
    if (cacheFile == null) {
        log("localfile is null")
        model.loadingProgressState.postValue(LoadingModel.Failure("文件解析失败"))
        return@withContext
    }

    model.loadingProgressState.postValue(LoadingModel.Idle(cacheFile.name, cacheFile))
}
