package com.briretec.llm.assistant.main.article

/**
 * PDF 高亮样式
 */
enum class PdfHighlightStyle {
    /** 填充样式 - 完全填充高亮区域 */
    FILL,
    /** 边框样式 - 只显示边框 */
    BORDER
}
