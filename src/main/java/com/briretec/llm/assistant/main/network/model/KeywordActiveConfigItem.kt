/*
 * A key-value pair with both parts nullable, listed inside KeywordActiveConfigOutData.
 */
package com.briretec.llm.assistant.main.network.model

class KeywordActiveConfigItem(
    val configKey: String? = null,
    val configVal: String? = null
)
