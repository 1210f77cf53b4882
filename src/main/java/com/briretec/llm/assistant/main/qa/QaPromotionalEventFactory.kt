/*
 * Creates a new, empty MutableLiveData of Int on every invocation.
 */
package com.briretec.llm.assistant.main.qa

import androidx.lifecycle.MutableLiveData

internal object QaPromotionalEventFactory : Function0<MutableLiveData<Int>> {
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData<Int>()
    }
}
