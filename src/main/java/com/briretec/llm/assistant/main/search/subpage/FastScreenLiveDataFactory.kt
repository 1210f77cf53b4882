/*
 * Creates a new MutableLiveData for a list of ScreenInnerOutData on every invocation; it starts
 * with no value until something posts one.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData

internal object FastScreenLiveDataFactory :  () -> MutableLiveData<List<ScreenInnerOutData>> {
    override fun invoke(): MutableLiveData<List<ScreenInnerOutData>> {
        return MutableLiveData()
    }
}
