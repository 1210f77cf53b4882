/*
 * Event carrying a keyword, with target defaulting to the foreground activity at the moment the
 * event is built.
 */
package com.briretec.llm.assistant.main.search.event

import android.app.Activity
import com.briretec.llm.assistant.main.utils.AppGlobals

class NotifySearchKeyEvent(val keyword: String, val target: Activity? = AppGlobals.foregroundActivity)
