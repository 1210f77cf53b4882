/*
 * Request input for the MTOP config-list call, requesting three config keys by default unless
 * others are passed.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KeywordActiveConfigInData constructor(val key: List<String> = listOf(
    "keywordActivity","searchHint","multiple_qa")) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.config.list"
        VERSION_2 = "1.0"
    }
}
