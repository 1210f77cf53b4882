/*
 * Unit tests of ActionPointQueue, with its four collaborators replaced by lambdas that record each
 * request and each show. DX requests and upgrade checks are stored together with their callbacks,
 * so a test answers them by hand, in any order and more than once. The clock reads the mutable now
 * field, which lets a test move time forward to reach the three-second replacement of a stuck
 * scene.
 */
package com.briretec.llm.assistant.main.actionpoint

import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.dx.DxRequestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The action-point queue as ActionPointDispatcher builds it: one request at a time, the first hit ends the round. */
@RunWith(RobolectricTestRunner::class)
class ActionPointQueueTest {
    /**
     * Fake time in milliseconds, read by the queue through its clock.
     */
    private var now = 0L
    /**
     * Each pending DX request is kept as its scene type paired with the callback that answers it.
     */
    private val dxRequests = mutableListOf<Pair<String, (DxRequestResult) -> Unit>>()
    private val upgradeChecks = mutableListOf<(UpgradeCheckResult) -> Unit>()
    private val dxShown = mutableListOf<DxRequestResult>()
    private val upgradesShown = mutableListOf<String>()
    private val queue = ActionPointQueue(
        { event, callback -> dxRequests += event.sceneType to callback },
        { callback -> upgradeChecks += callback },
        { dxShown += it },
        { upgradesShown += it },
        clock = { now }
    )

    @Test
    fun theUpgradeCheckGoesFirstThenOneSceneAtATimeUntilOneHits() {
        assertTrue(queue.dispatch(ActionPointEvent("appUpgrade")))
        assertTrue(queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind", mapOf("entryType" to "coldStart"))))
        // A scene already waiting in the queue is refused, and dispatch returns false.
        assertFalse("the same scene waiting already", queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind")))
        assertTrue(queue.dispatch(ActionPointEvent("ah_aic_login_success")))
        assertEquals(1, upgradeChecks.size)
        // While the upgrade check is unanswered, no scene request goes out.
        assertTrue(dxRequests.isEmpty())

        // No popup needed: the queue moves on to the first scene.
        upgradeChecks[0](UpgradeCheckResult.NoPopup("latest"))
        assertEquals(listOf("ah_aic_home_dx_remind"), dxRequests.map { it.first })
        // An answer without data passes the turn to the next scene.
        dxRequests[0].second(DxRequestResult(false))
        assertEquals(listOf("ah_aic_home_dx_remind", "ah_aic_login_success"), dxRequests.map { it.first })
        val card = JSONObject().apply { put("name", "remind") }
        // The first answer with data is shown and ends the round.
        dxRequests[1].second(DxRequestResult(true, card))
        assertEquals(listOf(card), dxShown.map { it.data })

        // a late second answer to a finished request changes nothing
        dxRequests[1].second(DxRequestResult(true, card))
        assertEquals(1, dxShown.size)
    }

    @Test
    fun anUpgradeToShowEndsTheRoundAndAStuckSceneIsReplacedAfterThreeSeconds() {
        queue.dispatch(ActionPointEvent("appUpgrade"))
        queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind"))
        // An upgrade that needs a popup is shown and ends the round, dropping the remind scene
        // that was waiting.
        upgradeChecks[0](UpgradeCheckResult.NeedPopup("{\"versionName\":\"2.0\"}"))
        assertEquals(listOf("{\"versionName\":\"2.0\"}"), upgradesShown)
        assertTrue("the queued remind was dropped", dxRequests.isEmpty())

        queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind"))
        now = 2_000
        // The request made at 0 ms has been pending for 2,000 ms, under three seconds, so the same
        // scene is still refused.
        assertFalse(queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind")))
        now = 3_500
        // At 3,500 ms the pending request is past three seconds, so a new request replaces it;
        // that makes the second entry in dxRequests.
        assertTrue(queue.dispatch(ActionPointEvent("ah_aic_home_dx_remind")))
        assertEquals(2, dxRequests.size)
        // An answer to the replaced first request is dropped.
        dxRequests[0].second(DxRequestResult(true, JSONObject()))
        assertTrue("the replaced request's answer is ignored", dxShown.isEmpty())
    }
}
