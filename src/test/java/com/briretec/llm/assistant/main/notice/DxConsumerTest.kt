package com.briretec.llm.assistant.main.notice

import android.os.Looper
import com.briretec.inspect.push.PushManager
import com.briretec.llm.assistant.main.utils.TriggerFlowLines
import com.briretec.server.ClientApis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Alone in its class (own JVM), since the push boot task opens the notice channel once per process. */
@RunWith(RobolectricTestRunner::class)
class DxConsumerTest {

    @Test
    fun dxNoticesRequestEachSceneOnceAndInTurnEvenWhenTheServerHasNone() {
        val log = TriggerFlowLines()
        for (scene in listOf("push_a", "push_a", "", "push_b")) {
            ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "dx", """{"sceneType":"$scene","params":{"k":1}}""")
        }
        PushManager.initNotice()
        // the second scene is asked only from the first one's answer (the server has neither)
        val end = System.currentTimeMillis() + 10000
        while (!log.has("sceneType=push_b, index=1") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(log.lines.toString(), log.has("validSceneCount=2"))
        assertEquals(log.lines.toString(), listOf("sceneType=push_a, index=0", "sceneType=push_b, index=1"),
            log.lines.filter { it.contains(", index=") }.map { it.substringAfter("] ") })
    }
}
