/*
 * Collapses whitespace runs, line breaks included, to single spaces and trims.
 */
package com.briretec.llm.assistant.main.utils

fun String.replaceNewlinesWithSpaceTrimmed(): String {
    return replace(Regex("[\r\n]+"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}
