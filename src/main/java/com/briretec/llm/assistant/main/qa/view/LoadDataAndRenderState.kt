/*
 * Status of a load-and-render cycle: Loading defaults isLoadFinish to false, Finish and Failed
 * default it to true, and only Finish reports empty data.
 */
package com.briretec.llm.assistant.main.qa.view

sealed class LoadDataAndRenderState(
    // 是否已经完成加载
    val isLoadFinish: Boolean = false
) {

    // 加载中
    class Loading(isLoadFinish: Boolean = false):LoadDataAndRenderState(isLoadFinish)

    // 加载完成
    class Finish(isLoadFinish: Boolean = true, val isDataEmpty: Boolean = false):LoadDataAndRenderState(isLoadFinish)

    // 加载失败
    class Failed(isLoadFinish: Boolean = true):LoadDataAndRenderState(isLoadFinish)

}
