package com.briretec.llm.assistant.main.chat.callback

/**
 * 表格内容复制回调
 * @param copyTableContent 要复制的表格内容
 */
interface ITableCopyCallBack {
    /**
     * Receives the table text; where it is copied is up to the implementer.
     */
    fun copyTableContent(copyTableContent: String)
}
