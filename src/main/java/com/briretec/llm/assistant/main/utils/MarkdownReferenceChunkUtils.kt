/*
 * Converts citation markers in reply text between the plain form [1,2] and an indexed form
 * [1:0,2:1], removes or restores them, moves a following punctuation mark in front of them, and
 * maps a citation back to a document chunk. transformContent gives every cited number a running
 * position across the whole text. findChunk counts plain markers the same way to find the marker
 * at a given position, then searches the text up to that marker for a docChunks key. The object
 * holds no mutable state, so calls may come in any order.
 */
package com.briretec.llm.assistant.main.utils

import com.briretec.llm.assistant.main.network.model.ChatChunk
import kotlin.text.MatchResult

object MarkdownReferenceChunkUtils {

    /**
     * Digits separated by commas with no spaces, e.g. "[3]" or "[1,12]"; "[1, 2]" and "[1:0]" do
     * not match.
     */
    private val ORIGINAL_REFERENCE_PATTERN = """\[(\d+(?:,\d+)*)\]""".toRegex()
    /**
     * Every entry must be number:number, e.g. "[1:0,2:1]"; a plain "[1]" does not match, so the
     * two patterns never match the same marker.
     */
    private val INDEXED_REFERENCE_PATTERN = """\[(\d+:\d+(?:,\d+:\d+)*)\]""".toRegex()

    /**
     * 在一段文本中搜索符合某个检索片段的参考引用
     *
     * 搜索流程：
     * 1. 遍历原始 [x,y,z] 格式的参考引用，定位 index 所在的引用，判断其中是否包含 sort
     * 2. 找到匹配后，尝试去除参考引用前紧邻的标点符号
     * 3. 遍历 map，判断截取的文本中是否包含 key
     * 4.1 包含，则将 value.firstOrNull() 返回
     * 4.2 不包含，则将 key 的前后标点符号去除后，再判断去除标点后的文本中是否包含它，包含则返回
     * 5. 若都未找到，则返回空
     */
    @JvmStatic
    fun findChunk(
        content: String,
        sort: String,
        index: Int,
        docChunks: Map<String, List<ChatChunk>>
    ): ChatChunk? {
        // 条件不满足，直接返回
        if (content.isEmpty() || docChunks.isEmpty()) {
            return null
        }
        // 声明参考引用
        var reference: MatchResult? = null
        // 声明孔径
        var curIndex = 0

        // curIndex is the position of the current marker's first entry. For "A[1,2]B[3]" with
        // index 2, the first marker covers 0..1 and curIndex becomes 2, so the second marker,
        // covering 2..2, is chosen.
        for (match in ORIGINAL_REFERENCE_PATTERN.findAll(content)) {
            val refs = match.groupValues[1].split(",").map { it.trim() }
            val len = refs.size
            // Only the marker covering index is tested; if it lacks sort, reference stays null and
            // later markers are never searched.
            if (index in curIndex until curIndex + len) {
                if (refs.contains(sort)) {
                    reference = match
                }
                // 满足条件后，无论是否为查找的 sort，都跳出循环
                break
            }
            // 累加一次孔径，值为参考引用个数
            curIndex += len
        }
        // 未找到，直接返回空 chunk
        if (reference == null) return null
        // 截至参考引用（含）的文本
        val preStr = content.substring(0, reference!!.range.last + 1)
        // 参考引用的开头位置
        val mIndex = reference!!.range.first
        // 参考引用之前的一个字符
        val preChar = preStr.getOrNull(mIndex - 1)
        // 移除参考引用前紧邻的标点符号
        val trimmedStr = if (preChar == '。' || preChar == '！' || preChar == '!' || preChar == '.') {
            // Drops the one mark just before the marker, e.g. "Sunny.[1]" becomes "Sunny[1]"; a
            // marker at offset 0 has no previous char, since getOrNull(-1) is null.
            preStr.removeRange(mIndex - 1, mIndex)
        } else {
            preStr
        }
        // 循环查找 map 中所有 List<ChatChunk>，判断前半截是否满足条件
        for ((key, value) in docChunks) {
            // 若当前 List<ChatChunk> 无值，直接进入下一轮循环
            if (value.isEmpty()) continue

            // 直接判断文本中是否包含 key
            if (preStr.contains(key)) {
                // This first check uses the untrimmed preStr. The list's first chunk is returned
                // with its key field overwritten by the map key, so the object stored in docChunks
                // changes, and map iteration order decides which key wins.
                val resultChunk = value.firstOrNull()
                resultChunk?.key = key
                return resultChunk
            }

            // 若不包含，则将 key 前后出现的标点符号全部去除，再次进行匹配
            // 1、移除 key 结尾的标点符号
            var removeStr = if (key.lastOrNull() == '。' || key.lastOrNull() == '.' || key.lastOrNull() == '！'
                || key.lastOrNull() == '!' || key.lastOrNull() == '：' || key.lastOrNull() == ':' || key.lastOrNull() == '？' || key.lastOrNull() == '?')
                // Only one character comes off each end, e.g. key "结论：" is matched as "结论".
                key.dropLast(1)
            else
                key
            // 2、移除 key 开头的标点符号
            removeStr = if (removeStr.firstOrNull() == '。' || removeStr.firstOrNull() == '.' || removeStr.firstOrNull() == '！'
                || removeStr.firstOrNull() == '!' || removeStr.firstOrNull() == '：' || removeStr.firstOrNull() == ':' || removeStr.firstOrNull() == '？' || removeStr.firstOrNull() == '?')
                removeStr.drop(1)
            else
                removeStr
            // 3、判断去除标点后的前半截内容是否满足条件
            if (trimmedStr.contains(removeStr)) {
                val resultChunk = value.firstOrNull()
                resultChunk?.key = key
                return resultChunk
            }
        }

        // 没找到，直接返回空
        return null
    }

    /**
     * 去除掉 content 中的 [a:b]，数字之间不能有空格
     */
    @JvmStatic
    fun removeReferences(content: String?): String {
        // Null or empty input yields "" rather than null.
        if (content.isNullOrEmpty()) {
            return ""
        }

        // 使用正则表达式直接替换所有匹配的内容
        return content.replace(INDEXED_REFERENCE_PATTERN, "")
    }

    /**
     * Undoes transformContent by keeping the number before each colon, e.g. "[1:0,2:1]" becomes
     * "[1,2]"; plain markers are left as they are, and a number too large for Int is dropped,
     * which can leave "[]".
     */
    @JvmStatic
    fun restoreContent(content: String?): String {
        if (content.isNullOrEmpty()) {
            return ""
        }

        // 使用正则表达式替换，并在回调中处理每个匹配项
        return content.replace(INDEXED_REFERENCE_PATTERN) { matchResult ->
            val numbers = matchResult.groupValues[1] // 取出捕获组的内容 (如 "1:1,2:3")
                .split(",")                          // 按逗号分割
                .mapNotNull { pair ->               // 遍历每个 token
                    pair.trim()                     // 去除可能的空格
                        .split(":")                 // 按冒号分割
                        .firstOrNull()              // 取第一个元素
                        ?.toIntOrNull()             // 转为整数（非法值返回 null）
                }
            // 将处理后的数字重新格式化为 [x,y,z] 形式
            "[${numbers.joinToString(",")}]"
        }
    }

    /**
     * 为文本中原始的参考引用追加全局序号
     * [1,2]...[3] -> [1:0,2:1]...[3:2]
     */
    @JvmStatic
    fun transformContent(content: String?): String {
        // 空值校验
        if (content.isNullOrEmpty()) {
            return ""
        }

        // 游标变量
        var currentIndex = 0
        // replace calls the lambda once per match from left to right, so currentIndex keeps
        // counting across markers instead of restarting at 0.
        return content.replace(ORIGINAL_REFERENCE_PATTERN) { matchResult ->
            val numbers = matchResult.groupValues[1] // 取出捕获组的内容 (如 "1,2,3")
                .split(",")                          // 按逗号分割
                .mapNotNull { pair ->               // 遍历每个 token
                    pair.trim()                     // 去除可能的空格
                        .toIntOrNull()              // 转为整数（非法值返回 null）
                }
            // With currentIndex 2 and numbers [3,5], this yields "3:2" and "5:3", and the counter
            // then moves to 4.
            val recordedStrings = numbers.mapIndexed { index, sort ->
                "$sort:${currentIndex + index}"
            }
            currentIndex += numbers.size
            "[${recordedStrings.joinToString(",")}]"
        }
    }

    /**
     * 将 AI 说话内容中 [a,b] 顺序 和 回复开头的标点符号 交换顺序。
     * 若 text 为 "[1,2]。这是一段回复内容。" 的话，则要处理为 "。[1,2]这是一段回复内容。"
     */
    fun swapReferenceAndPunctuation(content: String?): String? {
        // Null or blank input is returned unchanged, unlike the other methods, which turn it into
        // "".
        if (content == null || content.isBlank()) return content
        // 匹配模式：找到 [数字] 之后紧跟的标点符号
        val pattern = """(\[\d+(?:,\d+)*\])([。：？！.:?!])""".toRegex()
        // Only plain markers followed by exactly one mark from the set are rewritten; indexed
        // markers such as "[1:0]" stay where they are.
        return pattern.replace(content) { matchResult ->
            val reference = matchResult.groupValues[1] // 括号内的内容 [1,2]
            val punctuation = matchResult.groupValues[2] // 标点符号
            // 交换顺序：标点符号 + 括号内容
            punctuation + reference
        }
    }
}
