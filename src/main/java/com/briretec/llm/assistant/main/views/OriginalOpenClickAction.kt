/*
 * Click action for a document button. When the button status is SHOW_SOURCE it opens the original
 * through the owner; otherwise it saves the document in a coroutine on the owner's scope.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.ButtonData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.DocShowStatusEnum

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

internal class OriginalOpenClickAction(
    private val buttonData: ButtonData,
    private val owner: AiAnswerQuoteListBottomDialog,
    private val data: MultiSearchItem,
    private val outContentId: Ref.ObjectRef<String>,
    private val docType: String?
) : () -> Unit {
    override fun invoke() {
        if (buttonData.docShowStatusEnum == DocShowStatusEnum.SHOW_SOURCE.type) {
            // outContentId.element is read at click time, so a value stored after construction is
            // the one used.
            owner.openOriginal(data.docId, outContentId.element, docType)
        } else {
            owner.coroutineScope.launch {
                // Requires a non-null docId.
                owner.saveToKnowledge(data.docId!!, docType)
            }
        }
    }
}
