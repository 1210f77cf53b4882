/*
 * Contract for showing, hiding and filling a bottom bar of JsButton items.
 */
package com.briretec.llm.assistant.main.article

interface IBottomBar {
    fun showBottomBar()
    fun hideBottomBar()

    /**
     * 设置底部导航按钮
     */
    fun setBottomBar(buttons: List<JsButton>?)
}
