/*
 * Describes one filter panel group by name, type and optional key. It carries an option list, a
 * display limit that defaults to zero, and an optional request binding and rule.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class FilterPanelGroupData(
    val name: String,
    val type: String,
    val key: String?,
    val optionList: List<ScreenInnerOutData>? = null,
    val maxShow: Int = 0,
    val requestBinding: RequestBindingData? = null,
    val rule: RuleData? = null
) : IMTOPDataObject, Serializable
