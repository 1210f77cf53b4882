/*
 * Loads and saves the user's channel order through two remote calls, each turning the
 * callback-based MtopBusiness request into a suspend function with suspendCoroutine. Every
 * callback builds an MtopResult holding the return code, return message and a trace id taken from
 * the "x-eagleeye-id" response header, then resumes the waiting caller. The caller maps that
 * result to a plain value. Errors and thrown exceptions become null for the query and false for
 * the save, so a caller sees a failed call the same way as an empty query or a refused save. Both
 * calls share one lazily created MtopBusiness.
 */
package com.briretec.llm.assistant.main.channel

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.UserDepartQueryInData
import com.briretec.llm.assistant.main.network.model.UserDepartQueryOutData
import com.briretec.llm.assistant.main.network.model.UserDepartUpdateInData
import com.briretec.llm.assistant.main.network.model.UserDepartUpdateOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ChannelNavigationRepository : BaseRepository {
    /**
     * Created on the first call to either method, then reused by all later requests from this
     * repository.
     */
    private val business: MtopBusiness by lazy { MtopBusiness() }

    /**
     * Suspends until one of the listener callbacks runs, then returns the parsed data. Returns
     * null when the error callback fires, when the result is not a success, or when anything
     * inside the block throws, because getOrNull swallows the exception.
     */
    suspend fun queryChannelList(): UserDepartQueryOutData? = runCatching {
        val inData = UserDepartQueryInData()
        // The coroutine stays suspended until a callback calls resume, so each callback path below
        // must resume exactly once or the caller waits forever.
        val result = suspendCoroutine<MtopResult<UserDepartQueryOutData>> { cont ->
            business.request(inData, UserDepartQueryOutData::class.java, 10000, null, MethodEnum.GET, object : IRemoteBusinessRequestListenerCompat {
                override fun onError(remoteBusiness: RemoteBusiness?, context: Any?, ev: Int, response: MtopResponse?) {
                    response?.toString()
                    // Trace id from the response headers, null when missing or unreadable
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // No exception is attached on this path, so only the return code, message and
                    // trace id describe the failure.
                    cont.resume(
                        MtopResult.failure(
                            exception = null,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg,
                            traceId = traceId
                        )
                    )
                }

                override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, context: Any?, ev: Int, data: Any?, response: MtopResponse?) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    cont.resume(
                        MtopResult.success(
                            data = data as? UserDepartQueryOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }
            })
        }

        // The query only reads data from a result that reports success; any failed result yields
        // null.
        return@runCatching if (result.isSuccess()) {
            result.data
        } else {
            null
        }
    }.getOrNull()

    /**
     * Sends the channel ids in list order as a POST and suspends like the query does. The result
     * is true only when the call succeeds and the response body's result field is exactly true.
     */
    suspend fun saveChannelOrder(channelIds: List<String>): Boolean = runCatching {
        val inData = UserDepartUpdateInData(channelIds)
        val result = suspendCoroutine<MtopResult<UserDepartUpdateOutData>> { cont ->
            business.request(inData, UserDepartUpdateOutData::class.java, 10000, null, MethodEnum.POST, object : IRemoteBusinessRequestListenerCompat {
                override fun onError(remoteBusiness: RemoteBusiness?, context: Any?, ev: Int, response: MtopResponse?) {
                    response?.toString()
                    // Trace id from the response headers, null when missing or unreadable
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    cont.resume(
                        MtopResult.failure(
                            exception = null,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg,
                            traceId = traceId
                        )
                    )
                }

                override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, context: Any?, ev: Int, data: Any?, response: MtopResponse?) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    cont.resume(
                        MtopResult.success(
                            data = data as? UserDepartUpdateOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }
            })
        }

        // Without this check a failed response would be read like a successful one, so failures
        // map directly to false.
        return@runCatching if (result.isSuccess()) {
            // A null body or a null result field compares unequal to true, so either case gives
            // false instead of throwing.
            result.data?.result == true
        } else {
            false
        }
    }.getOrDefault(false)
}
