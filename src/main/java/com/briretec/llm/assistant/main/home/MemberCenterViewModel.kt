/*
 * Drives a membership purchase screen. It fetches the equity card, promotional tip, payment
 * methods and payment info from MemberCenterRepository, and publishes each result through its own
 * LiveData. When a request returns null, it posts an empty object instead, so observers still
 * receive a value. After a payment, handlePaymentServerResult polls the order status, keeping
 * pageLoading true while it polls. On PAID, it refreshes the user info and posts
 * MemberPaySuccessEvent on EventBus.
 */
package com.briretec.llm.assistant.main.home

import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.EquityCardInfoOutData
import com.briretec.llm.assistant.main.network.model.OrderInfoOutData
import com.briretec.llm.assistant.main.network.model.PayInfoOutData
import com.briretec.llm.assistant.main.network.model.PayMethodItem
import com.briretec.llm.assistant.main.network.model.UserActivityContentInfoItem
import com.briretec.llm.assistant.main.network.model.UserActivityInfoOutData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseViewModel
import de.greenrobot.event.EventBus
import kotlinx.coroutines.delay

class MemberCenterViewModel : BaseViewModel<MemberCenterRepository>(
    MemberCenterRepository()
) {

    val payPriceInfoLiveData by lazy { MutableLiveData<ArrayMap<String, Any>>() }

    val userAutoTipInfoLiveData by lazy { MutableLiveData<UserActivityContentInfoItem>() }

    val equityCardInfoLiveData by lazy { MutableLiveData<EquityCardInfoOutData>() }

    val payMethodInfoLiveData by lazy { MutableLiveData<List<PayMethodItem>>() }

    val payToolCodeLiveData by lazy { MutableLiveData<String>() }

    val payInfoLiveData by lazy { MutableLiveData<PayInfoOutData>() }

    /**
     * Set only when getPayInfo gets data, so a failed request leaves the previous order number in
     * place.
     */
    val payOrderNoLiveData by lazy { MutableLiveData<String>() }

    fun equityCardQuery() {
        launch {
            val data = repository.equityCardQuery()
            if (data != null) {
                equityCardInfoLiveData.postValue(data)
            } else {
                // Still notify the UI with an empty card
                equityCardInfoLiveData.postValue(EquityCardInfoOutData(null, null))
            }
        }
        // Called as soon as the card query's coroutine is launched, without waiting for it, so the
        // two LiveData updates can arrive in either order.
        getUserActivityInfo()
    }

    fun getUserActivityInfo() {
        launch {
            // An exception while reading the user is treated the same as having no user.
            val userInfo = try {
                AppGlobals.userInfo
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            if (userInfo == null) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                return@launch
            }
            // The tip is requested only when the flag is exactly the string "true" and authState
            // is outside 1..3; for example, authState 2 yields an empty item.
            if ("true" != userInfo.whetherOpenVipFunction
                || userInfo.authState in 1..3
            ) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                return@launch
            }
            val data: UserActivityInfoOutData? = try {
                repository.getUserActivityInfo()
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            // Only the first active entry is used, and its content string is parsed as JSON into
            // the tip item.
            if (data != null && !data.activeList.isNullOrEmpty() && !data.activeList[0].content.isNullOrBlank()) {
                userAutoTipInfoLiveData.postValue(
                    get_gson().fromJson(
                        data.activeList[0].content!!, UserActivityContentInfoItem::class.java
                    )
                )
            } else {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
            }
        }
    }

    fun getPayInfo(payToolCode: String, rightProductId: String) {
        launch {
            val data = repository.getPayInfo(payToolCode, rightProductId)
            if (data != null) {
                // Assigns value directly instead of posting, which LiveData allows only on the
                // main thread, so this depends on launch running the block there.
                payInfoLiveData.value = data
                payOrderNoLiveData.value = data.payOrderNo
            } else {
                payInfoLiveData.value = PayInfoOutData()
            }
        }
    }

    fun getPayMethodInfo(platform: String) {
        launch {
            val data = repository.getPayMethodInfo(platform)
            // A null response and an empty list both end in an empty list, so the observer always
            // gets a list.
            if (data != null && data.result.isNotEmpty()) {
                payMethodInfoLiveData.value = data.result
            } else {
                payMethodInfoLiveData.value = ArrayList()
            }
        }
    }

    fun notifyMemberPaySuccess(paySuccessShowText: String?) {
        EventBus.getDefault().post(MemberPaySuccessEvent(paySuccessShowText, true))
    }

    // Polls the order status up to five times, one second apart
    fun handlePaymentServerResult(payOrderNo: String) {
        launch {
            pageLoading.postValue(true)
            // Makes attempts i = 0..4, with delays only between them, so waiting adds at most four
            // seconds beyond the request time.
            for (i in 0 until 5) {
                val data: OrderInfoOutData? = try {
                    repository.getOrderInfo(payOrderNo)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
                if (data != null) {
                    when (data.orderStatus) {
                        "PAID" -> {
                            log("pay result from server:支付成功-${data.orderStatus}-${data.benefitEndDate}")
                            // The user info is refreshed before the success event is posted.
                            AppGlobals.refreshUserInfo()
                            notifyMemberPaySuccess(data.paySuccessShowText)
                            // Leaves the loop early, skipping the remaining polls and the delay.
                            break
                        }
                        else -> {
                            // Only the fifth non-PAID status shows the failure toast; earlier ones
                            // are logged as still in progress.
                            if (i == 4) {
                                toast("支付失败")
                                loge("pay result from server:支付失败-${data.orderStatus}-${data.benefitEndDate}")
                            } else {
                                loge("pay result from server:支付中-${data.orderStatus}-${data.benefitEndDate}")
                            }
                        }
                    }
                } else {
                    // A null result on an earlier attempt is retried without any message.
                    if (i == 4) {
                        toast("支付失败")
                        loge("pay result from server:支付失败")
                    }
                }
                if (i < 4) {
                    delay(1000)
                }
            }
            // Reached after a PAID break or after the fifth attempt, so the loading state is
            // always cleared.
            pageLoading.postValue(false)
        }
    }

}
