/*
 * Holds the search keyword and the correction text for a search result screen. It registers itself
 * on the default EventBus when created and unregisters in onDestroy, and each
 * NotifyCorrectionInfoEvent replaces showCorrectRes.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.event.NotifyCorrectionInfoEvent
import com.taobao.selvodor.utils.AiStatistics
import de.greenrobot.event.EventBus

class SearchResultTypeActivityViewModel : BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {

    val searchKeyWordLiveData by lazy { MutableLiveData<String>() }

    val showCorrectRes: MutableLiveData<String> = MutableLiveData()

    val aiStatistics = AiStatistics()

    init {
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread, which setting value
     * on LiveData requires.
     */
    fun onEventMainThread(event: NotifyCorrectionInfoEvent) {
        showCorrectRes.value = event.queryCorrectRes
    }
}
