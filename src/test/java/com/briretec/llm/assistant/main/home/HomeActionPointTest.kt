/*
 * Follows the trigger-flow log while home starts, a doctor signs in and home resumes. The first
 * start should log an upgrade check from onResume and a cold-start remind. The sign-in should log
 * a login-success trigger, and the next resume a login remind, with the upgrade check still logged
 * only once. Each assertion message prints the whole log, so a failure shows what was sent.
 */
package com.briretec.llm.assistant.main.home

import android.content.Intent
import android.os.Looper
import com.briretec.llm.assistant.main.utils.TriggerFlowLines
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.taobao.mobile.dipei.login.SignIn

/** Home's action points (ActionPointController as MainActivity calls it), read from the app's trigger-flow log. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class HomeActionPointTest {

    @Test
    fun homeSendsTheUpgradeCheckOnceThenTheRemindAsColdStartThenAsLoginAfterSigningIn() {
        // Created before home is built, so lines from the first onResume on can be checked.
        val log = TriggerFlowLines()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(log.lines.toString(), log.has("sceneType=appUpgrade, source=home_onResume"))
        assertTrue(log.lines.toString(), log.has("sceneType=ah_aic_home_dx_remind, entryType=coldStart"))

        SignIn.asTheDoctor()
        // The login-success trigger arrives asynchronously after sign-in, so the looper is drained
        // for up to ten seconds until the line shows up.
        val end = System.currentTimeMillis() + 10000
        while (!log.has("source=login_success") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(log.lines.toString(), log.has("sceneType=ah_aic_login_success, source=login_success"))

        // A second onResume: the remind now carries the login entry type, and the upgrade check
        // must not repeat.
        home.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(log.lines.toString(), log.has("sceneType=ah_aic_home_dx_remind, entryType=login"))
        assertEquals("the upgrade check is sent once per home", 1,
            log.lines.count { it.contains("sceneType=appUpgrade, source=home_onResume") })
    }
}
