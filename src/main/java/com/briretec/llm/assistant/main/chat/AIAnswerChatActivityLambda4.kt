/*
 * Runnable that holds a position and, by actionId, passes the activity and that position to one of
 * four actions.
 */
package com.briretec.llm.assistant.main.chat

class AIAnswerChatActivityLambda4(
    public final val activity: AIAnswerChatActivity,
    public final val position: Int,
    public final val actionId: Int
) : Runnable {
    override fun run() {
        // Ids 0 to 2 are matched explicitly; any other value, such as 3, uses the last branch.
        when (actionId) {
            0 -> AIAnswerChatActivity.positionAction0(activity, position)
            1 -> AIAnswerChatActivity.`updateStickyHeaderView$lambda$41`(activity, position)
            2 -> AIAnswerChatActivity.`updateStickyHeaderView$lambda$42`(activity, position)
            else -> AIAnswerChatActivity.`updateStickyHeaderView$lambda$43`(activity, position)
        }
    }
}
