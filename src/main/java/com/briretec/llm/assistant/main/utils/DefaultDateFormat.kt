/*
 * Shares one SimpleDateFormat that formats and parses times as year-month-day and 24-hour
 * hour:minute:second under Locale.CHINA.
 */
package com.briretec.llm.assistant.main.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Locale

object DefaultDateFormat {
    private const val DEFAULT_DATE_STR = "yyyy-MM-dd HH:mm:ss"

    @SuppressLint("SimpleDateFormat")
    val DEFAULT_FORMAT = SimpleDateFormat(DEFAULT_DATE_STR, Locale.CHINA)
}
