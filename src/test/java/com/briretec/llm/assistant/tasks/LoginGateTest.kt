package com.briretec.llm.assistant.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.mobile.dipei.login.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginGateTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ran = mutableListOf<String>()

    @Before
    fun signedOut() {
        LoginUtil().setWeedOut(null)
        TaskExecutor.clearPendingTasks()
    }

    @Test
    fun signedOutQueuesTheTaskAsksForLoginAndRunsItAfterLogin() {
        var loginBroadcasts = 0
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { loginBroadcasts++ }
        }, IntentFilter(com.taobao.mobile.dipei.login.LoginAutoImpl.INTENT_ACTION_LOGIN))

        SecureTaskHelper.secureExecute(context, taskId = "low") { ran += "low" }
        SecureTaskHelper.secureExecute(context, taskId = "high", priority = 5) { ran += "high" }
        SecureTaskHelper.secureExecute(context, needLogin = false) { ran += "free" }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("free"), ran)
        assertEquals(2, TaskExecutor.getPendingTaskCount())
        assertTrue(DoctorInfoCacheManager.getInstance().isLogin)
        assertTrue(loginBroadcasts > 0)

        // what the app's login dispatch does on the login event
        TaskExecutor.handleLoginSuccess()
        assertEquals(listOf("free", "high", "low"), ran)
        assertEquals(0, TaskExecutor.getPendingTaskCount())

        // signed in now: runs at once
        SecureTaskHelper.secureDataSync(context) { ran += "sync" }
        assertEquals("sync", ran.last())
    }

    @Test
    fun interceptedTasksAndFailingTasksDoNotStopTheQueue() {
        SecureTaskHelper.secureExecute(context, taskId = "blocked", isInterceptNext = true) { ran += "blocked" }
        SecureTaskHelper.secureExecute(context, taskId = "boom") { throw IllegalStateException("boom") }
        SecureTaskHelper.secureExecute(context, taskId = "after") { ran += "after" }
        SecureTaskHelper.secureExecute(context, taskId = "after") { ran += "after-again" }
        assertEquals(3, TaskExecutor.getPendingTaskCount())
        shadowOf(Looper.getMainLooper()).idle()
        TaskExecutor.handleLoginSuccess()
        assertEquals(listOf("after-again"), ran)
    }

    @Test
    fun loginExecutorCallsBackOnSuccessOrCancelOnly() {
        val results = mutableListOf<LoginAction>()
        LoginExecutor.executeLogin { results += it }
        shadowOf(Looper.getMainLooper()).idle()
        LoginExecutor.handleLoginResult(LoginAction.NOTIFY_LOGOUT)
        assertTrue(results.isEmpty())
        LoginExecutor.handleLoginResult(LoginAction.NOTIFY_LOGIN_SUCCESS)
        assertEquals(listOf(LoginAction.NOTIFY_LOGIN_SUCCESS), results)
        // signed in: the callback runs at once
        LoginExecutor.executeLogin { results += it }
        assertEquals(2, results.size)
        assertFalse(results.contains(LoginAction.NOTIFY_LOGIN_CANCEL))
    }
}
