/*
 * Keeps the user's department channel selection for a channel navigation screen. It holds three
 * caches: every known channel, the current "my" selection, and a snapshot of the last saved
 * selection. Loading fills all three through rebuildChannelCache. Each edit changes
 * selectedChannelList and then calls updateChannelLists to republish the my/more LiveData. Changes
 * are persisted only by saveChannelOrder, which compares the selection with the snapshot and sends
 * the ids to the repository; on success it refreshes the snapshot and posts a ChannelUpdateEvent,
 * while a failed save or a cancel restores the snapshot.
 */
package com.briretec.llm.assistant.main.channel

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.channel.event.ChannelUpdateEvent
import com.briretec.llm.assistant.main.network.model.UserDepartOptionData
import com.briretec.llm.assistant.main.network.model.UserDepartQueryOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseViewModel
import de.greenrobot.event.EventBus

/**
 * 专科频道 ViewModel
 */
class ChannelNavigationViewModel : BaseViewModel<ChannelNavigationRepository>(ChannelNavigationRepository()) {

    /**
     * Every known channel, in display order; items are matched across the lists by id, never by
     * equality.
     */
    private val allChannelsList = mutableListOf<ChannelItem>()
    private val selectedChannelList = mutableListOf<ChannelItem>()
    /**
     * Becomes the baseline for hasChannelOrderChanged and the source for restoreOriginalSelection;
     * only a load or a successful save replaces it.
     */
    private val originalSelectedChannelList = mutableListOf<ChannelItem>() // 用于存储原始已选择的频道列表，以便恢复

    private val _myChannels = MutableLiveData<List<ChannelItem>>()
    val myChannels: MutableLiveData<List<ChannelItem>> = _myChannels
    private val _moreChannels = MutableLiveData<List<ChannelItem>>()
    val moreChannels: MutableLiveData<List<ChannelItem>> = _moreChannels
    private val _isEditMode = MutableLiveData(false)
    val isEditMode: MutableLiveData<Boolean> = _isEditMode
    private val _saveStatus = MutableLiveData(SaveStatus.IDLE)
    val saveStatus: MutableLiveData<SaveStatus> = _saveStatus
    /**
     * Set to the selection size when a removal is refused, so observers of the REFUSE status can
     * read it.
     */
    var noCanChangeNum = 0

    /**
     * When the cache is filled and no refresh is forced, the LiveData is republished from memory
     * without any request.
     */
    fun loadChannelList(forceRefresh: Boolean = false) {
        if (allChannelsList.isNotEmpty() && !forceRefresh) {
            updateChannelLists()
            return
        }
        launch {
            pageLoading.value = true
            try {
                // Failures of the request are swallowed; the current lists stay as they are
                val response = runCatching { repository.queryChannelList() }.getOrNull()
                if (response != null) {
                    applyRemoteChannels(response)
                }
            } finally {
                pageLoading.value = false
            }
        }
    }

    /**
     * Default departments become the "my" selection and other departments become "more"; readOnly
     * maps to isFixed. fallbackIndex keeps counting across both lists: with 3 defaults, the first
     * unnamed other option gets "channel_3".
     */
    private fun applyRemoteChannels(response: UserDepartQueryOutData) {
        val defaultDepartList = response.defaultDepartList.sortOptions()
        val otherDepartList = response.otherDepartList.sortOptions()
        val mergedMyChannels = defaultDepartList.mapIndexed { index, option ->
            option.toChannelItem(ChannelSection.MY, fallbackIndex = index, isFixed = option.readOnly)
        }.toMutableList()
        val moreChannels = otherDepartList.mapIndexed { index, option ->
            option.toChannelItem(
                section = ChannelSection.MORE,
                fallbackIndex = mergedMyChannels.size + index,
                isFixed = option.readOnly,
            )
        }

        // The snapshot is set equal to the server's default order, so a save right after loading
        // sends nothing.
        rebuildChannelCache(
            allItems = mergedMyChannels + moreChannels,
            selectedItems = mergedMyChannels,
        )
    }

    /**
     * Built-in list: ids 1 to 27 are selected (id 1 fixed) and ids 28 and 29 start under "more".
     */
    private fun applyLocalFallback() {
        val channels = listOf(
            ChannelItem("1", "最新", ChannelSection.MY, isFixed = true),
            ChannelItem("2", "xxxx科室", ChannelSection.MY),
            ChannelItem("3", "心血管内科", ChannelSection.MY),
            ChannelItem("4", "肝病科", ChannelSection.MY),
            ChannelItem("5", "消化科", ChannelSection.MY),
            ChannelItem("6", "内分泌科", ChannelSection.MY),
            ChannelItem("7", "肿瘤科", ChannelSection.MY),
            ChannelItem("8", "血液科", ChannelSection.MY),
            ChannelItem("9", "精神科", ChannelSection.MY),
            ChannelItem("10", "呼吸科", ChannelSection.MY),
            ChannelItem("11", "肾内科", ChannelSection.MY),
            ChannelItem("12", "风湿免疫科", ChannelSection.MY),
            ChannelItem("13", "感染科", ChannelSection.MY),
            ChannelItem("14", "普通外科", ChannelSection.MY),
            ChannelItem("15", "神经外科", ChannelSection.MY),
            ChannelItem("16", "胸心外科", ChannelSection.MY),
            ChannelItem("17", "泌尿外科", ChannelSection.MY),
            ChannelItem("18", "骨科", ChannelSection.MY),
            ChannelItem("19", "整形外科", ChannelSection.MY),
            ChannelItem("20", "麻醉科", ChannelSection.MY),
            ChannelItem("21", "妇产科", ChannelSection.MY),
            ChannelItem("22", "儿科", ChannelSection.MY),
            ChannelItem("23", "眼科", ChannelSection.MY),
            ChannelItem("24", "耳鼻咽喉科", ChannelSection.MY),
            ChannelItem("25", "口腔科", ChannelSection.MY),
            ChannelItem("26", "急诊/重症", ChannelSection.MY),
            ChannelItem("27", "影像科", ChannelSection.MY),
            ChannelItem("28", "检验科", ChannelSection.MORE),
            ChannelItem("29", "皮肤科", ChannelSection.MORE),
        )
        rebuildChannelCache(
            allItems = channels,
            selectedItems = channels.filter { it.section == ChannelSection.MY },
        )
    }

    /**
     * 更新我的频道列表
     */
    fun updateMyChannels(channels: List<ChannelItem>) {
        // Replaces the whole selection in the given order, for example after a reorder; it does no
        // edit-mode or fixed-item check, and because the snapshot is untouched a later save
        // detects the change.
        selectedChannelList.clear()
        selectedChannelList.addAll(channels)
        updateChannelLists()
    }

    /**
     * 添加频道到我的频道
     */
    fun addToMyChannels(position: Int) {
        // Position indexes the published "more" list, not allChannelsList; an id that is already
        // selected is ignored. Unlike removal, edit mode is not required.
        val moreChannelsList = _moreChannels.value ?: return
        if (position < 0 || position >= moreChannelsList.size) return

        val channelToAdd = moreChannelsList[position]
        if (selectedChannelList.any { it.id == channelToAdd.id }) return

        selectedChannelList.add(channelToAdd)
        updateChannelLists()
    }

    /**
     * 从我的频道移除
     */
    fun removeFromMyChannels(position: Int) {
        // Removal works only in edit mode, and the position indexes the published "my" list.
        if (_isEditMode.value != true) return
        val myChannelsList = _myChannels.value ?: return
        if (position < 0 || position >= myChannelsList.size) return

        val channelToRemove = myChannelsList[position]
        if (channelToRemove.isFixed) return
        //禁止删除判断，遍历，非当前 toRemove非固定的数据
        val noFixedList = selectedChannelList.filter { it.isFixed.not() }
        if (noFixedList.size == 1) {
            // 特殊情况是否要做出禁止删除
            noCanChangeNum = selectedChannelList.size
            exitEditMode()
            _saveStatus.value = SaveStatus.REFUSE
        } else {
            // Looked up by id because published items are copies whose section was rewritten, so
            // plain equality with them can fail.
            val localRemoveItem = selectedChannelList.find { it.id == channelToRemove.id }
            localRemoveItem?.let {
                selectedChannelList.remove(it)
                updateChannelLists()
            }
        }
    }

    /**
     * 切换编辑模式
     */
    fun toggleEditMode() {
        // A null value counts as false, so the first toggle turns edit mode on.
        _isEditMode.value = !(_isEditMode.value ?: false)
    }

    /**
     * 保存频道顺序
     */
    fun saveChannelOrder() {
        // Ignores repeated taps while a request is in flight.
        if (_saveStatus.value == SaveStatus.SAVING) return

        // An unchanged order reports SUCCESS without any network call.
        if (!hasChannelOrderChanged()) {
            _saveStatus.value = SaveStatus.SUCCESS
            exitEditMode()
            return
        }

        _saveStatus.value = SaveStatus.SAVING

        launch {
            // Sends only the ids, in the current selection order.
            val success = repository.saveChannelOrder(selectedChannelList.map { it.id })
            if (success) {
                originalSelectedChannelList.clear()
                originalSelectedChannelList.addAll(selectedChannelList)
                _saveStatus.value = SaveStatus.SUCCESS
                // Posts a copy of the published "my" list, whose items all carry section MY.
                postChannelUpdateEvent()
                exitEditMode()
            } else {
                // Reverts to the last saved order; edit mode stays on so the user can retry.
                restoreOriginalSelection()
                _saveStatus.value = SaveStatus.ERROR
            }
        }
    }

    /**
     * 取消编辑
     */
    fun cancelEdit() {
        // Setting IDLE clears any earlier SUCCESS, ERROR or REFUSE status.
        restoreOriginalSelection()
        _saveStatus.value = SaveStatus.IDLE
        exitEditMode()
    }

    /**
     * 退出编辑模式
     */
    fun exitEditMode() {
        _isEditMode.value = false
    }

    private fun rebuildChannelCache(
        allItems: List<ChannelItem>,
        selectedItems: List<ChannelItem>,
    ) {
        allChannelsList.clear()
        allChannelsList.addAll(allItems)
        selectedChannelList.clear()
        selectedChannelList.addAll(selectedItems)
        originalSelectedChannelList.clear()
        originalSelectedChannelList.addAll(selectedChannelList)
        updateChannelLists()
    }

    /**
     * 更新频道列表
     */
    private fun updateChannelLists() {
        // With no known channels, both lists are published empty even if a selection exists.
        if (allChannelsList.isEmpty()) {
            _myChannels.value = arrayListOf()
            _moreChannels.value = arrayListOf()
            return
        }
        // Keeps the selection order but takes item data from allChannelsList; selected ids missing
        // there are dropped. Selection [3, 1] yields my = [3, 1].
        val my = selectedChannelList.mapNotNull { selected ->
            allChannelsList.firstOrNull { it.id == selected.id }?.copy(section = ChannelSection.MY)
        }

        // "More" keeps allChannelsList order and holds every channel not selected.
        val more = allChannelsList
            .filter { item -> selectedChannelList.none { it.id == item.id } }
            .map { it.copy(section = ChannelSection.MORE) }

        loge("------->>. ${selectedChannelList.size}")

        _myChannels.value = my
        _moreChannels.value = more
    }

    /**
     * Compares by position, so a reorder counts as a change: [1, 2, 3] against [1, 3, 2] differs
     * at index 1.
     */
    private fun hasChannelOrderChanged(): Boolean {
        if (selectedChannelList.size != originalSelectedChannelList.size) {
            return true
        }
        return selectedChannelList.indices.any { index ->
            selectedChannelList[index].id != originalSelectedChannelList[index].id
        }
    }

    private fun postChannelUpdateEvent() {
        // Nothing is posted if the list was never published.
        val update = _myChannels.value ?: return
        EventBus.getDefault().post(ChannelUpdateEvent(update.toList()))
    }

    private fun restoreOriginalSelection() {
        // An empty snapshot, such as before any load, leaves the current selection as it is.
        if (originalSelectedChannelList.isEmpty()) return
        selectedChannelList.clear()
        selectedChannelList.addAll(originalSelectedChannelList)
        updateChannelLists()
    }

    /**
     * Only turns null into an empty list; the order is kept as received.
     */
    private fun List<UserDepartOptionData>?.sortOptions(): List<UserDepartOptionData> = this ?: emptyList()

    private fun UserDepartOptionData.toChannelItem(
        section: ChannelSection,
        fallbackIndex: Int,
        isFixed: Boolean,
    ): ChannelItem {
        // The id prefers a non-blank value, then name, then an index key. The display name prefers
        // a non-blank name, then value even if blank. Example: value "" and name "眼科" gives both
        // id and name "眼科".
        val identifier = value?.takeIf { it.isNotBlank() }
            ?: name?.takeIf { it.isNotBlank() }
            ?: "channel_$fallbackIndex"
        val displayName = name?.takeIf { it.isNotBlank() }
            ?: value
            ?: "频道$fallbackIndex"
        return ChannelItem(
            id = identifier,
            name = displayName,
            section = section,
            icon = icon,
            isFixed = isFixed,
        )
    }
}
