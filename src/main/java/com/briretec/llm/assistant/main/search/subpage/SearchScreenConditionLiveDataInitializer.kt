/*
 * Supplies a fresh, empty MutableLiveData holding the KeyValueIntegrateOutData list used to render
 * filter options, one per invocation.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData

/**
 * 用于渲染筛选项
 */
internal object SearchScreenConditionLiveDataInitializer :() -> MutableLiveData<List<KeyValueIntegrateOutData>> {

    override fun invoke(): MutableLiveData<List<KeyValueIntegrateOutData>> {
        return MutableLiveData()
    }
}
