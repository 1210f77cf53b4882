/*
 * Sets the chat input state from the cached benefit info, optionally requesting remind info first.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.InputState
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils

private suspend fun AIAnswerChatViewModel.refreshBenefitInfo(isRefreshBenefit: Boolean) {
    if (isRefreshBenefit) {
        AppGlobals.requestRemindInfo(listOf(RemindType.BENEFIT_QUESTION_MASH_REMIND.value))
    }
    if (CatchUtils.benefitInfo?.shouldRemind == true) {
        // Input is disabled with the scene hint's qa text, or empty text if that is null; a null
        // benefitInfo or shouldRemind enables input.
        _inputState.postValue(InputState.Disabled(CatchUtils.sceneHintData?.qa ?: ""))
    } else {
        _inputState.postValue(InputState.Enabled)
    }
}
