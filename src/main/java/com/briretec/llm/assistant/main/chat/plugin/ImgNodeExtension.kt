/*
 * Turns block lines that begin with a <refImg> tag into ImgNode blocks for the commonmark parser.
 * The factory starts a parser for each matching line. The parser's constructor takes the text
 * after the opening tag, and tryContinue appends later lines until the closing tag appears.
 * closeBlock then splits the text into a key and an optional trailing [..] part and looks the key
 * up through ImgNodeParseContext.resolver. That resolver must be set before parsing, because when
 * it is null every node is marked notFound.
 */
package com.briretec.llm.assistant.main.chat.plugin

import com.briretec.llm.assistant.main.chat.cache.ImgNodeParseContext
import com.briretec.llm.assistant.main.chat.model.ImgNode
import org.commonmark.node.Block
import org.commonmark.parser.Parser
import org.commonmark.parser.block.AbstractBlockParser
import org.commonmark.parser.block.AbstractBlockParserFactory
import org.commonmark.parser.block.BlockContinue
import org.commonmark.parser.block.BlockStart
import org.commonmark.parser.block.MatchedBlockParser
import org.commonmark.parser.block.ParserState

class ImgNodeExtension : Parser.ParserExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.customBlockParserFactory(ImgBlockParserFactory())
    }

    class ImgBlockParserFactory : AbstractBlockParserFactory() {
        override fun tryStart(
            state: ParserState,
            matchedBlockParser: MatchedBlockParser
        ): BlockStart? {
            val line = state.line.toString().trim()
            // The check runs on the trimmed line, so indentation is allowed, and it is
            // case-sensitive. Any other line returns none, leaving it to the other block parsers.
            if (!line.startsWith("<refImg>") && !line.startsWith("<refImg ")) {
                return BlockStart.none()
            }
            // The whole trimmed line goes to the new parser, which reads its text in its
            // constructor; addLine is not overridden.
            return BlockStart.of(ImgBlockParser(line)).atIndex(state.index)
        }
    }

    class ImgBlockParser(firstLine: String) : AbstractBlockParser() {
        private val node = ImgNode()
        private val contentBuilder = StringBuilder()
        private var finished = false

        init {
            // 去掉开头标签
            val cleaned = firstLine.replaceFirst(Regex("<refImg[^>]*>", RegexOption.IGNORE_CASE), "")
            if (cleaned.contains("</refImg>")) {
                contentBuilder.append(cleaned.replace("</refImg>", ""))
                finished = true
            } else {
                contentBuilder.append(cleaned)
            }
        }

        private fun extractAttr(html: String, attr: String): String {
            val regex = Regex("""$attr=["']([^"']*)["']""", RegexOption.IGNORE_CASE)
            return regex.find(html)?.groupValues?.get(1) ?: ""
        }

        override fun getBlock(): Block = node

        override fun tryContinue(state: ParserState): BlockContinue {
            // A block that is already closed takes no further lines, so the next line is parsed on
            // its own.
            if (finished) {
                return BlockContinue.none()
            }
            val line = state.line.toString()
            if (line.contains("</refImg>")) {
                // Only the tag itself is removed, so text after it on the same line stays in the
                // content, e.g. "a</refImg>b" gives "ab".
                contentBuilder.append(line.replace("</refImg>", ""))
                finished = true
                return BlockContinue.finished()
            }
            // Middle lines are joined with newlines, and closeBlock trims the outer whitespace.
            contentBuilder.append(line).append("\n")
            return BlockContinue.atIndex(state.index)
        }

        override fun closeBlock() {
            // 从收集的内容中提取 key 和 [subscript]
            val rawContent = contentBuilder.toString().trim()
            // rawContent 格式: key text[subscript] 或 key text
            val iconRegex = Regex("""^(.*?)(\[[^\]]+\])?$""")
            // "logo main[3]" gives key "logo main" and icon part "[3]". Without brackets the
            // second group is "". Content with inner newlines does not match because . excludes
            // them, so it falls to the else branch and keeps the whole text as the key.
            val match = iconRegex.find(rawContent)
            val key: String
            val iconPart: String
            if (match != null) {
                key = match.groupValues[1].trim()
                iconPart = match.groupValues[2].trim()
            } else {
                key = rawContent.trim()
                iconPart = ""
            }

            val resolved = ImgNodeParseContext.resolver?.invoke(key)
            // A null resolver, a null result or a blank imageUrl all leave key and the other
            // fields unset and only set notFound.
            if (resolved == null || resolved.imageUrl.isNullOrBlank()) {
                node.notFound = true
            } else {
                node.key = key
                node.imageUrl = resolved.imageUrl
                node.caption = resolved.caption ?: ""
                node.publisherIcon = resolved.publisherIcon ?: ""
                node.licenseText = resolved.licenseText ?: ""
                node.width = resolved.width
                node.height = resolved.height
                node.docId = resolved.docId ?: ""
                // The subscript keeps its brackets, e.g. "[3]".
                node.subscript = iconPart

                node.bbox = resolved.bbox
                node.bboxPageIndex = resolved.bboxPageIndex ?: ""
                node.bboxDocOssKey = resolved.bboxDocOssKey
            }
        }
    }
}
