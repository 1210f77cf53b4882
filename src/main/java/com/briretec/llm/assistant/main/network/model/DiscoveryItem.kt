/*
 * Discovery entry with title, icon and router target; router is the only non-null field.
 */
package com.briretec.llm.assistant.main.network.model

data class DiscoveryItem(
    var type: String?,
    var title: String?,
    val description: String? = null,
    val typeDesc: String? = null,
    var icon: String?,
    var router: String,
)
