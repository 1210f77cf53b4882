package com.briretec.llm.assistant.main.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getCurrentDate(): Date = Date()

/** The date as text in the given format (by default minutes, as lists show record times). */
fun Date.format2String(format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)): String =
    format.format(this)
