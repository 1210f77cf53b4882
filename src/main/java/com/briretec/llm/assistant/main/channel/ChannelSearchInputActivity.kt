/*
 * Hosts the channel search input screen: it reads the search type and any preset keyword from the
 * intent, sets the hint and window transitions, and shows either search history or live
 * suggestions in one list. Typed text goes through a text watcher, which cancels any pending sync,
 * switches the list mode and posts a debounced keyword update to the view model; suggestions and
 * history then arrive through observers and are rendered by two paired render methods. Flags
 * `isSuggestionMode` and `isShowSuggestUI` decide which of those renders may overwrite the list. A
 * search from typing, history or a suggestion ends in `executeSearch`, which routes to the results
 * page with tracking and type parameters.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.CatchKeyEnum
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

@Route(path = "/search/channel/input")
class ChannelSearchInputActivity :
    BaseActivity<ChannelSearchInputRepository, ChannelSearchInputViewModel>() {

    companion object {
        const val EXTRA_KEYWORD = "extra_keyword"
        const val EXTRA_SEARCH_TYPE = "extra_search_type"
        /**
         * Delay before a keyword reaches the view model; each new edit inside this window cancels
         * the earlier one, so typing "a" then "b" within 220 ms sends only "ab".
         */
        private const val INPUT_DEBOUNCE_MILLIS = 220L
    }

    private lateinit var searchAdapter: ChannelSearchInputAdapter
    private lateinit var searchInput: EditText
    private lateinit var cancelButton: TextView
    private lateinit var searchBackButton: View
    private lateinit var ivSearchClear: View
    private lateinit var searchRecycler: RecyclerView
    private lateinit var llContent: LinearLayout

    private val inputHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last posted debounce task so it can be removed on the next edit or on destroy.
     */
    private var searchRunnable: Runnable? = null

    /**
     * True while the input is non-blank; changed only by `updateListMode`.
     */
    private var isSuggestionMode: Boolean = false
    /**
     * Last history received, kept so clearing the input can redraw history without a new load.
     */
    private var latestHistory: List<HistoryInfoItem> = emptyList()
    private var currentKeyword: String = ""
    private var currentSearchType: SearchType = SearchType.MULTI_SEARCH
    private var keyword: String = ""
    /**
     * Set once a suggestion result (or its empty placeholder) has been shown for the current
     * non-blank input, and reset when the input becomes blank; while set, history renders are
     * ignored.
     */
    private var isShowSuggestUI = false

    override fun getViewModelClass(): Class<ChannelSearchInputViewModel> = ChannelSearchInputViewModel::class.java

    override fun pageName(): String = "/BrireTecMall.ali_dr.search_inter"

    override fun spmB(): String = "search_inter"

    override var isSetImmersive: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_search_input)
        ActivityManage.finishNotContainCurrentActivity(this)
        // Runs before `initView`, which reads `currentSearchType` for the hint and `keyword` to
        // prefill the input.
        parseIntent()
        findViews()
        setupWindowTransitions()
        // Must run before `observeViewModel`, since both render methods call `searchAdapter`.
        initRecycler()
        initView()
        observeViewModel()
        trackExposure(
            page = pageName(),
            arg1 = "/BrireTecMall.ali_dr.search_inter_exp",
            spm = "a2jk0e.search_inter.exp"
        ) {
            putAll(getPageTrackParams())
        }
    }

    override fun onDestroy() {
        // Removes a queued keyword sync so it cannot reach the view model after the screen is
        // gone.
        removePendingRunnable()
        super.onDestroy()
    }

    private fun findViews() {
        searchInput = findViewById(R.id.search_input)
        cancelButton = findViewById(R.id.cancel_button)
        searchRecycler = findViewById(R.id.search_content_recycler)
        searchBackButton = findViewById(R.id.search_back_button)
        ivSearchClear = findViewById(R.id.iv_search_clear)
        llContent = findViewById(R.id.ll_content)
    }

    private fun setupWindowTransitions() {
        val sharedEnter = TransitionInflater.from(this).inflateTransition(R.transition.transition_channel_search_shared)
        window.setSharedElementEnterTransition(sharedEnter)
        window.setSharedElementReturnTransition(sharedEnter)

        val enterSet = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade(Fade.IN).apply {
                duration = 300
                excludeTarget(android.R.id.statusBarBackground, true)
                excludeTarget(android.R.id.navigationBarBackground, true)
                // The search box container is excluded from the fade, leaving it to the
                // shared-element transition.
                excludeTarget(R.id.search_input_container, true)

            })

            addTransition(Slide(Gravity.BOTTOM).apply {
                duration = 300
                startDelay = 100
                addTarget(R.id.search_content_recycler)
            })
        }
        window.enterTransition = enterSet
        val  returnTransition =   Fade(Fade.OUT).apply {
            duration = 300
            excludeTarget(android.R.id.statusBarBackground, true)
            excludeTarget(android.R.id.navigationBarBackground, true)
            excludeTarget(R.id.search_input_container, true)

        }
        window.returnTransition = returnTransition
    }

    private fun parseIntent() {
        val typeArg = intent.getStringExtra(EXTRA_SEARCH_TYPE).orEmpty()
        // An unknown or missing type string falls back to `MULTI_SEARCH`.
        currentSearchType = SearchType.fromType(typeArg) ?: SearchType.MULTI_SEARCH
        viewModel.setSearchType(currentSearchType)

        keyword = intent.getStringExtra(EXTRA_KEYWORD).orEmpty()
    }

    private fun initRecycler() {
        searchAdapter = ChannelSearchInputAdapter(
            onHistoryEntranceClick = {
                AHRouter.open(this, "/history/record", mutableMapOf("index" to "1"))
            },
            onHistoryItemClick = { item -> handleHistoryItemClick(item) },
            onSuggestionClick = { suggestion -> handleSuggestionItemClick(suggestion) }
        )
        searchRecycler.layoutManager = LinearLayoutManager(this)
        searchRecycler.adapter = searchAdapter
    }

    private fun initView() {
        cancelButton.click {
            ActivityCompat.finishAfterTransition(this@ChannelSearchInputActivity)
        }
        searchBackButton.click {
            ActivityCompat.finishAfterTransition(this@ChannelSearchInputActivity)
        }
        // Registered before the keyword prefill below, so a preset keyword also runs through the
        // watcher and triggers a debounced sync.
        searchInput.addTextChangedListener(keywordWatcher)
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = searchInput.text.toString()
                executeSearch(text, "input")
                true
            } else false
        }
        ivSearchClear.click {
            searchInput.setText("")
        }
        llContent.click {
            ActivityCompat.finishAfterTransition(this@ChannelSearchInputActivity)
        }
        requestFocusAndShowKeyboard()
        // The three typed channels use a cached hint for their cache key, falling back to a fixed
        // hint when that is null or blank; every other type gets one fixed hint.
        when (currentSearchType) {
            SearchType.LITERATURE -> {
                var hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_PAPER.value)
                hint = if (hint.isNullOrBlank())"海量医学文献任意搜..." else hint
                searchInput.hint = hint
            }
            SearchType.GUIDELINE -> {
                var hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_GUIDE.value)
                hint = if (hint.isNullOrBlank())"权威医学指南任意搜..." else hint
                searchInput.hint = hint
            }
            SearchType.DRUG -> {
                var hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_DRUG.value)
                hint = if (hint.isNullOrBlank())"权威药品说明书任意搜..." else hint
                searchInput.hint = hint
            }
            else -> {
                searchInput.hint = "搜文献、搜指南、搜药品"
            }
        }
        if(keyword.isNotBlank()){
            searchInput.setText(keyword)
            searchInput.setSelection(keyword.length)
        }
    }


    private fun requestFocusAndShowKeyboard() {
        searchInput.post {
            searchInput.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun observeViewModel() {
        viewModel.searchKeyword.observe(this) { normalized ->
            if (!normalized.isNullOrEmpty()) {
                // Null or empty values leave the current keyword unchanged.
                currentKeyword = normalized
            }

        }
        viewModel.searchHistory.observe(this) { history ->
            renderHistory(history ?: emptyList())
        }
        viewModel.searchSuggestions.observe(this) { suggestions ->
            renderSuggestions(suggestions ?: emptyList())
        }
    }

    /**
     * Always caches the list, but skips drawing it while suggestions are on screen for non-blank
     * input. An empty history shows a single empty-state row; otherwise a header followed by one
     * row per item.
     */
    private fun renderHistory(historyList: List<HistoryInfoItem>) {
        latestHistory = historyList
        if (isSuggestionMode && isShowSuggestUI) {
            return
        }
        val items = mutableListOf<ChannelSearchListItem>()
        if (historyList.isEmpty()) {
            items.add(ChannelSearchListItem.HistoryEmptyItem())
        } else {
            items.add(ChannelSearchListItem.HistoryHeader())
            items.addAll(historyList.map { ChannelSearchListItem.HistoryItem(it) })
        }
        searchAdapter.submitList(items)
    }

    /**
     * Ignored when the input is blank. An empty result before any suggestion UI was shown asks the
     * view model for history instead; once suggestion UI is up, an empty result shows a single
     * empty row. Each suggestion is paired with `currentKeyword`.
     */
    private fun renderSuggestions(suggestions: List<String>) {
        if (!isSuggestionMode) {
            return
        }
        if (suggestions.isEmpty() && !isShowSuggestUI) {
            viewModel.loadSearchHistory()
        } else {
            isShowSuggestUI = true
            val list: List<ChannelSearchListItem> = if (suggestions.isEmpty()) {
                listOf(ChannelSearchListItem.EmptyItem(""))
            } else {
                suggestions.map { ChannelSearchListItem.SuggestionItem(it, currentKeyword) }
            }
            searchAdapter.submitList(list)
        }
    }

    /**
     * Acts only when blankness changes: "a" to "ab" does nothing, "a" to "" switches to history
     * mode and redraws the cached history at once.
     */
    private fun updateListMode(keyword: String) {
        val shouldShowSuggestions = keyword.isNotBlank()
        if (isSuggestionMode == shouldShowSuggestions) {
            return
        }
        isSuggestionMode = shouldShowSuggestions
        if (!shouldShowSuggestions) {
            renderHistory(latestHistory)
        }
    }

    private val keywordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Cancels the pending sync as soon as text changes, before `afterTextChanged` posts a
            // new one.
            removePendingRunnable()
        }

        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString().orEmpty()
            currentKeyword = text
            // A blank keyword hides the clear button and resets `isShowSuggestUI`, so the next
            // history render is drawn.
            if (currentKeyword.isBlank()) {
                ivSearchClear.visibility = View.INVISIBLE
                isShowSuggestUI = false
            }else {
                ivSearchClear.visibility = View.VISIBLE
            }
            updateListMode(text)
            scheduleKeywordSync(text)
        }
    }

    // Debounces keyword changes before passing them to the view model
    private fun scheduleKeywordSync(keyword: String) {
        // Only one sync may be pending; the older task is dropped before the new one is stored.
        removePendingRunnable()
        val runnable = Runnable { viewModel.handleKeywordChanged(keyword) }
        searchRunnable = runnable
        inputHandler.postDelayed(runnable, INPUT_DEBOUNCE_MILLIS)
    }

    private fun removePendingRunnable() {
        searchRunnable?.let { inputHandler.removeCallbacks(it) }
    }

    private fun handleHistoryItemClick(historyInfoItem: HistoryInfoItem) {
        // `searchMsg` is read as JSON; when it yields no keyword, the item's `articleTitle` is
        // used.
        val keywordInfo = get_gson().fromJson(historyInfoItem.searchMsg, KeywordInfo::class.java)
        val keyword = keywordInfo?.keyword?:historyInfoItem.articleTitle
        // Setting the text also fires the watcher, so a debounced sync is posted alongside the
        // search.
        searchInput.setText(keyword)
        searchInput.setSelection(keyword.length)
        // The item's `historyType` is passed so the search uses that item's type rather than the
        // screen's.
        executeSearch(keyword, "his",historyInfoItem.historyType)
    }

    private fun handleSuggestionItemClick(suggestion: String) {
        searchInput.setText(suggestion)
        searchInput.setSelection(suggestion.length)
        executeSearch(suggestion, "sug")
    }


    /**
     * A blank keyword only shows a toast and stops. `from` records the entry point ("input", "his"
     * or "sug"), and `type`, when it maps to a known type, overrides `currentSearchType`.
     */
    private fun executeSearch(keyword: String, from: String , type: String? = null) {
        if (keyword.isBlank()) {
            toast("请输入搜索关键词")
            return
        }
        hideSoftInput(searchInput)
        val searchType = type?.let { SearchType.fromType(it) } ?: currentSearchType
        val params = HashMap<String, String>().apply {
            put("keyword", keyword)
            // Uses the tracking "source" if present, else this page's name.
            put("source", trackParams["source"] ?: pageName())
            put("model", DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: "")
            put("input_loc", from)
            put("type", searchType.type)
            // Only literature, guideline and drug searches add `from_source`; other types send no
            // such key.
            when (searchType) {
                SearchType.LITERATURE -> {
                    put("from_source","PAPER")
                }
                SearchType.GUIDELINE -> {
                    put("from_source","GUIDE")
                }
                SearchType.DRUG -> {
                    put("from_source","DRUG")
                }
                else -> {}
            }
        }
        // Opened with the application context rather than this activity.
        AHRouter.open(GlobalConfig.getApplication(), "/main/search2", params)
        overridePendingTransition(0, 0)
    }

    override fun finish() {
        // Also applies to `finishAfterTransition`, which finishes through this method.
        super.finish()
        overridePendingTransition(0, 0)  // 禁用 Activity 切换动画
    }
}
