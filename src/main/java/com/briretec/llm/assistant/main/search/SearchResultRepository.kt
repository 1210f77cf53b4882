/*
 * Sends medical search, suggestion, collection and user-check requests through an MTOP business
 * object, and starts or cancels a streamed AI summary. Each suspend request goes through
 * mtopRequest, which turns the callback-style MtopBusiness.request into a suspending call that
 * yields an MtopResult. Most public methods pass that result on only when isSuccess is true and
 * return null otherwise, logging the failure. The summary stream goes through one
 * AiSummaryStreamService kept in a field, so cancelSummary reaches the same instance that
 * requestSummary started. onDestroy releases the shared business object.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context

import com.briretec.aichat.manager.AhAicHomaPageManager
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.CollectionDeleteInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveOutData
import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.network.model.DrugSearchOutData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchOutData
import com.briretec.llm.assistant.main.network.model.IllnessSearchInData
import com.briretec.llm.assistant.main.network.model.IllnessSearchOutData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestInData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.ScreenLayoutConfigOutData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionInData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionOutData
import com.briretec.llm.assistant.main.network.model.SearchSummarySyncInData
import com.briretec.llm.assistant.main.network.model.UserInfoCheckInData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.selvodor.business.AiSummaryStreamService
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.ecoupon.network.DianApiInData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.tao.stream.IMtopStreamListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Repository whose requests all share one MtopBusiness and one stream service, both owned for the
 * lifetime of this instance.
 */
class SearchResultRepository : BaseRepository {

    /**
     * Built on first access and reused by every request; onDestroy calls destroy on it, so no
     * request should be made after that.
     */
    private val business by lazy { MtopBusiness() }
    private var streamService: AiSummaryStreamService? = null
    private var streamBusiness: RemoteBusiness? = null

    // Sends a GET request and suspends until the listener reports success or failure.
    private suspend inline fun <reified T> mtopRequest(data: DianApiInData): MtopResult<T> =
        suspendCoroutine<MtopResult<T>> { continuation ->
            business.request(
                data,
                T::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // The failure branch resumes the coroutine with no data, carrying the
                    // gateway's retCode and retMsg, so the caller gets a failed MtopResult rather
                    // than an exception.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?,
                    ) {
                        apiResult?.toString()
                        // The trace id is read before resuming, so failed results can still be
                        // matched to gateway logs.
                        val eagleEyeId = eagleEyeId(apiResult)
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    // The safe cast uses the reified T, so a payload of an unexpected type becomes
                    // null data inside a result that still counts as a success.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?,
                    ) {
                        val eagleEyeId = eagleEyeId(response)
                        continuation.resume(
                            MtopResult.success(data as? T, eagleEyeId, response?.retCode, response?.retMsg)
                        )
                    }
                }
            )
        }

    // Trace id returned by the gateway in the "x-eagleeye-id" header.
    private fun eagleEyeId(response: MtopResponse?): String? {
        // With no response there are no headers, so there is no trace id.
        if (response == null) {
            return null
        }
        return try {
            // headerFields maps a header name to its list of values, and the first value is used.
            // An empty list makes get(0) throw, which the catch turns into a null id.
            response.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
    }

    /**
     * A success logs the disease page as JSON before returning the full result.
     */
    suspend fun searchIllness(illnessSearchCondition: IllnessSearchInData): MtopResult<IllnessSearchOutData>? {
        val result = mtopRequest<IllnessSearchOutData>(illnessSearchCondition)
        if (result.isSuccess) {
            loge(
                "illness search success: ${
                    result.getOrNull()?.diseaseDocVOPage?.toJsonString()
                }"
            )
            return result
        }
        // Failures collapse to null, so the retCode and trace id in the failed result never reach
        // the caller. They survive only in this log line.
        loge("illness search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * Same success-or-null contract as searchIllness, without logging the success payload.
     */
    suspend fun searchLiterature(literatureSearchCondition: LiteratureSearchInData): MtopResult<LiteratureSearchOutData>? {
        val result = mtopRequest<LiteratureSearchOutData>(literatureSearchCondition)
        if (result.isSuccess) {
            return result
        }
        loge("literature search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * Returns the guideline result on success and null on failure.
     */
    suspend fun searchGuideline(guidelineSearchCondition: GuidelineSearchInData): MtopResult<GuidelineSearchOutData>? {
        val result = mtopRequest<GuidelineSearchOutData>(guidelineSearchCondition)
        if (result.isSuccess) {
            return result
        }
        loge("literature search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * Same pattern as searchIllness, but logs the drug page on success.
     */
    suspend fun searchDrug(drugSearchInData: DrugSearchInData): MtopResult<DrugSearchOutData>? {
        val result = mtopRequest<DrugSearchOutData>(drugSearchInData)
        if (result.isSuccess) {
            loge(
                "drug search success: ${
                    result.getOrNull()?.drugDocVOPage?.toJsonString()
                }"
            )
            return result
        }
        loge("drug search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * Combined search across types, with the same success-or-null contract.
     */
    suspend fun searchMulti(multiSearchInData: MultiSearchInData): MtopResult<MultiSearchOutData>? {
        val result = mtopRequest<MultiSearchOutData>(multiSearchInData)
        if (result.isSuccess) {
            return result
        }
        loge("search error: ${result.exceptionOrNull()}")
        return null
    }

    @Deprecated(message = "废弃")
    suspend fun requestCondition(apiName: String): MtopResult<SearchScreenConditionOutData>? {
        // Fetches the filter conditions from the network by API name. The overload below reads
        // them through InputCaches instead.
        val result = mtopRequest<SearchScreenConditionOutData>(SearchScreenConditionInData(apiName))
        return if (result.isSuccess) result else null
    }


    /**
     * Delegates to InputCaches keyed by type and scene, with no MtopResult wrapper, so no retCode
     * or trace id is available here.
     */
    suspend fun requestCondition(type: String, scene: String): ScreenLayoutConfigOutData? =
        InputCaches.getScreenCondition(type, scene)


    suspend fun requestSuggest(
        searchType: SearchType,
        keyword: String,
    ): MtopResult<MultiSearchSuggestOutData>? {

        // The when is an expression, so it must cover every SearchType. For example, DRUG maps to
        // "LIST_DRUG", while MULTI_SEARCH and QUESTION_ANSWER share "LIST_ALL".
        val type = when (searchType) {
            SearchType.MULTI_SEARCH, SearchType.QUESTION_ANSWER -> "LIST_ALL"
            SearchType.LITERATURE -> "LIST_PAPER"
            SearchType.GUIDELINE -> "LIST_GUIDEBOOK"
            SearchType.DISEASE -> "LIST_DISEASE"
            SearchType.DRUG -> "LIST_DRUG"
        }

        // The keyword is sent unchanged together with the list type chosen above.
        val result = mtopRequest<MultiSearchSuggestOutData>(MultiSearchSuggestInData(10, type, keyword))
        if (result.isSuccess) {
            return result
        }
        loge("requestSuggest error: ${result.exceptionOrNull()}")
        return null
    }

    fun requestSummary(
        map: String,
        key: String,
        model: String,
        listener: IMtopStreamListener,
    ) {
        // The three strings are packed into the sync request that the stream service sends.
        val request = SearchSummarySyncInData(map, key, model)
        // The service is created only once and then reused, so later calls and cancelSummary all
        // act on the same instance.
        if (streamService == null) {
            streamService = AiSummaryStreamService()
        }
        // Progress arrives through the caller's listener, not a return value, so this method does
        // not suspend.
        streamService?.request(request, listener)
    }

    /**
     * Does nothing beyond logging if requestSummary was never called, because streamService is
     * still null.
     */
    fun cancelSummary() {
        log("cancel stream summary.", "SearchResultRepository")
        streamService?.cancelRequest()
    }

    /**
     * Returns the save result only on success, otherwise null.
     */
    suspend fun collectionSave(collectionSaveInData: CollectionSaveInData): MtopResult<CollectionSaveOutData>? {
        val result = mtopRequest<CollectionSaveOutData>(collectionSaveInData)
        return if (result.isSuccess) result else null
    }

    suspend fun collectionDelete(id: String): MtopResult<ResponseOutData>? {
        // The delete input takes a list, so the single id is wrapped in a one-element list.
        val result = mtopRequest<ResponseOutData>(CollectionDeleteInData(mutableListOf(id)))
        return if (result.isSuccess) result else null
    }

    /**
     * Returns nothing. A failed check, or a success with null data, is dropped without logging.
     * Only non-null success data is passed to the home page manager with the given context.
     */
    suspend fun handleUserInfoCheck(context: Context) {
        val result = mtopRequest<UserInfoCheckOutData>(UserInfoCheckInData())
        if (result.isSuccess) {
            result.data?.let { checkData ->
                AhAicHomaPageManager.getInstance().handleHomePageUserInfo(context, checkData)
            }
        }
    }

    /**
     * Runs the base teardown first, then destroys the shared business object.
     */
    override fun onDestroy() {
        super.onDestroy()
        business.destroy()
    }
}
