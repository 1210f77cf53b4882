/*
 * Holds the four fixed tracking fields plus any remaining key-value parameters.
 */
package com.briretec.llm.assistant.dx

class DxUTInfo(
    var pageName: String? = null,
    var arg1: String? = null,
    var arg2: String? = null,
    var arg3: String? = null,
    var params: MutableMap<String, String> = mutableMapOf()
)
