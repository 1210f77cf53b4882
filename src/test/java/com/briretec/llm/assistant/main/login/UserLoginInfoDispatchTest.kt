/*
 * Checks that a sign-in does three things: it runs a task that SecureTaskHelper.secureExecute
 * queued while logged out, it posts a LoginDispatchEvent with NOTIFY_LOGIN_SUCCESS on EventBus,
 * and it leaves AppGlobals.userInfo set. The nested Subscriber is registered on the default bus
 * and records every event it receives. The test pumps the main looper until an event arrives or
 * ten seconds pass.
 */
package com.briretec.llm.assistant.main.login

import android.os.Looper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.LoginAutoImpl
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class UserLoginInfoDispatchTest {

    class Subscriber {
        val events = mutableListOf<LoginDispatchEvent>()
        /**
         * The bus finds this handler by its onEventMainThread name and delivers on the main
         * thread, so the looper must be idled for events to land here.
         */
        fun onEventMainThread(event: LoginDispatchEvent) {
            events.add(event)
        }
    }

    @Test
    fun aLoginRunsTheQueuedTaskAndIsPassedOnWithTheRefreshedUser() {
        val app = RuntimeEnvironment.getApplication()
        val subscriber = Subscriber()
        EventBus.getDefault().register(subscriber)
        val ran = mutableListOf<String>()

        // a task that needs a login queues itself and asks for one; the user signs in on the login screen
        LoginAutoImpl.getInstance() // the login module, as the boot sets it up
        SecureTaskHelper.secureExecute(app, taskId = "favourite") { ran += "favourite" }
        SignIn.onTheScreenShown()
        val end = System.currentTimeMillis() + 10000
        while (subscriber.events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // single() also fails if more than one event was posted, not only if none was.
        assertEquals(LoginAction.NOTIFY_LOGIN_SUCCESS, subscriber.events.single().loginAction)
        assertEquals(listOf("favourite"), ran)
        assertNotNull(AppGlobals.userInfo)
    }
}
