/*
 * Loads drug and disease classification nodes through the repository and publishes them to
 * LiveData for the UI. Root lists go to drugAndDiseasesListData, with the reason for an empty list
 * in errMsg; leaf lists go to drugAndDiseaseListLeafData. For non-drug leaves, items are regrouped
 * by letter behind header items, and the letters are posted to charListData. The scroll helpers
 * move a RecyclerView, which needs a LinearLayoutManager, to a node named in a JSON level
 * description.
 */
package com.briretec.llm.assistant.main.search

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.DrugClassifyLevelData
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesOutData
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.taobao.selvodor.GlobalConfig

import java.util.ArrayList

class SearchDrugsAndDiseasesViewModel : BaseViewModel<SearchDrugsAndDiseasesRepository>(SearchDrugsAndDiseasesRepository()) {

    val drugAndDiseasesListData: MutableLiveData<List<SearchDrugAndDiseasesItem>> by lazy { MutableLiveData<List<SearchDrugAndDiseasesItem>>() }
    /**
     * Set before the empty list is posted, so an observer seeing an empty root list can read the
     * reason here; a later success does not clear it.
     */
    var errMsg = ""

    val charListData: MutableLiveData<List<String>> by lazy {
        MutableLiveData<List<String>>()
    }

    val drugAndDiseaseListLeafData: MutableLiveData<List<SearchDrugAndDiseasesItem>> by lazy {
        MutableLiveData<List<SearchDrugAndDiseasesItem>>()
    }

    /**
     * Fetches root nodes with getDrugAndDiseases2; every path posts a value: non-empty rootNodes
     * on success, otherwise an empty list with errMsg set first.
     */
    fun getDrugAndDiseasesRoot(searchDrugAndDiseasesInData: SearchDrugAndDiseasesInData) {
        launch {
            val result = repository.getDrugAndDiseases2(searchDrugAndDiseasesInData)
            if (result.isApiSuccess()) {
                if (result.data != null
                    && result.data?.rootNodes != null
                    && !result.data?.rootNodes.isNullOrEmpty()) {
                    drugAndDiseasesListData.postValue(result.data?.rootNodes)
                } else {
                    errMsg = GlobalConfig.getApplication().getString(R.string.ah_aic_server_empty)
                    drugAndDiseasesListData.postValue(ArrayList())
                }
            } else {
                // A null retMsg from a failed call falls back to the server-busy text.
                errMsg = result.retMsg ?: GlobalConfig.getApplication().getString(R.string.ah_aic_error_server_busy)
                drugAndDiseasesListData.postValue(ArrayList())
            }
        }
    }

    /**
     * A null result or empty leafNode posts an empty list and leaves charListData unchanged; type
     * "drug" posts leaves as they are, any other type goes through combineDiseaseLeaf.
     */
    fun getDrugAndDiseaseLeaf(searchDrugAndDiseasesInData: SearchDrugAndDiseasesInData) {
        launch {
            val result = repository.getDrugAndDiseases(searchDrugAndDiseasesInData)
            if (result != null && result.leafNode != null && !result.leafNode.isNullOrEmpty()) {
                if (searchDrugAndDiseasesInData.type == "drug") {
                    drugAndDiseaseListLeafData.postValue(result.leafNode)
                } else {
                    val list = combineDiseaseLeaf(result.leafNode)
                    drugAndDiseaseListLeafData.postValue(list)
                }
            } else {
                drugAndDiseaseListLeafData.postValue(ArrayList())
            }
        }
    }

    /**
     * Groups the items by upper-cased first letter, each group preceded by a header item;
     * items without a first letter go to a trailing "#" group. Posts the group letters to [charListData].
     */
    private fun combineDiseaseLeaf(mList: List<SearchDrugAndDiseasesItem>?): List<SearchDrugAndDiseasesItem> {
        val resultList = mutableListOf<SearchDrugAndDiseasesItem>()
        val groupNewList = mutableListOf<String>()
        // TreeMap keeps keys in ascending string order, where "#" sorts before letters, so it is
        // skipped below and appended last.
        val map = java.util.TreeMap<String, MutableList<SearchDrugAndDiseasesItem>>()
        mList?.forEach {
            if (it.firstEnWord.isNullOrBlank()) {
                // Mutates the caller's item, so the blank letter is replaced by "#" on the item
                // itself.
                it.firstEnWord = "#"
            }
            // Keys are upper-cased so "b" and "B" share one group while items keep their own case;
            // e.g. words "b", "B", "" give [header B, b, B, header #, blank item] and letters
            // ["B", "#"].
            if (map[it.firstEnWord!!.uppercase()] == null) {
                val subList = mutableListOf<SearchDrugAndDiseasesItem>()
                subList.add(it)
                map[it.firstEnWord!!.uppercase()] = subList
            } else {
                val subList = map[it.firstEnWord!!.uppercase()]
                subList?.add(it)
                map[it.firstEnWord!!.uppercase()] = subList!!
            }
        }

        map.keys.forEach {
            if (it != "#") {
                // A header row carries only its letter in firstEnWord.
                resultList.add(SearchDrugAndDiseasesItem(firstEnWord = it))
                val list = map[it]
                resultList.addAll(list!!.toList())
                groupNewList.add(it)
            }
        }
        if (map["#"] != null) {
            resultList.add(SearchDrugAndDiseasesItem(firstEnWord = "#"))
            val list = map["#"]
            resultList.addAll(list!!.toList())
            groupNewList.add("#")
        }
        // Posted as a side effect before the grouped list is returned, so both LiveData values
        // update from one fetch.
        charListData.postValue(groupNewList)
        return resultList
    }

    /**
     * Scrolls to the level3 node given in the [level] JSON; when a level4 node is given,
     * adds the height of the preceding children and their sub items as an extra offset.
     */
    fun drugMoveLocation(
        mRecyclerView: RecyclerView,
        level: String,
        dataList: List<SearchDrugAndDiseasesItem>,
        itemHeight: Int = 0,
        extraHeight: Int = 0
    ) {
        // Returns without scrolling when level is blank, dataList is empty, level3 is missing or
        // no node matches it.
        if (level.isNotBlank() && dataList.isNotEmpty()) {
            val drugClassifyLevelData = get_gson().fromJson(level, DrugClassifyLevelData::class.java)
            if (drugClassifyLevelData.level3.isNullOrBlank()) {
                return
            }
            val positionInList = dataList.indexOfFirst {
                it.nodeName == drugClassifyLevelData.level3
            }
            if (positionInList >=0) {
                val children = dataList[positionInList].children
                // With null children, or level4 blank while there are children, only the level3
                // row is positioned.
                if (children == null || (children.isNotEmpty() && drugClassifyLevelData.level4.isNullOrBlank())) {
                    moveToPosition(mRecyclerView, positionInList)
                    return
                }

                if (drugClassifyLevelData.level4.isNullOrBlank()) {
                    moveToPosition(mRecyclerView, positionInList)
                    return
                }
                // Example: level4 at child index 2, extraHeight 50, itemHeight 40, child 0 with 3
                // sub items and child 1 with none give 2*50 + 3*40 = 220 pixels.
                var moveIndex = 0
                val level4PositionInList = children.indexOfFirst {
                    it.nodeName == drugClassifyLevelData.level4
                }
                // Index 0 or a missing level4 (-1) leaves the offset at 0, so only the level3 row
                // is positioned.
                if (level4PositionInList > 0) {
                    moveIndex = level4PositionInList * extraHeight
                    for (i in 0 until level4PositionInList) {
                        val c = children[i]
                        if (!c.children.isNullOrEmpty()) {
                            moveIndex += itemHeight * c.children!!.size
                        }
                    }
                }
                moveToPosition(mRecyclerView, positionInList, moveIndex)
            } else {
                return
            }
        } else {
            return
        }
    }

    /**
     * Positions the row at the top of the list, then scrolls a further dy pixels; negative
     * positions and non-positive dy are ignored.
     */
    fun moveToPosition(mRecyclerView: RecyclerView, position: Int, dy: Int = 0) {
        if (position < 0) {
            return
        }
        val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
        if (dy > 0) {
            // Posted so the extra scroll runs after the view has been laid out at its new
            // position, making dy relative to that row.
            mRecyclerView.post {
                mRecyclerView.scrollBy(0, dy)
            }
        }
    }
}
