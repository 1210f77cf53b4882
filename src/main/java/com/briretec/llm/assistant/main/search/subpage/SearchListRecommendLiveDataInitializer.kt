/*
 * Returns a new, empty MutableLiveData for the guide search word list on every call.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

/**
 * 用于渲染引导搜索词
 */
internal object SearchListRecommendLiveDataInitializer :() -> MutableLiveData<List<String>> {

    override fun invoke(): MutableLiveData<List<String>> {
        return MutableLiveData()
    }
}
