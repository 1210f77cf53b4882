/*
 * Scan result holding a success flag plus a nullable url and message.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ScanData(
    val success: Boolean,
    val url: String?,
    val message: String?
) : IMTOPDataObject, Serializable
