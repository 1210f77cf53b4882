/*
 * Sends a navigation-bar button id to the activity's AI, save-to-knowledge, send-to-PC or share
 * handler; the Context argument is ignored.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context

internal class NavigationButtonClickAction(
    private val buttonId: String?,
    private val activity: ReadArticleActivity,
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        // A null or unknown id does nothing.
        when (buttonId) {
            "1" -> {
                activity.handleAiClick()
            }

            "2" -> {
                activity.handleSaveKnowledgeClick()
            }

            "3" -> {
                activity.handleSendToPcClick()
            }

            "4" -> {
                activity.handleShareClick()
            }
        }
    }
}
