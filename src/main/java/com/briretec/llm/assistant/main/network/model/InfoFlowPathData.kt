/*
 * Holds one optional andriod string for the feed path, null by default.
 */
package com.briretec.llm.assistant.main.network.model

data class InfoFlowPathData(val andriod: String? = null)
