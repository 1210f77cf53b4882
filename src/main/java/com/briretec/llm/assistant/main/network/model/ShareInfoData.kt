/*
 * Share parameters, plus an AI summary whose setter cleans the text before storing it.
 */
package com.briretec.llm.assistant.main.network.model

import com.briretec.llm.assistant.main.utils.AppGlobals

class ShareInfoData(
    val keyword: String? = null,
    val searchCondition: String? =  null,
    val searchType: String? = null,
    val traceId: String? = null,
    var sessionId: String? = null,
    val title: String? = null,
    //只分享特定消息id
    val messageIds: List<String>? = null
) {
    var aiSummary: String? = null
        set(newValue) {
            // Null or blank input stores null.
            field = if (newValue.isNullOrBlank()) {
                null
            } else if (newValue.contains("</think>")) {
                // Keeps the text after the first </think>, up to any second one, drops evidence
                // tags and cuts to AppGlobals.ai_share_words_limit characters, so
                // "a</think>b<evidence>c</evidence>" stores "bc".
                newValue.split("</think>")[1].replace("<evidence>", "").replace("</evidence>", "").take(
                    AppGlobals.ai_share_words_limit
                )
            } else {
                // Without a think marker, only the tag stripping and the cut apply.
                newValue.replace("<evidence>", "").replace("</evidence>", "").take(
                    AppGlobals.ai_share_words_limit
                )
            }
        }

}
