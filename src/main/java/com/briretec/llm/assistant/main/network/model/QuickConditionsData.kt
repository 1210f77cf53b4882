/*
 * Holds two optional lists of screening conditions, both null by default, and is Serializable so
 * it can pass through Java serialization.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class QuickConditionsData(
    val conditions: List<ScreenInnerOutData>? = null,
    val departConditions: List<ScreenInnerOutData>? = null
) : IMTOPDataObject, Serializable
