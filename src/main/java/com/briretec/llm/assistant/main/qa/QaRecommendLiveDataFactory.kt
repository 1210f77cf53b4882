/*
 * Creates a new MutableLiveData for a list of strings, initially without a value, per call.
 */
package com.briretec.llm.assistant.main.qa

import androidx.lifecycle.MutableLiveData

internal object QaRecommendLiveDataFactory : Function0<MutableLiveData<List<String>>> {
    override fun invoke(): MutableLiveData<List<String>> {
        return MutableLiveData<List<String>>()
    }
}
