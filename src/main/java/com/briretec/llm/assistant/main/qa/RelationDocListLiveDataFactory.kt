/*
 * Creates a fresh MutableLiveData carrying AIAnswerState of SearchSummaryResult each time it is
 * invoked; it starts with no value until one is set.
 */
package com.briretec.llm.assistant.main.qa

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.view.AIAnswerState

internal object RelationDocListLiveDataFactory : Function0<MutableLiveData<AIAnswerState<SearchSummaryResult>>> {
    override fun invoke(): MutableLiveData<AIAnswerState<SearchSummaryResult>> {
        return MutableLiveData<AIAnswerState<SearchSummaryResult>>()
    }
}
