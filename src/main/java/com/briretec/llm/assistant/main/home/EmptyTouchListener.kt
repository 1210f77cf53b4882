package com.briretec.llm.assistant.main.home

import android.view.MotionEvent

/**
 * 空操作触摸回调。
 */
internal val EmptyTouchListener: (MotionEvent?) -> Unit = {}
