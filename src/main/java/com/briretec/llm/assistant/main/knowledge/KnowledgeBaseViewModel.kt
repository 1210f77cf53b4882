/*
 * Holds the paged list of knowledge folders as LiveData and runs create, delete and rename
 * requests through the repository. Paging state lives in currentPage, the loading flag and
 * hasMore. loadFirstPage resets that state, and loadMore then fetches one page. A create, delete
 * or rename that succeeds calls loadFirstPage before calling onSuccess. loadGeneration lets a
 * reset discard results from requests already in flight.
 */
package com.briretec.llm.assistant.main.knowledge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.mvvm.BaseViewModel

class KnowledgeBaseViewModel : BaseViewModel<KnowledgeBaseRepository>(KnowledgeBaseRepository()) {
    val itemList by lazy { MutableLiveData<List<KnowledgeFolderItem>>() }
    /**
     * True while a page request is in flight. loadMore returns early while it is set, so only one
     * request of a generation runs at a time.
     */
    private val _isLoading = MutableLiveData(false)
    // 是否正在加载更多
    val isLoadingMore: LiveData<Boolean> = _isLoading

    /**
     * Starts true so the first loadMore can run. It becomes false when the server reports no next
     * page.
     */
    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    // 错误信息
    private val _errorMsg = MutableLiveData<String?>(null)
    val errorMsg: LiveData<String?> = _errorMsg

    /**
     * The 1-based page that the next loadMore will fetch. It only advances when the server reports
     * hasNext.
     */
    var currentPage = 1
    private val pageSize = 100
    /**
     * Incremented by every reset. Each request captures it, and the request drops its result if
     * the value has changed by the time the request ends.
     */
    private var loadGeneration = 0
 
    /**
     * 创建知识库
     */
    fun createKnowledgeFolder(folderName: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        launch {
            try {
                val result = repository.createKnowledgeFolder(folderName, "FOLDER_MANAGER")
                // Create succeeds when data is non-null. Delete and rename instead require
                // data.result == true.
                if (result == null) {
                    onError("创建知识库失败")
                } else if (result.data != null) {
                    // 创建成功，刷新列表
                    loadFirstPage()
                    onSuccess()
                } else {
                    onError(result.retMsg ?: "创建知识库失败")
                }
            } catch (e: Exception) {
                onError("创建失败：${e.message ?: "未知错误"}")
            }
        }
    }

    fun deleteKnowledgeFolder(folderId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        launch {
            try {
                val result = repository.deleteKnowledgeFolder(folderId)
                if (result == null) {
                    onError("删除知识库失败")
                } else if (result.data?.result == true) {
                    // 删除成功，刷新列表
                    loadFirstPage()
                    onSuccess()
                } else {
                    onError(result.retMsg ?: "删除知识库失败")
                }
            } catch (e: Exception) {
                onError("删除失败：${e.message ?: "未知错误"}")
            }
        }
    }

    /**
     * 重新加载第一页
     */
    fun loadFirstPage(isShowLoading: Boolean = true) {
        currentPage = 1
        loadGeneration++
        _isLoading.value = false
        _hasMore.value = true
        _errorMsg.value = null
        // A load that is already running is superseded, and its result is discarded when it ends.
        pageLoading.value = isShowLoading
        loadMore()
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        if (_isLoading.value == true || _hasMore.value == false) return

        _isLoading.value = true
        _errorMsg.value = null

        // Taken before launch so that a reset during the request cannot change which page or
        // generation this request belongs to.
        val generation = loadGeneration
        val page = currentPage
        launch {
            try {
                val result = repository.getKnowledgeFolderList(page, pageSize)
                // Example: loadFirstPage runs while page 2 is loading, so the generation goes from
                // 1 to 2. The page 2 result is dropped, and the new request clears pageLoading.
                if (generation != loadGeneration) return@launch

                if (result.isApiSuccess) {
                    // Each page replaces the list rather than appending to it.
                    itemList.value = result.data?.result ?: listOf()
                    _isLoading.value = false
                    // Example: page 1 with hasNext true sets currentPage to 2. With hasNext false,
                    // hasMore becomes false and later loadMore calls return at once.
                    if (result.data?.hasNext == true) {
                        currentPage++
                    } else {
                        _hasMore.value = false
                    }
                } else {
                    _isLoading.value = false
                    _errorMsg.value = result.retMsg ?: "加载失败"
                }
            } catch (e: Exception) {
                if (generation != loadGeneration) return@launch
                _isLoading.value = false
                _errorMsg.value = "加载失败：${e.message ?: "未知错误"}"
            }
            // Reached by every non-stale request, on success or failure, so the full-page
            // indicator is cleared.
            if (pageLoading.value == true) {
                pageLoading.value = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1 with the full-page indicator.
        loadFirstPage()
    }

    /**
     * 重命名知识库
     */
    fun renameKnowledgeFolder(folderId: String, newName: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        launch {
            try {
                val result = repository.updateKnowledgeFolder(folderId, newName)
                if (result == null) {
                    onError("重命名知识库失败")
                } else if (result.data?.result == true) {
                    // 重命名成功，刷新列表
                    loadFirstPage()
                    onSuccess()
                } else {
                    onError(result.retMsg ?: "重命名知识库失败")
                }
            } catch (e: Exception) {
                onError("重命名失败：${e.message ?: "未知错误"}")
            }
        }
    }
}
