/*
 * Receives a Markwon Table when a download is requested and records a download click event with
 * page and answer-view tracking parameters, with in_expand fixed at 0.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context

import com.briretec.llm.assistant.main.chat.callback.ITableDownloadCallBack
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked

import io.noties.markwon.ext.tables.Table

internal class TableDownloadCallBack(
    private val context: Context,
    private val view: ChatAnswerView,
) : ITableDownloadCallBack {
    override fun download(table: Table) {
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_table_download",
            spm = "a2jk0e.qa.table.download",
        ) {
            putAll(context.getPageTrackParams())
            putAll(view.trackParams)
            // Put after both putAll calls, so in_expand ends as 0 whatever the merged maps held.
            put("in_expand", "0")
        }
    }
}
