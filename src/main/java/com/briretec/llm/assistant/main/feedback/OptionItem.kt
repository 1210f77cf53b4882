/*
 * A selectable feedback option: its text and whether it is chosen.
 */
package com.briretec.llm.assistant.main.feedback

class OptionItem(
    val content: String, var selected: Boolean = false
) {

}
