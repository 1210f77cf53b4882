/*
 * Event whose only field is a target activity, defaulting to the current foreground activity.
 */
package com.briretec.llm.assistant.main.search.event

import android.app.Activity
import com.briretec.llm.assistant.main.utils.AppGlobals

class NotifyUserStateEvent(val target: Activity? = AppGlobals.foregroundActivity)
