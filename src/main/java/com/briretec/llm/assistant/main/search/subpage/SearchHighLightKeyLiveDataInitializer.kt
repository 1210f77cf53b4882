/*
 * Supplies a fresh, empty MutableLiveData for the highlight word list each time it is invoked.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

/**
 * 用于渲染高亮词数据
 */
internal object SearchHighLightKeyLiveDataInitializer :() -> MutableLiveData<List<String>> {

    override fun invoke(): MutableLiveData<List<String>> {
        return MutableLiveData()
    }
}
