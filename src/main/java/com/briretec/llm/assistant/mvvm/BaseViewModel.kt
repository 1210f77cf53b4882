/*
 * View model base that holds a repository and receives lifecycle calls forwarded from its
 * fragment. It uses currentPaperIsShow to track whether the page is shown. onCreate and onDestroy
 * register and unregister it with PreLoadCenter, and onDestroy also destroys the repository.
 */
package com.briretec.llm.assistant.mvvm

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.preload.PreLoadCenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseViewModel<T : BaseRepository>(val repository: T) : ViewModel() {

    val pageLoading = MutableLiveData<Boolean>()
    /**
     * Set true by onCreate and onResume and false by onPause.
     */
    var currentPaperIsShow = false
    open fun onStop() {
    }

    open fun onPause() {
        this.currentPaperIsShow = false
    }

    open fun onResume() {
        this.currentPaperIsShow = true
    }

    open fun onCreate() {
        PreLoadCenter.registerPager(this)
        this.currentPaperIsShow = true
    }

    @CallSuper
    open fun onDestroy() {
        PreLoadCenter.unRegisterPaper(this)
        repository.onDestroy()
    }

    open fun onStart() {
    }

    /**
     * Any Exception thrown by block, cancellation included, is logged and swallowed, so the
     * returned Job does not fail.
     */
    open fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (ex: Exception) {
                loge("Coroutine exception", ex)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
