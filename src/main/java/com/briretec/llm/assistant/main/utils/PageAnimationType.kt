package com.briretec.llm.assistant.main.utils

/**
 * 页面切换类型枚举
 */
enum class PageAnimationType {
    FADE,           // 淡入淡出
    SLIDE,          // 滑动
    SCALE,          // 缩放
    SLIDE_FADE,     // 滑动 + 淡入淡出
    SCALE_FADE      // 缩放 + 淡入淡出
}
