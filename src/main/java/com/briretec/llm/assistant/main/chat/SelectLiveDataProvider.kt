/*
 * Supplies a lambda that creates a fresh, empty MutableLiveData of Int.
 */
package com.briretec.llm.assistant.main.chat

import androidx.lifecycle.MutableLiveData

private val selectLiveDataProvider = { MutableLiveData<Int>() }
