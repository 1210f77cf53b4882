/*
 * Keeps an ASR engine type override in private shared preferences, read and written only when
 * GlobalConfig.isDev() is true; otherwise the getter returns null and the setter does nothing. The
 * setter stores the enum constant's name, and the getter maps it back with valueOf.
 */
package com.briretec.llm.assistant.main.asr

import android.content.Context

import com.taobao.selvodor.GlobalConfig

/**
 * ASR 调试配置工具类
 *
 * 用于在 debug 环境下覆盖 ASR 引擎类型选择，方便调试和对比
 */
object AsrDebugConfig {

    private const val PREF_NAME = "asr_debug_config"
    private const val KEY_ENGINE_TYPE = "engine_type_override"

    /**
     * 获取调试模式下覆盖的引擎类型
     * @return 如果设置了覆盖值返回对应的 EngineType，否则返回 null
     */
    fun getOverrideEngineType(): AsrEngineFactory.EngineType? {
        // 仅在 debug 环境下生效
        if (!GlobalConfig.isDev()) {
            return null
        }

        val prefs = GlobalConfig.getApplication()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val value = prefs.getString(KEY_ENGINE_TYPE, null) ?: return null

        return try {
            // A stored name that matches no EngineType constant counts as no override, so the
            // getter returns null instead of throwing.
            AsrEngineFactory.EngineType.valueOf(value)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * 设置调试模式下的引擎类型覆盖
     * @param type 引擎类型，传 null 清除覆盖
     */
    fun setOverrideEngineType(type: AsrEngineFactory.EngineType?) {
        // 仅在 debug 环境下生效
        if (!GlobalConfig.isDev()) {
            return
        }

        val prefs = GlobalConfig.getApplication()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        if (type == null) {
            editor.remove(KEY_ENGINE_TYPE)
        } else {
            editor.putString(KEY_ENGINE_TYPE, type.name)
        }

        // apply() saves the change in the background, so the setter does not wait for the write.
        editor.apply()
    }
}
