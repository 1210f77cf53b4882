package com.briretec.llm.assistant.main.article

import android.webkit.ValueCallback

import kotlin.jvm.functions.Function1

// Holds a Function1 callback (id 0 and 1) or a DRAMELORReadActivity.
class DRAMELORReadActivityLambda7(
    private val target: Any,
    private val id: Int
) : ValueCallback<Any?> {
    override fun onReceiveValue(obj: Any?) {
        // Ids 0 and 1 need a Function1 target, and any other id needs a DRAMELORReadActivity. The
        // Function1 cast is unchecked, so a wrong lambda type fails only when invoked.
        when (id) {
            0 -> {

                val callback = target
                // A non-String value throws ClassCastException; null is allowed.
                val value = obj as String?
                DRAMELORReadActivity.handleCallbackFirst(callback as Function1<String?, Unit>, value)
            }
            1 -> {

                val callback = target
                val value = obj as String?
                DRAMELORReadActivity.handleCallbackSecond(callback as Function1<String?, Unit>, value)
            }
            else -> {

                val activity = target
                val value = obj as String?
                DRAMELORReadActivity.handleCallbackThird(activity as DRAMELORReadActivity, value)
            }
        }
    }
}
