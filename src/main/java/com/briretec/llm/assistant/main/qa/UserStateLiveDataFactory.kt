/*
 * Creates a fresh MutableLiveData for UserStateEnum values on each call; it holds no value until
 * one is set.
 */
package com.briretec.llm.assistant.main.qa

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.qa.view.UserStateEnum

internal object UserStateLiveDataFactory : Function0<MutableLiveData<UserStateEnum>> {
    override fun invoke(): MutableLiveData<UserStateEnum> {
        return MutableLiveData<UserStateEnum>()
    }
}
