package com.briretec.llm.assistant.main.channel.recycleview

// 实体类：日期数据
data class Date(
    val year: String? = null,  // 年份（如 2024）
    val month: String? = null, // 月份（如 03）
    val day: String? = null    // 日期（如 08）
)
