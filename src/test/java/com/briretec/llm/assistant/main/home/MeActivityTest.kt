package com.briretec.llm.assistant.main.home

import android.view.View
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeActivityTest {

    @Test
    fun theMinePageShowsItsMemberCardAndClosesFromItsBackArrow() {
        // The application's start calls this (JKApplicationLike); the page sizes the name through it.
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(MeActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_member_card).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.tv_name).maxWidth > 0)
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
