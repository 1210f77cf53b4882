/*
 * Download states of a knowledge file, each pairing a type string with display text. fromType maps
 * a type string back to its state.
 */
package com.briretec.llm.assistant.main.knowledge

/**
 * 文件下载状态枚举
 * 
 * 用于标识文件在知识库中的下载状态
 */
enum class KnowledgeDownloadState(val type: String, val text: String) {
    
    /**
     * 下载成功状态
     */
    DOWNLOAD_SUCCESS("DOWNLOAD_SUCCESS", "下载成功"),
    
    /**
     * 下载中状态
     */
    DOWNLOADING("DOWNLOADING", "下载中"),
    
    /**
     * 下载失败状态
     */
    DOWNLOAD_FAIL("DOWNLOAD_FAIL", "下载失败");
    
    companion object {
        /**
         * 根据类型string获取对应的枚举值
         * @param type 类型string
         * @return 对应的枚举值，未找到时返回null
         */
        fun fromType(type: String): KnowledgeDownloadState? {
            // Exact, case-sensitive comparison against every constant. An unmatched type returns
            // null.
            return values().find { it.type == type }
        }
    }
}
