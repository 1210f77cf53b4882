/*
 * Function object returning a new, empty mutable string map on each call.
 */
package com.briretec.llm.assistant.main.utils.download

private object LayoutTranslationMapProvider : () -> MutableMap<String, String> {
    override fun invoke(): MutableMap<String, String> = mutableMapOf()
}
