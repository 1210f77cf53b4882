/*
 * Drives the two WeChat entry activities with intents built as WeChat sends them. payAndAnswer
 * starts a pay through PaymentManager with a callback that records every result, then delivers a
 * PayResp to WXPayEntryActivity and checks that the page finishes. The pay tests then read the
 * recorded results and the manager's stored callback. The launch tests deliver a ShowMessageFromWX
 * request to WXEntryActivity and check which page and link it starts, and how
 * WxLaunchExtInfoParser reads the launch info.
 */
package com.briretec.llm.assistant.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.briretec.llm.assistant.main.DrEntryActivity
import com.briretec.llm.assistant.main.payment.PaymentCallback
import com.briretec.llm.assistant.main.payment.PaymentError
import com.briretec.llm.assistant.main.payment.PaymentManager
import com.briretec.llm.assistant.main.payment.PaymentResult
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatEntryTest {

    /** The intent WeChat sends back to this app: the message's bundle, signed as the SDK checks it. */
    private fun fromWeChat(target: Class<out Activity>, fill: (Bundle) -> Unit): Intent {
        // Held in one variable because both the content extra and the value under
        // _mmessage_checksum are built from this same string.
        val content = "weixin://sendresp"
        // The caller's fill writes the request or response into this bundle; its entries become
        // the intent's extras, next to the message fields added below.
        val bundle = Bundle().also(fill)
        return Intent(RuntimeEnvironment.getApplication(), target).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 0, "com.tencent.mm"))
    }

    /** Starts a WeChat pay as the member centre does, then lets WeChat answer with [errCode]. */
    private fun payAndAnswer(errCode: Int): List<PaymentResult> {
        val results = mutableListOf<PaymentResult>()
        val payer = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both success and failure add to the same list, so its size shows how many answers
        // reached the callback, whichever way they went.
        PaymentManager.wechatPay(payer, "partner", "prepay-1", "nonce", "1700000000", "sign",
            object : PaymentCallback {
                override fun onPaymentSuccess(result: PaymentResult) { results += result }
                override fun onPaymentFailure(result: PaymentResult) { results += result }
            })
        // The response carries the same prepay id, "prepay-1", as the pay started above, plus the
        // errCode under test.
        val resp = PayResp().apply { this.errCode = errCode; prepayId = "prepay-1" }
        val controller = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            fromWeChat(WXPayEntryActivity::class.java) { resp.toBundle(it) }).setup()
        // Runs any main-looper work posted by the entry activity before the results are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The entry page finishes itself after handling the response, for both the 0 and the -2
        // answer these tests send.
        assertTrue(controller.get().isFinishing)
        return results
    }

    @Test
    fun aPaidWeChatOrderReachesTheWaitingCallback() {
        // errCode 0 is the paid answer: exactly one success result arrives, and afterwards the
        // manager holds no current callback.
        val results = payAndAnswer(0)
        assertEquals(1, results.size)
        assertTrue(results[0].isSuccess)
        assertNull(PaymentManager.getCurrentCallback())
    }

    @Test
    fun aCancelledWeChatPayIsReportedAsCancelled() {
        // errCode -2 arrives as a failure whose errorCode is PaymentError.PAYMENT_CANCEL's code.
        val results = payAndAnswer(-2)
        assertEquals(1, results.size)
        assertFalse(results[0].isSuccess)
        assertEquals(PaymentError.PAYMENT_CANCEL.code, results[0].errorCode)
    }

    @Test
    fun aLaunchFromWeChatOpensTheLinkedPage() {
        val req = ShowMessageFromWX.Req().apply {
            // The appUrl has spaces on both sides; the started intent's data has them trimmed.
            message = WXMediaMessage().apply { messageExt = """{"appUrl":" alidoctor://page.alidoctor/article/read?id=7 "}""" }
        }
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java,
            fromWeChat(WXEntryActivity::class.java) { req.toBundle(it) }).setup().get()
        // WXEntryActivity hands off to DrEntryActivity, with the link as data and outer_from set
        // to "weixin".
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DrEntryActivity::class.java.name, next.component?.className)
        assertEquals("alidoctor://page.alidoctor/article/read?id=7", next.dataString)
        assertEquals("weixin", next.getStringExtra("outer_from"))
    }

    @Test
    fun theLaunchInfoNamesThePageByAppUrlOrByAnOpenAction() {
        // Without appUrl, an "open" action names its params as the page; a "share" action, or
        // blank text, yields null.
        assertEquals("alidoctor://x", WxLaunchExtInfoParser.parseTargetUrl("""{"action":"open","params":"alidoctor://x"}"""))
        assertNull(WxLaunchExtInfoParser.parseTargetUrl("""{"action":"share","params":"alidoctor://x"}"""))
        assertNull(WxLaunchExtInfoParser.parseTargetUrl(" "))
    }

    @Test
    fun aLaunchWithoutALinkOpensTheHomePortal() {
        // Launch info that is not JSON gives no link, so the main portal route is opened instead.
        val req = ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "not json" } }
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java,
            fromWeChat(WXEntryActivity::class.java) { req.toBundle(it) }).setup().get()
        assertEquals("alidoctor://page.alidoctor/main/portal", shadowOf(activity).nextStartedActivity.dataString)
    }
}
