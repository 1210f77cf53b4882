/*
 * Functional interface whose one method launches an activity from a given Intent.
 */
package com.briretec.llm.assistant.main.knowledge

import android.content.Intent

fun interface ActivityResultLauncher {
    fun launch(intent: Intent)
}
