/*
 * Handles router-type notices by opening each body's URL in list order.
 */
package com.briretec.llm.assistant.main.notice

import com.briretec.llm.assistant.main.utils.open

class RouterConsumer : NoticeManager.NoticeConsumer<RouterBody>(RouterBody::class.java) {
    override val type: String = "router"

    override fun onMessage(bizType: String, bodies: List<RouterBody?>) {
        bodies.forEach { body ->
            body?.url?.let {
                // Null bodies and empty URLs are skipped, so one blank entry doesn't stop the
                // rest.
                if (it.isNotEmpty()) {
                    open(it)
                }
            }
        }
    }
}
