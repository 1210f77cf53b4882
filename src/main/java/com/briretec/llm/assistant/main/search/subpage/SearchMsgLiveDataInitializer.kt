/*
 * Returns a new, empty MutableLiveData of String each time it is invoked.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

internal object SearchMsgLiveDataInitializer :() -> MutableLiveData<String> {

    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
