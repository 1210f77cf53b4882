package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData

/**
 * Each invoke builds a new MutableLiveData of String with no value yet.
 */
private object ShowQaMaskLiveDataInitializer : Function0<MutableLiveData<String>> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }

}
