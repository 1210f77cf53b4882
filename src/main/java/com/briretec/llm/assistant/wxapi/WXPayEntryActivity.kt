/*
 * Receives the WeChat pay result intent and lets the OpenSDK dispatch it to onResp. The result is
 * reported to the callback held by PaymentManager, and then the activity finishes. The activity
 * also finishes at once if the SDK does not take the intent. It finishes after every response,
 * whether or not a callback was waiting.
 */
package com.briretec.llm.assistant.wxapi

import android.os.Bundle
import com.briretec.llm.assistant.main.payment.PaymentError
import com.briretec.llm.assistant.main.payment.PaymentManager
import com.briretec.llm.assistant.main.payment.PaymentResult
import com.briretec.llm.assistant.main.payment.PaymentType
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : SimpleBaseActivity<SimpleViewModel>(), IWXAPIEventHandler {
    override fun getViewModelClass(): Class<SimpleViewModel> {
        return SimpleViewModel::class.java
    }

    /** WeChat hands the pay result here; it goes on to the callback that WechatPayStrategy kept. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApi.init(applicationContext)
        if (!WxApi.getApi().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        val callback = PaymentManager.getCurrentCallback()
        // Only pay responses with a pending callback are reported. The callback is cleared before
        // it is invoked, so a later response cannot report twice.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null) {
            PaymentManager.clearCallback()
            // ERR_OK maps to success and user cancel maps to PAYMENT_CANCEL. Any other code maps
            // to PAYMENT_ERROR with the SDK's errStr, or a default message when that is null.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK ->
                    callback.onPaymentSuccess(PaymentResult(true, "支付成功", PaymentType.WECHAT))
                BaseResp.ErrCode.ERR_USER_CANCEL -> callback.onPaymentFailure(
                    PaymentResult(false, "支付取消", PaymentType.WECHAT, PaymentError.PAYMENT_CANCEL.code))
                else -> callback.onPaymentFailure(PaymentResult(false, resp.errStr ?: "支付失败",
                    PaymentType.WECHAT, PaymentError.PAYMENT_ERROR.code))
            }
        }
        finish()
    }
}
