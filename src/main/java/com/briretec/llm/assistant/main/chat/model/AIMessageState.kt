package com.briretec.llm.assistant.main.chat.model

import com.briretec.llm.assistant.main.network.model.ChunkData
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/**
 * AI Message State
 *
 * Represents the various states of an AI message during its lifecycle from request to completion.
 */
sealed class AIMessageState {
    /**
     * Idle state, AI has not started responding
     */
    object Idle : AIMessageState()

    /**
     * Loading state, AI is preparing to respond
     */
    object Loading : AIMessageState()

    /**
     * Answering state, AI is outputting content
     */
    data class Answering(
        val content: String,
        val isCacheHit: Boolean = false,
        val sessionId: String?,
        val messageId: String?,
        val tableTitleList: List<String>? = null,
        var chunkList: List<ChunkInfoData>? = null,
        val globalTraceId: String? = null,  // GlobalTraceId
        val references: List<MultiSearchItem>? = null,  // document references
        val chunkData: ChunkData? = null,  // chunk data
        val securityRemark: String? = null  // security remark
    ) : AIMessageState()

    /**
     * Finished state, AI response completed successfully
     */
    data class Finished(
        val content: String,
        val references: List<MultiSearchItem>? = null,  // document references
        val relationDocCount: Int = 0,  // related document count
        val relationDocList: List<MultiSearchItem> = emptyList(),  // related document list
        val chunkData: ChunkData? = null,  // chunk data
        val messageId: String? = null,  // messageId
        val sessionId: String? = null,  // sessionId
        val securityRemark: String? = null,
        var tableSummaryTitleList: List<String>? = null,  // table title list
        var chunkList: List<ChunkInfoData>? = null,  // chunk info list
        val globalTraceId: String? = null  // GlobalTraceId
    ) : AIMessageState()

    /**
     * Failed state, AI response failed
     *
     * @property content Partial content received before failure
     */
    data class Failed(
        val content: String? = null,  // partial content before error occurred
        val message: String,
        val errCode: String? = null,
        val messageId: String? = null,
        val sessionId: String? = null,
        val securityRemark: String? = null,
        var tableSummaryTitleList: List<String>? = null,  // table title list
        var chunkList: List<ChunkInfoData>? = null,
        val references: List<MultiSearchItem>? = null,  // document references (if available)
        val chunkData: ChunkData? = null,  // chunk data
        val globalTraceId: String? = null
    ) : AIMessageState()

    /**
     * Canceled state, AI request was canceled
     *
     * @property content Partial content before cancellation (if available)
     */
    data class Canceled(
        val content: String? = null,  // partial content before cancellation
        val isManual: Boolean = false,
        val messageId: String? = null,
        val sessionId: String? = null,
        val securityRemark: String? = null,
        var tableSummaryTitleList: List<String>? = null,  // table title list
        var chunkList: List<ChunkInfoData>? = null,
        val references: List<MultiSearchItem>? = null,  // document references (if available)
        val chunkData: ChunkData? = null,  // chunk data
        val globalTraceId: String? = null  // GlobalTraceId
    ) : AIMessageState()

    /**
     * Benefit Information State
     */
    data class BenefitInfoState(
        val chatBenefitInfo: ChatBenefitInfo
    ) : AIMessageState()

    /**
     * Message Auxiliary Generation and Clinical Hard Case Creation State
     */
    data class AuxiliaryGenerationAndClinicalHardCaseCreated(
        val auxiliaryGeneration: Boolean,
        val clinicalHardCase: Boolean
    ) : AIMessageState()

    /**
     * Message ID State
     */
    data class MessageInfoState(
        val sessionId: String?,
        val messageId: String?,
        val globalTraceId: String? = null  // GlobalTraceId
    ) : AIMessageState()

    /**
     * Retrieving state, searching documents
     */
    data class Retrieving(
        val docList: List<MultiSearchItem>?,
        val docCount: Int,
        val sessionId: String?,
        val messageId: String?,
        val globalTraceId: String? = null  // GlobalTraceId
    ) : AIMessageState()

    /**
     * Extract content from state
     *
     * @return the content string if available, null otherwise
     */
    fun extractContent(): String? {
        // Only Answering and Finished always return non-null text, since their content parameter
        // is non-nullable. Failed and Canceled return whatever partial text was captured, which
        // defaults to null, so a null here does not mean the state is non-terminal. Idle,
        // BenefitInfoState, AuxiliaryGenerationAndClinicalHardCaseCreated and MessageInfoState
        // reach the else branch and also yield null. Because of that else, a new subclass compiles
        // without touching this method and silently returns null, even if it carries content.
        return when (this) {
            is Answering -> content
            is Finished -> content
            is Failed -> content
            is Canceled -> content
            is Loading, is Retrieving -> null
            else -> null
        }
    }

    /**
     * Check if state is in terminal state (Finished, Failed, or Canceled)
     */
    fun isTerminal(): Boolean {
        // Exactly these three states count as ending a response. Loading, Retrieving, Answering,
        // MessageInfoState, BenefitInfoState and AuxiliaryGenerationAndClinicalHardCaseCreated are
        // all non-terminal, so callers that stop on this check keep listening through them. A
        // terminal result does not promise content: Failed and Canceled may hold null, so pair
        // this with extractContent() instead of assuming text is present.
        return this is Finished || this is Failed || this is Canceled
    }
}
