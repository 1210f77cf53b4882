/*
 * Maps an article type value to a tracking label: paper, guideline, or all for any other value.
 */
package com.taobao.selvodor.utils

import com.briretec.llm.assistant.main.network.model.ArticleType

object BuriedPointMapUtil {
    fun pointMap(type: String): String {
        return if (type == ArticleType.LITERATURE.value) {
            "paper"
        } else if (type == ArticleType.GUIDELINE.value) {
            "guideline"
        } else {
            "all"
        }
    }
}
