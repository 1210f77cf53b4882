/*
 * Contract for showing and hiding the top navigation bar and for setting its buttons.
 */
package com.briretec.llm.assistant.main.article

interface INavBar {
    fun showNaviBar()
    fun hideNaviBar()

    /**
     * 设置顶部右上角的按钮
     */
    fun setNaviBarRights(buttons: List<JsButton>?)
}
