/*
 * Defines a minimal screen on SimpleBaseActivity with its own nav bar and view model, and checks
 * what the base class adds. That covers the nav bar placed above the content, the loading mask
 * bound to pageLoading, page name and track params from the intent, a page hit on pause, back
 * closing the screen, and the night mode set through ThemeManager. ScreenViewModel here is also
 * used by BaseFragmentTest.
 */
package com.briretec.llm.assistant.mvvm

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.getPageName
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.ut.mini.UTAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TitleNavBar(context: Context) : AicBaseNavBar(context) {
    /**
     * The text lets the test find this view inside the bar's fl_center container.
     */
    override fun onCreateCenterView(parent: ViewGroup): View = TextView(context).apply { text = "Screen title" }
}

class ScreenViewModel : SimpleViewModel() {
    /**
     * Counts onCreate calls, so the tests can check the base class calls it exactly once.
     */
    var created = 0
    override fun onCreate() {
        super.onCreate()
        created++
    }
}

class TestScreenActivity : SimpleBaseActivity<ScreenViewModel>() {
    override fun getViewModelClass() = ScreenViewModel::class.java
    override fun onCreateNavBar(): AicBaseNavBar = TitleNavBar(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set after super.onCreate, yet the test still finds it in the same root as
        // the nav bar.
        setContentView(R.layout.ddt_slide_tab_custom_title)
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {
    @Test
    fun aScreenOnTheBaseClassesGetsNavBarLoadingMaskAndPageTracking() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestScreenActivity::class.java).putExtra("source", "home")
        val controller = Robolectric.buildActivity(TestScreenActivity::class.java, intent).setup()
        val screen = controller.get()

        assertEquals(1, screen.viewModel.created)
        // The content's first child is a LinearLayout whose first child is the nav bar.
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        assertTrue(root.getChildAt(0) is TitleNavBar)
        assertNotNull(screen.findViewById<TextView>(R.id.ddt_tab_title))
        assertEquals("Screen title", ((screen.navBar!!.findViewById<ViewGroup>(R.id.fl_center)).getChildAt(0) as TextView).text)

        // Setting the value and idling lets the observer run and show the mask.
        screen.viewModel.pageLoading.value = true
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.mask_layout).visibility)

        val asContext: Context = screen
        assertEquals("/BrireTecMall.ali_dr.TestScreenActivity", asContext.getPageName())
        // Extras of the starting intent become track params, here source=home.
        assertEquals("home", asContext.getPageTrackParams()["source"])
        controller.pause()
        val hit = UTAnalytics.getInstance().defaultTracker.sent.last()
        assertEquals("/BrireTecMall.ali_dr.TestScreenActivity", hit["page"])
        assertTrue(hit["spm-cnt"]!!.contains("TestScreenActivity"))

        // The nav bar's back button finishes the activity.
        screen.navBar!!.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aScreenOnTheBaseClassesOpensInTheChosenNightMode() {
        val app = RuntimeEnvironment.getApplication()
        // Dark mode is chosen before the screen is built, and reset to system in finally so later
        // tests start from the default.
        ThemeManager.setMode(app, ThemeManager.MODE_DARK)
        try {
            val screen = Robolectric.buildActivity(TestScreenActivity::class.java).setup().get()
            assertEquals(Configuration.UI_MODE_NIGHT_YES, screen.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        } finally {
            ThemeManager.setMode(app, ThemeManager.MODE_SYSTEM)
        }
    }
}
