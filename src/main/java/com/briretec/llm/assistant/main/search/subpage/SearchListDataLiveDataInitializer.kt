/*
 * Each invocation returns a new, empty MutableLiveData meant to hold the list of MultiSearchResult
 * items rendered as results.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.MultiSearchResult

/**
 * 用于渲染搜索结果列表
 */
internal object SearchListDataLiveDataInitializer : () -> MutableLiveData<List<MultiSearchResult>>{

    override fun invoke(): MutableLiveData<List<MultiSearchResult>> {
        return MutableLiveData()
    }
}
