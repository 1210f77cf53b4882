/*
 * Holds the state of a channel content page as LiveData fields and updates it on request. The
 * screen is expected to call initChannel first, which picks the starting tab from the channel id.
 * switchChannel stores the new channel and then raises the refresh flag. requestFastCondition runs
 * in the background through launch and publishes a list of quick department conditions for the
 * chosen tab.
 */
package com.briretec.llm.assistant.main.channel

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.mvvm.BaseViewModel

/**
 * 频道内容页的逻辑
 */
class ChannelContentViewModel : BaseViewModel<ChannelContentRepository>(ChannelContentRepository()) {
    
    // 当前选择的频道
    private val _currentChannel = MutableLiveData<ChannelItem>()
    val currentChannel: MutableLiveData<ChannelItem> = _currentChannel
    
    // 当前选择的tab类型
    private val _currentTabType = MutableLiveData<ChannelTabType>()
    val currentTabType: MutableLiveData<ChannelTabType> = _currentTabType
    
    // 内容列表
    private val _contentList = MutableLiveData<List<ChannelContentItem>>()
    val contentList: MutableLiveData<List<ChannelContentItem>> = _contentList
    
    // 是否正在刷新
    private val _isRefreshing = MutableLiveData<Boolean>()
    val isRefreshing: MutableLiveData<Boolean> = _isRefreshing
    
    // 是否正在加载更多
    private val _isLoadingMore = MutableLiveData<Boolean>()
    val isLoadingMore: MutableLiveData<Boolean> = _isLoadingMore
    
    // 是否还有更多数据
    private val _hasMore = MutableLiveData<Boolean>()
    val hasMore: MutableLiveData<Boolean> = _hasMore
    

    /**
     * Created lazily on first access. It is only written by requestFastCondition and is never
     * given a null list.
     */
    val fastChannelLiveData by lazy { MutableLiveData<List<ScreenInnerOutData>>() }
    /**
     * 初始化频道
     */
    fun initChannel(channelId: String, channelName: String) {
        // For example, an id equal to SearchType.DRUG.type gives DRUG. Any id that matches none of
        // the three types falls back to LITERATURE. The current channel is not set here.
        _currentTabType.value = when(channelId){
            SearchType.LITERATURE.type->ChannelTabType.LITERATURE
            SearchType.GUIDELINE.type->ChannelTabType.GUIDELINE
            SearchType.DRUG.type->ChannelTabType.DRUG
            else->ChannelTabType.LITERATURE
        }
    }
    
    /**
     * 加载频道内容
     */
    fun loadChannelContent(isRefresh: Boolean = false) {
        // Sets only one of the two loading flags to true. The content list and hasMore are not
        // touched here.
        if(isRefresh) {
            _isRefreshing.value = true
        } else {
            _isLoadingMore.value = true
        }
    }
    
    fun loadMoreContent() {
        loadChannelContent(false)
    }
    
    fun refreshContent() {
        loadChannelContent(true)
    }
    
    /**
     * 切换频道
     */
    fun switchChannel(channel: ChannelItem) {
        _currentChannel.value = channel
        // 切换频道后重新加载内容
        refreshContent()
    }
    
    /**
     * 切换tab
     */
    fun switchTab(tabType: ChannelTabType) {
        // LiveData notifies observers even when the same value is set again, so this check keeps
        // re-selecting the current tab from triggering them.
        if (_currentTabType.value != tabType) {
            _currentTabType.value = tabType
        }
    }


    // 获取快捷频道
    fun requestFastCondition(
        channelTabType: ChannelTabType,
        isRealTime: Boolean = false
    ) {
        launch {
            val conditionId =
                if (channelTabType == ChannelTabType.GUIDELINE) "guide" else "paper"
            val data = InputCaches.getScreenCondition(
                conditionId,
                "recommend",
                isRealTime
            )
            // A null result and an empty conditions list both publish emptyList(), so observers
            // can treat "no data" the same in both cases.
            if (data?.quickConditions?.departConditions.isNullOrEmpty()) {
                fastChannelLiveData.value = emptyList()
            } else {
                fastChannelLiveData.value = data?.quickConditions?.departConditions
            }
        }
    }
}
