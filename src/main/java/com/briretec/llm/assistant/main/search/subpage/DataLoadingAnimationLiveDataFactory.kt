/*
 * Creates a new, unset MutableLiveData of Boolean on every invocation, used as a loading-animation
 * flag holder.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData

internal object DataLoadingAnimationLiveDataFactory : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}
