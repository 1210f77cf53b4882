/*
 * Carries the language conditions for the guideline screen as key-value items. The list may be
 * null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class GuideLineScreenOutData(
    val languageConditions: List<KeyValueItemData>?
) : IMTOPDataObject, Serializable
