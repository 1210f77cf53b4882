/*
 * Casts the callback value to a nullable String and hands it to DRAMELORReadActivity.onFilePicked.
 */
package com.briretec.llm.assistant.main.article

import android.webkit.ValueCallback

class DRAMELORReadActivityLambda0(
) : ValueCallback<Any?> {
    override fun onReceiveValue(obj: Any?) {

        val value = obj as String?
        DRAMELORReadActivity.onFilePicked(value)
    }
}
