package com.briretec.llm.assistant.main.home

import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.FontScaleManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontSizeSettingsActivityTest {

    @Test
    fun aChosenSizeIsKeptAndShownOnTheNextVisit() {
        val app = RuntimeEnvironment.getApplication()
        // The application's start calls this (JKApplicationLike).
        AppGlobals.initialize(app, false)
        Robolectric.buildActivity(FontSizeSettingsActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.tv_larger).performClick()
        assertEquals(1, FontScaleManager.getLevel())
        assertEquals(1, app.getSharedPreferences("font_size_config", 0).getInt("font_size_level", -1))

        val again = Robolectric.buildActivity(FontSizeSettingsActivity::class.java).setup().get()
        val brand = app.resources.getColor(R.color.token_brand)
        assertEquals(brand, again.findViewById<TextView>(R.id.tv_larger).currentTextColor)
        assertEquals(app.resources.getColor(R.color.token_text_primary),
            again.findViewById<TextView>(R.id.tv_standard).currentTextColor)
    }
}
