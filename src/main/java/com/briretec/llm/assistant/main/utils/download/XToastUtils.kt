package com.briretec.llm.assistant.main.utils.download

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.views.toast.XToast

/** Short notices on the top page. */
object XToastUtils {
    fun error(message: String) {
        XToast.create(PageStack.getInstance().topActivity).setText(message).show()
    }
}
