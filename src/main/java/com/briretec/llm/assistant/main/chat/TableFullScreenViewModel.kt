/*
 * Adds nothing to the base SimpleViewModel; onCreate only calls super.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.mvvm.SimpleViewModel

class TableFullScreenViewModel : SimpleViewModel() {

    override fun onCreate() {
        super.onCreate()
    }


}
