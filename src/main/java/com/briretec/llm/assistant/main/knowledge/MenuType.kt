/*
 * Menu actions for a knowledge item, each pairing a display title with a fixed code string.
 */
package com.briretec.llm.assistant.main.knowledge

enum class MenuType(val title: String, val code: String) {
    DOWNLOAD_ORIGINAL("下载原文", "DOWNLOAD_ORG"),
    SEND_EMAIL("获取原文", "SEND_EMAIL"),
    RENAME("重命名", "RENAME"),
    MOVE("移动到", "MOVE"),
    COPY("复制到", "COPY"),
    PIN_TOP("置顶", "PIN_TOP"),
    UNPIN_TOP("取消置顶", "UNPIN_TOP"),
    DEL("删除", "DEL"),
}
