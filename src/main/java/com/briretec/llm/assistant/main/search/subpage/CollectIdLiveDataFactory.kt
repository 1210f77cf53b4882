/*
 * Creates a fresh MutableLiveData of String on every call, holding no value until one is set.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

internal object CollectIdLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
