/*
 * A theme picker with three options keyed by ThemeManager mode. Each tap is tracked first and then
 * ignored if it names the mode already saved. Otherwise the mode is saved, the highlight moves,
 * and MainActivity starts in a new task that clears the current one, so every screen is rebuilt
 * under the new mode. options is filled in onCreate before any click or selectState reads it.
 */
package com.briretec.llm.assistant.main.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.activity.BaseTrackActivity

/**
 * 主题设置：跟随系统 / 浅色 / 深色。选中新模式后保存并以新任务重启首页（与 Flutter 主题通道一致）。
 */
@Route(path = "/main/theme")
class ThemeSettingsActivity : BaseTrackActivity() {

    private lateinit var options: Map<Int, TextView>

    override fun pageName(): String = "/BrireTecMall.ali_dr.themeconfig"

    override fun spm(): String = "a2jk0e.themeconfig.0.0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_settings)
        StatusBarUtil.setTransparent(this)
        options = mapOf(
            ThemeManager.MODE_SYSTEM to findViewById(R.id.tv_theme_system),
            ThemeManager.MODE_LIGHT to findViewById(R.id.tv_theme_light),
            ThemeManager.MODE_DARK to findViewById(R.id.tv_theme_dark)
        )
        options.forEach { (mode, view) -> view.click { choose(mode) } }
        findViewById<View>(R.id.theme_toolbar_back).click { finish() }
        selectState()
    }

    private fun choose(mode: Int) {
        // The hit is tracked before the same-mode check, so a tap on the option already selected
        // still records a click.
        trackClicked(pageName(), "/BrireTecMall.ali_dr.themeconfig_switch", spm = "a2jk0e.themeconfig.switch.clk") {
            ThemeModeTrack(this)
        }
        // Choosing the saved mode again neither saves nor restarts anything.
        if (ThemeManager.getMode() == mode) return
        ThemeManager.setMode(this, mode)
        selectState()
        val intent = Intent()
        intent.setClassName(packageName, "com.briretec.llm.assistant.main.home.MainActivity")
        // NEW_TASK together with CLEAR_TASK finishes every activity already in the task, this one
        // included, before MainActivity is started.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    // Highlights the option of the saved mode
    private fun selectState() {
        val current = ThemeManager.getMode()
        options.forEach { (mode, view) ->
            val selected = mode == current
            view.setTextColor(resources.getColor(if (selected) R.color.token_brand else R.color.token_text_primary))
            // A resource id of 0 removes the background, so only the saved mode's option keeps the
            // selection drawable.
            view.setBackgroundResource(if (selected) R.drawable.ah_aic_back_font_size_set_select else 0)
        }
    }
}
