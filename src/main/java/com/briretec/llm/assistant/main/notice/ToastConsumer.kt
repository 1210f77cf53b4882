/*
 * Handles push notices of the toast type. It drops null bodies and bodies whose content is blank,
 * then shows each remaining body's content through the display function. That function can be
 * injected and defaults to the app's toast helper. Logs record receipt, drops and each shown
 * message's length.
 */
package com.briretec.llm.assistant.main.notice

import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.main.utils.toast

/**
 * Toast消息处理器
 * 用于处理type为"toast"的消息
 */
class ToastConsumer @JvmOverloads constructor(
    private val showToast: (String) -> Unit = { message -> toast(message) }
) : NoticeManager.NoticeConsumer<ToastBody>(ToastBody::class.java) {
    
    override val type: String = BIZ_TYPE
    
    override fun onMessage(bizType: String, bodies: List<ToastBody?>) {
        TriggerFlowLogger.info("push_toast_receive", "bodyCount=${bodies.size}")
        // Each valid body yields one call, in list order; for example [null, " ", "hi"] shows only
        // "hi".
        val validBodies = bodies.filterNotNull().filter { it.content.isNotBlank() }
        if (validBodies.isEmpty()) {
            TriggerFlowLogger.info("push_toast_drop", "reason=missing_content")
            return
        }

        // 显示所有toast消息
        validBodies.forEach { body ->
            TriggerFlowLogger.info("push_toast_show", "contentLength=${body.content.length}")
            showToast(body.content)
        }
    }
    
    companion object {
        const val BIZ_TYPE = "toast"
    }
}
