package com.briretec.llm.assistant.view

/**
 * 菜单信息
 */
class MenuData(
    val name: String,
    val code: String,
    val enable: Boolean = true,
)
