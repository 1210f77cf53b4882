/*
 * Each invoke returns a new MutableLiveData of a boolean pair with no value set yet.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData
import kotlin.Pair

private object SendModalQaLiveDataInitializer : Function0<MutableLiveData<Pair<Boolean, Boolean>>> {
    override fun invoke(): MutableLiveData<Pair<Boolean, Boolean>> {
        return MutableLiveData()
    }

}
