/*
 * Hosts a five-tab search result screen: a ViewPager2 holding one result fragment per search
 * category, with a shared search bar, collect and share buttons. The activity reads its starting
 * keyword, type, collect id and model from the launching Intent, builds the fragments, then wires
 * the views. After that it talks to the fragments only through EventBus: sticky
 * NotifyFragmentUiEvent posts carry the current tab position, keyword and collect id, and collect
 * or share taps are posted as events tagged with that position. Incoming events update the collect
 * icon, keyword, tracking properties and view-model refresh flags. Tab selection flows through
 * viewModel.searchType, whose observer moves the pager, whose callback then updates tab highlights
 * and notifies fragments.
 */
package com.briretec.llm.assistant.main.search

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.event.NotifyFragmentUiEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchConditionEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchTrackParamsEvent
import com.briretec.llm.assistant.main.search.event.NotifyShareEvent
import com.briretec.llm.assistant.main.search.subpage.DrugSearchResultFragment
import com.briretec.llm.assistant.main.search.subpage.GuidelineSearchResultFragment
import com.briretec.llm.assistant.main.search.subpage.IllnessSearchResultFragment
import com.briretec.llm.assistant.main.search.subpage.LiteratureSearchResultFragment
import com.briretec.llm.assistant.main.search.subpage.MultiSearchResultFragment
import com.briretec.llm.assistant.main.search.ui.CustomTabView
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.isCanSearchOrToLogin
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction
import com.ut.mini.UTAnalytics
import de.greenrobot.event.EventBus

@Deprecated("废弃")
class SearchResultActivity :
    BaseActivity<SearchResultRepository, SearchResultViewModel>() {

    /**
     * Page positions follow the order fragments are added in onCreate: multi, literature,
     * guideline, illness, drug.
     */
    private val fragments = mutableListOf<Fragment>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * Index of the selected page, or -1 before the pager reports its first selection; it is
     * attached to every event posted to the fragments.
     */
    private var tabPosition = -1

    private var searchMsg = ""

    private lateinit var llTab: LinearLayout

    private lateinit var tvTabMultiSearch: CustomTabView
    private lateinit var tvTabLiterature: CustomTabView
    private lateinit var tvTabGuideline: CustomTabView
    private lateinit var tvTabMedicine: CustomTabView
    private lateinit var tvTabIllness: CustomTabView

    private lateinit var etSearch: TextView
    private lateinit var ivTabCollect: ImageView

    private lateinit var type: String
    /**
     * Collection id from the Intent; it is forwarded to fragments only while the selected tab
     * matches the Intent's type, and cleared when that item is uncollected or a new keyword
     * arrives.
     */
    private lateinit var collectId: String
    private lateinit var model: String

    private fun parseFromIntent(intent: Intent?) {
        // A missing "source" extra becomes an empty string, so the tracking map never gets a null
        // source.
        viewModel.from = intent?.getStringExtra("source") ?: ""
        trackParams["source"] = viewModel.from
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        ActivityManage.finishNotContainCurrentActivity(this)
        // Registered before the fragments and views exist so no event posted during setup is
        // missed; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        viewModel.searchKey.value = intent.getStringExtra("keyword")
        searchMsg =
            intent.getStringExtra("searchMsg") ?: ""
        type = intent.getStringExtra("type") ?: ""
        collectId = intent.getStringExtra("collectId") ?: ""
        model = intent.getStringExtra("model") ?: ""
        parseFromIntent(intent)
        // 初始化Fragment
        fragments.add(MultiSearchResultFragment.newInstance(viewModel.searchKey.value ?: "", searchMsg))
        fragments.add(
            LiteratureSearchResultFragment.newInstance(
                viewModel.searchKey.value ?: "",
                searchMsg, type
            )
        )
        fragments.add(
            GuidelineSearchResultFragment.newInstance(
                viewModel.searchKey.value ?: "",
                searchMsg, type
            )
        )
        fragments.add(
            IllnessSearchResultFragment.newInstance(
                viewModel.searchKey.value ?: "",
                searchMsg, type
            )
        )
        fragments.add(
            DrugSearchResultFragment.newInstance(
                viewModel.searchKey.value ?: "",
                searchMsg, type
            )
        )
        // The adapter must exist before initViews, which assigns it to the pager.
        viewPagerAdapter = ViewPagerAdapter(this, fragments)
        initViews()
        // Runs after initViews so the searchType observer is already attached and moves the pager
        // to the requested tab; a blank or unknown type leaves the default page.
        if (type.isNotBlank()) {
            log("start search result with searchType:$type")
            SearchType.fromType(type)?.run {
                viewModel.setSearchType(this)
            }
        }
    }

    override fun onPageDisAppear() {
        super.onPageDisAppear()
        // A null search type falls through to "all", the same value as the multi-search tab.
        val tab = when (viewModel.searchType.value) {
            SearchType.MULTI_SEARCH -> "all"
            SearchType.LITERATURE -> "paper"
            SearchType.GUIDELINE -> "guideline"
            SearchType.DRUG -> "drug"
            SearchType.DISEASE -> "disease"
            else -> "all"
        }
        trackParams["tab"] = tab
    }

    override fun onResume() {
        super.onResume()
        // The user-info check only runs when a cached user id exists.
        if (DoctorInfoCacheManager.getInstance().userId != null) {
            viewModel.handleUserInfoCheck(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Named onEventMainThread so greenrobot EventBus delivers it on the main thread, where the
     * ImageView can be touched.
     */
    fun onEventMainThread(event: NotifyCollectionStateEvent) {
        when (event.state) {
            NotifyCollectionStateEvent.COLLECTION_STATE_YES -> {
                ivTabCollect.setImageResource(R.drawable.briretec_aichat_icon_collect_selected)
                ivTabCollect.isSelected = true
                trackParams["fav_type"] = "fav"
            }
            NotifyCollectionStateEvent.COLLECTION_STATE_NO -> {
                ivTabCollect.setImageResource(R.drawable.briretec_aichat_icon_collect_unselected)
                ivTabCollect.isSelected = false
                trackParams["fav_type"] = "unfav"
                // Only clears the stored id when the uncollected item is the one this screen was
                // opened with.
                if (event.id == collectId) {
                    collectId = ""
                }
            }
        }
        // The tracking values may be null, so they are mapped to empty strings before the click is
        // reported.
        if (event.isSentPoint) {
            trackParams["traceid"] = event.traceId

            trackClicked(pageName(), "/BrireTecMall.ali_dr.list_query_fav_clk", null, null, "a2jk0e.list.query_fav.clk", trackParams.mapValues { it.value.orEmpty() }.toMutableMap())
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val btnSearch = findViewById<View>(R.id.tv_search_btn)
        btnSearch.click {
            // The keyword check runs first; when it fails, nothing is posted.
            val searchKey = viewModel.searchKey.value ?: ""
            if (!isCanSearchOrToLogin(searchKey)) {
                return@click
            }
            // Sticky posting keeps the latest event so a fragment that registers after this post
            // still receives it.
            EventBus.getDefault().postSticky(
                NotifyFragmentUiEvent(
                    tabPosition,
                    searchKey,
                    if (SearchType.fromType(type)?.index == tabPosition) {
                        collectId
                    } else {
                        ""
                    }, true
                )
            )
        }
        etSearch = findViewById(R.id.et_search)
        etSearch.setOnClickListener {
            // Passes the current keyword, a fixed "search_result" source and the model through to
            // the suggestion screen.
            val intent = Intent(this, SearchSuggestionActivity::class.java)
            intent.putExtra(
                "keyword",
                viewModel.searchKey.value ?: ""
            )
            intent.putExtra("source", "search_result")
            intent.putExtra("model", model)
            startActivity(intent)
            // Zero animations make the switch to the suggestion screen appear in place.
            overridePendingTransition(0, 0)
        }
        llTab = findViewById(R.id.ll_tab)
        tvTabMultiSearch = findViewById(R.id.tv_multi_search)
        tvTabLiterature = findViewById(R.id.tv_literature)
        tvTabGuideline = findViewById(R.id.tv_guideline)
        tvTabMedicine = findViewById(R.id.tv_medicine)
        tvTabIllness = findViewById(R.id.tv_illness)
        tvTabMultiSearch.setText(SearchType.MULTI_SEARCH)
        tvTabLiterature.setText(SearchType.LITERATURE)
        tvTabGuideline.setText(SearchType.GUIDELINE)
        tvTabMedicine.setText(SearchType.DRUG)
        tvTabIllness.setText(SearchType.DISEASE)

        // Tab clicks only change viewModel's search type; the searchType observer moves the pager
        // and onPageSelected updates every tab's highlight.
        val listener = View.OnClickListener {
            if (it is CustomTabView) {
                it.setSelectedState(true)
                viewModel.setSearchType(it.searchType)
            }
        }
        ivTabCollect = findViewById(R.id.iv_tab_collect)
        ivTabCollect.expandTouchView()
        ivTabCollect.click {
            // 判断登录态
            if (!DoctorInfoCacheManager.getInstance().isLogin) {
                Login.login(true)
                return@click
            }
            // 检测此条搜索是否已经收藏，如果没收藏，则执行收藏
            if (ivTabCollect.isSelected) {// 取消收藏
                // The post carries tabPosition so the event can be tied to the page that is
                // showing.
                EventBus.getDefault()
                    .post(
                        NotifyCollectionEvent(
                            tabPosition, 2
                        )
                    )
            } else {// 添加收藏
                EventBus.getDefault()
                    .post(
                        NotifyCollectionEvent(
                            tabPosition, 1
                        )
                    )
            }
        }
        val ivTabShare = findViewById<TextView>(R.id.iv_tab_share)
        ivTabShare.visibility = View.VISIBLE
        ivTabShare.click {
            // As with collect, the share request is tagged with the current page position.
            EventBus.getDefault()
                .post(NotifyShareEvent(tabPosition))
        }
        tvTabMultiSearch.setOnClickListener(listener)
        tvTabLiterature.setOnClickListener(listener)
        tvTabGuideline.setOnClickListener(listener)
        tvTabMedicine.setOnClickListener(listener)
        tvTabIllness.setOnClickListener(listener)
        // viewpager
        val viewpager = findViewById<ViewPager2>(R.id.viewPager)
        // 为ViewPager设置适配器
        viewpager.adapter = viewPagerAdapter
        // 设置预加载的页面数
        viewpager.offscreenPageLimit = fragments.size - 1
        // 注册页面切换回调
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Skips repeat callbacks for the page that is already selected, so no duplicate
                // sticky event is posted.
                if (tabPosition == position) {
                    return
                }
                tabPosition = position
                // The position is mapped back through SearchType.values(), so the enum's
                // declaration order has to line up with the fragment order in onCreate.
                val type = SearchType.values()[position]
                tvTabMultiSearch.setSelectedState(type == SearchType.MULTI_SEARCH)
                tvTabLiterature.setSelectedState(type == SearchType.LITERATURE)
                tvTabGuideline.setSelectedState(type == SearchType.GUIDELINE)
                tvTabMedicine.setSelectedState(type == SearchType.DRUG)
                tvTabIllness.setSelectedState(type == SearchType.DISEASE)
                EventBus.getDefault()
                    .postSticky(
                        NotifyFragmentUiEvent(
                            position, viewModel.searchKey.value
                                ?: "", if (SearchType.fromType(
                                    this@SearchResultActivity.type
                                )?.index == tabPosition
                            ) {
                                // Compares against the freshly updated tabPosition, using the same
                                // collect-id rule as the search button.
                                collectId
                            } else {
                                ""
                            }
                        )
                    )
            }
        })
        viewModel.searchKey.observe(this) {
            etSearch.text = it
            // With a null or blank keyword the tab row is hidden and swiping between pages is
            // disabled.
            if (it.isNullOrBlank()) {
                llTab.visibility = View.GONE
                viewpager.isUserInputEnabled = false
            } else {
                llTab.visibility = View.VISIBLE
                viewpager.isUserInputEnabled = true
            }
        }
        viewModel.searchType.observe(this) {
            // Jumps without animation to the page whose position equals the type's index.
            viewpager.setCurrentItem(it.index, false)
        }
        // 刷新页面viewModel.refreshLiveData
        viewModel.refreshLiveData.observe(this) {
            // Re-posts the current position and keyword with the last flag false, where the search
            // button passes true.
            EventBus.getDefault()
                .postSticky(
                    NotifyFragmentUiEvent(
                        tabPosition,
                        viewModel.searchKey.value ?: "",
                        if (SearchType.fromType(
                                type
                            )?.index == tabPosition
                        ) {
                            collectId
                        } else {
                            ""
                        }, false
                    )
                )
        }
    }

    /**
     * Public entry that routes through the same view-model path as a tab click.
     */
    fun selectTab(searchType: SearchType) {
        viewModel.setSearchType(searchType)
    }

    fun onEventMainThread(event: NotifySearchConditionEvent) {
        // Setting the keyword also updates the search bar and tab visibility through the searchKey
        // observer.
        viewModel.searchKey.value = event.searchKey
        // A new keyword no longer belongs to the collected item, so the stored id is dropped.
        collectId = ""
    }

    fun onEventMainThread(event: NotifySearchTrackParamsEvent) {
        log("onEventMainThread:${event.params}", "tracker")
        // New params are merged into the shared map, replacing existing keys, and the whole map is
        // pushed as page properties.
        trackParams.putAll(event.params)
        UTAnalytics.getInstance().defaultTracker.updatePageProperties(
            activity,
            trackParams
        )
    }

    fun onEventMainThread(event: MemberPaySuccessEvent) {
        // Only sets a flag on the view model; this activity does not read it.
        viewModel.tempCurrentPageRefreshAiState = true
    }

    fun onEventMainThread(event: LoginDispatchEvent) {
        // Only a successful-login action sets the refresh flag; any other login action is ignored.
        if(event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS){
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    override fun getViewModelClass(): Class<SearchResultViewModel> {
        return SearchResultViewModel::class.java
    }

    /**
     * Also used as the page name when the collect click is reported.
     */
    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.list"
    }

    override fun spmB(): String {
        return "list"
    }
}
