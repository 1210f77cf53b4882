/*
 * Mutable response object holding the formatted output text, which is null unless set.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ContentFormatOutData : IMTOPDataObject, Serializable {
    var outputContent: String? = null
}
