/*
 * Pairs a numeric role type with a role name as immutable data.
 */
package com.briretec.llm.assistant.main.network.model

data class ConfigItem(
    val roleType: Int,
    val roleName: String,
)
