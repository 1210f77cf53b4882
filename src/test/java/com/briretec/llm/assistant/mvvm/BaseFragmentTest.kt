/*
 * Hosts a minimal fragment built on SimpleBaseFragment inside a FragmentActivity. It checks that
 * the base class creates the view model once, inflates layoutId, and sends a page hit named by
 * pageName when the activity pauses. ScreenViewModel is declared in BaseScreenTest in the same
 * package.
 */
package com.briretec.llm.assistant.mvvm

import androidx.fragment.app.FragmentActivity
import com.briretec.llm.assistant.main.R
import com.ut.mini.UTAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class ScreenFragment : SimpleBaseFragment<ScreenViewModel>() {
    override val layoutId = R.layout.ddt_slide_tab_custom_title
    override val viewModelClass = ScreenViewModel::class.java
    override fun pageName() = "Page_TestFragment"
}

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    @Test
    fun aFragmentOnTheBaseClassesInflatesItsLayoutAndTracksItsPage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ScreenFragment()
        // commitNow runs the transaction synchronously, so the view exists for the asserts below.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        assertEquals(1, fragment.viewModel.created)
        assertNotNull(fragment.requireView().findViewById(R.id.ddt_tab_title))
        controller.pause()
        // Read after pause, when the page hit is sent; the last recorded hit is this fragment's.
        val hit = UTAnalytics.getInstance().defaultTracker.sent.last()
        assertEquals("Page_TestFragment", hit["page"])
        assertTrue(hit["spm-cnt"]!!.contains("ScreenFragment"))
    }
}
