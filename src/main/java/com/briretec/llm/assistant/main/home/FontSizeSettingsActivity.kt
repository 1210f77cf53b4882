/*
 * Lets the user pick one of three font scale levels (0, 1 or 2) from three text options and
 * highlights the saved one. Each tap stores the level in FontScaleManager, persists it with this
 * activity as context, repaints the highlight through selectState and logs a click event tagged
 * with a font_size label. selectState reads all three lateinit views, so they must all be assigned
 * before it runs; onCreate assigns them and then calls it once for the initial paint.
 */
package com.briretec.llm.assistant.main.home

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.activity.BaseTrackActivity

@Route(path = "/main/font_size")
class FontSizeSettingsActivity : BaseTrackActivity() {
    /**
     * Assigned in onCreate from the layout; selectState touches all three views, so calling it
     * before onCreate finishes assigning them would throw.
     */
    private lateinit var tvStandard: TextView
    private lateinit var tvLarger: TextView
    private lateinit var tvExtraLarge: TextView

    /**
     * Also passed as the page argument of every trackClicked call below.
     */
    override fun pageName(): String = "/BrireTecMall.ali_dr.fontconfig"

    override fun spm(): String = "a2jk0e.fontconfig.0.0"

    // Highlights the option matching the saved font scale level
    private fun selectState() {
        // Level 0 selects standard and 1 selects larger; any other value falls into the else
        // branch and selects extra large, so a level of 5 would highlight extra large.
        if (FontScaleManager.getLevel() == 0) {
            tvStandard.setTextColor(tvStandard.resources.getColor(R.color.token_brand))
            tvStandard.setBackgroundResource(R.drawable.ah_aic_back_font_size_set_select)
            tvLarger.setTextColor(tvLarger.resources.getColor(R.color.token_text_primary))
            // Resource id 0 clears the background, so only the selected option keeps the select
            // drawable.
            tvLarger.setBackgroundResource(0)
            tvExtraLarge.setTextColor(tvExtraLarge.resources.getColor(R.color.token_text_primary))
            tvExtraLarge.setBackgroundResource(0)
        } else if (FontScaleManager.getLevel() == 1) {
            tvStandard.setTextColor(tvStandard.resources.getColor(R.color.token_text_primary))
            tvStandard.setBackgroundResource(0)
            tvLarger.setTextColor(tvLarger.resources.getColor(R.color.token_brand))
            tvLarger.setBackgroundResource(R.drawable.ah_aic_back_font_size_set_select)
            tvExtraLarge.setTextColor(tvExtraLarge.resources.getColor(R.color.token_text_primary))
            tvExtraLarge.setBackgroundResource(0)
        } else {
            tvStandard.setTextColor(tvStandard.resources.getColor(R.color.token_text_primary))
            tvStandard.setBackgroundResource(0)
            tvLarger.setTextColor(tvLarger.resources.getColor(R.color.token_text_primary))
            tvLarger.setBackgroundResource(0)
            tvExtraLarge.setTextColor(tvExtraLarge.resources.getColor(R.color.token_brand))
            tvExtraLarge.setBackgroundResource(R.drawable.ah_aic_back_font_size_set_select)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_size_settings)
        StatusBarUtil.setTransparent(this)

        val tvStandard1 = findViewById<TextView>(R.id.tv_standard)
        // The order matters: setLevel must run before selectState, because selectState reads the
        // level back from FontScaleManager rather than taking it as an argument.
        tvStandard1.click {
            FontScaleManager.setLevel(0)
            FontScaleManager.save(this@FontSizeSettingsActivity)
            selectState()
            trackClicked(pageName(), "/BrireTecMall.ali_dr.fontconfig_switch", spm = "a2jk0e.fontconfig.switch.clk") {
                // Only this label differs between the three tracked events; the page, event name
                // and spm are shared.
                this["font_size"] = "standard"
            }
        }
        tvStandard = tvStandard1

        val tvLarger1 = findViewById<TextView>(R.id.tv_larger)
        tvLarger1.click {
            FontScaleManager.setLevel(1)
            FontScaleManager.save(this@FontSizeSettingsActivity)
            selectState()
            trackClicked(pageName(), "/BrireTecMall.ali_dr.fontconfig_switch", spm = "a2jk0e.fontconfig.switch.clk") {
                this["font_size"] = "larger"
            }
        }
        tvLarger = tvLarger1

        val tvExtraLarge1 = findViewById<TextView>(R.id.tv_extra_large)
        tvExtraLarge1.click {
            FontScaleManager.setLevel(2)
            FontScaleManager.save(this@FontSizeSettingsActivity)
            selectState()
            trackClicked(pageName(), "/BrireTecMall.ali_dr.fontconfig_switch", spm = "a2jk0e.fontconfig.switch.clk") {
                this["font_size"] = "extra_large"
            }
        }
        tvExtraLarge = tvExtraLarge1

        // Closing needs no extra step because every tap has already saved its level.
        findViewById<View>(R.id.theme_toolbar_back).click {
            finish()
        }

        // Paints the initial highlight from whatever level FontScaleManager holds when the screen
        // opens.
        selectState()
    }
}
