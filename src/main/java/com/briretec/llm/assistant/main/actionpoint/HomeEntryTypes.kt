/*
 * String constants for home entry types, and HomeEntryTypeResolver returns LOGIN or the caller's
 * default.
 */
package com.briretec.llm.assistant.main.actionpoint

object HomeEntryTypes {
    const val COLD_START = "coldStart"
    const val FOREGROUND = "foreground"
    const val LOGIN = "login"
}
