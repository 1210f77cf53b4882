package com.briretec.llm.assistant.main.chat.plugin

import com.briretec.llm.assistant.main.chat.model.ImgNode
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonVisitor
import org.commonmark.parser.Parser

/**
 * <refImg> 图片标签 Markwon 插件
 * 注册 ImgNodeExtension 解析 <refImg> 块级标签，
 * 并配置 visitor 跳过未处理的 ImgNode。
 */
class ImgNodePlugin : AbstractMarkwonPlugin() {

    override fun configureParser(builder: Parser.Builder) {
        builder.extensions(setOf(ImgNodeExtension()))
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        // This handler has an empty body, so an ImgNode adds no text or spans to the output and
        // its children are never visited.
        builder.on(ImgNode::class.java, object : MarkwonVisitor.NodeVisitor<ImgNode> {
            override fun visit(visitor: MarkwonVisitor, node: ImgNode) {
                // 未处理的 ImgNode 跳过
            }
        })
    }
}
