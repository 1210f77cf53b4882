/*
 * Runs an AI question-and-answer screen. submitQuestion and restartSummary post Loading through
 * changeUIState, then start a streaming summary request. Its listener parses each chunk into
 * lastQaContent and aiContentLiveData and ends in Finished, Canceled or Failed. Callbacks
 * registered in requestSummary fill the reference list, chunk map, trace id and a cached retrieval
 * result. submitEvidenceQuestion starts a second stream that drives evidenceState. When that
 * stream finishes or fails, it rewrites the <evidence> block of lastQaContent. messageId, sign and
 * source are one-shot inputs: initParams sets them and the next summary request clears them.
 */
package com.briretec.llm.assistant.main.qa

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ChatChunk
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.qa.view.UserStateEnum
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.subpage.BaseSearchViewModel
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.runOnUiThread
import com.briretec.llm.assistant.main.utils.toJsonString
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.selvodor.utils.AiStatistics
import com.taobao.selvodor.utils.PointStep
import com.taobao.tao.stream.IMtopStreamListener
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.BaseOutDo
import kotlin.math.min
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * AI回答页面ViewModel
 */
class AIAnswerViewModel : BaseSearchViewModel<AIAnswerRepository>(AIAnswerRepository()) {

    var isAnswerFirstToken = true
    /**
     * One-shot id passed to the next requestSummary only when not blank, otherwise null is sent;
     * requestSummary resets it to "" right after the request and statistics have used it.
     */
    var messageId = ""
    /**
     * Stored by initParams only when a messageId came with it, and sent once like messageId, then
     * cleared.
     */
    var sign = ""
    /**
     * Replaced by the chunk callback only when a non-empty map arrives; null or empty results keep
     * the previous map.
     */
    var chunkMap: Map<String, Map<String, List<ChatChunk>>>? = null

    /**
     * One-shot value sent with the next summary request and then reset to null.
     */
    private var source: String? = null

    /**
     * Starts as "JK_LLM" until initParams overwrites it; requestSummary sends "" if the value is
     * null.
     */
    val model: MutableLiveData<String> = MutableLiveData("JK_LLM")
    val searchMsgLiveData: MutableLiveData<String> = MutableLiveData()
    val collectIdLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Used as the request scene; when null, requestSummary falls back to
     * AIAnswerType.MULTI_SEARCH.type.
     */
    val answerTypeLiveData: MutableLiveData<String> = MutableLiveData()

    val listLoading = MutableLiveData<Boolean>()

    /**
     * The current question text, read by restartSummary, requestSuggest and the share and
     * collection helpers.
     */
    val questionKey: MutableLiveData<String> = MutableLiveData("")

    /**
     * Holds (previous state, new state) and is written only through changeUIState, so observers
     * can compare the transition.
     */
    val summaryLoading = MutableLiveData<Pair<AIAnswerState<SearchSummaryResult>?, AIAnswerState<SearchSummaryResult>>>()
    /**
     * Same pair layout for the evidence stream, written only by changeEvidenceUIState;
     * cancelEvidenceSummary inspects its second half.
     */
    val evidenceState = MutableLiveData<Pair<AIAnswerState<EvidenceSwitchOutData>?, AIAnswerState<EvidenceSwitchOutData>>>()

    //参考文献
    val referenceList = MutableLiveData<List<MultiSearchItem>>()

    //原始的内容
    var originalContent: String = ""

    //格式化后的回答内容
    val formatContent = MutableLiveData<String>()

    //用户状态liveData
    val userStateLiveData: MutableLiveData<UserStateEnum> by lazy {
        return@lazy MutableLiveData<UserStateEnum>()
    }

    //播报是否展示
    val summaryIsShow: MutableLiveData<Boolean> by lazy {
        return@lazy MutableLiveData<Boolean>()
    }

    //AI回复推荐
    val qaRecommendLiveData: MutableLiveData<List<String>> by lazy {
        return@lazy MutableLiveData<List<String>>()
    }

    /**
     * Receives a fresh random UUID at the start of every requestSummary, so each request,
     * including a renewal, gets its own id.
     */
    var questionId: MutableLiveData<String> = MutableLiveData()

    /**
     * Posted whenever a response carries a trace id that differs from the current value; share
     * helpers attach it to ShareInfoData.
     */
    val qaTraceId = MutableLiveData<String>()

    val qaPromotionalEvent: MutableLiveData<Int> by lazy {
        return@lazy MutableLiveData<Int>()
    }

    //AI回复推荐的traceId
    var qaRecommendTraceId = ""

    //ai问诊的埋点信息
    val aiStatistics = AiStatistics()

    val resumeLiveData = MutableLiveData(false)

    //实证内容
    private var preciseContent = ""

    //相关文献
    val relationDocListLiveData: MutableLiveData<AIAnswerState<SearchSummaryResult>> by lazy {
        return@lazy MutableLiveData<AIAnswerState<SearchSummaryResult>>()
    }

    //检索完成后的相关文献内容的缓存
    private val summeryResult: SearchSummaryResult by lazy {
        // One shared instance whose retrieval fields are overwritten each time a response without
        // answer text arrives; every Retrieveing state posts this same object, so observers see
        // one mutated reference.
        return@lazy SearchSummaryResult()
    }

    /** 延时任务管理器 */
    private val delayTaskManager: DelayTaskManager by lazy {
        return@lazy DelayTaskManager()
    }

    /**
     * Used only by cancelSummary, so the server stop request runs on the IO dispatcher instead of
     * the caller's thread.
     */
    private val ioScope: CoroutineScope by lazy {
        return@lazy CoroutineScope(Dispatchers.IO)
    }

    /**
     * qa最后一条回复的内容
     */
    var lastQaContent: SearchSummaryResult? = null
    /**
     * True when initParams received a non-empty messageId, i.e. the screen opens an existing
     * message rather than a new question.
     */
    var isFromServerCache = MutableLiveData<Boolean>(false)

    /**
     * Pending task that hides the member notice; it is cancelled when the notice is shown again
     * and in onDestroy.
     */
    private var currentJob: Job? = null

    /**
     * Set by the slide animators' listeners while an animation runs; both slide methods return
     * early while it is true.
     */
    private var isAnim = false

    /** 取消上一个summary请求 */
    fun cancelSummary() {
        // Cancels the local stream first, then asks the server to stop in the background; any
        // exception from the stop call is logged and swallowed, so callers never see it.
        repository.cancelSummary()
        ioScope.launch {
            try {
                repository.requestStopSummary()
            } catch (e: Exception) {
                loge("safeCall", e)
            }
        }
    }

    /** 发起一个Summary请求 */
    private fun requestSummary(searchKey: String, isRenew: Boolean = false) {
        // Reads messageId, sign and source before the lines below clear them; a blank messageId or
        // sign is sent as null.
        questionId.value = UUID.randomUUID().toString()
        //使用流式接口
        repository.requestSummary(
            scene = (answerTypeLiveData.value ?: AIAnswerType.MULTI_SEARCH.type)!!,
            key = searchKey,
            messageId = messageId.takeIf { it.isNotBlank() },
            source = source,
            sign = sign.takeIf { it.isNotBlank() },
            model = model.value ?: "",
            isRenew = isRenew,
            listener = listener
        )
        // Statistics are initialised with messageId before it is cleared, so the record keeps the
        // id this request used.
        aiStatistics.init(
            "/BrireTecMall.ali_dr.list",
            "all",
            model.value,
            searchKey,
            repository.streamClientType(),
            messageId
        )
        aiStatistics.start()
        // Clearing the one-shot inputs means a later submitQuestion or restartSummary starts a
        // fresh answer instead of reopening the same message.
        messageId = ""
        sign = ""
        source = null
        // Reset so the previous answer's text does not remain until this request's finished result
        // arrives.
        originalContent = ""

        // References are posted only when the list is non-empty; an empty or null result keeps
        // whatever list was shown before.
        repository.registerReferenceListener { result ->
            if (!result.isNullOrEmpty()) {
                log("onReference: ${result.size}", TAG)
                referenceList.postValue(result)
            } else {
                log("onReference: empty", TAG)
            }
        }
        repository.registerChunkListener { result ->
            if (result != null && result.isNotEmpty()) {
                log("onChunk: ${result.size}", TAG)
                chunkMap = result
            } else {
                log("onChunk: empty", TAG)
            }
        }
        // Handles every parsed QA response: caches retrieval data, tracks the trace id and marks
        // first-token and first-reply timing.
        repository.registerQAResponse { result ->
            if (result == null) {
                return@registerQAResponse
            }
            //还没有回答内容时，缓存检索到的相关文献信息
            if (result.outputContent.isNullOrBlank()) {
                // While the answer text is still blank, the response describes retrieved
                // documents; these fields are copied into the shared cache before it is posted.
                summeryResult.summaryNum = result.summaryNum
                summeryResult.availableNum = result.availableNum
                summeryResult.relationMap = result.relationMap
                summeryResult.deductionFailedCode = result.deductionFailedCode
                summeryResult.accountType = result.accountType
                summeryResult.remark = result.remark
                summeryResult.securityRemark = result.securityRemark
                summeryResult.evidenceDocList = result.evidenceDocList
                summeryResult.relationDocCount = result.relationDocCount
                summeryResult.docInfoList = result.docInfoList
                // Posts a Retrieveing state with an empty text, an empty list and the document
                // count, carrying the shared cache as its data.
                relationDocListLiveData.postValue(
                    AIAnswerState.Retrieveing(
                        "",
                        mutableListOf(),
                        result.relationDocCount,
                        summeryResult
                    )
                )
            }
            // Only a finished response sets originalContent; a null output on that response
            // becomes "".
            if (result.finished) {
                originalContent = result.outputContent ?: ""
            }
            // Refreshes the input cache when no trace id is held yet and the response brings one,
            // i.e. on the first traced response.
            if (TextUtils.isEmpty(qaTraceId.value) && !TextUtils.isEmpty(result.traceId)) {
                InputCaches.refreshQaInputCache()
            }
            if (TextUtils.isEmpty(qaTraceId.value) || qaTraceId.value != result.traceId) {
                qaTraceId.postValue(result.traceId)
            }
            if (!TextUtils.isEmpty(result.outputContent)) {
                // firstToken is called for every response with content; the reply check below runs
                // only until statistics reach FIRST_REPLAY_TEXT.
                aiStatistics.firstToken()
                if (aiStatistics.pointStep.index < PointStep.FIRST_REPLAY_TEXT.index) {
                    //查看原始数据是否是 <think>开头，没有得到有效内容
                    val temp: String = result.outputContent!!.trim()
                    // After trimming, takes up to the first 7 characters. If they are a prefix of
                    // "<think>" (e.g. "<thi") and no <evidence> tag is present, the model is still
                    // thinking. Any other start, e.g. "Hello", counts as reply text at once.
                    val subContent: String =
                        temp.substring(0, min(temp.length, "<think>".length))
                    if ("<think>".startsWith(subContent) && !temp.contains("<evidence>")) {
                        //数据必须为 >0 ,如果小于0，意味着找不到think的结尾
                        val end: Int =
                            temp.indexOf("</think>")
                        // For "<think>abc</think>X", end is 10 and 10 + 8 = 18 < 19, so reply text
                        // exists. For "<think>abc</think>", 18 < 18 fails and the text is still
                        // treated as thinking only.
                        if (end > 0 && end + "</think>".length < temp.length) {
                            aiStatistics.firstReplayText()
                        }
                    } else {
                        aiStatistics.firstReplayText()
                    }
                }
            }
        }
    }


    /** 发起一个Evidence Summary请求 */
    private  fun requestEvidenceSummary(
        docId:String,
        sort:String,
        query:String,
        docType:String
    ) {
        //使用流式接口
        repository.requestEvidenceSummary(
            docId = docId,
            sort = sort,
            query = query,
            docType = docType,
            listener = evidenceListener
        )
    }

    /** 取消上一个evidence Summary请求 */
    private fun cancelEvidenceSummary() {
        // Only a stream that is still loading or answering is cancelled, so a Finished or Failed
        // state is not overwritten with Canceled.
        val state = evidenceState.value?.second
        if (state is AIAnswerState.Loading || state is AIAnswerState.Answering) {
            changeEvidenceUIState(AIAnswerState.Canceled(isManual = true))
            repository.cancelEvidenceSummary(isManual = true)
        }
    }

    /** 把<evidence>标签内的内容替换为实证内容 */
    private fun replaceTagContent(input: String, replacement: String): String {
        // Non-greedy match with DOT_MATCHES_ALL replaces every tag pair, including ones spanning
        // lines. For example, "A<evidence>x</evidence>B" with "y" becomes
        // "A<evidence>y</evidence>B"; input without the tags is returned unchanged.
        return Regex("<evidence>(.*?)</evidence>", RegexOption.DOT_MATCHES_ALL).replace(input) {
            "<evidence>$replacement</evidence>"
        }
    }

    /**
     * 设置状态机状态
     * @param state 要设置的状态机状态数据
     */
    fun changeEvidenceUIState(state: AIAnswerState<EvidenceSwitchOutData>) {
        // The pair is (previous new state, new state), so observers can react to the transition.
        // The value is set on the main thread, so the "previous" half reads the state last set by
        // this method.
        runOnUiThread {
            evidenceState.value = evidenceState.value?.second to state
        }
    }

    /**
     * 设置状态机状态
     * @param state 要设置的状态机状态数据
     */
    fun changeUIState(state: AIAnswerState<SearchSummaryResult>) {
        // Same pair scheme as the evidence state: the first call stores null as the previous state
        // because summaryLoading starts unset.
        runOnUiThread {
            summaryLoading.value = summaryLoading.value?.second to state
        }
    }


    /**
     * Copies launch arguments into LiveData with setValue, so it must be called on the main
     * thread; an unknown searchType falls back to QUESTION_ANSWER.
     */
    fun initParams(
        keyword: String,
        answerType: String,
        selectModel: String,
        searchMsg: String,
        collectId: String,
        searchType: String,
        messageId: String,
        sign: String,
        source: String
    ) {
        questionKey.value = keyword
        answerTypeLiveData.value = answerType
        model.value = selectModel
        searchMsgLiveData.value = searchMsg
        collectIdLiveData.value = collectId
        mSearchType = SearchType.fromType(searchType) ?: SearchType.QUESTION_ANSWER
        this.messageId = messageId
        this.source = source
        // Without a messageId any passed sign is ignored, and the previously stored sign is kept.
        if (messageId.isNotEmpty()) {
            this.sign = sign
        }
        isFromServerCache.value=!TextUtils.isEmpty(messageId)
    }

    /**
     * 组装收藏、分享所用的搜索信息
     */
    fun combinationCollectionSaveInData(searchKey: String): String {
        // Serialises keyword, current model and answer type into the JSON string used as the
        // search condition for collection and sharing.
        val saveData = CollectionSaveSearchMsgData(
            keyword = searchKey,
            model = model.value,
            answerType = answerTypeLiveData.value
        )
        return saveData.toJsonString()
    }

    /** 销毁时取消请求和延时任务 */
    override fun onDestroy() {
        // Stops both streams and drops the pending notice-hide task, so no callback or timer acts
        // after the screen is destroyed.
        super.onDestroy()
        cancelSummary()
        cancelEvidenceSummary()
        currentJob?.cancel()
        currentJob = null
    }


    /**
     * 刷新配置*/
    fun refreshConfig() {
        // Updates the login-based user state first, then resets the answer UI to Loading without
        // sending any request.
        launch {
            //获取用户状态
            handleUserState()
            changeUIState(AIAnswerState.Loading())
        }
    }



    /** 状态机，变成重拾状态 */
    fun requestResume() {
        // Logged-in non-VIP users get their remind info refreshed; then user state is updated, the
        // UI enters Resume and the repository resumes the stream.
        launch {
            //主动刷新promotion内容
            if (DoctorInfoCacheManager.getInstance().isLogin() && !DoctorInfoCacheManager.getInstance().isVip()) {
                val types: MutableList<String> = mutableListOf()
                types.add(RemindType.QUESTION_MASH_REMIND.value)
                AppGlobals.requestRemindInfo(types)
            }
            handleUserState()
            changeUIState(AIAnswerState.Resume())
            repository.requestResume()
        }
    }

    /** 停止当前回答并重新发起Summary请求 */
    fun restartSummary() {
        // Aborts on a blank question key; otherwise cancels locally, asks the server to stop,
        // shows Loading and requests again with isRenew = true.
        launch {
            val searchKey = questionKey.value
            val answerType = model.value
            if (searchKey.isNullOrBlank()) {
                log("restartSummary, empty search key")
                return@launch
            }

            repository.cancelSummary(isManual = true)
            repository.requestStopSummary()
            changeUIState(AIAnswerState.Loading())
            requestSummary(searchKey, isRenew = true)
        }
        // Called outside the coroutine, so suggestions are requested independently of the
        // restarted summary.
        requestSuggest()
    }

    /** 重启evidenceSummary */
    private fun restartEvidenceSummary(
        docId: String,
        sort:String,
        query:String,
        docType:String

    ) {
        // The Loading state is set before the old evidence stream is cancelled and a new one is
        // requested with the same arguments.
        changeEvidenceUIState(AIAnswerState.Loading())
        repository.cancelEvidenceSummary(isManual = true)
        requestEvidenceSummary(
            docId,
            sort,
            query,
            docType
        )
    }

    /** 提交问题 */
    fun submitQuestion(question: String, isCancelBefore: Boolean = false) {
        // An empty question returns before any state change or request.
        if (TextUtils.isEmpty(question)) {
            loge("submitQuestion: empty question")
            return
        }
        launch {
            // With isCancelBefore, the running answer is cancelled locally and on the server
            // before Loading is shown and the new request starts.
            if (isCancelBefore) {
                repository.cancelSummary(isManual = true)
                repository.requestStopSummary()
            }
            changeUIState(AIAnswerState.Loading())
            requestSummary(question)
        }
        // Suggestions use the stored questionKey, not the submitted question, so they follow
        // whatever key is currently held.
        requestSuggest()
    }
    /** 提交问题 */
    fun submitEvidenceQuestion(
        docId:String,
        sort:String,
        query:String,
        docType:String

    ) {
        // An empty docId is rejected before any evidence state change.
        if (TextUtils.isEmpty(docId)) {
            loge("submitEvidenceQuestion: empty docId")
            return
        }
        launch {
            restartEvidenceSummary(docId,sort,query,docType)
        }
    }

    /** 获取建议 */
    private fun requestSuggest() {
        // A blank key sends no request. A null result, a failure or missing data each set an empty
        // list, so old suggestions are cleared.
        if (questionKey.value.isNullOrBlank()) return
        launch {
            val suggestResult = repository.requestSuggest(mSearchType, questionKey.value.orEmpty())
            if (suggestResult != null && suggestResult.isSuccess()) {
                val suggest = suggestResult.getOrNull()
                if (suggest != null) {
                    // A successful response with a null list also shows no suggestions; the trace
                    // id is kept only in this branch.
                    qaRecommendLiveData.value = suggest.result ?: mutableListOf()
                    qaRecommendTraceId = suggestResult.traceId.orEmpty()
                } else {
                    qaRecommendLiveData.value = mutableListOf()
                }
            } else {
                qaRecommendLiveData.value = mutableListOf()
            }
        }
    }



    /** 用户状态 */
    fun handleUserState() {
        // Logged-in users map to REGISTER_STATE, everyone else to TOURIST_STATE.
        if (DoctorInfoCacheManager.getInstance().isLogin()) {
            userStateLiveData.value = UserStateEnum.REGISTER_STATE
        } else {
            userStateLiveData.value = UserStateEnum.TOURIST_STATE
        }
    }

    /**
     * 流式接口响应内容的处理
     * */
    val listener = object : IMtopStreamListener {
        // Handles the end states of the main summary stream.
        override fun onError(
            event: MtopStreamErrorEvent?,
            index: Int,
            `object`: Any?
        ) {
            loge("onError: ${event?.retCode} ${event?.retMsg}", TAG)
            // Code "-501" is handled as a manual cancellation; any other error becomes Failed with
            // the server message or a default text and an empty code.
            if (event?.retCode == "-501") {
                aiStatistics.cancel()
                changeUIState(AIAnswerState.Canceled(isManual = true))
            } else {
                aiStatistics.fail()
                changeUIState(
                    AIAnswerState.Failed(
                        event?.retMsg ?: "服务异常",
                        event?.retCode ?: ""
                    )
                )
            }
        }

        override fun onFinish(
            event: MtopStreamFinishEvent?,
            index: Int,
            `object`: Any?
        ) {
            log(
                "onFinish: ${event?.retCode} ${event?.retMsg}",
                TAG
            )
            // Marks the UI Finished before closing the statistics record.
            changeUIState(AIAnswerState.Finished())
            launch {
            }
            aiStatistics.end()
        }

        override fun onReceiveData(
            response: MtopStreamResponse?,
            r: BaseOutDo?,
            index: Int,
            `object`: Any?
        ) {
            // Each chunk is JSON whose result field is itself a JSON string, so parsing happens
            // twice; a null body, null result or failed inner parse drops the chunk.
            val byteData = response?.bytedata
            if (byteData == null) {
                loge("onReceiveData: null", TAG)
                return
            }
            val byteString = String(byteData, Charsets.UTF_8)
            logd("onReceiveData:[${byteString.length}] $byteString", TAG)
            val responseResult = get_gson().fromJson(byteString, SearchSummaryOutData::class.java).result
            if (responseResult == null) {
                loge("onReceiveData: empty result", TAG)
                return
            }
            val resultContent: SearchSummaryResult? = try {
                get_gson().fromJson(responseResult, SearchSummaryResult::class.java)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            if (resultContent == null) {
                loge("onReceiveData: parse error", TAG)
                return
            }
            // The newest parsed result replaces lastQaContent; copyAnswer and both evidence end
            // handlers read its content.
            lastQaContent = resultContent
            changeUIState(AIAnswerState.Answering(resultContent))
            aiContentLiveData.value = lastQaContent?.content

        }
    }

    /**
     * 流式接口响应内容的处理
     * */
    val evidenceListener = object : IMtopStreamListener {
        override fun onError(
            event: MtopStreamErrorEvent?,
            index: Int,
            `object`: Any?
        ) {
            loge("evidence onError: ${event?.retCode} ${event?.retMsg}", TAG)
            // Even on error, the <evidence> block of the current answer is rewritten with the
            // evidence text received so far; with no answer, aiContentLiveData becomes the
            // replaced empty string.
            val initContent=lastQaContent?.content?:""
            val initContentReplace=replaceTagContent(initContent,preciseContent)
            lastQaContent?.content=initContentReplace
            aiContentLiveData.value=initContentReplace

            // Same split as the main stream: "-501" means manual cancel, anything else is a
            // failure.
            if (event?.retCode == "-501") {
                aiStatistics.cancel()
                changeEvidenceUIState(AIAnswerState.Canceled(isManual = true))
            } else {
                aiStatistics.fail()
                changeEvidenceUIState(
                    AIAnswerState.Failed(
                        event?.retMsg ?: "服务异常",
                        event?.retCode ?: ""
                    )
                )
            }
        }

        override fun onFinish(
            event: MtopStreamFinishEvent?,
            index: Int,
            `object`: Any?
        ) {
            log(
                "evidence onFinish: ${event?.retCode} ${event?.retMsg}",
                TAG
            )
            // On success, the last received evidence text replaces the <evidence> block before the
            // Finished state is posted.
            val initContent=lastQaContent?.content?:""
            val initContentReplace=replaceTagContent(initContent,preciseContent)
            lastQaContent?.content=initContentReplace
            aiContentLiveData.value=initContentReplace
            changeEvidenceUIState(AIAnswerState.Finished())
            launch {
            }
            aiStatistics.end()
        }

        override fun onReceiveData(
            response: MtopStreamResponse?,
            r: BaseOutDo?,
            index: Int,
            `object`: Any?
        ) {
            val byteData = response?.bytedata
            if (byteData == null) {
                loge("evidence onReceiveData: null", TAG)
                return
            }
            val byteString = String(byteData, Charsets.UTF_8)
            logd("evidence onReceiveData:[${byteString.length}] $byteString", TAG)
            // Each chunk is parsed as a whole EvidenceSwitchOutData; a parse failure skips the
            // chunk without changing state.
            val evidence: EvidenceSwitchOutData? = try {
                get_gson().fromJson(byteString, EvidenceSwitchOutData::class.java)
            } catch (e: Exception) {
                null
            }
            if (evidence == null) {
                loge("evidence onReceiveData: parse error", TAG)
                return
            }
            changeEvidenceUIState(AIAnswerState.Answering(evidence))
            // Overwritten by every chunk, so the last chunk's outputContent is what the end
            // handlers insert.
            preciseContent=evidence.outputContent
        }
    }

    /**
     * 发起分享
     * */
    fun handleRequestShare(
        context: Context,
        fm: FragmentManager,
        aiSummary: String? = null,
        scene: String? = null,
        onShareClick: ((shareType: ShareType, shareContent: ShareUtils.ShareContent?) -> Unit)? = null
    ) {
        // Question-answer mode shares as a Q&A article; every other search type shares as a search
        // result.
        val articleType =
            if (mSearchType == SearchType.QUESTION_ANSWER) ArticleType.QUESTION_ANSWER.value
            else ArticleType.SEARCH_RESULT.value
        val key = questionKey.value ?: ""
        val metaInfo = combinationCollectionSaveInData(questionKey.value ?: "")
        // Used as an expression without else, so the compiler requires a branch for every
        // SearchType; question answers carry no collection source.
        val from = when (mSearchType) {
            SearchType.QUESTION_ANSWER -> null
            SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
            SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
            SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
            SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
            SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
        }

        // The trace id links the shared item to the current answer; it may be null before any
        // response arrived.
        val info =
            ShareInfoData(key, metaInfo, from, qaTraceId.value)

        info.aiSummary = aiSummary

        this.handleShare(
            articleType,
            info,
            context,
            fm,
            onShareClick = onShareClick
        )

    }


    /**
     * 发起截图分享
     * */
    fun handleRequestShareWithScreenshot(
        context: Context,
        fm: FragmentManager,
        aiSummary: String? = null,
        onShareClick: ((shareType: ShareType, shareContent: ShareUtils.ShareContent?) -> Unit)? = null
    ) {
        // Same mapping as handleRequestShare, but handed to the screenshot share path.
        val articleType =
            if (mSearchType == SearchType.QUESTION_ANSWER) ArticleType.QUESTION_ANSWER.value
            else ArticleType.SEARCH_RESULT.value
        val key = questionKey.value ?: ""
        val metaInfo = combinationCollectionSaveInData(questionKey.value ?: "")
        val from = when (mSearchType) {
            SearchType.QUESTION_ANSWER -> null
            SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
            SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
            SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
            SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
            SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
        }

        val info =
            ShareInfoData(key, metaInfo, from, qaTraceId.value)
        info.aiSummary = aiSummary
        this.handleShareWithScreenshot(
            articleType,
            info,
            context,
            fm,
            onShareClick
        )

    }

    /**
     * 按指定方式分享问答
     * */
    fun handleShareType(
        context: Context,
        fragmentManager: FragmentManager,
        shareType: ShareType
    ) {
        // Always shares as a Q&A article whatever mSearchType is, using the answer text currently
        // in aiContentLiveData as the summary.
        val info = ArticleType.QUESTION_ANSWER.value
        val shareInfoData = ShareInfoData(
            searchType = questionKey.value ?: "",
            searchCondition = combinationCollectionSaveInData(questionKey.value ?: ""),
            traceId = qaTraceId.value
        )
        shareInfoData.aiSummary = aiContentLiveData.value

        this.handleShare(
            info,
            shareInfoData,
            context,
            fragmentManager,
            shareType,
            2
        )
    }

    /** 复制内容 */
    fun copyAnswer(aiAnswerActivity: AIAnswerActivity){
        // Asks the repository to format the latest answer content with its messageId and posts the
        // result to formatContent for the screen to copy.
        launch {
            formatContent.postValue(
                repository.formatContent(
                    repository.messageId,
                    lastQaContent?.content
                )
            )
           }
    }


    /**
     * 获取qa的messageId
     *
     * @return
     */
    fun getQAMessageId(): String {
       // Returns "" when the repository holds no message id.
       return  repository.messageId?:""
    }

    /**
     * Ignored while an animation runs or when the view is already shown; the flag is set before
     * animating so repeated calls do nothing.
     */
    fun regulationSlideIn(regulationView: View) {
        if (isAnim) {
            return
        }
        if (regulationShow) {
            return
        }
        regulationShow = true
        // Animates the view's height from 0 to 37 dp, reassigning layoutParams on each frame so
        // the view relayouts.
        val valueAnimator = ValueAnimator.ofInt(0, dp2px(37))
        valueAnimator.addUpdateListener { animation ->
            val layoutParams = regulationView.layoutParams
            layoutParams.height = (animation.animatedValue as Int)
            regulationView.layoutParams = layoutParams
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationCancel(animation: Animator) {
                isAnim = false
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnim = false
            }

            override fun onAnimationRepeat(animation: Animator) {
                isAnim = true
            }
            override fun onAnimationStart(animation: Animator) {
                isAnim = true
            }
        })
        valueAnimator.start()
    }


    /**
     * Mirror of regulationSlideIn: ignored while animating or when already hidden, and animates
     * the height from 37 dp back to 0.
     */
    fun regulationSlideOut(regulationView: View) {
        if (isAnim) {
            return
        }
        if (!regulationShow) {
            return
        }
        regulationShow = false
        val valueAnimator = ValueAnimator.ofInt(dp2px(37), 0)
        valueAnimator.addUpdateListener { animation ->
            val layoutParams = regulationView.layoutParams
            layoutParams.height = (animation.animatedValue as Int)
            regulationView.layoutParams = layoutParams
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                isAnim = false
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnim = false
            }

            override fun onAnimationRepeat(animation: Animator) {
                isAnim = true
            }
            override fun onAnimationStart(animation: Animator) {
                isAnim = true
            }
        })
        valueAnimator.start()
    }

    /**
     * Whether the slide-in view is logically shown; it is changed at animation start, not at its
     * end.
     */
    var regulationShow = false

    companion object {
        private const val TAG = "SearchSummaryStream"
    }



    /** 显示会员专享Toast */
    fun showMemberToast(lay: View, text: TextView, textOperation: TextView,
                        img: View, remark: String, remarkOperation: String,availableNum: Int) {
        // The notice is shown only for a non-blank remark and a logged-in user who is not VIP
        // while VIP is open; any other case returns without touching the views.
        if (remark.isBlank()) {
            return
        }
        if (!DoctorInfoCacheManager.getInstance().isLogin()){
            return
        }
        if (!DoctorInfoCacheManager.getInstance().isOpenVip()){
            return
        }
        if (DoctorInfoCacheManager.getInstance().isVip()){
            return
        }
        lay.visibility=View.VISIBLE
        lay.setPadding(dp2px(12),dp2px(8),dp2px(12),dp2px(8))
        lay.setBackgroundResource(R.drawable.ah_aic_gradient_member_back_corner25)
        img.visibility= View.GONE
        textOperation.visibility=View.GONE
        val params = lay.layoutParams as ViewGroup.MarginLayoutParams
        // A negative top margin pulls the notice up by 10 dp; the margin params are mutated in
        // place.
        params.topMargin =dp2px(-10)
        //优先使用主题中的token_text_primary颜色
        val identifier = lay.context.resources.getIdentifier("token_text_primary", "color", lay.context.packageName)
        SpanUtils.with(text)
            .append(remark)
            .setFontSize(12, true)
            .setBold()
            .setForegroundColor(
                if (identifier != 0) ContextCompat.getColor(lay.context, identifier)
                else lay.context.resources.getColor(R.color.ah_aic_color_222222)
            )
            .create()

        // Cancelling the previous task ensures only the latest display's 5000 ms timer hides the
        // notice.
        currentJob?.cancel()
        currentJob=null
        currentJob = delayTaskManager.cancellableDelayTask(5000L) {
            lay.visibility = View.GONE
        }
        // Publishes the available count so observers can react to the promotional notice.
        qaPromotionalEvent.value = availableNum

    }


}
