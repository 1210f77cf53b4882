package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter

/** Forwards result item clicks to the dialog builder's click handler. */
class AiAnswerQuoteListBottomDialogItemClickLambda : MultiSearchResultAdapter.OnItemClickListener {
    override fun onItemClick(item: MultiSearchItem, position: Int) {
        // Holds no dialog reference, so every click goes to the same static handler on the
        // builder.
        AiAnswerQuoteListBottomDialogCreateDialogLambda.onResultItemClick(item, position)
    }
}
