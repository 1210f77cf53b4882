/*
 * Response model whose only field, result, is read from the JSON key result and starts null.
 */
package com.briretec.llm.assistant.main.network.model

import com.google.gson.annotations.SerializedName
import mtopsdk.mtop.domain.IMTOPDataObject

class CodeExtractOutData : IMTOPDataObject {
    @SerializedName("result")
    var result: String? = null
}
