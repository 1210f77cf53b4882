package com.briretec.llm.assistant.main.utils

import android.os.Handler
import android.os.Looper

/** Runs [action] on the main thread: at once when already there, else posted to it. */
fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
}
