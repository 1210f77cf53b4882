/*
 * Holds the feedback submission result. Absent fields fall back to false, null and an available
 * count of zero.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class FeedbackSubmitOutData(
    val grantSuccess: Boolean? = false,
    val grantMessage: String? = null,
    val availableCount: Int = 0
) : IMTOPDataObject, Serializable
