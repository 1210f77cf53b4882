/*
 * Checks the routing to search by role. When the signed-in user's userRole is
 * UserRoleType.DEFAULT, the search deep link lands on UserInfoFormActivity; after the role is
 * restored, it lands on SearchResultTypeActivity. Each role change is written to the server's user
 * record, and AppGlobals is refreshed asynchronously. The test waits until the cached user matches
 * before opening the route. The finally block writes the original role back so the shared record
 * is left as found.
 */
package com.briretec.llm.assistant.main.login

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.article.UserInfoFormActivity
import com.briretec.llm.assistant.main.search.SearchResultTypeActivity
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.router.core.AHRouter
import com.briretec.server.ServerData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** A signed-in user who has chosen no role is sent to choose one (`/main/settleIn`) before a search page opens. */
@RunWith(RobolectricTestRunner::class)
class UserSelectHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the looper until done or ten seconds pass, then idles once more so work posted by the
     * last step also runs.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun searchOpens(): String {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AHRouter.open(activity, "alidoctor://page.alidoctor/main/search2?keyword=" + "高血压")
        // A condition of false always runs the full ten seconds, which lets any chain of redirects
        // finish before the started activities are read.
        waitFor { false }
        // generateSequence stops at the first null, so last() is the most recently started
        // activity; it throws if nothing was started.
        return generateSequence { shadowOf(app).nextStartedActivity }.last().component!!.className
    }

    @Test
    fun aUserWithoutARoleChoosesOneBeforeSearching() {
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        waitFor { AppGlobals.userInfo != null } // the sign-in's own refresh of the user has landed
        val user = ServerData.user()
        // optInt yields 0 when the field is absent, and that value is what the finally block
        // writes back.
        val role = user.optInt("userRole")
        try {
            synchronized(user) { user.put("userRole", UserRoleType.DEFAULT.value) }
            AppGlobals.refreshUserInfoAsync()
            waitFor { AppGlobals.userInfo?.userRole == UserRoleType.DEFAULT.value }
            assertEquals(UserInfoFormActivity::class.java.name, searchOpens())

            // once the role is chosen the search opens
            synchronized(user) { user.put("userRole", role) }
            AppGlobals.refreshUserInfoAsync()
            waitFor { AppGlobals.userInfo?.userRole == role }
            assertEquals(SearchResultTypeActivity::class.java.name, searchOpens())
        } finally {
            synchronized(user) { user.put("userRole", role) }
        }
    }
}
