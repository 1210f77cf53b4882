/*
 * Curried action: given a view, returns a callback that sets that view to GONE.
 */
package com.briretec.llm.assistant.main.chat

import android.view.View

private val hideViewAction: (View) -> () -> Unit = { view ->
    { view.visibility = View.GONE }
}
