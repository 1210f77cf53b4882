/*
 * Opens dialog links through AHRouter on a plain AppCompatActivity, after ARouter and its boot
 * task are set up, then inspects what each link leads to: a sign-in, or a BaseDialog found by its
 * tag. The shared waitFor idles the main looper until a condition holds or ten seconds pass, then
 * idles once more. dialog() looks the dialog up afresh on each call, so a test can see it appear
 * and go. Results are read from the shadow application's started activities, from toasts and from
 * the server's FEEDBACK list.
 */
package com.briretec.llm.assistant.main.provider

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.UserInfoFormActivity
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.router.core.AHRouter
import com.briretec.server.SmallApis
import com.taobao.login4android.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.taobao.mobile.dipei.login.SignIn
import com.taobao.mobile.dipei.login.LoginAutoImpl

/**
 * The links that open a dialog service (the app's router hands `/main/login`, `/main/alertAuthSendVip` and
 * `/main/questionnaireSendVip` to the ARouter providers), as a server-driven card or a web page opens them.
 */
@RunWith(RobolectricTestRunner::class)
class RouteDialogsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity

    @Before
    fun boot() {
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        // A new activity per test keeps each test's dialog lookup to its own fragment manager.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // This last idle runs work posted by the step that made done() true, such as a dismiss or
        // a view update.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog?

    @Test
    fun theLoginLinkSignsIn() {
        // The test starts signed out, so a sid that appears afterwards comes from the link alone.
        assertNull(Login.getSid())
        LoginAutoImpl.getInstance() // the login module, as the boot sets it up
        AHRouter.open(activity, "alidoctor://page.alidoctor/main/login")
        // The login screen the link opened is treated as shown, after which a sid must exist.
        SignIn.onTheScreenShown()
        assertNotNull(Login.getSid())
    }

    @Test
    fun theAuthSendVipLinkShowsItsTextAndItsButtonOpensItsPage() {
        SignIn.asTheDoctor()
        AHRouter.open(activity, "alidoctor://page.alidoctor/main/alertAuthSendVip?alertTitle=" + Uri.encode("完善资料领会员") +
                "&alertRouter=" + Uri.encode("alidoctor://page.alidoctor/main/settleIn"))
        waitFor { dialog() != null }
        val view = dialog()!!.requireView()
        assertEquals("完善资料领会员", view.findViewById<TextView>(R.id.tv_title).text.toString())
        // what the link leaves out keeps the dialog's own text
        assertEquals("本月的50次免费问答已用完", view.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertEquals("立即填写", view.findViewById<TextView>(R.id.tv_submit).text.toString())
        view.findViewById<View>(R.id.tv_submit).performClick()
        // This condition is never true, so the call idles for the full ten seconds and gives the
        // click's page start time to land.
        waitFor { false }
        // Drains every started activity; the button must cause exactly one start, the user info
        // form.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(UserInfoFormActivity::class.java.name), started.map { it.component!!.className })
    }

    @Test
    fun theQuestionnaireLinkShowsTheServersReasonsAndTheServerKeepsTheOnePicked() {
        SignIn.asTheDoctor()
        AHRouter.open(activity, "alidoctor://page.alidoctor/main/questionnaireSendVip")
        waitFor { dialog() != null }
        val view = dialog()!!.requireView()
        assertEquals("您对本次回答满意吗？", view.findViewById<TextView>(R.id.tv_title).text.toString())
        // The count is taken before submitting, so the later wait can detect one new entry.
        val before = SmallApis.FEEDBACK.size
        // nothing picked: it asks for a reason and sends nothing
        view.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast())

        val reasons = view.findViewById<RecyclerView>(R.id.rv_list)
        // The list is not laid out by the framework here; measuring and laying it out by hand
        // creates its rows, so one of them can be clicked.
        reasons.measure(0, 0)
        reasons.layout(0, 0, 1080, 600)
        (0 until reasons.childCount).map { reasons.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_satisfaction_option).text.toString() == "回答准确" }.performClick()
        Thread.sleep(600) // a view takes one click per 500 ms
        view.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { SmallApis.FEEDBACK.size > before }
        val kept = SmallApis.FEEDBACK.last()
        assertEquals("LIKE", kept.optString("feedbackType"))
        assertEquals("回答准确", kept.optString("feedbackContent"))
        // Once the feedback is kept, the dialog must dismiss itself.
        waitFor { dialog() == null }
        assertNull(dialog())
    }
}
