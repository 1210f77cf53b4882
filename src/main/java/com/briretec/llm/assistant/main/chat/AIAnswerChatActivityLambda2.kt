/*
 * Runnable that, when run, calls one of several activity actions chosen by actionId, so one class
 * can serve each deferred step.
 */
package com.briretec.llm.assistant.main.chat

class AIAnswerChatActivityLambda2(
    public final val activity: AIAnswerChatActivity,
    public final val actionId: Int
) : Runnable {
    override fun run() {
        // Ids 0 through 6 each select one action; any other id, such as 7 or -1, falls to the last
        // branch.
        when (actionId) {
            0 -> AIAnswerChatActivity.postedAction0(activity)
            1 -> activity.updateFloatSelectPosition()
            2 -> AIAnswerChatActivityInitObservers7.onPosted(activity)
            3 -> AIAnswerChatActivitySetupAdapterCallbacks17.onPosted(activity)
            4 -> AIAnswerChatActivity.`registerKeyboardCallback$lambda$18`(activity)
            5 -> AIAnswerChatActivity.`resetFoldedStateAndScrollToBottom$lambda$12`(activity)
            6 -> AIAnswerChatActivity.postedAction6(activity)
            else -> AIAnswerChatActivity.`scrollToBottomIgnorePreventFlip$lambda$11`(activity)
        }
    }
}
