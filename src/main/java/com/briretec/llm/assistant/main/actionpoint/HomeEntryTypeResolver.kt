/*
 * Returns LOGIN when the entry came from login, otherwise passes the given default through
 * unchanged.
 */
package com.briretec.llm.assistant.main.actionpoint

class HomeEntryTypeResolver {
    fun resolve(defaultEntryType: String, isFromLogin: Boolean): String {
        return if (isFromLogin) {
            HomeEntryTypes.LOGIN
        } else {
            defaultEntryType
        }
    }
}
