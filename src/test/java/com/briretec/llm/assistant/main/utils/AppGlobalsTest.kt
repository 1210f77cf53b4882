/*
 * Drives AppGlobals through real activity lifecycles, Orange group pushes and its suspend refresh
 * calls, then reads back the state it keeps. The activity tests build activities with Robolectric
 * and move them through pause, stop and destroy, checking the stack and the foreground flag after
 * each step. The server test signs in, runs each refresh through await, and checks both the
 * returned value and the copy cached in AppGlobals or CatchUtils. AppGlobals is reached
 * statically, so each test leaves state that later tests can see.
 */
package com.briretec.llm.assistant.main.utils

import android.app.Activity
import android.app.ListActivity
import android.os.Looper
import com.taobao.mobile.dipei.login.LoginUtil
import com.taobao.orange.OrangeConfig
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** AppGlobals as the application sets it up: activity stack, Orange settings, and the server-backed refreshes. */
@RunWith(RobolectricTestRunner::class)
class AppGlobalsTest {
    /**
     * Starts the block undispatched on the calling thread. Work the block waits for can be posted
     * to the main looper, which Robolectric runs only when idled, so the loop pumps it every 5 ms
     * while the real sleep lets network threads move.
     */
    private fun <T> await(block: suspend () -> T): T {
        val call = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { block() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!call.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Turns a hang into a failure with a message after ten real seconds.
        assertTrue("no answer from the server", call.isCompleted)
        // The call is already complete here, so runBlocking does not wait; it only hands back the
        // value or rethrows the block's exception.
        return runBlocking { call.await() }
    }

    @Test
    fun keepsTheActivityStackAndForegroundState() {
        // setup() takes the activity through create, start and resume, so it must count as both on
        // the stack and in the foreground.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(AppGlobals.hasActivity(Activity::class.java))
        assertTrue(AppGlobals.isAppForeground())
        assertSame(controller.get(), AppGlobals.foregroundActivity)

        // Stopping clears the foreground activity and flag, but the activity stays on the stack
        // until destroy.
        controller.pause().stop()
        assertNull(AppGlobals.foregroundActivity)
        assertFalse(AppGlobals.isAppForeground())
        controller.destroy()
        assertFalse(AppGlobals.hasActivity(Activity::class.java))
    }

    @Test
    fun theAppIsInTheBackgroundOncePagesOfTwoKindsAreStopped() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // The first page is paused before the second one opens, as on a real page switch, and is
        // stopped only after the second is resumed.
        first.pause()
        val second = Robolectric.buildActivity(ListActivity::class.java).setup()
        first.stop()
        // One stopped page does not send the app to the background while a page of another class
        // is still started.
        assertTrue(AppGlobals.isAppForeground())
        // the user goes to the home screen
        second.pause().stop()
        assertFalse(AppGlobals.isAppForeground())
    }

    @Test
    fun orangeGroupSettingsReachTheApp() {
        // Values arrive as strings, and AppGlobals must parse them: "7" into the Int 7, "true"
        // into a Boolean, and the JSON array into a set of paths.
        OrangeConfig.getInstance().setConfigs(
            "briretec_aichat_main",
            mapOf("search_limit" to "7", "enable_h5_reader" to "true", "intercept_login_page" to "[\"/main/a\"]")
        )
        assertEquals(7, AppGlobals.search_limit)
        assertTrue(AppGlobals.enableH5Reader)
        assertEquals(setOf("/main/a"), AppGlobals.interceptorLoginPage)
        // a key left out falls back to its own default
        assertFalse(AppGlobals.enable_show_share)
    }

    @Test
    fun userConfigAbAndRemindsComeFromTheServer() {
        SignIn.asTheDoctor()
        // Idling lets callbacks posted by the sign-in run before the first refresh.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("local_doctor", await { AppGlobals.refreshUserInfo() }!!.userNick)
        assertEquals("local_doctor", AppGlobals.userInfo!!.userNick)

        // This refresh returns nothing checked; its result is read back through CatchUtils, as a
        // maximum query length of 2500.
        await { AppGlobals.getKeywordActiveConfig() }
        assertEquals(2500, CatchUtils.getQaMaxQueryLen())

        assertEquals("true", await { AppGlobals.refreshAbConfig() }!!["layoutTranslate"])
        assertTrue(AppGlobals.getAbConfigBoolean("modalQa"))

        await { AppGlobals.requestRemindInfo(listOf("QUESTION_MASH_REMIND")) }
        assertEquals("开通会员，畅享问答", CatchUtils.getMemberActivitiesInfo()!!.remindContent)

        // With setWeedOut(null) applied, refreshUserInfo must answer null.
        LoginUtil().setWeedOut(null)
        assertNull(await { AppGlobals.refreshUserInfo() })
    }
}
