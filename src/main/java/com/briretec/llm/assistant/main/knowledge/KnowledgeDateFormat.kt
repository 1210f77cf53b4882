package com.briretec.llm.assistant.main.knowledge

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 常量
 */
internal val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
