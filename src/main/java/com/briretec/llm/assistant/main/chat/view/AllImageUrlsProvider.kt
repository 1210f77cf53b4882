package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.chat.plugin.ChatMarkwonAdapter

private class AllImageUrlsProvider(
    private val adapter: ChatMarkwonAdapter,
) : () -> List<String> {
    /**
     * Reads adapter.allImgUrls on every call, so callers get the adapter's current list.
     */
    override fun invoke(): List<String> {
        return adapter.allImgUrls
    }
}
