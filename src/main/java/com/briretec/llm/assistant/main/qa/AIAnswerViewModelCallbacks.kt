/*
 * Turns the stream's listener callbacks into calls on one AIAnswerViewModel. Each reference list,
 * chunk map or final response goes, together with the held model, to the matching static handler
 * on AIAnswerViewModel. No state is kept here. A null response is passed on unchanged.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.model.QaSearchOutData
import com.briretec.llm.assistant.main.qa.stream.OnChunkListener
import com.briretec.llm.assistant.main.qa.stream.OnReferenceListener
import com.briretec.llm.assistant.main.qa.stream.OnResponseListener

class AIAnswerViewModelCallbacks(private val model: AIAnswerViewModel) : OnReferenceListener,
    OnChunkListener, OnResponseListener<QaSearchOutData?> {

    override fun onReferenceResult(reference: List<Any>) {
        AIAnswerViewModel.handleReferenceResult(model, reference)
    }

    override fun onChunkResult(message: Map<String, Any>) {
        AIAnswerViewModel.handleChunkResult(model, message)
    }

    override fun onResponse(response: QaSearchOutData?) {
        AIAnswerViewModel.handleResponse(model, response)
    }
}
