/*
 * Contract for showing page-number text with a delayed hide, and for hiding it.
 */
package com.briretec.llm.assistant.main.article

interface IPageNo {
    fun showPageNo(text: String, delayHide: Long)

    fun hidePageNo()
}
