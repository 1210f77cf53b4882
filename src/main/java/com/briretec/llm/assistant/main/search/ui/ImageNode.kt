/*
 * Custom commonmark node built by ImageDelimiterProcessor, carrying a destination string and
 * reporting square brackets as delimiters.
 */
package com.briretec.llm.assistant.main.search.ui

import org.commonmark.node.CustomNode
import org.commonmark.node.Delimited

/**
 * 自定义图片节点类
 */
class ImageNode(val destination: String) : CustomNode(), Delimited {
    override fun getOpeningDelimiter(): String = "["
    override fun getClosingDelimiter(): String = "]"
}
