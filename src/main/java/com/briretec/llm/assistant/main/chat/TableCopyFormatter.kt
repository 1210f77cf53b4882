package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.utils.TableCopyUtils

internal object TableCopyFormatter : (String?, String) -> Unit {
    override fun invoke(osspath: String?, content: String) {
        // osspath may be null; the third argument is always passed as null.
        TableCopyUtils.formatContent(osspath, content, null)
    }
}
