/*
 * Each onResume launches a repository lookup and publishes the user's phone as accountNo; a null
 * user info leaves the current value unchanged.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.mvvm.BaseViewModel

class AccountManagerViewModel : BaseViewModel<PersonalCenterRepository> (PersonalCenterRepository()){

    var accountNo = MutableLiveData<String>()

    override fun onResume() {
        launch {
            val userInfo = repository.getUserInfo() ?: return@launch
            accountNo.value = userInfo.phone
        }
    }

}
