package com.briretec.llm.assistant.main.channel

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.router.core.AHRouter
import com.taobao.login4android.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The specialty channel page (`/search/channel`) as the home page's entries open it, answered by the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelContentActivityTest {

    private fun texts(v: View): List<String> {
        if (!v.isShown) return emptyList()
        if (v is RecyclerView && v.parent !is ViewPager2) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.trim())
    }

    @Test
    fun aSignedInUserSeesTheGuidelinesOfTheirDepartment() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        Login.login(true)
        shadowOf(Looper.getMainLooper()).idle()
        AHRouter.open(app, "/search/channel", hashMapOf("source" to "main", "channelId" to SearchType.GUIDELINE.type))
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(ChannelContentActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ChannelContentActivity::class.java, intent).setup().visible().get()

        val shown = "中国高血压防治指南（示例版）"
        val end = System.currentTimeMillis() + 20000
        while (shown !in texts(activity.window.decorView) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val texts = texts(activity.window.decorView)
        // The user's department (心血管内科) is the channel's tab; its list holds only that department's guideline.
        assertTrue(texts.toString(), shown in texts && "心血管内科" in texts)
        assertFalse(texts.toString(), "2 型糖尿病基层诊疗指南（示例版）" in texts || "暂无数据" in texts)
    }
}
