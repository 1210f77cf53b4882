/*
 * Robolectric tests for the DX request layer. ActionPointDxRequester and PushDxRequester fetch a
 * scene's data and pass a DxRequestResult to their callback; the tests wait for each result with
 * DxTestSupport.await. PageEventDispatcher routes named events to handlers registered under an
 * owner. DxResultHandler turns a dialog answer into a start of AHDialogActivity, but only while an
 * activity is in front.
 */
package com.briretec.llm.assistant.dx

import com.briretec.dinamicX.DxTestSupport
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
class DxRequesterTest {

    @Test
    fun actionPointAndPushFetchTheScenesDialogDataOrReportNone() {
        // Results are collected in call order, so index n holds the answer of the (n+1)th request
        // and each await waits for the count to grow.
        val results = mutableListOf<DxRequestResult>()
        ActionPointDxRequester().request("ah_aic_auth_remind", null) { results.add(it) }
        DxTestSupport.await { results.size == 1 }
        assertTrue(results[0].hasData)
        // The action-point answer carries its settings at result.global.config; dxActionType names
        // how the scene is shown.
        val config = results[0].data!!.getJSONObject("result").getJSONObject("global").getJSONObject("config")
        assertEquals("toast", config.getString("dxActionType"))

        PushDxRequester().request("ah_aic_vip_dialog", null) { results.add(it) }
        DxTestSupport.await { results.size == 2 }
        assertEquals("ah_aic_vip_dialog", results[1].data!!.getJSONObject("result").getJSONArray("dataList")
            .getJSONObject(0).getJSONObject("templateInfo").getString("name"))

        // An unknown scene still gets a callback, one whose hasData is false, so waiting callers
        // are not left hanging.
        PushDxRequester().request("no_such_scene", null) { results.add(it) }
        DxTestSupport.await { results.size == 3 }
        assertFalse(results[2].hasData)
    }

    @Test
    fun pageEventsReachTheirRegisteredOwnerUntilItLeaves() {
        // A plain object serves only as the key that unregister removes by.
        val owner = Any()
        var got: String? = null
        PageEventDispatcher.register("openVip", owner) { got = it?.getString("from") }
        // dispatch returns true when a handler received the event.
        assertTrue(PageEventDispatcher.dispatch("openVip", com.alibaba.fastjson.JSONObject().fluentPut("from", "dx")))
        assertEquals("dx", got)
        PageEventDispatcher.unregister(owner)
        // After its owner leaves, the same event finds no handler and dispatch returns false.
        assertFalse(PageEventDispatcher.dispatch("openVip", null))
    }

    /** A scene's dialog answer opens the dialog page with its card while the app is in front; in the back it is dropped. */
    @Test
    fun aDialogAnswerOpensTheDialogPageWithItsCardOnlyWhileTheAppIsInFront() {
        val app = RuntimeEnvironment.getApplication()
        com.briretec.llm.assistant.main.utils.AppGlobals.initialize(app, false)
        // The app globals and the router are set up before the handler can open a page.
        com.briretec.inspect.task.ARouterTask(0).apply { setApplication(app) }.run()
        var data: com.alibaba.fastjson.JSONObject? = null
        PushDxRequester().request("ah_aic_vip_dialog", null) { data = it.data }
        DxTestSupport.await { data != null }
        // setup() resumes this activity, which puts the app in front.
        val front = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        DxResultHandler().handle(data)
        // A condition that never holds makes the wait run its full span, giving any posted start
        // time to happen.
        DxTestSupport.await { false }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(com.briretec.dinamicX.common.dialog.AHDialogActivity::class.java.name, page.component!!.className)
        assertEquals("DX", page.getStringExtra("dialogType"))
        assertTrue(page.getStringExtra("dxJSONData")!!.contains("ah_aic_vip_dialog"))

        // Pausing the only activity takes the app out of the front.
        front.pause()
        DxResultHandler().handle(data)
        DxTestSupport.await { false }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
