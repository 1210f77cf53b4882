/*
 * Wraps the result of the batch file URL request. The list may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class GetStsFileUrlOutData(
    val result: List<StsFile>?
) : IMTOPDataObject, Serializable
