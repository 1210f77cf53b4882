package com.briretec.llm.assistant.main.article

/**
 * PDF 正文高亮块模型
 * 对应服务端返回的 bbox 和页码IDx数据
 *
 * @param left 左边界（相对于单页的归一化坐标，0.0-1.0）
 * @param top 上边界（相对于单页的归一化坐标，0.0-1.0）
 * @param right 右边界（相对于单页的归一化坐标，0.0-1.0）
 * @param bottom 下边界（相对于单页的归一化坐标，0.0-1.0）
 * @param pageIdx 页码索引（基于0的页码）
 * @param style 高亮样式（FILL 或 BORDER）
 */
data class PdfHighlightBlock(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val pageIdx: Int,
    val style: PdfHighlightStyle = PdfHighlightStyle.FILL
) {
    companion object {
        /**
         * 从服务端数据创建高亮块
         *
         * @param bbox 服务端返回的 bbox（归一化坐标，float[4]字符串数组）
         * @param pageIdx 服务端返回的 pageIdx（基于1的页码）
         * @param pageIdxBase1 pageIdx 是否为基于1的页码（默认true，转换为基于0的索引）
         * @param style 高亮样式（默认FILL）
         * @return PdfHighlightBlock
         */
        fun fromServerData(
            bbox: List<String>,
            pageIdx: String,
            pageIdxBase1: Boolean = true,
            style: PdfHighlightStyle = PdfHighlightStyle.FILL
        ): PdfHighlightBlock {
            // A non-numeric pageIdx becomes 0, so with the default base-1 flag it ends up as -1.
            // For example, "3" becomes 2.
            val pageNum = pageIdx.toIntOrNull() ?: 0
            val actualPageIdx = if (pageIdxBase1) pageNum - 1 else pageNum

            // bbox 依次为 left/top/right/bottom，无法解析时取 0
            val left = bbox.getOrNull(0)?.toFloatOrNull() ?: 0f
            // Missing entries also become 0, and nothing checks order or range: ["0.1","0.2"]
            // gives right = 0 and bottom = 0.
            val top = bbox.getOrNull(1)?.toFloatOrNull() ?: 0f
            val right = bbox.getOrNull(2)?.toFloatOrNull() ?: 0f
            val bottom = bbox.getOrNull(3)?.toFloatOrNull() ?: 0f

            return PdfHighlightBlock(
                left = left,
                top = top,
                right = right,
                bottom = bottom,
                pageIdx = actualPageIdx,
                style = style
            )
        }
    }
}
