/*
 * Fetches the user's info and submits an avatar change to a remote gateway, turning both into
 * suspend calls that never throw. getUserInfo hands off to AppGlobals.refreshUserInfo and maps any
 * exception to null. modifyAvatar bridges the callback-based business.request into a coroutine:
 * each listener callback resumes it with an MtopResult, and the method reduces that result to a
 * single Boolean.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.UpdateUserInfoInData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PersonalCenterRepository : BaseRepository {
    /**
     * Created on first use, so only modifyAvatar triggers construction.
     */
    private val business: MtopBusiness by lazy { MtopBusiness() }

    /**
     * Null means either a logged exception or a null from refreshUserInfo; callers cannot tell
     * these apart.
     */
    suspend fun getUserInfo(): UserInfoCheckOutData? = try {
        AppGlobals.refreshUserInfo()
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }

    suspend fun modifyAvatar(avatarObjectKey: String): Boolean {
        val result = try {
            val inData = UpdateUserInfoInData(avatarObjectKey)
            // Suspends until a listener callback calls resume; resuming the same continuation a
            // second time throws IllegalStateException.
            suspendCoroutine<MtopResult<BooleanOutData?>?> { continuation ->
                business.request(
                    inData,
                    BooleanOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            // Trace id of the gateway call, taken from the response headers
                            val traceId = try {
                                // An empty header list makes get(0) throw; the catch turns that
                                // into a null trace id so the result is still delivered.
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // The safe cast means a payload of any other type arrives as null
                            // data, so modifyAvatar returns false even on a successful call.
                            continuation.resume(
                                MtopResult.success(
                                    data as? BooleanOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg ?: null
                                )
                            )
                        }

                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            response: MtopResponse?
                        ) {
                            response?.toString()
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // Data is always null here, so the final check in modifyAvatar yields
                            // false.
                            continuation.resume(
                                MtopResult.failure(
                                    null, response?.retCode, response?.retMsg, traceId
                                )
                            )
                        }
                    }
                )
            }
        } catch (e: Exception) {
            // Covers exceptions thrown synchronously while building or sending the request; a null
            // result becomes false.
            loge("safeCall", e)
            null
        }

        // Both conditions must hold: for example, isSuccess true with data.result null gives
        // false, as does a null result.
        return result?.isSuccess == true && result.data?.result == true
    }
}
