/*
 * Layout config response that carries type and scene, with optional quick conditions and a filter
 * panel, all nullable.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ScreenLayoutConfigOutData(
    val type: String? = null,
    val scene: String? = null,
    val quickConditions: QuickConditionsData? = null,
    val filterPanel: FilterPanelData? = null,
) : IMTOPDataObject, Serializable
