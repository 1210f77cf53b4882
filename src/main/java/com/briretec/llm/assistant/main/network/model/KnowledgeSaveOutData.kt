/*
 * Response whose only field, result, is a mutable nullable String that starts as null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeSaveOutData() : IMTOPDataObject, Serializable{
    var result: String? = null
}
