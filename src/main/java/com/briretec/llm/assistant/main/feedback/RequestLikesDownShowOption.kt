/*
 * Each run() call passes a new, empty ArrayList to the view's showOption.
 */
package com.briretec.llm.assistant.main.feedback

import java.util.ArrayList

internal class RequestLikesDownShowOption(private val view: AnswerLikesView) {
    fun run() {
        view.showOption(ArrayList())
    }
}
