/*
 * Holds an evidence search result with most of the chat output's fields, but implements
 * IMTOPDataObject directly instead of extending BaseOutData.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

class QaSearchOutData : IMTOPDataObject {

    var docInfoList: List<MultiSearchItem>? = null

    var evidenceDocList: List<MultiSearchItem>? = null

    var outputContent: String? = null

    var remark: String? = null

    var summaryNum: String? = null

    /**
     * Starts at -1 instead of the chat output's 0, so a missing count stays distinct from a real
     * zero.
     */
    var availableNum: Int = -1

    var relationMap: Map<String, Int>? = null

    var relationDocCount: Int = 0

    var deductionFailedCode: String? = null

    var deductionFailedMsg: String? = null

    var accountType: Int = 0

    var hitCache: Boolean? = false

    var finished: Boolean = false

    var messageId: String? = null

    var traceId: String? = null

    var thinkTime: String? = null

    var securityRemark: String? = null
    var citations: Map<String, Map<String, List<ChatChunk>>>? = null
}
