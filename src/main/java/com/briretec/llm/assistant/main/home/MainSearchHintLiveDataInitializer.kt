/*
 * Lambda that builds a new, empty MutableLiveData of String on each call.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData

internal val mainSearchHintLiveDataInit = {
    MutableLiveData<String>()
}
