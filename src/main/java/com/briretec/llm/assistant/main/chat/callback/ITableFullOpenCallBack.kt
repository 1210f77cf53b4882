package com.briretec.llm.assistant.main.chat.callback

/**
 * 表格全屏回调
 * @param tableContent 表格内容
 * @param tableTitle 表格标题
 */
interface ITableFullOpenCallBack {
    /**
     * Content comes before title; both are strings, so they are easy to swap.
     */
    fun open(tableContent: String, tableTitle: String)
}
