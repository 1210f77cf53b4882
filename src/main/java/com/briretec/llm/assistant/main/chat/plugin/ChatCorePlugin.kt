package com.briretec.llm.assistant.main.chat.plugin

import io.noties.markwon.core.CorePlugin

/**
 * 问答页 Markdown 的核心插件（段落、标题、列表、强调、链接等基础节点的渲染）。
 */
class ChatCorePlugin private constructor() : CorePlugin() {
    companion object {
        @JvmStatic
        fun create(): ChatCorePlugin = ChatCorePlugin()
    }
}
