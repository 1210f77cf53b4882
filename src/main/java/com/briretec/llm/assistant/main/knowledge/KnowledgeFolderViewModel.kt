/*
 * Drives a knowledge-folder content screen. It pages through either a folder's content list or a
 * keyword search, and exposes the accumulated rows, each new page, paging flags, error text and
 * the total count as LiveData. loadFirstPage and searchFirstPage reset the paging state, bump
 * loadToken and then call loadMore or searchMore. Each page request captures that token, so a
 * response from a superseded load is dropped. listMode records which pipeline is active, so
 * refresh, delete and loadMoreByMode re-enter the right one. Rows reported as downloading are
 * handed to a polling looper whose completions come back through downSuccessLiveData.
 */
package com.briretec.llm.assistant.main.knowledge

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briretec.llm.assistant.main.knowledge.event.NotifyRefreshKnowledgeBaseEvent
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.ContentItem
import com.briretec.llm.assistant.main.network.model.DocInfoQueryOutData
import com.briretec.llm.assistant.main.network.model.DownloadCheckOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.network.model.KnowledgeContentListOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentRenameOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentSetTopOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderCreateOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeSearchOutData
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper
import com.briretec.llm.assistant.main.views.SureCenterDialog
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.uc.util.base.endecode.Md5Utils
import com.dramelor.sdk.admin.OnLoadListener
import com.dramelor.sdk.admin.DramelorSDK
import com.dramelor.sdk.entry.Content
import com.dramelor.sdk.inter.OnSendEmailListener
import de.greenrobot.event.EventBus
import kotlinx.coroutines.delay

class KnowledgeFolderViewModel : BaseViewModel<KnowledgeFolderRepository>(KnowledgeFolderRepository()) {
    val title = MutableLiveData<String>()

    // 文件夹ID
    private var folderId: String? = null

    // 时间排序
    private var timeOrder: String? = null

    // 首页加载序号，用于丢弃旧的分页结果
    private var loadToken = 0

    // 当前搜索关键字
    var currentKeyword: String? = null

    // 列表数据
    private val _itemList = MutableLiveData<List<KnowledgeContentItem>>(emptyList())
    /**
     * Receives only the page just fetched by loadMore or searchMore, never the running total kept
     * in _itemList. A first-page reset clears _itemList but posts nothing here, so observers see
     * each page as a separate delta.
     */
    val itemList by lazy {
        MutableLiveData<List<KnowledgeContentItem>>()
    }

    // 是否还有更多数据
    private val _hasMore = MutableLiveData(true)
    /**
     * Starts true after every first-page reset and turns false once a response lacks hasNext ==
     * true. loadMore and searchMore then return immediately until the next reset.
     */
    val hasMore: LiveData<Boolean> = _hasMore

    // 是否正在加载
    private val _isLoading = MutableLiveData(false)
    /**
     * Acts as the guard against overlapping page requests. Both first-page loaders force it back
     * to false, so a new first load can start while an older request is still running.
     */
    val isLoading: LiveData<Boolean> = _isLoading

    // 错误信息
    private val _errorMsg = MutableLiveData<String?>(null)
    /**
     * Cleared at the start of every page request, then set on a non-success API result or an
     * exception, with a fallback text when the server gives no message.
     */
    val errorMsg: LiveData<String?> = _errorMsg

    // 当前页码
    var currentPage = 1

    // 每页数量
    private val pageSize = 50

    // 当前Tab类型
    var contentTab: KnowledgeContentTab = KnowledgeContentTab.ALL

    // 上一次访问的文件id,返回后会刷新它的数据
    var lastReadDocId: String? = null

    // 列表模式：文件夹详情列表 / 搜索列表
    var listMode: KnowledgeListMode = KnowledgeListMode.LIST

    /**
     * Created on first use and given viewModelScope; its onStateChange callback routes completed
     * items to onDownloadStateChange.
     */
    private val knowledgeStateQueryLooper by lazy {
        KnowledgeStateQueryLooper(this@KnowledgeFolderViewModel.viewModelScope).apply {
            onStateChange = {
                onDownloadStateChange(it)
            }
        }
    }

    // 是否需要刷新列表
    var needRefresh = false

    /**
     * Posts a batch only when both the loaded list and the finished batch are non-empty, so an
     * empty poll or a freshly cleared list posts nothing.
     */
    private fun onDownloadStateChange(finishList: List<KnowledgeContentItem>) {
        if (!_itemList.value.isNullOrEmpty() && finishList.isNotEmpty()) {
            downSuccessLiveData.value = finishList
        }
    }

    /**
     * Selects the rows of this page whose downloadState equals DOWNLOADING and whose docId is
     * non-empty, and hands their ids to the looper. For example, a page with three rows, two of
     * them downloading and one of those two with a null docId, adds one id.
     */
    private fun startCheckDownloadStateLooper(outData: KnowledgeContentListOutData?) {
        val itemList = outData?.result
        if (itemList != null) {
            itemList.filter {
                it.downloadState == KnowledgeDownloadState.DOWNLOADING.type && !it.docId.isNullOrEmpty()
            }.map {
                it.docId ?: ""
            }.toList().let {
                knowledgeStateQueryLooper.addQueryDocs(it)
            }
        } else {
            // A response without a result still calls the looper, with an empty list.
            knowledgeStateQueryLooper.addQueryDocs(arrayListOf())
        }
    }

    // 总数量
    private val _totalCount = MutableLiveData(0)
    /**
     * Overwritten by each successful page response with the server total, or 0 when it is absent.
     * The first-page loaders do not reset it.
     */
    val totalCount: LiveData<Int> = _totalCount
    /**
     * Set to a docId after refreshItem has patched a matching row in place; the list LiveData
     * itself is not re-posted in that case.
     */
    val refreshItemDocId by lazy {
        MutableLiveData<String>()
    }
    val downSuccessLiveData by lazy {
        MutableLiveData<List<KnowledgeContentItem>>()
    }
    /**
     * Holds a single entry mapping the caller-supplied list position to the item returned by the
     * retry call, already marked DOWNLOADING.
     */
    val retryDownLiveData by lazy {
        MutableLiveData<Map<Int, KnowledgeContentItem>>()
    }

    /**
     * Has three outcomes. A null response calls onError and also toasts. Null data or a false
     * result calls onError with the server message. Success toasts, waits 200 ms, reloads the
     * first page of the active mode, then calls onSuccess and posts the refresh event.
     */
    fun deleteKnowledgeContents(
        ids: List<Long>, docIds: List<String>, folderId: Int, onSuccess: () -> Unit, onError: (String) -> Unit,
    ) {
        launch {
            repository.deleteKnowledgeContents(ids, docIds, folderId).apply {
                if (this == null) {
                    onError("删除失败，请重试！")
                    toast("删除失败，请重试！")
                    return@launch
                } else if (this.data == null || !(this.data as KnowledgeFolderCreateOutData).result) {
                    onError(this.retMsg ?: "删除失败，请重试！")
                    return@launch
                } else {
                    toast("删除成功！")
                    delay(200)
                    when (listMode) {
                        KnowledgeListMode.SEARCH -> {
                            // In search mode with no stored keyword nothing reloads, but onSuccess
                            // and the event still fire.
                            currentKeyword?.also { searchFirstPage(it) }
                        }

                        KnowledgeListMode.LIST -> {
                            // Uses the Int folderId parameter, which shadows the property, so the
                            // list reloads the folder the caller passed in.
                            loadFirstPage(folderId.toString())
                        }

                        else -> {

                        }
                    }
                    onSuccess()
                    // 通知刷新知识库
                    EventBus.getDefault().post(NotifyRefreshKnowledgeBaseEvent())
                }
            }
        }
    }

    /**
     * A null retry result does nothing. Otherwise the returned item is marked DOWNLOADING, posted
     * under the given index, and its docId (or "" when null) is added to the looper.
     */
    fun downRetryContent(index: Int, id: Long) {
        launch {
            repository.downRetryContent(id)?.also {
                retryDownLiveData.value =
                    mutableMapOf(index to it.apply {
                        downloadState = KnowledgeDownloadState.DOWNLOADING.type
                    })
                knowledgeStateQueryLooper.addQueryDocs(arrayListOf(it.docId ?: ""))
            }
        }
    }

    /**
     * The order matters. loadToken is bumped before loadMore snapshots it, and _isLoading and
     * _hasMore are reset so loadMore's guard lets the request through. The keyword is stored too,
     * so the list endpoint also filters by it.
     */
    fun loadFirstPage(
        folderId: String, timeOrder: String? = null, isShowLoading: Boolean = true, keyword: String? = null,
    ) {
        listMode = KnowledgeListMode.LIST
        // Forced to false even if an older request is in flight; that request's result is
        // discarded later by the token check.
        _isLoading.value = false
        loadToken++
        this.folderId = folderId
        this.timeOrder = timeOrder
        this.currentKeyword = keyword
        currentPage = 1
        _itemList.value = emptyList()
        _hasMore.value = true
        _errorMsg.value = null
        // Cleared at the end of the loadMore coroutine, but only by a request whose token is still
        // current.
        pageLoading.value = isShowLoading
        loadMore()
    }

    /**
     * 按当前列表模式加载下一页：
     *    - SEARCH → searchMore()（搜索接口）
     *    - LIST   → loadMore()（文件夹详情列表）
     */
    fun loadMoreByMode() {
        // Any other list mode loads nothing.
        when (listMode) {
            KnowledgeListMode.SEARCH -> searchMore()
            KnowledgeListMode.LIST -> loadMore()
            else -> {
            }
        }
    }

    /**
     * Appends each successful page to _itemList and advances currentPage only when hasNext is
     * true. For example, page 1 returning 50 rows with hasNext true leaves 50 rows and currentPage
     * 2. Page 2 returning 20 rows with hasNext false leaves 70 rows and hasMore false, after which
     * further calls return at the guard.
     */
    fun loadMore() {
        if (_isLoading.value == true || _hasMore.value == false) return
        _isLoading.value = true
        _errorMsg.value = null
        val token = loadToken

        launch {
            try {
                val mtopResult = repository.getKnowledgeContentList(
                    folderId = folderId,
                    timeOrder = timeOrder,
                    contentTab = contentTab.value,
                    pageSize = pageSize,
                    pageNo = currentPage,
                    keyword = currentKeyword
                )
                // If a reset happened while waiting, the response is dropped without touching
                // _isLoading, which the reset already cleared. The early return also skips the
                // pageLoading cleanup at the end.
                if (token != loadToken) return@launch

                if (mtopResult.isApiSuccess) {
                    val outData = mtopResult.data as KnowledgeContentListOutData?
                    startCheckDownloadStateLooper(outData)
                    // 追加数据
                    val currentList = _itemList.value ?: emptyList()
                    val newList = currentList + (outData?.result ?: emptyList())
                    _itemList.value = newList
                    itemList.value = outData?.result ?: emptyList()

                    // 更新总数和状态
                    _totalCount.value = outData?.totalCount ?: 0
                    _isLoading.value = false

                    // 判断是否还有下一页
                    if (outData?.hasNext == true) {
                        currentPage++
                    } else {
                        _hasMore.value = false
                    }
                } else {
                    // currentPage and hasMore stay unchanged, so the next loadMore asks for the
                    // same page again.
                    _isLoading.value = false
                    _errorMsg.value = mtopResult.retMsg ?: "加载失败"
                }
            } catch (e: Exception) {
                if (token != loadToken) return@launch
                _isLoading.value = false
                _errorMsg.value = "加载失败：${e.message ?: "未知错误"}"
            }
            // Reached only by a request whose token is still current, so the indicator is cleared
            // by the newest load, not by a stale one.
            if (pageLoading.value == true) {
                pageLoading.value = false
            }
        }
    }


    /**
     * needRefresh takes priority and triggers a full reload. In that branch lastReadDocId stays
     * set and is applied on a later resume.
     */
    override fun onResume() {
        if (needRefresh) {
            needRefresh = false
            refresh(true)
        } else {
            lastReadDocId?.also {
                // Patches only the last-read document instead of reloading the whole list.
                refreshItem(folderId, it)
                lastReadDocId = null
            }
        }
    }

    /**
     * The optional delay runs before the active mode's first-page loader is re-entered with the
     * stored parameters. Nothing happens when the keyword (search mode) or folderId (list mode) is
     * null.
     */
    fun refresh(isShowLoading: Boolean = false, delayMs: Long = 0) {
        launch {
            if (delayMs > 0)
                delay(delayMs)
            when (listMode) {
                KnowledgeListMode.SEARCH -> {
                    currentKeyword?.also { searchFirstPage(it, isShowLoading) }
                }

                KnowledgeListMode.LIST -> {
                    folderId?.also { loadFirstPage(it, timeOrder, isShowLoading, currentKeyword) }
                }

                else -> {}
            }
        }
    }

    /**
     * Copies readProgress, lastReadTime and isTop from the first returned row onto every loaded
     * row with the same docId. The rows are mutated in place, so _itemList is not re-posted and
     * refreshItemDocId is the only signal. API failures and exceptions are ignored.
     */
    fun refreshItem(folderId: String?, docId: String) {
        launch {
            try {
                val mtopResult = repository.getKnowledgeContentByDocId(folderId, docId)
                if (mtopResult.isApiSuccess) {
                    val outData = mtopResult.data as KnowledgeContentListOutData?
                    outData?.result?.firstOrNull()?.also {
                        var isChange = false
                        _itemList.value?.forEach { item ->
                            if (item.docId == docId) {
                                item.readProgress = it.readProgress
                                item.lastReadTime = it.lastReadTime
                                item.isTop = it.isTop
                                isChange = true
                            }
                        }
                        if (isChange) {
                            refreshItemDocId.value = docId
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * onSuccess needs both non-null data and API success; anything else, including an exception,
     * reaches onError with a message.
     */
    fun renameKnowledgeContent(
        contentId: String, name: String, onSuccess: (KnowledgeContentRenameOutData) -> Unit, onError: (String) -> Unit,
    ) {
        launch {
            try {
                val result = repository.renameKnowledgeContent(contentId, name)
                if (result.data != null && result.isApiSuccess) {
                    onSuccess(result.data as KnowledgeContentRenameOutData)
                } else {
                    onError(result.retMsg ?: "重命名失败")
                }
            } catch (e: Exception) {
                onError("重命名失败：${e.message ?: "未知错误"}")
            }
        }
    }

    /**
     * Mirrors loadFirstPage but leaves folderId and timeOrder untouched, so a later refresh in
     * list mode can restore them.
     */
    fun searchFirstPage(keyword: String, isShowLoading: Boolean = true) {
        listMode = KnowledgeListMode.SEARCH
        _isLoading.value = false
        loadToken++
        this.currentKeyword = keyword
        currentPage = 1
        _itemList.value = emptyList()
        _hasMore.value = true
        _errorMsg.value = null
        pageLoading.value = isShowLoading
        searchMore()
    }

    fun searchMore() {
        if (_isLoading.value == true || _hasMore.value == false) return
        val keyword = currentKeyword
        // A blank keyword returns before any loading state or token is touched.
        if (keyword.isNullOrBlank()) return

        _isLoading.value = true
        _errorMsg.value = null
        val token = loadToken

        launch {
            try {
                val result = repository.searchKnowledgeContent(
                    keyword = keyword, contentTab = contentTab.value, pageNo = currentPage, pageSize = pageSize
                )
                if (token != loadToken) return@launch

                if (result.isApiSuccess) {
                    val outData = result.data as KnowledgeSearchOutData?
                    val newList = outData?.result?.map { it.toKnowledgeContentItem() } ?: emptyList()
                    val currentList = _itemList.value ?: emptyList()
                    _itemList.value = currentList + newList
                    itemList.value = newList
                    _totalCount.value = outData?.totalCount ?: 0
                    _isLoading.value = false

                    if (outData?.hasNext == true) {
                        currentPage++
                    } else {
                        _hasMore.value = false
                    }
                } else {
                    _isLoading.value = false
                    _errorMsg.value = result.retMsg ?: "搜索失败"
                }
            } catch (e: Exception) {
                if (token != loadToken) return@launch
                _isLoading.value = false
                _errorMsg.value = "搜索失败：${e.message ?: "未知错误"}"
            }
            if (pageLoading.value == true) {
                pageLoading.value = false
            }
        }
    }

    /**
     * Tries the server send first and stops on a true result. Otherwise it may fall back to the
     * SDK: it fetches the content by outContentId and then emails the first Content returned. Each
     * SDK callback ends by clearing pageLoading.
     */
    fun sendEmail(docId: String, email: String) {
        launch {
            pageLoading.postValue(true)
            val result = repository.sendEmail(docId, email)
            if (result.isApiSuccess && (result.data as BooleanOutData?)?.result == true) {
                toast("发送成功")
                pageLoading.postValue(false)
                return@launch
            }
            // Falls back to the SDK only if the item is in the loaded list and its
            // content JSON parses to a ContentItem with an outContentId.
            var item = _itemList.value?.firstOrNull { it.docId == docId }
            if (item != null) {
                item.content?.also { content ->
                    _gson.fromJson(content, ContentItem::class.java)?.outContentId?.also {
                        pageLoading.value = true
                        DramelorSDK.getDramelorApiInstance().getContentById(object : OnLoadListener<Content> {
                            override fun onLoadError(s: String?) {
                                toast("发送失败")
                                pageLoading.value = false
                            }

                            override fun onLoadSucceed(list: List<Content>?, i: Int) {
                                if (!list.isNullOrEmpty()) {
                                    // Only the first Content in the returned list is emailed.
                                    DramelorSDK.getDramelorApiInstance().toSendEmail(email, list[0], object : OnSendEmailListener {
                                        override fun onSendEmailError(s: String?) {
                                            toast("发送失败")
                                            pageLoading.value = false
                                        }

                                        override fun onSendEmailSucceed() {
                                            toast("发送成功")
                                            pageLoading.value = false
                                        }
                                    })
                                } else {
                                    toast("发送失败")
                                    pageLoading.value = false
                                }

                            }
                        }, it)
                        return@launch
                    }
                }
            }
            // Reached only when no SDK request is started; the SDK callbacks clear it otherwise.
            pageLoading.postValue(false)
        }
    }


    /**
     * Same contract as rename: non-null data plus API success reaches onSuccess, and any other
     * result or exception reaches onError.
     */
    fun setTopKnowledgeContent(
        contentId: String, folderId: String, isTop: Boolean,
        onSuccess: (KnowledgeContentSetTopOutData) -> Unit,
        onError: (String) -> Unit,
    ) {
        launch {
            try {
                val result = repository.setTopKnowledgeContent(contentId, folderId, isTop)
                if (result.data != null && result.isApiSuccess) {
                    onSuccess(result.data as KnowledgeContentSetTopOutData)
                } else {
                    onError(result.retMsg ?: "置顶失败")
                }
            } catch (e: Exception) {
                onError("置顶失败：${e.message ?: "未知错误"}")
            }
        }
    }

    /**
     * Set by startDownload from the doc-info response and cleared on its failure path; it keeps
     * its value after the folder picker opens.
     */
    var fileUrl: String = ""

    var fileName: String = ""

    /**
     * Runs in order: checkDownload, then, only when allowed is true, queryDocInfo. Then, only for
     * a non-blank URL, it stores the URL and file name and opens the folder picker. An allowed
     * document with no usable URL toasts and reloads the folder list. Any other check outcome
     * shows a dialog or a toast.
     */
    fun startDownload(context: AppCompatActivity, requestCode: Int, docId: String, docType: String) {
        launch {
            repository.checkDownload(docId, docType).apply {
                if (isApiSuccess) {
                    (this.data as DownloadCheckOutData?)?.apply {
                        if (allowed == true) {
                            repository.queryDocInfo(docId, docType).apply {
                                if (isApiSuccess) {
                                    (this.data as DocInfoQueryOutData?)?.apply {
                                        if (!fileDownloadUrl.isNullOrBlank()) {
                                            this@KnowledgeFolderViewModel.fileUrl = fileDownloadUrl ?: ""
                                            // When isEndPdf is false the name comes from docTitle;
                                            // when it is true or null it comes from docTitleEn.
                                            // Either falls back to the MD5 of the URL plus ".pdf",
                                            // so a null isEndPdf with a null docTitleEn yields
                                            // "<md5>.pdf".
                                            this@KnowledgeFolderViewModel.fileName = if (isEndPdf == false) {
                                                docTitle ?: (Md5Utils.getMD5(this@KnowledgeFolderViewModel.fileUrl) + ".pdf")
                                            } else {
                                                docTitleEn ?: (Md5Utils.getMD5(this@KnowledgeFolderViewModel.fileUrl) + ".pdf")
                                            }
                                            PdfFileDownLoadHelper.openFolderPicker(
                                                context,
                                                requestCode,
                                                PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT,
                                                this@KnowledgeFolderViewModel.fileUrl,
                                                this@KnowledgeFolderViewModel.fileName, docId, docType,
                                                source = "knowledge_detail"
                                            )
                                            return@launch
                                        }
                                    }
                                }
                            }
                            // Reached when allowed is true but the doc-info call failed, returned
                            // null data, or returned a blank URL.
                            this@KnowledgeFolderViewModel.fileUrl = ""
                            toast("获取文件异常，文件可能已失效")
                            this@KnowledgeFolderViewModel.folderId?.also {
                                if (it.isNotEmpty()) {
                                    // loadFirstPage switches listMode to LIST even if a search was
                                    // showing, reusing the stored timeOrder and keyword.
                                    loadFirstPage(
                                        it, this@KnowledgeFolderViewModel.timeOrder,
                                        keyword = this@KnowledgeFolderViewModel.currentKeyword
                                    )
                                }
                            }
                            return@launch
                        }
                    }
                }
                // Reached when the check call failed, its data was null, or allowed was not true.
                // retCode and retMsg here belong to the checkDownload response.
                if (this.retCode == "FAIL_BIZ_AUTH_DOWNLOAD_EXCEEDMAX") {
                    SureCenterDialog(
                        context.supportFragmentManager, "温馨提示", this.retMsg ?: "", "我知道了"
                    ).show()
                } else {
                    toast(this.retMsg ?: "下载失败")
                }
            }
        }
    }


}
