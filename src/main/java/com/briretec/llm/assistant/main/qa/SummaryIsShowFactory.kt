/*
 * Creates a new Boolean MutableLiveData with no initial value on each invocation.
 */
package com.briretec.llm.assistant.main.qa

import androidx.lifecycle.MutableLiveData

internal object SummaryIsShowFactory : Function0<MutableLiveData<Boolean>> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>()
    }
}
