/*
 * Shows paged drug search results in a list, driven by EventBus events from the hosting search
 * activity and by LiveData from DrugSearchResultViewModel. A sticky NotifyFragmentUiEvent with
 * position 4 starts a search through innerOnPageSelected, which resets the condition to page 1,
 * while load-more increments pageNo on the same condition object. The summarySourceList observer
 * then replaces or appends adapter items based on that pageNo, updates the load-more footer, adds
 * a suggestion row on page 1 and restarts exposure tracking. searchScreenConditionData is the
 * shared state read by searching, paging, collecting and sharing, so its pageNo must be set before
 * each viewModel.search call.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.search.SearchResultActivity
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyFragmentUiEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchConditionEvent
import com.briretec.llm.assistant.main.search.event.NotifyShareEvent
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.chad.library.adapter4.QuickAdapterHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus

@Deprecated("废弃")
class DrugSearchResultFragment : BaseFragment<SearchResultRepository, DrugSearchResultViewModel>(), ISearchPage {

    override val containerActivity: SearchResultActivity
        get() = requireActivity() as SearchResultActivity

    override val layoutId = R.layout.fragment_search_result_no_summary

    override val searchKey: MutableLiveData<String>
        get() = this.viewModel.searchKey

    override val searchType: SearchType
        get() = SearchType.DRUG

    override val trackParams: MutableMap<String, String>
        get() = getSearchResultFragmentTrackParams()

    /**
     * Current search condition. onCreate, search and NotifySearchConditionEvent replace it, and
     * paging changes it in place; the list observer reads its pageNo to decide between replacing
     * and appending.
     */
    private var searchScreenConditionData = DrugSearchInData("")
    private val PAGE_NAME = "/BrireTecMall.ali_dr.list"
    /**
     * These lateinit fields are assigned only in initView, so reading them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listTracker: RecyclerViewExposureTracker
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var srlLay: SmartRefreshLayout
    private lateinit var llEmpty: View
    private lateinit var tvEmpty: TextView
    private lateinit var ivSkeleton: ImageView
    /**
     * Taken from the last handled NotifyFragmentUiEvent and passed to judgeCollectionStatus and
     * collectionDelete; stays empty until such an event arrives.
     */
    private var collectId = ""

    /**
     * The click params hold docId (empty when null) and the list position. trackParams is added
     * last, so any same-named key it holds overwrites those two before handleJump opens the item.
     */
    private val onItemClickListener =
            MultiSearchResultAdapter.OnItemClickListener { data, position ->
                val args = mutableMapOf<String, String>()
                args["docid"] = data.docId ?: ""
                args["index"] = "$position"
                args.putAll(trackParams)
                trackClicked(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_doc_overview_link_clk",
                        spm = "a2jk0e.list.doc_overview_link.clk",
                        params = args
                )
                handleJump(data)
            }

    /**
     * Built at construction with an empty list. A suggestion click searches again for that word
     * with the current condition and source "illness_hot_search", then reports the hot trace id,
     * the row index and the search id.
     */
    private val mainAdapter = MultiSearchResultAdapter(
            arrayListOf(),
            searchType = CollectionTypeEnum.MEDICINE.type
    ).apply {
        setOnItemClickListener(onItemClickListener)
        //搜索词的点击回调
        setSuggestClick { searchWord, index ->
            searchForInnerCall(
                    searchWord, searchScreenConditionData, this@DrugSearchResultFragment.searchType, "illness_hot_search"
            )
            trackClicked(
                    PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_query_rec_clk",
                    spm = "a2jk0e.list.query_rec.clk"
            ) {
                this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                this["index"] = "$index"
                this["search_id"] = viewModel.searchIdLiveData.value!!
            }

        }
    }
    override val viewModelClass: Class<DrugSearchResultViewModel>
        get() = DrugSearchResultViewModel::class.java

    /**
     * The helper wraps mainAdapter, and initView attaches helper.adapter to the RecyclerView
     * rather than mainAdapter itself.
     */
    private val helper = QuickAdapterHelper.Builder(mainAdapter).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The JSON is parsed only when searchMsg and type are both non-blank and type equals
        // SearchType.DRUG.type; otherwise the default condition with an empty keyword is kept. The
        // "keyword" argument written by newInstance is not read here.
        arguments?.let { bundle ->
            val searchMsgString = bundle.getString("searchMsg")
            val typeString = bundle.getString("type")
            if (!searchMsgString.isNullOrBlank() && !typeString.isNullOrBlank() && SearchType.DRUG.type == typeString) {
                searchScreenConditionData = get_gson().fromJson(searchMsgString, DrugSearchInData::class.java)
            }

        }
        // The model string comes from the host activity's intent and falls back to empty when the
        // extra is absent.
        this.viewModel.model = containerActivity.intent.getStringExtra("model") ?: ""

    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in onStart but removal only here, so events keep arriving while the
        // fragment is stopped.
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        // Only events with position 4 are handled. Removing the sticky event stops a later
        // registerSticky from delivering it again. collectId is stored before
        // judgeCollectionStatus uses it, and innerOnPageSelected runs first so the keyword in the
        // collection payload is the new one whenever a search is started.
        if (notify.position == 4) {
            EventBus.getDefault().removeStickyEvent(notify)
            collectId = notify.collectId
            initTrackFrom()
            innerOnPageSelected(notify.searchKey, notify.forceRefresh)
            this.viewModel.judgeCollectionStatus(
                    CollectionSaveInData(
                            type = CollectionTypeEnum.MEDICINE_SEARCH.type,
                            articleTitle = searchScreenConditionData.keyword,
                            searchMsg = viewModel.combinationCollectionSaveInData(
                                    searchScreenConditionData
                            )
                    ), collectId
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids registering twice on each restart. registerSticky also
        // delivers a NotifyFragmentUiEvent posted before this fragment started.
        if (!EventBus.getDefault().isRegistered(this)) {
            //粘性事件
            EventBus.getDefault().registerSticky(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        // Pull-to-refresh is turned off and only load-more is used. The footer's finish duration
        // is set to 0.
        val srlLay = view.findViewById<SmartRefreshLayout>(R.id.srl_lay).apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            val footer = ClassicsFooter(requireContext()).apply {
                setFinishDuration(0)
            }
            setRefreshFooter(footer)
            setOnLoadMoreListener {
                // pageNo is raised before searching so the observer sees a value above 1 and
                // appends; for example page 1 becomes page 2.
                searchScreenConditionData.pageNo++
                this@DrugSearchResultFragment.viewModel.search(
                        searchScreenConditionData
                )
            }
        }
        this.srlLay = srlLay
        this.llEmpty = view.findViewById(R.id.ll_empty)
        this.tvEmpty = view.findViewById(R.id.tv_empty)
        this.ivSkeleton = view.findViewById(R.id.iv_skeleton)
        rvSearchResult = view.findViewById(R.id.rv_search_result)
        this.rvSearchResult.adapter = helper.adapter
        this.rvSearchResult.layoutManager = LinearLayoutManager(requireContext())
        // Rows with an empty docId are skipped. A docId equal to the hot trace id marks the
        // suggestion row added below on page 1; every other row is reported as a document exposure
        // with trackParams.
        listTracker = RecyclerViewExposureTracker(rvSearchResult) { tags ->
            log("exposure: $tags")
            tags.forEach {
                if (!TextUtils.isEmpty(it.docId)) {
                    // 如果是下面推荐的词
                    if (it.docId == this.viewModel.hotTraceIdLiveData.value) {
                        trackExposure(
                                PAGE_NAME,
                                "/BrireTecMall.ali_dr.list_query_rec_exp",
                                spm = "a2jk0e.list.query_rec.exp"
                        ) {
                            this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                            this["search_id"] = viewModel.searchIdLiveData.value!!
                        }

                    } else {
                        val args = mutableMapOf<String, String>()
                        args["docid"] = it.docId.orEmpty()
                        args.putAll(trackParams)
                        trackExposure(
                                PAGE_NAME,
                                "/BrireTecMall.ali_dr.list_doc_exp",
                                spm = "a2jk0e.list.doc.exp",
                                params = args
                        )
                    }
                }
            }
        }
        // Each new search id is written into the map returned by trackParams under "search_id".
        this.viewModel.searchIdLiveData.observe(viewLifecycleOwner) {
            trackParams["search_id"] = it
        }
        //列表加载状态
        this.viewModel.listLoading.observe(viewLifecycleOwner) {
            if (it) {
                this.showFeedLoading()
            }
        }
        this.viewModel.summarySourceList.observe(viewLifecycleOwner) {
            // The highlight keywords are set before the items, so new rows are bound with the
            // current keywords.
            mainAdapter.highLightKeywords = this.viewModel.highLightKeyLiveData.value ?: arrayListOf()
            // Page 1 replaces the whole list; later pages append to it.
            if (searchScreenConditionData.pageNo == 1) {
                mainAdapter.submitList(it)
            } else {
                mainAdapter.addAll(it)
            }

            // Emptiness is checked on the whole adapter, so an empty later page after a filled
            // first page still shows the list.
            val isEmpty = mainAdapter.items.isEmpty()
            if (isEmpty) {
                //如果列表为空，加载下一页按钮就不需要了
                srlLay.setEnableLoadMore(false)
                this.showFeedEmptyView()
            } else {
                srlLay.setEnableLoadMore(true)
                //如果没有填满一页，下一页按钮就不需要了
                if (it.size < searchScreenConditionData.pageSize) {
                    srlLay.finishLoadMoreWithNoMoreData()
                } else {
                    if (searchScreenConditionData.pageNo == 1) {
                        srlLay.resetNoMoreData()
                    }
                    srlLay.finishLoadMore()
                }
                //位于底部文档下方的建议搜索词
                val hotSearch = this.viewModel.hotSearchList.value ?: arrayListOf()
                // The suggestion row is added only on page 1 and after the documents. It uses the
                // hot trace id as its docId so the exposure tracker can tell it apart, and
                // setSuggestSpace receives the item count including this new row.
                if (searchScreenConditionData.pageNo == 1 && hotSearch.isNotEmpty()) {
                    mainAdapter.add(
                            MultiSearchItem(
                                    docId = this.viewModel.hotTraceIdLiveData.value,
                                    docType = "SUGGEST_KEY",
                                    suggestKeys = hotSearch
                            )
                    )
                    mainAdapter.setSuggestSpace(mainAdapter.itemCount)
                }
                this.showFeedNormal()
            }
            //数据更新之后开始曝光统计
            listTracker.start()
        }

    }

    /**
     * 在不同的Fragment处理不同的事件
     */
    fun onEventMainThread(notify: NotifySearchConditionEvent) {
        // Replaces the condition with a new DrugSearchInData built only from the key, using empty
        // when the key is null; other fields set on the previous condition are not carried over.
        this@DrugSearchResultFragment.searchScreenConditionData = DrugSearchInData(
                notify.searchKey ?: ""
        )
    }

    /**
     * 在不同的Fragment处理不同的事件
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        // Only position 4 is handled. Operation 1 saves the current search as a collection; any
        // other value deletes it using collectId.
        if (notify.position == 4) {
            if (notify.operation == 1) {
                this@DrugSearchResultFragment.viewModel.collectionSave(
                        CollectionSaveInData(
                                type = CollectionTypeEnum.MEDICINE_SEARCH.type,
                                articleTitle = searchScreenConditionData.keyword,
                                searchMsg = viewModel.combinationCollectionSaveInData(
                                        searchScreenConditionData
                                )
                        )
                )
            } else {
                this@DrugSearchResultFragment.viewModel.collectionDelete(
                        CollectionSaveInData(
                                type = CollectionTypeEnum.MEDICINE_SEARCH.type,
                                articleTitle = searchScreenConditionData.keyword,
                                searchMsg = viewModel.combinationCollectionSaveInData(
                                        searchScreenConditionData
                                )
                        ), collectId
                )
            }
        }
    }


    /**
     * Login success only sets a flag. The next innerOnPageSelected then searches even when the key
     * is unchanged and clears the flag again.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    fun onEventMainThread(notify: NotifyShareEvent) {
        // For position 4, the current keyword and the combined condition are shared, then a share
        // click is tracked with trackParams.
        if (notify.position == 4) {
            this@DrugSearchResultFragment.viewModel.handleShare(
                    params = ShareInfoData(
                            keyword = searchScreenConditionData.keyword,
                            searchCondition = viewModel.combinationCollectionSaveInData(
                                    searchScreenConditionData
                            ),
                            searchType = CollectionTypeEnum.MEDICINE_SEARCH.type
                    ),
                    context = requireContext(),
                    fm = requireActivity().supportFragmentManager
            )
            trackClicked(
                    PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_query_share_clk",
                    spm = "a2jk0e.list.query_share.clk",
                    params = trackParams
            )
        }
    }

    /**
     * Stores the key and starts over with a new condition holding only that key. pageNo is not set
     * here, so it keeps the DrugSearchInData default.
     */
    override fun search(searchKey: String, searchCondition: Any?) {
        this.viewModel.searchKey.value = searchKey
        searchScreenConditionData = DrugSearchInData(searchKey)
        this.viewModel.search(searchScreenConditionData)
    }

    /**
     * The search is skipped only when the new key and the stored key are both non-blank and equal,
     * forceRefresh is false and the login flag is false. For example, "aspirin" arriving again
     * without force does nothing, while a blank key always searches. Otherwise the current
     * condition is reused with the new keyword and pageNo 1.
     */
    private fun innerOnPageSelected(searchKey: String, forceRefresh: Boolean = false) {
        //如果搜索词没变，且不是强制刷新，则不重新搜索
        if (searchKey.isNotBlank() && this.viewModel.searchKey.value?.isNotBlank() == true && this.viewModel.searchKey.value == searchKey &&
                !forceRefresh && !this.viewModel.tempCurrentPageRefreshAll
        ) {
        } else {
            this.viewModel.tempCurrentPageRefreshAll = false
            this.viewModel.searchKey.value = searchKey
            searchScreenConditionData.keyword = searchKey
            searchScreenConditionData.pageNo = 1
            this.viewModel.search(searchScreenConditionData)
        }
    }

    /**
     * Delegates explicitly to the ISearchPage default implementation.
     */
    override fun searchForInnerCall(searchKey: String, searchCondition: Any?, searchType: SearchType, source: String) {
        super<ISearchPage>.searchForInnerCall(searchKey, searchCondition, searchType, source)
    }

    companion object {
        /**
         * @param keyword 关键字
         * @param searchMsg 序列化的搜索条件
         * @param searchType 搜索类型
         */
        @JvmStatic
        fun newInstance(keyword: String = "", searchMsg: String = "", searchType: String = "") =
                DrugSearchResultFragment().apply {
                    // All three strings go into the arguments bundle; onCreate reads back only
                    // searchMsg and type.
                    arguments = Bundle().apply {
                        putString("keyword", keyword)
                        putString("searchMsg", searchMsg)
                        putString("type", searchType)
                    }
                }
    }

    private fun initTrackFrom() {
        // searchType always returns SearchType.DRUG in this class, so the tab value set here is
        // "drug".
        val from = when (searchType) {
            SearchType.MULTI_SEARCH -> "all"
            SearchType.GUIDELINE -> "guideline"
            SearchType.LITERATURE -> "paper"
            SearchType.DISEASE -> "disease"
            SearchType.DRUG -> "drug"
            else -> ""
        }
        trackParams["tab"] = from
    }

    //##################################### 列表状态控制 Start  #########################################

    override fun showFeedEmptyView() {
        // Each of the three state methods sets the empty layout, the list and the skeleton so that
        // exactly one is visible. Only the empty state updates the tip text, which it takes from
        // the view model.
        this.llEmpty.visibility = View.VISIBLE
        this.rvSearchResult.visibility = View.GONE
        this.tvEmpty.text = this.viewModel.emptyLayTip
        this.ivSkeleton.visibility = View.GONE
    }

    override fun showFeedLoading() {
        this.llEmpty.visibility = View.GONE
        this.rvSearchResult.visibility = View.GONE
        this.ivSkeleton.visibility = View.VISIBLE
    }

    override fun showFeedNormal() {
        this.llEmpty.visibility = View.GONE
        this.rvSearchResult.visibility = View.VISIBLE
        this.ivSkeleton.visibility = View.GONE
    }

    //##################################### 列表状态控制 End  #########################################
}
