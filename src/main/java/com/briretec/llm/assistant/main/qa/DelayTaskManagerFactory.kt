/*
 * Function object that creates a fresh DelayTaskManager every time it is invoked.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.utils.DelayTaskManager

internal object DelayTaskManagerFactory : Function0<DelayTaskManager> {
    override fun invoke(): DelayTaskManager {
        return DelayTaskManager()
    }
}
