/*
 * Supplies a fresh, empty MutableLiveData for the search box keyword on each invocation.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

/**
 * 搜索框中关键词内容
 */
internal object SearchKeyWordLiveDataInitializer :() -> MutableLiveData<String> {

    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
