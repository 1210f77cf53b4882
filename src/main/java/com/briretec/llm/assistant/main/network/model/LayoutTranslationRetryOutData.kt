/*
 * Reply to a layout translation retry request, with one result flag that defaults to false.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class LayoutTranslationRetryOutData(
    val result: Boolean = false
) : IMTOPDataObject, Serializable
