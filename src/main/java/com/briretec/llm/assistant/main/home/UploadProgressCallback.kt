/*
 * Reports upload progress to the view model as a whole percentage, with updates throttled through
 * the shared currentProgress field.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.model.LoadingModel

internal class UploadProgressCallback(private val model: MainFragmentViewModel) : (Long, Long) -> Unit {
    override fun invoke(uploaded: Long, total: Long) {
        // For example, 30 of 200 gives 15. With currentProgress at 10, 15 is not above 15 and is
        // skipped, so 16 is the first value published.
        val process: Int = (uploaded * 100 / total).toInt()
        // Only publish when finished or after more than 5 percent of progress
        if (process == 100 || process > model.currentProgress + 5) {
            model.loadingProgressState.postValue(
                LoadingModel.InProgress(process)
            )
            model.currentProgress = process
        }
    }

}
