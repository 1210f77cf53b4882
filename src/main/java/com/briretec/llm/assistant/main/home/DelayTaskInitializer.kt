package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.utils.DelayTaskManager

/**
 * 初始化延迟任务
 */
internal val delayTaskInit = {
    DelayTaskManager()
}
