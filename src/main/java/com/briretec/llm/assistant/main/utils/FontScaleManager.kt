/*
 * Holds a font size level from 0 to 2, using shared preferences and a pending level that previews
 * a change before it is saved. setLevel stores the pending level and notifies listeners, and save
 * then promotes that level to the cached one, recomputes the step and persists it.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context
import androidx.core.content.edit

object FontScaleManager {

    private const val PREFS_NAME = "font_size_config"
    private const val KEY_LEVEL = "font_size_level"

    private val listeners = mutableListOf<((Int) -> Unit)>()

    private var cachedLevel = -1
    private var tempLevel = -1
    fun addListener(listener: (Int) -> Unit) {
        listeners.add(listener)
    }

    private var cachedStep = -1
    val step: Int
        get() {
            if (cachedStep == -1) {
                // Multiplies singleStep by the saved level, so level 2 gives twice singleStep. The
                // value is computed once and afterwards only save refreshes it.
                cachedStep = singleStep * getLevel()
            }
            return cachedStep
        }
    val tempStep: Int
        get() {
            return singleStep * tempLevel
        }
    val singleStep: Int
        get() {
            return 3.dp2px()
        }

    fun getLevel(): Int {
        if (cachedLevel == -1) {
            // The level is read once, a missing key gives 0, and stored values outside 0 to 2 are
            // clamped.
            cachedLevel = prefs(AppGlobals.application).getInt(KEY_LEVEL, 0).coerceIn(0, 2)
        }
        return cachedLevel
    }

    /** Arr index: 0,1,2 */
    fun setLevel(level: Int) {
        val newLevel = level.coerceIn(0, 2)
        if (newLevel == tempLevel) return
        tempLevel = newLevel
        listeners.forEach { it(tempLevel) }
    }

    fun removeListener(listener: (Int) -> Unit) {
        listeners.remove(listener)
    }

    fun save(context: Context) {
        // Nothing is saved until setLevel has run at least once.
        if (tempLevel == -1) return
        cachedLevel = tempLevel
        cachedStep = singleStep * getLevel()
        prefs(context).edit { putInt(KEY_LEVEL, tempLevel) }
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
