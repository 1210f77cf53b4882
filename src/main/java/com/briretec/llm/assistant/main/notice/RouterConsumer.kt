package com.briretec.llm.assistant.main.notice

import com.briretec.llm.assistant.main.utils.open

class RouterConsumer : NoticeManager.NoticeConsumer<RouterBody>(RouterBody::class.java) {
    override fun getType(): String {
        return "router"
    }

    /**
     * A null body, null url or empty url is ignored, so open is never called with an empty target.
     */
    override fun onMessage(bizType: String, body: RouterBody?) {
        body?.url?.let {
            if (it.isNotEmpty()) {
                open(it)
            }
        }
    }
}
