/*
 * Each call builds a new Handler that posts to the main thread.
 */
package com.briretec.llm.assistant.component

import android.os.Handler
import android.os.Looper

internal object MainHandlerProvider : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
