/*
 * Builds an image browser screen as the top activity and turns notifications off in the shadow
 * NotificationManager. It then queues one openNotification notice whose material carries a title,
 * a body and both button texts. After the notice channel opens and the queue drains, the screen's
 * fragment manager must hold exactly one BaseDialog whose window shows all four texts. The texts
 * helper walks the dialog's view tree to collect them.
 */
package com.briretec.llm.assistant.main.notice

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.briretec.inspect.push.PushManager
import com.briretec.llm.assistant.component.ImageBrowserActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.server.ClientApis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Alone in its class, so in its own JVM (surefire forks one per class): PageStack tracks this test's app, and the
 * screen built here is its top activity.
 */
@RunWith(RobolectricTestRunner::class)
class OpenNotificationConsumerTest {

    @Test
    fun anOpenNotificationNoticeAsksOnceOnTheTopScreenWhenNotificationsAreOff() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ImageBrowserActivity::class.java).putExtra("img_pic_urls", arrayOf("/sdcard/a.jpg"))
        val top = Robolectric.buildActivity(ImageBrowserActivity::class.java, intent).setup().get()
        // Notifications are turned off before the notice is posted, so the consumer already sees
        // them off when it handles the notice.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val notice = """{"msgId":"m1","params":{"material":{"title":"开启通知","body":"及时收到回复","confirmText":"去开启","cancelText":"暂不"}}}"""
        ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "openNotification", notice)
        PushManager.initNotice()
        val end = System.currentTimeMillis() + 5000
        while (ClientApis.unreadIds().isNotEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()

        // Only dialogs attached to the top screen's fragment manager count, and exactly one proves
        // the notice asked once.
        val dialogs = top.supportFragmentManager.fragments.filterIsInstance<BaseDialog>()
        assertEquals(1, dialogs.size)
        assertTrue(texts(dialogs[0].dialog!!.window!!.decorView).containsAll(listOf("开启通知", "及时收到回复", "去开启", "暂不")))
    }

    /**
     * A depth-first walk that collects the text of every TextView, hidden or not; leaf views of
     * any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
