@file:JvmName("ToastUtilsKt")

package com.briretec.llm.assistant.main.utils

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.taobao.selvodor.GlobalConfig

/** Shows a short toast from any thread; empty text shows nothing. */
fun toast(msg: CharSequence?) {
    if (TextUtils.isEmpty(msg)) return
    val show = { Toast.makeText(GlobalConfig.getApplication(), msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun String?.toast() = toast(this)
