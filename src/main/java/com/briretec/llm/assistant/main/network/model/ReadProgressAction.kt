/*
 * Names read progress events, and each value string equals its constant's name.
 */
package com.briretec.llm.assistant.main.network.model

enum class ReadProgressAction(val value: String) {
    ENTER("ENTER"),
    PAGE("PAGE"),
    LEAVE("LEAVE");
}
