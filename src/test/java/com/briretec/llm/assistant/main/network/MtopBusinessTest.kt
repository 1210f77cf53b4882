/*
 * Tests the request path through MtopBusiness in five cases: a typed request parsed into its out
 * class, a String out class receiving the data as JSON text, streamed chunks, the token
 * TokenManager keeps across a logout event, and the failure callback for an unknown API. Answers
 * come back through the main looper. pumpUntil idles the looper until a condition holds, and await
 * starts a suspend call on the calling thread and pumps until it completes.
 */
package com.briretec.llm.assistant.main.network

import android.os.Looper
import com.briretec.llm.assistant.main.network.model.AppConfigInData
import com.briretec.llm.assistant.main.network.model.KeywordActiveConfigOutData
import com.briretec.llm.assistant.main.network.model.UserInfoCheckInData
import com.briretec.server.AppServer
import com.taobao.ecoupon.network.DianApiInData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.mobile.dipei.login.LoginEvent
import com.taobao.mobile.dipei.login.LoginUtil
import com.taobao.tao.stream.IMtopStreamListener
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import mtopsdk.mtop.domain.BaseOutDo
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** The app's request path: MtopBusiness -> RemoteBusiness -> gateway stand-in -> server stand-in, and back. */
@RunWith(RobolectricTestRunner::class)
class MtopBusinessTest {

    /** Runs the main looper (where the gateway calls back) until [done] holds. */
    private fun pumpUntil(done: () -> Boolean) {
        // Ten-second deadline with 5 ms sleeps between idles.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Asserting here makes a missing answer fail with a clear message instead of a null
        // dereference later in the test.
        assertTrue("no answer from the gateway", done())
    }

    /** Runs a suspend request to its end, pumping the main looper meanwhile. */
    private fun <T> await(block: suspend () -> T): T {
        // Unconfined with UNDISPATCHED runs the block on this thread up to its first suspension,
        // so the request is already sent before pumping starts; it then resumes on whichever
        // thread resumes it.
        val call = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { block() }
        pumpUntil { call.isCompleted }
        // The call has already completed here, so runBlocking only unwraps its value or rethrows
        // the block's exception.
        return runBlocking { call.await() }
    }

    @Test
    fun requestReachesServerAndComesBackParsed() {
        val result = await {
            // Two keys are asked for, but only multiple_qa is expected back, so the unknown key
            // yields no item at all.
            MtopBusiness().request(AppConfigInData(listOf("multiple_qa", "no_such_key")), KeywordActiveConfigOutData::class.java)
        }

        assertTrue(result.isApiSuccess())
        assertTrue(result.traceId!!.isNotEmpty())
        val items = result.data!!.result!!
        assertEquals(listOf("multiple_qa"), items.map { it.configKey })
        // configVal is itself JSON text, so it is parsed a second time to read the limit of 2500.
        assertEquals(2500, JSONObject(items[0].configVal!!).getInt("qa_max_query_len"))
    }

    @Test
    fun stringOutClassGetsTheDataAsJsonText() {
        SignIn.asTheDoctor()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val result = try {
            await { MtopBusiness().request(UserInfoCheckInData(), String::class.java) }
        } finally {
            // setWeedOut(null) sits in finally so that it runs whether or not the request throws.
            LoginUtil().setWeedOut(null)
        }

        assertTrue(result.isApiSuccess())
        assertEquals("UNPAID", JSONObject(result.data!!).getJSONObject("memberModule").getString("status"))
    }

    @Test
    fun streamDeliversChunksInOrderThenFinishes() {
        // The handler splits the request's text on spaces and returns one JSON object per word, so
        // "one two three" gives three chunks.
        AppServer.registerStream("mtop.test.echo.stream") { request ->
            request.getString("text").split(" ").map { JSONObject().put("result", it) }
        }
        val request = object : DianApiInData() {
            // The registered handler reads this text field from the request.
            val text = "one two three"
        }.apply { API_NAME = "mtop.test.echo.stream" }
        val received = mutableListOf<String>()
        var finished: MtopStreamFinishEvent? = null

        MtopBusiness().stream<Any>(request, listener = object : IMtopStreamListener {
            override fun onReceiveData(response: MtopStreamResponse?, outDo: BaseOutDo?, type: Int, context: Any?) {
                // Each chunk's bytes are UTF-8 JSON, and their result field holds one word.
                received += JSONObject(String(response!!.bytedata, Charsets.UTF_8)).getString("result")
            }

            override fun onFinish(event: MtopStreamFinishEvent?, type: Int, context: Any?) {
                finished = event
            }

            override fun onError(event: MtopStreamErrorEvent?, type: Int, context: Any?) {
                // Throwing here makes a stream error fail the test instead of leaving finished
                // null until the deadline.
                throw AssertionError("stream failed: ${event?.retCode}")
            }
        })
        pumpUntil { finished != null }

        assertEquals(listOf("one", "two", "three"), received)
        // receivedDataCounts on the finish event must match the three chunks delivered.
        assertEquals(3, finished!!.receivedDataCounts)
    }

    @Test
    fun sseTokenIsKeptUntilTheLoginStateChanges() {
        val first = await { TokenManager.getToken() }
        // Two calls with no login change in between must return the same token.
        assertEquals(first, await { TokenManager.getToken() })

        // After a logout LoginEvent on the bus, the next call must return a different token.
        EventBus.getDefault().post(LoginEvent(LoginAction.NOTIFY_LOGOUT))

        assertNotEquals(first, await { TokenManager.getToken() })
    }

    @Test
    fun unknownApiReachesFailureCallbackWithItsMessage() {
        val request = DianApiInData().apply { API_NAME = "mtop.briretec.doctor.llm.no.such.api" }
        var error: MtopResponse? = null
        var succeeded = false

        // Uses the callback form instead of the suspend one; the wait below stops on whichever
        // callback fires first.
        MtopBusiness().request(request, KeywordActiveConfigOutData::class.java, 10000, null, MethodEnum.GET,
            object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(business: RemoteBusiness?, context: Any?, tag: Int, data: Any?, response: MtopResponse?) {
                    succeeded = true
                }

                override fun onError(business: RemoteBusiness?, context: Any?, tag: Int, response: MtopResponse?) {
                    error = response
                }
            })
        pumpUntil { error != null || succeeded }

        assertFalse(succeeded)
        // The unknown API name comes back through onError with retCode FAIL_SYS_API_NOT_FOUND and
        // a non-empty message.
        assertEquals("FAIL_SYS_API_NOT_FOUND", error!!.retCode)
        assertTrue(error!!.retMsg.isNotEmpty())
    }
}
