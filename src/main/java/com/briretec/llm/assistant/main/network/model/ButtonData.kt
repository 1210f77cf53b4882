/*
 * Describes one button by its name, type, sequence and show status, and each of these may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ButtonData(
    val name: String?,
    val type: String?,
    val seq: String?,
    val docShowStatusEnum: String?,
) : IMTOPDataObject, Serializable
