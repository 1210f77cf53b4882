/*
 * Serves a channel's recommended guideline and literature lists and the filter settings shown
 * above them. The two condition lookups read from InputCaches and need no network call here. The
 * two searches change the caller's input object and then send it through a lazily created
 * MtopBusiness. Its callback-style request is turned into a suspend call with suspendCoroutine,
 * and the callbacks resume with an MtopResult that carries a trace id read from the response
 * headers. A search returns that result only when isApiSuccess holds, otherwise null, so every
 * public method must be called from a coroutine.
 */
package com.briretec.llm.assistant.main.channel

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchOutData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchOutData
import com.briretec.llm.assistant.main.network.model.ScreenLayoutConfigOutData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionOutData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * The only state is the business object; each call stands alone and shares no result with the
 * others.
 */
class ChannelContentTypeItemRepository : BaseRepository {
    /**
     * Built on the first search and then reused by both search methods; the condition lookups
     * never create it.
     */
    private val business: MtopBusiness by lazy { MtopBusiness() }

    /**
     * Only defers to the base class; the business object is left as it is.
     */
    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * The scene is fixed to "RECOMMEND", so only apiName picks the cached entry; a null from the
     * cache is passed straight back.
     */
    suspend fun requestCondition(apiName: String): SearchScreenConditionOutData? {
        return InputCaches.getSearchCondition(apiName, "RECOMMEND")
    }

    /**
     * Gives a result only for an API-level success; any error response or failed success check
     * yields null.
     */
    suspend fun searchGuideline(guidelineSearchCondition: GuidelineSearchInData): MtopResult<GuidelineSearchOutData>? {
        // The caller's own object is changed in place, so after this call it has a null keyword
        // and the recommend API name and version; reusing it for another request means setting
        // these again.
        guidelineSearchCondition.apply {
            keyword = null
            API_NAME = "mtop.briretec.doctor.llm.search.guide.channel.recommend"
            VERSION_2 = "1.0"
        }
        // The coroutine stays suspended until one listener method resumes it; if neither callback
        // runs, it never returns, and resuming twice would throw IllegalStateException.
        val result = suspendCoroutine<MtopResult<GuidelineSearchOutData>> { continuation ->
            business.request(
                guidelineSearchCondition,
                GuidelineSearchOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Error path: data is null and retCode and retMsg come from the response when
                    // there is one, otherwise they are null too.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // trace id of the request, taken from the response headers
                        val eagleEyeId = if (apiResult != null) {
                            // get(0) throws on an empty header list; the exception is logged and
                            // the trace id becomes null, so the request still completes.
                            try {
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    // Success callback: the trace id is passed second here but last to failure, so
                    // the two factories take their arguments in different orders.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // trace id of the request, taken from the response headers
                        val eagleEyeId = if (response != null) {
                            try {
                                response.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        // as? makes data of another type a null payload instead of a
                        // ClassCastException.
                        continuation.resume(
                            MtopResult.success(
                                data as? GuidelineSearchOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }
                }
            )
        }
        // Reaching onSuccessCompat does not by itself pass this check; a result that fails it is
        // only logged, and the caller gets no error details.
        if (result.isApiSuccess) {
            return result
        }
        loge("literature search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * Same flow as searchGuideline, but it calls the literature recommend API and parses
     * LiteratureSearchOutData.
     */
    suspend fun searchLiterature(literatureSearchCondition: LiteratureSearchInData): MtopResult<LiteratureSearchOutData>? {
        // Changes the caller's object in place in the same way, with the literature API name.
        literatureSearchCondition.apply {
            keyword = null
            API_NAME = "mtop.briretec.doctor.llm.search.literature.channel.recommend"
            VERSION_2 = "1.0"
        }
        val result = suspendCoroutine<MtopResult<LiteratureSearchOutData>> { continuation ->
            business.request(
                literatureSearchCondition,
                LiteratureSearchOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // trace id of the request, taken from the response headers
                        val eagleEyeId = if (apiResult != null) {
                            try {
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        // The failure result has no payload, so it can only fail the isApiSuccess
                        // check below.
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // trace id of the request, taken from the response headers
                        val eagleEyeId = if (response != null) {
                            try {
                                // Guarded in the same way as the success header read in
                                // searchGuideline: an empty or missing list gives a null trace id.
                                response.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                data as? LiteratureSearchOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }
                }
            )
        }
        // Only results that pass this check reach the caller; all others are logged and become
        // null.
        if (result.isApiSuccess) {
            return result
        }
        loge("literature search error: ${result.exceptionOrNull()}")
        return null
    }

    /**
     * This overload is chosen by its two arguments; it returns the layout config for a type and
     * scene, not the search condition returned by the one-argument requestCondition.
     */
    suspend fun requestCondition(
        type: String,
        scene: String
    ): ScreenLayoutConfigOutData? {
        return InputCaches.getScreenCondition(type, scene)
    }
}
