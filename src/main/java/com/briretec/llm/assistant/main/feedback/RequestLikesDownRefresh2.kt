/*
 * Asks the given AnswerLikesView to refresh its status on each run() call.
 */
package com.briretec.llm.assistant.main.feedback

internal class RequestLikesDownRefresh2(private val view: AnswerLikesView) {
    fun run() {
        view.refreshStatus()
    }
}
