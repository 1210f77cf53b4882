/*
 * Repairs markdown tables in two passes: extractTablesFromListItems lifts indented pipe rows that
 * form a table out of list items to top level, then normalizeMarkdownTables replaces each || in
 * pipe-started lines with |-|. main only prints sample inputs for both passes.
 */
package com.briretec.llm.assistant.main.search.ui

import com.briretec.llm.assistant.main.utils.logd

/**
 * 识别 list item 下连续的 `|` 表格行，提取为顶级 markdown 表格
 * 处理 `- text` + 后续带缩进的 `| col | col |` 行
 */
fun extractTablesFromListItems(text: String): String {
    val lines = text.split("\n")
    val result = mutableListOf<String>()
    var i = 0
    while (i < lines.size) {
        // Every input line is copied; the indented pipe rows right after it are then gathered as a
        // candidate table.
        result.add(lines[i])
        i++

        // 检查下一行是否为 list item 内部的表格行（缩进 + `|`）
        val tableLines = mutableListOf<String>()
        var j = i
        while (j < lines.size) {
            val line = lines[j]
            val trimmed = line.trimStart()
            // A row counts only if it has leading whitespace and then starts with |; the kept copy
            // drops that indentation.
            if (line.length > trimmed.length && trimmed.startsWith("|")) {
                tableLines.add(trimmed)
                j++
            } else {
                break
            }
        }

        // Rows are promoted only when there are at least two and the second is a separator; a
        // blank line separates them from the list text and i skips past them. Otherwise i is
        // unchanged and the rows are copied as they stand. Example: "- text", "  | a | b |", "
        // |---|---|" becomes "- text", "", "| a | b |", "|---|---|".
        if (tableLines.size >= 2 && tableLines[1].isTableSeparatorLine()) {
            result.add("")
            result.addAll(tableLines)
            i = j
        }
    }
    return result.joinToString("\n")
}

private fun String.isTableSeparatorLine(): Boolean {
    val trimmed = trim()
    if (!trimmed.startsWith("|")) return false
    val inner = trimmed.removePrefix("|").removeSuffix("|")
    // Each cell between the outer pipes must be dashes with optional colons at either end, such as
    // :--- or ---:; an empty interior fails.
    return inner.isNotBlank() && inner.split("|").all {
        val cell = it.trim()
        cell.matches(Regex("^:?-+:?$"))
    }
}

/**
 * 1. 先 `extractTablesFromListItems` 提取 list item 内嵌表格
 * 2. 修复连续的 `||` 为 `|-|`
 */
fun normalizeMarkdownTables(text: String): String {
    logd("$text => ")
    var result = extractTablesFromListItems(text)
    result = result.split("\n").joinToString("\n") { line ->
        var fixed = line
        // Only lines starting with | after leading spaces change, so || in prose stays.
        if (line.trimStart().startsWith("|")) {
            // The loop repeats because replace does not rescan its own output: ||| becomes |-||
            // and a second pass gives |-|-|.
            while (fixed.contains("||")) {
                fixed = fixed.replace("||", "|-|")
            }
        }
        fixed
    }
    return result
}

fun main() {
    println(normalizeMarkdownTables("|-|||--|"))
    println(normalizeMarkdownTables("|-|\n|--||"))
    println(normalizeMarkdownTables("|-|  | |--|"))

    println(normalizeMarkdownTables("|-|-|  |--|"))
    println(normalizeMarkdownTables("|-||  |--|"))

    println(normalizeMarkdownTables("||||--|"))
    println(normalizeMarkdownTables("| ||  |--|"))
    println(normalizeMarkdownTables("| |--|  ||"))
    println(normalizeMarkdownTables("| ||  |--|"))
    println(normalizeMarkdownTables("| ||  ||"))

    // extractTablesFromListItems tests
    println("--- extractTablesFromListItems ---")
    // 正常：list item 内嵌表格
    println(extractTablesFromListItems("- text\n  | a | b |\n  |---|---|\n  | 1 | 2 |"))
    // 不受影响：正常顶级表格
    println(extractTablesFromListItems("| a | b |\n|---|---|\n| 1 | 2 |"))
    // 不受影响：只有 1 行非 separator（不足以组成表格）
    println(extractTablesFromListItems("- text\n  | just pipe"))
    // 不受影响：只有表头行，没有分隔行
    println(extractTablesFromListItems("- text\n  | a | b |"))
}
