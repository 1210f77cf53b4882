package com.briretec.llm.assistant.main.chat.callback

import io.noties.markwon.ext.tables.Table

/**
 * 表格类型图片生成回调
 * @param table 表格节点
 */
interface ITableDownloadCallBack {
    /**
     * Passes the table node itself, not rendered text or an image.
     */
    fun download(table: Table)
}
