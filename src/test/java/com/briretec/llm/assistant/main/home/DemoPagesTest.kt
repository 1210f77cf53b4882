/*
 * Opens the demo pages through the route table rather than by class. Each test navigates with
 * ARouter, checks which activity the router started, then builds that activity from the very same
 * intent so its extras arrive as in the app. The theme demo's slider label and the dx demo's
 * dialog launch are checked.
 */
package com.briretec.llm.assistant.main.home

import android.app.Activity
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.dinamicX.common.dialog.AHDialogActivity
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The demo pages the route table holds (`/main/aic_theme_simple`, `/main/dx_demo`), opened by their routes. */
@RunWith(RobolectricTestRunner::class)
class DemoPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        // ARouter must be initialised and the routes registered by ARouterTask before any
        // build(route) resolves; both run before every test.
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
    }

    private fun <T : Activity> open(route: String, type: Class<T>): T {
        ARouter.getInstance().build(route).navigation(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Navigating with the application context leaves the started intent on the application's
        // shadow, not on an activity's.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    @Test
    fun theThemeDemoSizesItsIconBoxByItsSlider() {
        val page = open("/main/aic_theme_simple", AicThemeSimpleActivity::class.java)
        // For progress 42 the label is expected to read "50 dp", so it is not the raw progress
        // value.
        page.findViewById<SeekBar>(R.id.seekbar_container_size).progress = 42
        assertEquals("50 dp", page.findViewById<TextView>(R.id.tv_container_size).text.toString())
    }

    @Test
    fun theDxDemoOpensTheDialogPageWithACard() {
        val page = open("/main/dx_demo", DxDemoActivity::class.java)
        page.findViewById<TextView>(R.id.dx_demo_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = shadowOf(app).nextStartedActivity
        assertEquals(AHDialogActivity::class.java.name, dialog.component!!.className)
        // The dialog page learns what to render from the dialogType extra.
        assertEquals("DX", dialog.getStringExtra("dialogType"))
    }
}
