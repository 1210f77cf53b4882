/*
 * Response data for the ms2se query, holding one nullable result string.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

class Ms2SeQueryOutData : IMTOPDataObject {

    var result: String? = null
}
