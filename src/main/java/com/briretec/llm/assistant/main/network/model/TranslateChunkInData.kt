/*
 * Request that sends one chunk plus its full context to the translate chunk API at version 1.0.
 * Either one may be null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class TranslateChunkInData(val chunk: String?, val fullContext: String?): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.aisearch.translateChunk"
        VERSION_2 = "1.0"
    }
}
