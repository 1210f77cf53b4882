/*
 * Checks the login gate around tasks. While the user is signed out, SecureTaskHelper queues tasks
 * that need login and runs the others at once; after sign-in, the app's login dispatch drains the
 * queue. The test subscribes itself to EventBus to learn when that dispatch has handled a login
 * action, and waits on those events rather than on fixed sleeps. Before each test the user is
 * weeded out and the queue cleared, so each test starts signed out with nothing pending.
 */
package com.briretec.llm.assistant.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.mobile.dipei.login.LoginUtil
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class LoginGateTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Records the order tasks ran in; JUnit makes a fresh instance per test, so it starts empty.
     */
    private val ran = mutableListOf<String>()
    private val dispatched = mutableListOf<LoginAction>()

    /** The app's login dispatch (registered at start) reports each login outcome it has handled. */
    @Suppress("unused")
    fun onEventMainThread(event: LoginDispatchEvent) {
        // EventBus delivers this on the main thread, so idling the main looper is what brings the
        // events in.
        dispatched += event.loginAction
    }

    /** Runs the main looper until the app's login dispatch has handled [action]. */
    private fun settleUntilDispatched(action: LoginAction) {
        val end = System.currentTimeMillis() + 10000
        while (action !in dispatched && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(action in dispatched)
        // Cleared so that a later wait cannot match an event from an earlier step.
        dispatched.clear()
    }

    @Before
    fun signedOut() {
        EventBus.getDefault().register(this)
        // The clear waits until the logout has been dispatched, so anything the logout handling
        // queues is dropped too.
        LoginUtil().setWeedOut(null)
        settleUntilDispatched(LoginAction.NOTIFY_LOGOUT)
        TaskExecutor.clearPendingTasks()
    }

    @After
    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun signedOutQueuesTheTaskAsksForLoginAndRunsItAfterLogin() {
        var loginBroadcasts = 0
        // Counts login-request broadcasts, to show that queuing a task asked for the login screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { loginBroadcasts++ }
        }, IntentFilter(com.taobao.mobile.dipei.login.LoginAutoImpl.INTENT_ACTION_LOGIN))

        SecureTaskHelper.secureExecute(context, taskId = "low") { ran += "low" }
        SecureTaskHelper.secureExecute(context, taskId = "high", priority = 5) { ran += "high" }
        SecureTaskHelper.secureExecute(context, needLogin = false) { ran += "free" }

        // needLogin false runs at once while signed out; the other two wait in the queue.
        assertEquals(listOf("free"), ran)
        assertEquals(2, TaskExecutor.getPendingTaskCount())

        // the user signs in on the login screen; the app's login dispatch runs the queue
        SignIn.onTheScreenShown()
        settleUntilDispatched(LoginAction.NOTIFY_LOGIN_SUCCESS)
        assertTrue(DoctorInfoCacheManager.getInstance().isLogin)
        assertTrue(loginBroadcasts > 0)
        // "high" with priority 5 runs before "low", though "low" was queued first; "free" had
        // already run.
        assertEquals(listOf("free", "high", "low"), ran)
        assertEquals(0, TaskExecutor.getPendingTaskCount())

        // signed in now: runs at once
        SecureTaskHelper.secureDataSync(context) { ran += "sync" }
        // Signed in, secureDataSync runs synchronously, so its entry is already last.
        assertEquals("sync", ran.last())
    }

    @Test
    fun interceptedTasksAndFailingTasksDoNotStopTheQueue() {
        // Expected outcome: "blocked" does not run, and "boom" throws without stopping the queue.
        // The second "after" replaces the first under the same id, so three tasks are pending and
        // only "after-again" runs.
        SecureTaskHelper.secureExecute(context, taskId = "blocked", isInterceptNext = true) { ran += "blocked" }
        SecureTaskHelper.secureExecute(context, taskId = "boom") { throw IllegalStateException("boom") }
        SecureTaskHelper.secureExecute(context, taskId = "after") { ran += "after" }
        SecureTaskHelper.secureExecute(context, taskId = "after") { ran += "after-again" }
        assertEquals(3, TaskExecutor.getPendingTaskCount())
        SignIn.onTheScreenShown()
        settleUntilDispatched(LoginAction.NOTIFY_LOGIN_SUCCESS)
        assertEquals(listOf("after-again"), ran)
        assertEquals(0, TaskExecutor.getPendingTaskCount())
    }

    @Test
    fun tasksWithoutAnIdQueuedOneAfterAnotherAllRunAfterLogin() {
        // Tasks without an id are all kept, four pending, and they run in the order they were
        // queued.
        SecureTaskHelper.secureExecute(context) { ran += "first" }
        SecureTaskHelper.secureExecute(context) { ran += "second" }
        SecureTaskHelper.secureDataSync(context) { ran += "sync" }
        SecureTaskHelper.secureDataSync(context) { ran += "sync-again" }
        assertEquals(4, TaskExecutor.getPendingTaskCount())
        SignIn.onTheScreenShown()
        settleUntilDispatched(LoginAction.NOTIFY_LOGIN_SUCCESS)
        assertEquals(listOf("first", "second", "sync", "sync-again"), ran)
    }

    @Test
    fun loginExecutorCallsBackOnSuccessOrCancelOnly() {
        val results = mutableListOf<LoginAction>()
        // While signed out, executeLogin holds the callback until a login result arrives.
        LoginExecutor.executeLogin { results += it }
        // A logout result is not passed to the callback.
        LoginExecutor.handleLoginResult(LoginAction.NOTIFY_LOGOUT)
        assertTrue(results.isEmpty())
        // the user signs in on the login screen; the app's login dispatch hands the result on
        SignIn.onTheScreenShown()
        settleUntilDispatched(LoginAction.NOTIFY_LOGIN_SUCCESS)
        assertEquals(listOf(LoginAction.NOTIFY_LOGIN_SUCCESS), results)
        // signed in: the callback runs at once
        LoginExecutor.executeLogin { results += it }
        // Signed in, the second callback runs at once, making two entries.
        assertEquals(2, results.size)
        assertFalse(results.contains(LoginAction.NOTIFY_LOGIN_CANCEL))
    }
}
