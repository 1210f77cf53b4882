/*
 * Stateless tracking hook that writes the current theme mode into the params map under theme_mode.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.inspect.theme.ThemeManager

/**
 * 把当前主题模式（flow_system / light / night）回填到曝光埋点的 params。
 */
internal object ThemeModeTrack : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        // Mode 0 maps to flow_system and 2 to night; every other value reports light.
        val mode = when (ThemeManager.getMode()) {
            0 -> "flow_system"
            2 -> "night"
            else -> "light"
        }
        params["theme_mode"] = mode
    }
}
