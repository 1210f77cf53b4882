/*
 * Holds one remind entry: whether to remind, a type string, icon, attribute, config list and
 * content text, all nullable.
 */
package com.briretec.llm.assistant.main.network.model

data class RemindItem(
    val shouldRemind: Boolean? = false,
    val remindType: String? = null,
    val remindIcon: RemindIcon? = null,
    val attribute: RemindAttribute? = null,
    val config: List<ConfigItem?>? = null,
    val remindContent: String? = null
)
