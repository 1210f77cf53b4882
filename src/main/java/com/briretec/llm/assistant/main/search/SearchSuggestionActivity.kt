/*
 * Hosts the search-input page: it shows search history, discovery items and debounced keyword
 * suggestions, and routes the chosen keyword to the "/main/search2" page. The view model holds the
 * state and the network results, and the activity renders them. Typed text goes through a 300 ms
 * debounce into searchSuggestKey, whose observer asks the view model for suggestions, and the
 * searchSuggest observer then swaps the suggestion list in for the history and discovery scroll
 * view. The isManualInput flag must be cleared before any setText done by code, so that text shows
 * up without starting a suggestion request.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.DiscoveryItem
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchFindAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchHistoryAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchTipAdapter
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.isCanSearchOrToLogin
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.view.InspectionCustomDialog

/**
 * Opened through the ARouter path "/search/inputing", with optional "type", "model", "hint",
 * "from" and "keyword" intent extras.
 */
@Route(path = "/search/inputing")
class SearchSuggestionActivity:
    BaseActivity<SearchSuggestionRepository, SearchSuggestionViewModel>() {

    /**
     * The pending debounce task. It is kept so that the next keystroke can cancel it before it
     * fires.
     */
    private var searchRunnable: Runnable? = null

    // UI
    private lateinit var nsvList: NestedScrollView
    private lateinit var etSearch: EditText
    private lateinit var rvSearchHistory: RecyclerView
    private lateinit var rvSearchFind: RecyclerView
    private lateinit var rvSearchTip: RecyclerView

    private lateinit var tvAllDelete: TextView
    private lateinit var tvComplete: TextView
    private lateinit var vEditClear: View
    private lateinit var ivSearchHistoryDelete: View
    private lateinit var tvSearchBtn: TextView
    private lateinit var llModelListView: LinearLayout

    /**
     * The three adapters start empty and are filled only through submitList from the view model
     * observers.
     */
    private val mSearchHistoryAdapter: SearchHistoryAdapter by lazy {
        SearchHistoryAdapter(ArrayList()).apply {
            setOnItemClickListener(SearchHistoryClickListener(this@SearchSuggestionActivity))
        }
    }
    private val mSearchFindAdapter: MultiSearchFindAdapter by lazy {
        MultiSearchFindAdapter(ArrayList()).apply {
            setOnItemClickListener(
                SearchFindClickListener(this@SearchSuggestionActivity)
            )
        }
    }

    private val mSearchTipAdapter: SearchTipAdapter by lazy {
        SearchTipAdapter(ArrayList(), "")
            .apply {
                setOnItemClickListener(
                    SearchTipClickListener(this@SearchSuggestionActivity)
                )
            }
    }

    private lateinit var clSearchFind: ConstraintLayout
    private lateinit var clSearchHistory: ConstraintLayout
    private lateinit var vLine: View

    /**
     * Bound to the main looper, so the debounced runnable touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The last non-blank keyword sent for suggestions. It is also prefilled from the "keyword"
     * extra when the page is opened from search.
     */
    private var keyword = ""

    /**
     * When false, the next text change was made by code. The watcher then skips the debounce and
     * the suggestion request, and sets the flag back to true.
     */
    var isManualInput = true

    override fun getViewModelClass(): Class<SearchSuggestionViewModel> {
        return SearchSuggestionViewModel::class.java
    }
    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.sug"
    }
    override fun spmB(): String {
        return "sug"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_suggestion)
        StatusBarUtil.setTransparent(this)
        // The page and the loading indicator are set up before initView registers observers, and
        // dismissLoading runs only when discoveryInfo emits.
        ActivityManage.finishNotContainCurrentActivity(this)
        showLoading()
        initView()
        // 传递参数
        viewModel.searchType = intent.getStringExtra("type") ?: ""
        viewModel.selectModel.value = intent.getStringExtra("model") ?: ""
        viewModel.setHint(intent.getStringExtra("hint") ?: "")
    }

    override fun onResume() {
        super.onResume()
        // The user-info check runs only when a cached user id exists, and it runs on every resume.
        if (DoctorInfoCacheManager.getInstance().userId != null) {
            viewModel.handleUserInfoCheck(this@SearchSuggestionActivity)
        }
    }

    private fun initView() {

        nsvList = findViewById(R.id.nsv_list)
        etSearch = findViewById(R.id.et_search)
        clSearchHistory = findViewById(R.id.cl_search_history)
        clSearchFind = findViewById(R.id.cl_search_find)
        vEditClear = findViewById(R.id.et_search_clear)
        tvAllDelete = findViewById(R.id.tv_all_delete)
        tvComplete = findViewById(R.id.tv_complete)
        vLine = findViewById(R.id.v_line)

        // The IME search action needs isCanSearchOrToLogin to pass and the action to be
        // IME_ACTION_SEARCH. The listener always returns false, so the keyboard's default handling
        // still runs.
        etSearch.setOnEditorActionListener { textView, i, keyEvent ->
            if (isCanSearchOrToLogin(textView.text.toString()) && i == EditorInfo.IME_ACTION_SEARCH) {
                if (textView.text.isNullOrBlank()) {
                    toast("请输入搜索关键字")
                    return@setOnEditorActionListener false
                }
                AHRouter.open(GlobalConfig.getApplication(), "/main/search2",
                    hashMapOf("keyword" to textView.text.toString(),
                    "type" to viewModel.searchType,
                    "source" to "bar",
                        "model" to "${viewModel.selectModel.value}"))
            }
            return@setOnEditorActionListener false
        }

        // Clearing here goes through the manual path, so after 300 ms a blank key is posted and
        // the observer shows the history again.
        vEditClear.click {
            etSearch.setText("")
        }

        findViewById<View>(R.id.iv_back).click {
            finish()
        }

        tvSearchBtn = findViewById(R.id.tv_search_btn)
        tvSearchBtn.click {
            val text = etSearch.text?.toString() ?: ""
            // Gives up when the search check fails. A blank keyword is checked only after that and
            // gives a toast instead of navigating.
            if (isCanSearchOrToLogin(text) == false) return@click
            if (text?.isBlank() == true) {
                toast("请输入搜索关键字")
            } else {
                // Each entry point sends a different "source": "bar" for the input field, "rec"
                // for discovery, "bar_his" for history and "sug" for suggestions.
                AHRouter.open(GlobalConfig.getApplication(), "/main/search2",
                    hashMapOf("keyword" to text,
                        "type" to viewModel.searchType,
                        "source" to "bar",
                        "model" to "${viewModel.selectModel.value}"))
            }
        }
        ivSearchHistoryDelete = findViewById(R.id.iv_search_history_delete)
        // Enters history edit mode: it hides the trash icon, shows "delete all", the divider and
        // "complete", and flags the adapter.
        ivSearchHistoryDelete.setOnClickListener {
            ivSearchHistoryDelete.visibility = View.GONE
            tvAllDelete.visibility = View.VISIBLE
            vLine.visibility = View.VISIBLE
            tvComplete.visibility = View.VISIBLE
            mSearchHistoryAdapter.isShowDelete = true
            // Every history item has to be redrawn, because isShowDelete changes how all rows look
            // and how clicks on them act.
            mSearchHistoryAdapter.notifyDataSetChanged()
        }

        // Leaves edit mode by setting every view and flag back to its state before editing.
        tvComplete.click {
            ivSearchHistoryDelete.visibility = View.VISIBLE
            tvAllDelete.visibility = View.GONE
            vLine.visibility = View.GONE
            tvComplete.visibility = View.GONE
            mSearchHistoryAdapter.isShowDelete = false
            mSearchHistoryAdapter.notifyDataSetChanged()
        }

        tvAllDelete.setOnClickListener {
            showClearHistoryDialog(this, it)
        }

        rvSearchHistory = findViewById(R.id.rv_search_history)
        // History keywords are laid out two per row.
        rvSearchHistory.layoutManager = GridLayoutManager(this, 2)  //two grids each row
        // adapter
        rvSearchHistory.adapter = mSearchHistoryAdapter

        rvSearchFind = findViewById(R.id.rv_search_find)
        rvSearchFind.layoutManager = LinearLayoutManager(this)
        rvSearchFind.adapter = mSearchFindAdapter

        rvSearchTip = findViewById(R.id.rv_search_tip)
        rvSearchTip.layoutManager = LinearLayoutManager(this)
        rvSearchTip.adapter = mSearchTipAdapter

        etSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancels the pending debounce on every change. Typing "a", "b", "c" within 300 ms
                // leaves only the last runnable, which posts "abc" once.
                searchRunnable?.let { handler.removeCallbacks(it) }
            }

            override fun afterTextChanged(s: Editable?) {
                // Only manual edits are debounced: each one posts a runnable that updates the
                // button color and clear icon, then pushes the text to searchSuggestKey.
                if (isManualInput) {
                    searchRunnable = Runnable {
                        if ("$s".isBlank()) {
                            // The color is looked up by resource name at runtime. A blank text
                            // uses the disabled token and hides the clear icon.
                            tvSearchBtn.setTextColor(ContextCompat.getColor(
                                this@SearchSuggestionActivity,
                                resources.getIdentifier("token_text_disabled", "color", packageName)
                            )
                            )
                            vEditClear.visibility = View.GONE
                        } else {
                            tvSearchBtn.setTextColor(ContextCompat.getColor(
                                this@SearchSuggestionActivity,
                                resources.getIdentifier("token_text_primary", "color", packageName)
                            )
                            )
                            vEditClear.visibility = View.VISIBLE
                        }
                        viewModel.searchSuggestKey.value = "$s"
                    }
                    searchRunnable!!.let { handler.postDelayed(it, 300) }
                } else {
                    // Text set by code shows the history and discovery view at once, with no
                    // suggestion request. The button color and clear icon are updated straight
                    // away.
                    mSearchTipAdapter.submitList(emptyList())
                    rvSearchTip.visibility = View.INVISIBLE
                    nsvList.visibility = View.VISIBLE
                    if ("$s".isBlank()) {
                        tvSearchBtn.setTextColor(ContextCompat.getColor(
                            this@SearchSuggestionActivity,
                            resources.getIdentifier("token_text_disabled", "color", packageName)
                        )
                        )
                    } else {
                        tvSearchBtn.setTextColor(ContextCompat.getColor(
                            this@SearchSuggestionActivity,
                            resources.getIdentifier("token_text_primary", "color", packageName)
                        )
                        )
                    }
                    vEditClear.visibility = if ("$s".isBlank()) View.GONE else View.VISIBLE
                }
                // Set back after every change, so only the one setText that came right after the
                // flag was cleared counts as programmatic.
                isManualInput = true
            }

        })

        viewModel.searchSuggestKey.observe(this) {
            // A blank key clears the suggestions and shows the history and discovery scroll view
            // again, with no network call.
            if (it.isNullOrBlank()) {
                mSearchTipAdapter.submitList(emptyList())
                nsvList.visibility = View.VISIBLE
                rvSearchTip.visibility = View.INVISIBLE
                return@observe
            }
            // Stores the key before the request, so the searchSuggest observer can give the
            // adapter the keyword that produced the list.
            keyword = it
            viewModel.searchSuggest(keyword)
        }

        viewModel.discoveryInfo.observe(this@SearchSuggestionActivity) {
            dismissLoading()
            if (it != null) {
                log("discoveryInfo: " + it.toJsonString())
                // The discovery section and its list are hidden together when the list is null or
                // empty.
                clSearchFind.visibility = if (it.discoveryInfoList.isNullOrEmpty()) View.GONE else View.VISIBLE
                rvSearchFind.visibility = if (it.discoveryInfoList.isNullOrEmpty()) View.GONE else View.VISIBLE
                mSearchFindAdapter.submitList(it.discoveryInfoList)
            }
        }

        viewModel.searchSuggest.observe(this) {
            // A null result or an empty suggestion list falls back to the scroll view. Otherwise
            // the suggestion list covers it, and INVISIBLE keeps the layout space.
            if (it == null || it.result.isNullOrEmpty() == true) {
                mSearchTipAdapter.submitList(emptyList())
                rvSearchTip.visibility = View.INVISIBLE
                nsvList.visibility = View.VISIBLE

            } else {
                mSearchTipAdapter.keyword = keyword
                mSearchTipAdapter.submitList(it.result)
                rvSearchTip.visibility = View.VISIBLE
                nsvList.visibility = View.INVISIBLE

            }
        }

        viewModel.searchHistoryInfo.observe(this@SearchSuggestionActivity) {
            // The list is submitted even when it is empty. The header and the list are then hidden
            // together.
            mSearchHistoryAdapter.submitList(it)
            if (it.isNullOrEmpty()) {
                clSearchHistory.visibility = View.GONE
                rvSearchHistory.visibility = View.GONE
            } else {
                clSearchHistory.visibility = View.VISIBLE
                rvSearchHistory.visibility = View.VISIBLE
            }
        }

        viewModel.searchHistoryDeleteInfo.observe(this@SearchSuggestionActivity) {
            // Only a non-null response with result true reloads the history through
            // searchHistory(true). Anything else shows a failure toast.
            if (it != null && it.result) {
                viewModel.searchHistory(true)
                toast("删除成功")
            } else {
                toast("删除失败")
            }
        }

        viewModel.hintString.observe(this@SearchSuggestionActivity) {
            etSearch.hint = it
        }

        // intent from
        val from = intent.getStringExtra("from")
        // Returning from a result or type page prefills the field through startFromSearch, so no
        // suggestions pop up for the old keyword.
        if (from == "search_result" || from == "search_type") {
            // start search suggestion from search_result
            log("start search suggestion from search_result")
            keyword = intent.getStringExtra("keyword") ?: ""
            startFromSearch()
        }

        // Runs last, after the field may have been prefilled, so the keyboard opens on the ready
        // field.
        showKeyboard(etSearch)
    }

    /**
     * Asks for confirmation before clearing the history. Only the right button calls
     * searchHistoryDelete with no ids, and the deletion observer then reloads the list.
     */
    private fun showClearHistoryDialog(context: SearchSuggestionActivity, view: View) {
        val alertDialog = InspectionCustomDialog.Builder(context)
            .setMessage("是否清空搜索历史?")
            .setLeftButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.setRightButton("确定") { dialog, _ ->
                dialog.dismiss()
                context.viewModel.searchHistoryDelete()
            }.create()
        alertDialog.show()
    }

    private fun showKeyboard(editText: View) {
        // Focus has to be requested first, because showSoftInput works on the view that holds
        // input focus.
        editText.requestFocus()
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    /**
     * Clears the manual flag before setText, so the watcher takes the non-debounced branch. The
     * cursor then moves to the end of the keyword.
     */
    private fun startFromSearch() {
        isManualInput = false
        etSearch.setText(keyword)
        etSearch.setSelection(keyword.length)
    }

    /**
     * Opens a search for the tapped discovery title with source "rec". The title must be non-null
     * here, or the !! throws.
     */
    class SearchFindClickListener(private val activity: SearchSuggestionActivity) :
        BaseQuickAdapter.OnItemClickListener<DiscoveryItem> {
        override fun onClick(adapter: BaseQuickAdapter<DiscoveryItem, *>, view: View, position: Int) {
            if (isCanSearchOrToLogin(adapter.items[position].title!!) == false) return
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/search2",
                hashMapOf(
                    "keyword" to adapter.items[position].title!!,
                    "type" to activity.viewModel.searchType,
                    "source" to "rec",
                    "model" to "${activity.viewModel.selectModel.value}")
            )
            // The flag is cleared before the field is updated, so showing the chosen title does
            // not start a suggestion request.
            activity.isManualInput = false
            activity.etSearch.setText(adapter.items[position].title!!)
            // Logs the click with the tapped item's position as "index".
            trackClicked(activity.pageName(), "/BrireTecMall.ali_dr.sug_example_clk", spm = "a2jk0e.sug.example.clk") {
                this["index"] = "$position"
            }
        }
    }

    /**
     * In edit mode a tap deletes that one history entry by id. Otherwise the keyword is read from
     * the entry's searchMsg JSON and searched with source "bar_his".
     */
    class SearchHistoryClickListener(private val activity: SearchSuggestionActivity) :
        BaseQuickAdapter.OnItemClickListener<HistoryInfoItem> {

        override fun onClick(adapter: BaseQuickAdapter<HistoryInfoItem, *>, view: View, position: Int) {
            // The adapter is cast to SearchHistoryAdapter only to read the edit-mode flag, and in
            // that mode no search is made.
            if ((adapter as SearchHistoryAdapter).isShowDelete) {
                activity.viewModel.searchHistoryDelete(mutableListOf(adapter.items[position].id))
            } else {
                // The same searchMsg is parsed with Gson once for the check, once for the route
                // and once for the field. A missing keyword becomes an empty string each time.
                if (isCanSearchOrToLogin(
                        _gson.fromJson(
                            adapter.items[position].searchMsg,
                            KeywordInfo::class.java
                        ).keyword ?: ""
                    ) == false
                ) return
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/main/search2",
                    hashMapOf(
                        "keyword" to (_gson.fromJson(
                            adapter.items[position].searchMsg,
                            KeywordInfo::class.java
                        ).keyword ?: ""),
                        "type" to activity.viewModel.searchType,
                        "source" to "bar_his",
                        "model" to "${activity.viewModel.selectModel.value}"
                    )
                )
                // As with discovery clicks, the flag is cleared so that filling the field does not
                // start a suggestion request.
                activity.isManualInput = false
                activity.etSearch.setText(
                    _gson.fromJson(
                        adapter.items[position].searchMsg,
                        KeywordInfo::class.java
                    ).keyword ?: ""
                )
                // Sends the history click event with the item's position as its index.
                trackClicked(activity.pageName(), "/BrireTecMall.ali_dr.sug_history_clk", spm = "a2jk0e.sug.history.clk") {
                    this["index"] = "$position"
                }
            }
        }


    }

    /**
     * Opens the tapped suggestion with source "sug". Unlike the other listeners, it leaves the
     * input field unchanged.
     */
    class SearchTipClickListener(private val activity: SearchSuggestionActivity) :
        BaseQuickAdapter.OnItemClickListener<String> {
        override fun onClick(adapter: BaseQuickAdapter<String, *>, view: View, position: Int) {
            if (isCanSearchOrToLogin(adapter.items[position]) == false) return
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/search2",
                hashMapOf(
                    "keyword" to adapter.items[position],
                    "type" to activity.viewModel.searchType,
                    "source" to "sug",
                    "model" to "${activity.viewModel.selectModel.value}"
                )
            )
            // Sends the suggestion click event with the tapped position as its index.
            trackClicked(activity.pageName(), "/BrireTecMall.ali_dr.sug_suggest_clk", spm = "a2jk0e.sug.suggest.clk") {
                this["index"] = "$position"
            }
        }
    }
}
