package com.briretec.llm.assistant.main.home

import android.view.MotionEvent

/**
 * 触摸回调：读取事件但不消费，始终返回 false。
 */
internal val TouchPassThroughListener: (MotionEvent?) -> Boolean = { event ->
    event?.action
    false
}
