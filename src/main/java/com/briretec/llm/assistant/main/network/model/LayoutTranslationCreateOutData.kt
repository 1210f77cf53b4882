package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * Carries only a Boolean result; status and progress fields are in LayoutTranslationQueryOutData.
 */
class LayoutTranslationCreateOutData(
    val result: Boolean
) : IMTOPDataObject, Serializable
