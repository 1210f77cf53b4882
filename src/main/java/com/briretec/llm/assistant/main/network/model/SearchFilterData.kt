/*
 * Filter settings with a date type and two string-list filters, all optional.
 */
package com.briretec.llm.assistant.main.network.model

class SearchFilterData(
    var dateType: String? = null,
    var type: List<String>? = null,
    var jcrType: List<String>? = null
)
