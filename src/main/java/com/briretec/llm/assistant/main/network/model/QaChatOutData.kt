/*
 * Holds one chat answer from the multiple-qa call on top of BaseOutData; each field starts empty,
 * null or zero until the response fills it, so callers must treat null lists and maps as absent
 * data.
 */
package com.briretec.llm.assistant.main.network.model

class QaChatOutData : BaseOutData() {

    var sessionId: String = ""

    var summaryNum: String? = null

    var outputContent: String? = null

    var docInfoList: List<MultiSearchItem>? = null

    var evidenceDocList: List<MultiSearchItem>? = null

    var thinkTime: String? = null

    /**
     * Starts false, so a response that omits it reads as unfinished.
     */
    var finished: Boolean = false

    var summaryTilte: String = ""

    var chunkList: List<ChunkInfoData>? = null

    var remark: String? = null

    var relationMap: Map<String, Int>? = null

    var relationDocCount: Int = 0

    var deductionFailedCode: String? = null

    var deductionFailedMsg: String? = null

    var accountType: Int = 0

    var availableNum: Int = 0

    var auxiliaryGeneration: String? = null

    /**
     * 是否为临床困难病例
     */
    var isClinicalHardCase: String? = null

    var securityRemark: String? = null

    /**
     * Nullable but starts false, so it is null only when the response explicitly sets null.
     */
    var hitCache: Boolean? = false

    var messageId: String? = null

    var traceId: String? = null

    var citations: Map<String, Map<String, List<ChatChunk>>>? = null

    var tableSummaryTitleList: List<String>? = null
}
