/*
 * Creates a new, unset MutableLiveData holding a LoadDataAndRenderState on every invocation.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.qa.view.LoadDataAndRenderState

internal object LoadAndRenderStateLiveDataFactory : () -> MutableLiveData<LoadDataAndRenderState> {
    override fun invoke(): MutableLiveData<LoadDataAndRenderState> {
        return MutableLiveData()
    }
}
