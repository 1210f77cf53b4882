/*
 * Wraps the question-answer network calls in one repository. Streamed answer and evidence-answer
 * requests go through stream services that are created on first use. Content formatting, search
 * suggestions and stop requests are one-shot MtopBusiness calls turned into suspend functions:
 * each suspends inside suspendCoroutine until a listener class for that request resumes it with an
 * MtopResult. The answer stream service is shared state, because its session id serves as
 * messageId for formatting, evidence and stop requests. Its register and cancel methods only reach
 * it after requestSummary has created it. The owner supplies referenceListGetter, and onDestroy
 * clears it.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ContentFormatInData
import com.briretec.llm.assistant.main.network.model.ContentFormatOutData
import com.briretec.llm.assistant.main.network.model.EmptyOutData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchInData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestInData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.QaSearchInData
import com.briretec.llm.assistant.main.network.model.QaSearchOutData
import com.briretec.llm.assistant.main.network.model.StopAIAnswerInData
import com.briretec.llm.assistant.main.qa.stream.AiAnswerSSEStreamService
import com.briretec.llm.assistant.main.qa.stream.AiAnswerStreamService
import com.briretec.llm.assistant.main.qa.stream.EvidenceAnswerSSEStreamService
import com.briretec.llm.assistant.main.qa.stream.EvidenceAnswerStreamService
import com.briretec.llm.assistant.main.qa.stream.IAnswerStreamService
import com.briretec.llm.assistant.main.qa.stream.IEvidenceAnswerStreamService
import com.briretec.llm.assistant.main.qa.stream.OnChunkListener
import com.briretec.llm.assistant.main.qa.stream.OnReferenceListener
import com.briretec.llm.assistant.main.qa.stream.OnResponseListener
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.tao.stream.IMtopStreamListener
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum

/**
 * AI 回答 Repository
 */
class AIAnswerRepository: BaseRepository {

    /**
     * Created on the first requestSummary and kept for the repository's life, so the SSE flags are
     * read only once. Until then it is null, which makes messageId null and the register, resume
     * and cancel calls do nothing.
     */
    private var streamService: IAnswerStreamService? = null
    /**
     * Follows the same create-once rule as streamService, but is set by requestEvidenceSummary.
     */
    private var evidenceAnswerStreamService: IEvidenceAnswerStreamService? = null

    private val mtop = MtopBusiness()

    /**
     * Null until requestSummary has created the stream service, or whenever that service reports
     * no session id.
     */
    val messageId: String?
        get() = streamService?.getSessionId()

    // 参考列表为空时，请求回答需同时拉取参考列表
    var referenceListGetter: (() -> List<MultiSearchOutData>)? = null

    /**
     * Dropping the getter releases the lambda and whatever it captures; afterwards
     * isNeedFetchReferenceList returns true on every call.
     */
    override fun onDestroy() {
        super.onDestroy()
        referenceListGetter = null
    }

    /**
     * Returns the server's outputContent for the message, or null when messageId is null or empty,
     * when the request fails, or when the reply carries no data.
     */
    suspend fun formatContent(messageId: String?, content: String?): String? {
        logd("内容格式转换: messageId = $messageId, content = $content")

        if (messageId.isNullOrEmpty()) {
            log("内容格式转换失败: messageId为空")
            return null
        }

        // Suspends until FormatContentRequestListener resumes the continuation from either its
        // success callback or its error callback.
        val result = suspendCoroutine<MtopResult<ContentFormatOutData>> { continuation ->
            mtop.request(
                ContentFormatInData(messageId),
                ContentFormatOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                FormatContentRequestListener(continuation)
            )
        }

        log("内容格式转换结果: ${result.toJsonString()}")
        if (result.isSuccess) {
            val originContent = result.getOrNull()
            if (originContent != null) {
                log("内容格式转换成功: ${originContent.outputContent}")
                return originContent.outputContent
            }
        }

        return null
    }

    fun requestSummary(
        scene: String,
        key: String,
        messageId: String? = null,
        source: String? = null,
        sign: String? = null,
        model: String = "",
        isRenew: Boolean = false,
        listener: IMtopStreamListener,
    ) {
        log("requestSummary: map = $scene, key = $key, model = $model")

        // Both flags are strings. With no getter, or an empty reference list, the third argument
        // is "1", otherwise "2". isRenew true gives "1" and false gives "2".
        val data = QaSearchInData(
            key,
            scene,
            if (isNeedFetchReferenceList()) "1" else "2",
            if (isRenew) "1" else "2",
            messageId,
            model,
            sign,
            source
        )

        // Picks the SSE implementation only when both enable_ai_answer_sse and the sseUpgrade AB
        // switch are true; every other combination uses AiAnswerStreamService.
        if (streamService == null) {
            streamService = when (AppGlobals.enable_ai_answer_sse) {
                true -> {
                    if (AppGlobals.getAbConfigBoolean("sseUpgrade", false)) {
                        AiAnswerSSEStreamService()
                    } else {
                        AiAnswerStreamService()
                    }
                }

                false -> AiAnswerStreamService()
            }
        }
        streamService?.request(data, listener)
    }

    fun requestEvidenceSummary(
        docId: String,
        sort: String,
        query: String,
        docType: String,
        listener: IMtopStreamListener,
    ) {
        log("requestEvidenceSummary: docId = $docId, messageId = $messageId")
        // messageId ties the evidence answer to the current answer session; if no answer stream
        // exists yet, it is sent as an empty string.
        val data = EvidenceSwitchInData(
            docId = docId,
            messageId = streamService?.getSessionId() ?: "",
            sort = sort,
            query = query,
            docType = docType
        )

        // Uses the same selection as requestSummary but keyed on enable_evidence_answer_sse, and
        // the SSE path shows a toast when it is first built.
        if (evidenceAnswerStreamService == null) {
            evidenceAnswerStreamService = when (AppGlobals.enable_evidence_answer_sse) {
                true -> {
                    if (AppGlobals.getAbConfigBoolean("sseUpgrade", false)) {
                        toast("使用sse流式服务处理证据回答")
                        EvidenceAnswerSSEStreamService()
                    } else {
                        EvidenceAnswerStreamService()
                    }
                }
                false -> EvidenceAnswerStreamService()
            }
        }
        evidenceAnswerStreamService?.request(data, listener)
    }

    suspend fun requestSuggest(searchType: SearchType, keyword: String): MtopResult<MultiSearchSuggestOutData>? {
        // Maps the search type to a suggestion scene: SearchType.DRUG sends "LIST_DRUG", for
        // example, while multi-search and question-answer share "LIST_ALL".
        val filterLabel = when (searchType) {
            SearchType.MULTI_SEARCH, SearchType.QUESTION_ANSWER -> {
                "LIST_ALL"
            }

            SearchType.DRUG -> {
                "LIST_DRUG"
            }

            SearchType.DISEASE -> {
                "LIST_DISEASE"
            }

            SearchType.GUIDELINE -> {
                "LIST_GUIDEBOOK"
            }

            SearchType.LITERATURE -> {
                "LIST_PAPER"
            }
        }

        val data = MultiSearchSuggestInData(
            suggestScene = filterLabel,
            keyword = keyword
        )
        // Suspends until RequestSuggestRequestListener resumes with either a success or a failure
        // result.
        val result = suspendCoroutine<MtopResult<MultiSearchSuggestOutData>> { continuation ->
            mtop.request(
                data,
                MultiSearchSuggestOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                RequestSuggestRequestListener(continuation)
            )
        }

        // A failed result is logged and returned as null, so callers only ever receive successful
        // results.
        return if (result.isSuccess) {
            result
        } else {
            loge("requestSuggest error: ${result.exceptionOrNull()}")
            null
        }
    }

    /**
     * Like the other register methods, this does nothing if the matching stream service has not
     * been created yet, so it must be called after the first request.
     */
    fun registerChunkListener(listener: OnChunkListener) {
        streamService?.registerChunkListener(listener)
    }

    fun registerReferenceListener(listener: OnReferenceListener) {
        streamService?.registerReferenceListener(listener)
    }

    fun registerQAResponse(l: OnResponseListener<QaSearchOutData>) {
        streamService?.registerStreamResponse(l)
    }

    fun registerEvidenceQAResponse(l: OnResponseListener<EvidenceSwitchOutData>) {
        evidenceAnswerStreamService?.registerStreamResponse(l)
    }

    /**
     * True when no getter is set, when it returns null, or when it returns an empty list.
     */
    private fun isNeedFetchReferenceList(): Boolean {
        val referenceList = referenceListGetter?.invoke()
        return referenceList.isNullOrEmpty()
    }

    fun streamClientType(): String {
        // Also reports "mtop" before any stream service exists.
        return if (streamService is AiAnswerSSEStreamService) "sse" else "mtop"
    }

    fun requestResume() {
        streamService?.requestResume()
    }

    // for cancel
    fun cancelEvidenceSummary(isManual: Boolean = false) {
        log("cancel evidence stream summary.", "AIAnswerRepository")

        evidenceAnswerStreamService?.cancelRequest(isManual)
    }

    fun cancelSummary(isManual: Boolean = false) {
        log("cancel stream summary.", "AIAnswerRepository")

        streamService?.cancelRequest(isManual)
    }

    suspend fun requestStopSummary() {
        log("request stop answering.", "AIAnswerRepository")
        // Reads the session id once, so the null check and the stop request use the same value.
        val currentMessageId = messageId
        if (currentMessageId != null) {
            val data = StopAIAnswerInData(currentMessageId)
            // Suspends until RequestStopSummaryRequestListener resumes; the caller gets no result
            // back, only the wait for the reply.
            suspendCoroutine<MtopResult<EmptyOutData>> { continuation ->
                mtop.request(
                    data,
                    EmptyOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    RequestStopSummaryRequestListener(continuation)
                )
            }
        } else {
            loge("stop answering, but messageId is null", "AIAnswerRepository")
        }
    }
}
