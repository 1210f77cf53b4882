/*
 * Function object that builds a new DelayTaskManager on each invocation.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.utils.DelayTaskManager

internal object DelayTaskManagerProvider:()-> DelayTaskManager{
    override fun invoke(): DelayTaskManager {
       return DelayTaskManager()
    }

}
