/*
 * Loads the user's profile for a personal center screen and decides whether to show a membership
 * activity tip. Each resume runs reloadData, which asks the repository for user info, falls back
 * to AppGlobals.userInfo, posts the result, and then either posts an empty tip item or fetches
 * activity data with an mtop request. The request's callback listener is turned into a suspending
 * call with suspendCoroutine. saveAvatar uploads an image, updates the avatar through the
 * repository, shows a toast and reloads, so the posted profile is refreshed.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.UserActivityContentInfoItem
import com.briretec.llm.assistant.main.network.model.UserActivityInfoInData
import com.briretec.llm.assistant.main.network.model.UserActivityInfoOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.selvodor.utils.FileUploader
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class PersonalCenterViewModel : BaseViewModel<PersonalCenterRepository>(PersonalCenterRepository()) {
    val userInfo = MutableLiveData<UserInfoCheckOutData>()

    val mtop: MtopBusiness = MtopBusiness()
    /**
     * Observers get an empty UserActivityContentInfoItem whenever no tip applies, so every path
     * that finishes the tip step posts something the view can react to.
     */
    val userAutoTipInfoLiveData: MutableLiveData<UserActivityContentInfoItem> by lazy {
        MutableLiveData<UserActivityContentInfoItem>()
    }

    private fun reloadData() {
        launch {
            var serverUserInfo = repository.getUserInfo()
            if (serverUserInfo == null) {
                loge("serverUserInfo is null, request from local")
                // A failure reading the global copy is logged and treated as no user. The load
                // then stops before anything is posted.
                serverUserInfo = try {
                    AppGlobals.userInfo
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
            }
            if (serverUserInfo == null) {
                return@launch
            }
            userInfo.postValue(serverUserInfo)

            val authState = serverUserInfo.authState

            // The activity request is made only when whetherOpenVipFunction is exactly the string
            // "true" and authState is neither 1 nor 2. For example, "TRUE" or authState 2 posts an
            // empty tip and skips the network call.
            if ("true" != serverUserInfo.whetherOpenVipFunction || authState == 1 || authState == 2) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                return@launch
            }
            val data: UserActivityInfoOutData? = try {
                // Suspends until a listener callback resumes the continuation with an MtopResult
                // carrying the data, the trace header, retCode and retMsg.
                suspendCoroutine<MtopResult<UserActivityInfoOutData>> {
                    mtop.request(
                        UserActivityInfoInData(),
                        UserActivityInfoOutData::class.java,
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
                                it.resume(
                                    MtopResult.success(
                                        data as? UserActivityInfoOutData,
                                        try {
                                            // This takes the first value of the x-eagleeye-id
                                            // header. A missing or empty list becomes null here,
                                            // so the success result is still delivered.
                                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        },
                                        response?.retCode,
                                        response?.retMsg,
                                    )
                                )
                            }

                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                apiResult?.toString()
                                // A failure result has null data, so the cast below yields null
                                // and the code falls into the empty-tip branch.
                                it.resume(
                                    MtopResult.failure(
                                        null,
                                        apiResult?.retCode,
                                        apiResult?.retMsg,
                                        try {
                                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        },
                                    )
                                )
                            }

                        },
                    )
                }.data as UserActivityInfoOutData?
            } catch (e: Exception) {
                // Any exception from the request or the cast is logged and treated the same as
                // having no data.
                loge("safeCall", e)
                null
            }

            if (data == null || data.activeList.isNullOrEmpty()) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                return@launch
            }
            // Only the first entry of activeList is used. Its content field holds the tip as a
            // JSON string.
            var content = data.activeList!!.first().content
            if (content.isNullOrBlank()) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                return@launch
            }
            // The JSON content is parsed into the tip item that the view displays.
            userAutoTipInfoLiveData.postValue(get_gson().fromJson(content, UserActivityContentInfoItem::class.java))
        }
    }

    override fun onResume() {
        reloadData()
    }

    fun saveAvatar(path: String) {
        launch {
            // The whole save runs on the IO dispatcher, which is why pageLoading is updated with
            // postValue rather than set.
            withContext(Dispatchers.IO) {
                pageLoading.postValue(true)
                val file = File(path)
                // The upload's objectKey is what the repository stores as the new avatar.
                val uploadImgResult = FileUploader.uploadFileSuspend(file, "jpg", "MEMBER_INFO")
                val modifyResult = repository.modifyAvatar(uploadImgResult.objectKey)
                if (modifyResult) {
                    toast("修改成功")
                } else {
                    toast("修改失败")
                }
                pageLoading.postValue(false)
                // reloadData runs whether or not the change succeeded and launches its own
                // coroutine. The refreshed profile therefore arrives after the loading state has
                // been cleared.
                reloadData()
            }
        }
    }
}
