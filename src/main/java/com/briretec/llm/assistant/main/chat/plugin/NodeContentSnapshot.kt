package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spanned
import org.commonmark.node.Node

/**
 * 节点内容快照
 *
 * 用于记录节点的渲染内容和位置信息，支持快速判断内容变化和自适应更新
 *
 * @param nodeType 节点类型（用于匹配判定）
 * @param renderedText 渲染后的文本内容
 * @param position 节点在应用中的位置（行号、索引等）
 * @param textHash 渲染文本哈希（快速变化检测）
 */
data class NodeContentSnapshot(
    val nodeType: String,          // 节点类型（用于匹配判定）
    val renderedText: Spanned,     // 渲染后的文本内容
    val position: Int,             // 位置信息（行号、索引等）
    val textHash: String           // 渲染文本哈希（快速变化检测）
) {
    companion object {
        /**
         * 从渲染结果创建快照
         *
         * @param node 语法树节点
         * @param renderedText 该节点的渲染文本
         * @param position 节点位置
         * @return 快照对象
         */
        fun fromRenderedText(
            node: Node,
            renderedText: Spanned,
            position: Int
        ): NodeContentSnapshot {
            return NodeContentSnapshot(
                nodeType = node.javaClass.simpleName,
                renderedText = renderedText,
                position = position,
                textHash = renderedText.toString().hashCode().toString()
            )
        }
    }
}
