/*
 * Response holding a nullable list of KeywordActiveConfigItem pairs; the list is null by default.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class KeywordActiveConfigOutData(
    val result: List<KeywordActiveConfigItem>? = null
) : IMTOPDataObject, Serializable
