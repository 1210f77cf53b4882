/*
 * Records a click event with page and answer-view tracking parameters, then opens the image
 * browser at the tapped journal picture.
 */
package com.briretec.llm.assistant.main.chat.view

import android.app.Activity
import android.content.Context

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.component.ImageBrowserActivity
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked

internal class JournalImageClickHandler(
    private val context: Context,
    private val view: ChatAnswerView,
) : (String, List<String>) -> Unit {
    override fun invoke(url: String, list: List<String>) {
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_journal_pic",
            spm = "a2jk0e.qa.journal_pic.0",
        ) {
            putAll(context.getPageTrackParams())
            putAll(view.trackParams)
        }
        // indexOf gives -1 when url is not in list, and coerceAtLeast turns that into 0 so the
        // browser opens at the first image; for list [a, b, c] and url b, the index is 1.
        val index = list.indexOf(url).coerceAtLeast(0)
        val activity = context as? Activity ?: PageStack.getInstance().topActivity
        ImageBrowserActivity.start(activity, list, index)
    }
}
