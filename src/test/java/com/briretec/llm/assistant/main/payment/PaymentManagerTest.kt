/*
 * Drives PaymentManager.aliPay with an answer preset on PayTask and checks the PaymentResult
 * handed to the callback. The aliPay helper builds a bare activity and collects each success or
 * failure callback into one list. It idles the main looper until a result arrives, so each test
 * sees the outcome as it reaches the main thread.
 */
package com.briretec.llm.assistant.main.payment

import android.app.Activity
import android.os.Looper
import com.alipay.sdk.app.PayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentManagerTest {

    /** Pays the order as MemberCenterActivity does and waits for the answer on the main thread. */
    private fun aliPay(orderInfo: String): PaymentResult {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<PaymentResult>()
        PaymentManager.aliPay(activity, orderInfo, object : PaymentCallback {
            override fun onPaymentSuccess(result: PaymentResult) {
                results.add(result)
            }

            override fun onPaymentFailure(result: PaymentResult) {
                results.add(result)
            }
        })
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Exactly one callback must arrive; a second one, whether success or failure, fails the
        // test here.
        assertEquals(1, results.size)
        return results[0]
    }

    @Test
    fun aPaidAlipayOrderIsReportedAsPaid() {
        PayTask.answerForTest("9000")
        val result = aliPay("trade_no=1001")
        assertTrue(result.isSuccess)
        assertEquals("trade_no=1001", result.orderInfo)
        assertEquals(PaymentType.ALIPAY, result.paymentType)
    }

    @Test
    fun aCancelledAlipayOrderFailsWithTheSdkMemo() {
        // This preset status is the one the test treats as cancelled, so the result must carry the
        // SDK's memo text and the generic payment error code.
        PayTask.answerForTest("6001")
        val result = aliPay("trade_no=1002")
        assertFalse(result.isSuccess)
        assertEquals("用户取消", result.message)
        assertEquals(PaymentError.PAYMENT_ERROR.code, result.errorCode)
    }
}
