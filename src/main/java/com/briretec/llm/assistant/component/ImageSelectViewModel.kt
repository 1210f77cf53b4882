/*
 * Holds the state of an image pager that either only browses or lets the user pick up to
 * maxSelectCount URLs. initFromIntent reads the start position, the limit, the URL array and any
 * preset picks. onPageSelected moves curPos, and toggleCurrentSelection and removeSelection edit
 * the picked list. After each change, currentChecked and canCheck are worked out again from that
 * list, the current URL and the limit. _selectedUrls is the one shared state all checks read.
 * initFromIntent must run first, because until then total is 0 and no page counts as current.
 */
package com.briretec.llm.assistant.component

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.mvvm.SimpleViewModel

/**
 * 图片选择页 ViewModel。
 *
 * 职责：
 *  1. 解析 Intent 参数（位置 / 最大可选数 / URL 列表 / 已选列表）
 *  2. 管理当前页 index + 已选 URL 集合
 *  3. 对外暴露 LiveData 供观察
 *  4. 不直接操作 View
 */
class ImageSelectViewModel : SimpleViewModel() {

    // ————— 入参解析结果 —————
    var curPos: Int = 0
        private set
    var maxSelectCount: Int = 1      // <=0 表示浏览模式；>0 表示最多可选数量（1 就是单选）
        private set
    var picUrls: Array<String>? = null
        private set
    var total: Int = 0
        private set

    // ————— 运行时状态 —————
    private val _indicatorText = MutableLiveData<String>()
    val indicatorText: LiveData<String> = _indicatorText

    /** 当前页是否被选中 */
    private val _currentChecked = MutableLiveData<Boolean>()
    val currentChecked: LiveData<Boolean> = _currentChecked

    /** 当前页是否可勾选 */
    private val _canCheck = MutableLiveData<Boolean>(true)
    val canCheck: LiveData<Boolean> = _canCheck

    /** 已选 URL 集合 —— 这是"选择结果"的真相源头 */
    private val _selectedUrls = MutableLiveData<List<String>>(emptyList())
    val selectedUrls: LiveData<List<String>> = _selectedUrls

    /** 是不是"浏览模式"——即 maxSelectCount <= 0，不需要勾选 */
    val browseOnly: Boolean get() = maxSelectCount <= 0

    private fun currentUrl(): String? {
        val urls = picUrls ?: return null
        // 没有图片时不存在当前页
        if (total <= 0) return null
        // Position wraps by total; e.g. curPos 7 with 5 URLs gives index 2.
        val idx = curPos % total
        return if (idx < urls.size) urls[idx] else null
    }

    // ————— API —————

    fun initFromIntent(intent: Intent?) {
        if (intent == null) return

        // 1. 指定起始位置
        curPos = intent.getIntExtra(KEY_IMG_POS, 0).coerceAtLeast(0)

        // 2. 最大可选数量 / 浏览模式
        maxSelectCount = intent.getIntExtra(KEY_MAX_SELECT_COUNT, 0)

        // 3. 所有 URL
        picUrls = intent.getStringArrayExtra(KEY_IMG_URLS)

        // 4. 已选 URL
        val presetSelected = intent.getStringArrayExtra(KEY_SELECTED_URLS)

        // 计算总数
        val urls = picUrls
        // With a missing or empty array, total stays 0, the indicator is never set and currentUrl
        // stays null.
        if (!urls.isNullOrEmpty()) {
            total = urls.size
            updateIndicator()
        }

        // 初始化已选
        if (!presetSelected.isNullOrEmpty()) {
            _selectedUrls.value = presetSelected.toList()
        }
        // Does nothing when there is no current URL, so currentChecked keeps no value.
        syncCurrentChecked()
    }

    /** 页面切换时调用 */
    fun onPageSelected(position: Int) {
        curPos = position
        updateIndicator()
        syncCurrentChecked()
    }

    /** 把已选列表中的某个 URL 删除 */
    fun removeSelection(url: String) {
        val list = _selectedUrls.value?.toMutableList() ?: return
        list.remove(url)
        _selectedUrls.value = list
        // 删的是当前页则取消勾选
        if (url == currentUrl()) _currentChecked.value = false
        // 选中数变化可能让"可选 / 不可选"状态变化
        _canCheck.value = list.size < maxSelectCount || currentUrl()?.let { it in list } ?: false
    }

    /** 切换当前页勾选 */
    fun toggleCurrentSelection(checked: Boolean): Boolean {
        val url = currentUrl() ?: return false
        val list = (_selectedUrls.value ?: emptyList()).toMutableList()

        // Checking is refused once the list reaches the limit; e.g. limit 3 with 3 picked returns
        // false and changes nothing. With limit <= 0, checking always returns false.
        if (checked) {
            // 已达上限 → 拒绝
            if (list.size >= maxSelectCount) return false
            if (url !in list) list.add(url)
        } else {
            list.remove(url)
        }
        _selectedUrls.value = list
        _currentChecked.value = checked
        // A page just checked stays checkable so it can be unchecked again.
        _canCheck.value = checked || list.size < maxSelectCount
        return true
    }

    /** 返回已选结果的副本 */
    fun getSelectedResult(): ArrayList<String> =
        ArrayList(_selectedUrls.value ?: emptyList())

    // ————— 内部 —————

    private fun updateIndicator() {
        // Wraps like currentUrl; e.g. curPos 6 with total 5 shows "2/5".
        val shown = if (total > 0) curPos % total else curPos
        _indicatorText.value = "${shown + 1}/$total"
    }

    private fun syncCurrentChecked() {
        val url = currentUrl() ?: return
        val inList = _selectedUrls.value?.contains(url) == true
        _currentChecked.value = inList
        _canCheck.value = inList || (_selectedUrls.value?.size ?: 0) < maxSelectCount
    }

    companion object {
        const val KEY_IMG_POS = "img_pic_pos"
        const val KEY_MAX_SELECT_COUNT = "img_select_count"
        const val KEY_IMG_URLS = "img_pic_urls"
        const val KEY_SELECTED_URLS = "img_selected_urls"

        /** 选中结果回传给调用方的 key */
        const val RESULT_SELECTED_URLS = "result_selected_urls"
    }
}
