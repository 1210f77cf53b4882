/*
 * Top-level helpers that forward a route path, a Context defaulting to GlobalConfig's application,
 * and optional string parameters to AHRouter.open.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context

import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

import java.util.HashMap

fun open(
    path: String,
    context: Context = GlobalConfig.getApplication(),
    paramMap: HashMap<String, String>? = null
) {
    AHRouter.open(context, path, paramMap)
}

/** Opens this route (the receiver form the chat views call). */
fun String.open() = open(this)



inline fun open(path: String,
                context: Context = GlobalConfig.getApplication(),
                paramBuilder: (HashMap<String, String>) -> Unit) {
    // A new map is created on each call and filled by the lambda before opening.
    val paramMap = HashMap<String, String>()
    paramBuilder(paramMap)
    AHRouter.open(context, path, paramMap)
}
