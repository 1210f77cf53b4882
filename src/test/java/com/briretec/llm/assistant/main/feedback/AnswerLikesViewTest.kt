/*
 * Checks that the like and dislike view sends both kinds of feedback for a message id and tracks
 * which one is checked. The view is hosted in a bare base activity. Clicking its first child sends
 * a LIKE, while clicking the second opens the server's reasons sheet, and submitting a checked
 * reason sends a DISLIKE carrying that reason's text. Each step waits until the request is
 * recorded and the view's updateing flag is cleared.
 */
package com.briretec.llm.assistant.main.feedback

import android.os.Looper
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.server.SmallApis
import com.taobao.selvodor.base.DdtBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class AnswerLikesViewTest {

    /**
     * Polls for up to 10 seconds, draining the main looper without advancing its clock, so only
     * work already due runs. A timeout does not fail by itself.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aLikeAndADislikeWithItsReasonReachTheServer() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(DdtBaseActivity::class.java).setup().get()
        val likes = AnswerLikesView(activity)
        activity.setContentView(likes)
        // This message id is what each request sends as traceId.
        likes.resetMessageId("msg-1")

        likes.getChildAt(0).performClick()
        waitFor { SmallApis.FEEDBACK.size == 1 && !likes.updateing }
        assertEquals("LIKE", SmallApis.FEEDBACK[0].getString("feedbackType"))
        assertEquals("msg-1", SmallApis.FEEDBACK[0].getString("traceId"))
        assertEquals(AnswerLikesView.LIKES_TYPE_UP, likes.checkedType)

        // a dislike first offers the server's reasons; the checked one is sent with it
        likes.getChildAt(1).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        val reasons = sheet.requireView().findViewById<RecyclerView>(R.id.rv_likes_option)
        reasons.measure(0, 0)
        reasons.layout(0, 0, 1080, 1200)
        reasons.getChildAt(0).findViewById<CheckBox>(R.id.item_likes_option).performClick()
        sheet.requireView().findViewById<android.view.View>(R.id.tv_likes_option_submit).performClick()
        waitFor { SmallApis.FEEDBACK.size == 2 && !likes.updateing }

        assertEquals("DISLIKE", SmallApis.FEEDBACK[1].getString("feedbackType"))
        assertEquals("内容不准确", SmallApis.FEEDBACK[1].getString("feedbackContent"))
        assertEquals(AnswerLikesView.LIKES_TYPE_DOWN, likes.checkedType)
    }
}
