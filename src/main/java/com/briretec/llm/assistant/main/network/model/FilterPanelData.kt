/*
 * Wraps the groups shown in the filter panel. The list is null when no groups are given.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class FilterPanelData(
    val groups: List<FilterPanelGroupData>? = null
) : IMTOPDataObject, Serializable
