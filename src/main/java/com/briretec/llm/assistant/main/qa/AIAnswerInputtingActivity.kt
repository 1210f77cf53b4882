/*
 * Runs the input screen where the user types a question for an AI answer or switches to a typed
 * search, then routes the finished keyword to the answer page or the search result page. Text
 * changes go through a debounced watcher into the view model. Its LiveData values (keyword,
 * suggestions, history, delete state, search type) drive the views through initObserver.
 * showSearchType switches between the two modes: null means answer mode, a SearchType means search
 * mode, and each change runs a three-phase height and fade animation guarded by isAnimRunning.
 * onCreate must run initView before initObserver and initData, because observers and startup data
 * touch the views that initView assigns.
 */
package com.briretec.llm.assistant.main.qa

import android.app.AlertDialog
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.SearchFilterData
import com.briretec.llm.assistant.main.qa.view.InputAnswerTypeSelectPopupWindow
import com.briretec.llm.assistant.main.qa.view.InputModelSelectPopupWindow
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.recycerview.SearchHistoryAdapter
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.SearchFilterItem
import com.briretec.llm.assistant.main.views.SearchInputFilterView
import com.briretec.llm.assistant.main.views.SearchOptionsSelectLayout
import com.briretec.llm.assistant.main.views.SearchTypeSelectView
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.eventBus.ModelChangeEvent
import com.taobao.selvodor.utils.KeyboardHeightProvider
import com.taobao.selvodor.utils.Utils
import com.taobao.diandian.util.AHLog
import de.greenrobot.event.EventBus
import kotlin.math.max
import kotlin.math.min

/**
 * Opened through the router path below; pageName and spmB near the end override base-class
 * tracking hooks.
 */
@Route(path = "/main/qa/inputting")
class AIAnswerInputtingActivity : BaseActivity<SearchSuggestionRepository, AnswerSuggestionViewModel>() {

    /**
     * Main-thread handler used only for the 500 ms suggestion debounce in the text watcher.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The debounce task scheduled most recently, kept so the next keystroke can cancel it before
     * queuing a new one.
     */
    private var searchRunnable: Runnable? = null
    /**
     * History list adapter, built on first use in initView. A row tap reopens that entry's text
     * with source bar_his and the entry's own sessionId, which gotoResultPage keeps as the source;
     * the delete callback removes only that item's id.
     */
    private val mSearchHistoryAdapter: SearchHistoryAdapter by lazy {
        SearchHistoryAdapter(mutableListOf()).apply {
            setOnItemClickListener { _, _, position ->
                val item = items[position]
                gotoResultPage(item.content.orEmpty(), "bar_his", sessionId = item.sessionId)
            }
            delClick = { _, item ->
                viewModel.searchHistoryDelete(listOf(item.id))
            }
        }
    }
    /**
     * Suggestion list adapter; the answerSuggest observer sets its keyword before each submitList,
     * and a tap sends the tapped suggestion with source bar.
     */
    private val mAnswerSuggestionsAdapter: AIAnswerSuggestionsAdapter by lazy {
        AIAnswerSuggestionsAdapter(mutableListOf(), "").apply {
            setOnItemClickListener { _, _, position ->
                gotoResultPage(items[position], "bar")
            }
        }
    }
    /**
     * Both popups are created the first time they are opened and reused afterwards; until then
     * they are null, which the hide methods tolerate through safe calls.
     */
    private var modelSelectPopupWindow: InputModelSelectPopupWindow? = null
    private var answerTypeSelectPopupWindow: InputAnswerTypeSelectPopupWindow? = null
    /**
     * Lazy because it needs etSearch: it must not be touched before initView assigns that field,
     * and its first use in initView comes after the assignment. Closed in onDestroy.
     */
    private val keyboardHeightProvider: KeyboardHeightProvider by lazy { KeyboardHeightProvider(this, etSearch) }
    /**
     * Every view field below is assigned in initView; any method that reads one before initView
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var rvHistoryView: RecyclerView
    private lateinit var llHistoryTools: View
    private lateinit var welcomeView: View
    private lateinit var historyDelActionLayout: android.widget.LinearLayout
    private lateinit var historyNormalActionLayout: android.widget.LinearLayout
    private lateinit var rvSuggestionsView: RecyclerView
    private lateinit var flSuggestionsLayout: android.widget.FrameLayout
    private lateinit var ivClear: View
    private lateinit var ivSend: ImageView
    private lateinit var etSearch: EditText
    private lateinit var searchBox: ViewGroup
    private lateinit var searchBoxContainer: ViewGroup
    private lateinit var filterContainer: ViewGroup
    private lateinit var searchOptionsView: SearchOptionsSelectLayout
    /**
     * Start mode from the SHOW_TYPE extra, read in onCreate before initView because initView and
     * initData branch on it; defaults to answer mode.
     */
    private var firstShowType = SHOW_TYPE_ANSWER
    /**
     * Narrowest usable text width seen so far, used by isSearchMultiLine. It starts at
     * Int.MAX_VALUE and only ever shrinks, so a later wider layout never raises it.
     */
    private var minETSearchWith = Int.MAX_VALUE
    /**
     * True while a mode-switch animation or its end step is pending; a mode change requested
     * meanwhile is dropped, not queued.
     */
    private var isAnimRunning = false
    /**
     * Copies the launch source into trackParams so exposure events and the search route can carry
     * it; a missing extra becomes an empty string.
     */
    private fun initTrackParams(){
        trackParams["source"] = intent.getStringExtra("source").orEmpty()
    }

    /**
     * Finds every view, wires clicks and lists, then applies the start mode's input box layout.
     * Order matters here: etSearch is assigned before the keyboard provider is first used, and
     * searchOptionsView before refreshOptionsView and updateSearchBoxButtons read it.
     */
    private fun initView() {
        findViewById<View>(R.id.ai_answer_input_back).click{
            finish()
        }
        llHistoryTools = findViewById(R.id.ai_answer_input_history_tools)
        rvHistoryView = findViewById<RecyclerView>(R.id.ai_answer_input_history_list).apply {
            layoutManager = LinearLayoutManager(this@AIAnswerInputtingActivity)
            adapter = mSearchHistoryAdapter
        }
        welcomeView = findViewById(R.id.ai_answer_welcome_view)
        historyDelActionLayout = findViewById(R.id.ai_answer_input_history_del_ll)
        historyNormalActionLayout = findViewById(R.id.ai_answer_input_history_normal_ll)
        // Only flips the view model flag; the isShowHistoryDelete observer swaps the action bars
        // and the row icons.
        findViewById<View>(R.id.ai_answer_input_history_del).click{
            viewModel.isShowHistoryDelete.value = true
        }
        findViewById<View>(R.id.ai_answer_input_history_all).click{
            AHRouter.open(GlobalConfig.getApplication(), "/main/qa/history")
        }
        findViewById<View>(R.id.ai_answer_input_history_del_complete).click{
            viewModel.isShowHistoryDelete.value = false
        }
        // Clearing all history asks first; the dialog cannot be cancelled by back or an outside
        // tap, and only the positive button deletes, calling searchHistoryDelete with no ids.
        findViewById<View>(R.id.ai_answer_input_history_del_all).click{
            AlertDialog.Builder(this@AIAnswerInputtingActivity)
                .setMessage(R.string.str_clear_history_message)
                .setNegativeButton(R.string.str_clear_cancel, null)
                .setPositiveButton(R.string.str_clear_confirm) { _, _ ->
                    viewModel.searchHistoryDelete()
                }
                .setCancelable(false)
                .show()
        }
        flSuggestionsLayout = findViewById(R.id.ai_answer_input_suggestions_fl)
        rvSuggestionsView = findViewById<RecyclerView>(R.id.ai_answer_input_suggestions).apply {
            layoutManager = LinearLayoutManager(this@AIAnswerInputtingActivity).apply {
                // Reversed layout stacking from the end puts item 0 at the bottom, next to the
                // input box, so scrollToPosition(0) reveals the first suggestion.
                reverseLayout = true
                stackFromEnd = true
            }
            // Rewrites each row's layout params instead of filling outRect. With LinearLayout
            // params, a nonzero right or top margin becomes 16dp, a nonzero bottom margin becomes
            // 24dp while the adapter has items, zero margins stay zero, and the left margin is
            // always cleared. With other margin params, all four margins are set to zero.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    val lp = view.layoutParams as? LinearLayout.LayoutParams
                    lp?.rightMargin = if (lp?.rightMargin != 0) dp2px(16) else 0
                    lp?.topMargin = if (lp?.topMargin != 0) dp2px(16) else 0
                    lp?.bottomMargin = if (lp?.bottomMargin != 0) {
                        if (parent.adapter!!.itemCount != 0) dp2px(24) else 0
                    } else 0
                    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                        0,lp?.topMargin?:0, (lp?.rightMargin?:0), lp?.bottomMargin?:0)
                }
            })
            adapter = mAnswerSuggestionsAdapter
        }
        filterContainer = findViewById(R.id.ai_answer_input_filter_container)
        // A tab tap only asks the view model for that type's conditions in onSearchTypeClick; the
        // mode switch itself runs from the showSearchType observer.
        searchTypeSelectView = findViewById<SearchTypeSelectView>(R.id.ai_answer_input_search_type_view).apply {
            onItemClick = { id ->
                this@AIAnswerInputtingActivity.onSearchTypeClick(id)
            }
        }
        searchInputFilterView = findViewById<SearchInputFilterView>(R.id.ai_answer_input_search_filter_view).apply {
            // Setting showSearchType to null makes the observer animate back to answer mode.
            onClose = {
                viewModel.showSearchType.value = null
            }
            // Both category buttons open the same route and differ only in index (0 here, 1 for
            // diseases) and the tracked event; the selected model's code is passed, or an empty
            // string when none is selected.
            onDrugCategoryViewClick = {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/search/drugs_diseases",
                    hashMapOf<String, String>(
                        "index" to "0",
                        "model" to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                        "source" to "bar"
                    )
                )
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_inter_drug_class_clk", spm = "a2jk0e.qa_inter.drug_class.clk")
            }
            onDiseaseCategoryViewClick = {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/search/drugs_diseases",
                    hashMapOf<String, String>("index" to "1", "model" to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""), "source" to "bar")
                )
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_inter_disease_class_clk", spm = "a2jk0e.qa_inter.disease_class.clk")
            }
        }
        ivSend = findViewById(R.id.ai_answer_input_send)
        // Send starts disabled; the answerKeyword observer enables it once the text is non-empty.
        ivSend.isEnabled = false
        ivSend.click{
            gotoResultPage(etSearch.text.toString(),"bar")
        }
        ivClear = findViewById(R.id.ai_answer_input_clear)
        ivClear.click {
            // Clearing the text fires the watcher, which clears the suggestions and posts an empty
            // keyword, so this button is hidden again.
            etSearch.setText("")
        }
        searchBox = findViewById(R.id.ai_answer_input_box)
        searchBoxContainer = findViewById(R.id.ai_answer_input_box_container)
        etSearch = findViewById(R.id.ai_answer_input_edittext)
        // The keyboard's search or send key submits the text unless it is blank, in which case a
        // toast is shown. The listener returns true for every action, so the editor never runs its
        // own default handling.
        etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                if (v.text.isNullOrBlank()) {
                    "请输入关键字".toast()
                } else {
                    gotoResultPage(v.text.toString(), "bar")
                }
            }
            true
        }
        etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // postValue lets the keyword observer update the send and clear buttons on a later
                // main-thread pass.
                viewModel.answerKeyword.postValue(text)
                // 防抖500ms请求联想
                searchRunnable?.let { handler.removeCallbacks(it) }
                // The runnable captures this keystroke's text. Example: typing a at 0 ms and ab at
                // 200 ms cancels the first task, so only ab is requested, at about 700 ms.
                searchRunnable = Runnable {
                    viewModel.searchSuggest(text)
                }
                if (text.isNotEmpty()) {
                    handler.postDelayed(searchRunnable!!, 500)
                } else {
                    // Empty text schedules nothing and clears the suggestions at once, so history
                    // returns without waiting.
                    viewModel.answerSuggest.value = null
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        searchOptionsView = findViewById(R.id.ai_answer_input_options_view)
        refreshOptionsView()
        // Keeps the first suggestion in view whenever the keyboard height changes while
        // suggestions are shown.
        keyboardHeightProvider.setKeyboardHeightObserver { _, _ ->
            if (flSuggestionsLayout.isVisible) {
                rvSuggestionsView.scrollToPosition(0)
            }
        }
        // Applies the start mode's input layout without animation; the full mode change comes
        // later from initData or the showSearchType observer.
        updateSearchBoxButtons("show_search" == firstShowType, false)
        // Posted so focus is requested after the current setup pass finishes.
        etSearch.post {
            etSearch.requestFocus()
        }
    }

    /**
     * Each observer touches views, so this must run after initView.
     */
    private fun initObserver() {
        viewModel.answerHistoryInfo.observe(this) {
            // History visibility is left alone while suggestions are shown, so the list does not
            // appear under them. setHistoryVisibility reads the latest value once suggestions hide.
            mSearchHistoryAdapter.submitList(it)
            if (flSuggestionsLayout.isVisible) return@observe
            setHistoryVisibility(true)
        }
        // Send is enabled only for non-empty text, and the clear button is visible exactly when
        // send is enabled.
        viewModel.answerKeyword.observe(this) {
            ivSend.isEnabled = viewModel.answerKeyword.value?.isNotEmpty() == true
            ivClear.visibility = if (ivSend.isEnabled) View.VISIBLE else View.GONE
        }
        // Null or empty results hide the suggestion panel and give the space back to history or
        // the welcome view. Otherwise the panel replaces them, the adapter gets the current
        // keyword and whether search mode is on, and any open model or answer-type popup is
        // dismissed.
        viewModel.answerSuggest.observe(this) {
            if (it?.result.isNullOrEmpty()) {
                flSuggestionsLayout.visibility = View.GONE
                setHistoryVisibility(true)
            } else {
                flSuggestionsLayout.visibility = View.VISIBLE
                setHistoryVisibility(false)
                mAnswerSuggestionsAdapter.keyword = viewModel.answerKeyword.value.orEmpty()
                mAnswerSuggestionsAdapter.submitList(it.result, viewModel.showSearchType.value != null)
                // Position 0 sits at the bottom in this reversed list, next to the input box.
                rvSuggestionsView.scrollToPosition(0)
                // 隐藏模型与回答选择
                hideModelSelectPopupWindow()
                hideAnswerTypeSelectPopupWindow()
            }
        }
        // Both branches redraw every row because the delete state applies to the whole list.
        viewModel.isShowHistoryDelete.observe(this) {
            if (it) {
                historyNormalActionLayout.visibility = View.GONE
                historyDelActionLayout.visibility = View.VISIBLE
                mSearchHistoryAdapter.isShowDelete = true
                mSearchHistoryAdapter.notifyDataSetChanged()
            } else {
                historyNormalActionLayout.visibility = View.VISIBLE
                historyDelActionLayout.visibility = View.GONE
                mSearchHistoryAdapter.isShowDelete = false
                mSearchHistoryAdapter.notifyDataSetChanged()
            }
        }
        viewModel.deleteResult.observe(this) {
            // The view model posts the delete request's result flag; a failed request is reported.
            if (it != true) "删除失败".toast()
        }
        // null selects answer mode and any SearchType selects search mode; both transitions ignore
        // the call while an animation is running.
        viewModel.showSearchType.observe(this) {
            if (it == null) {
                showAnswerMode()
            } else {
                showSearchMode(it)
            }
        }
    }

    /**
     * Rebuilds the model and answer-type chips from the cached selections. Each chip's click first
     * closes the other selector's popup, so these chips never leave both open.
     */
    private fun refreshOptionsView() {
        searchOptionsView.setupOptionViews(
            DoctorInfoCacheManager.getInstance().getSelectModel(),
            DoctorInfoCacheManager.getInstance().getSelectAnswerType(),
            {
                hideAnswerTypeSelectPopupWindow()
                showModelSelect()
            },
            {
                hideModelSelectPopupWindow()
                showAnswerTypeSelect()
            })
    }

    /**
     * true shows the history list and its tool bar when history is non-empty, or the welcome view
     * when it is null or empty; false hides all three while suggestions fill the space.
     */
    private fun setHistoryVisibility(visibility: Boolean) {
        if (visibility) {
            if (viewModel.answerHistoryInfo.value.isNullOrEmpty()) {
                rvHistoryView.visibility = View.GONE
                llHistoryTools.visibility = View.GONE
                welcomeView.visibility = View.VISIBLE
            } else {
                rvHistoryView.visibility = View.VISIBLE
                llHistoryTools.visibility = View.VISIBLE
                welcomeView.visibility = View.GONE
            }
        } else {
            rvHistoryView.visibility = View.GONE
            llHistoryTools.visibility = View.GONE
            welcomeView.visibility = View.GONE
        }
    }

    /**
     * Maps a tab button id to a SearchType and requests its conditions; unknown ids do nothing and
     * send no click event. A recognized tab is tracked with the type's subName.
     */
    private fun onSearchTypeClick(btnId: Int) {
        var type: SearchType? = null
        when (btnId) {
            R.id.ll_search_literature -> {
                type = SearchType.LITERATURE
                viewModel.requestSearchCondition(type)
            }

            R.id.ll_search_guide -> {
                type = SearchType.GUIDELINE
                viewModel.requestSearchCondition(type)
            }

            R.id.ll_search_diseases -> {
                type = SearchType.DISEASE
                viewModel.requestSearchCondition(type)
            }

            R.id.ll_search_drugs -> {
                type = SearchType.DRUG
                viewModel.requestSearchCondition(type)
            }
        }
        if (type != null) {
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_inter_search_tab_clk", spm = "a2jk0e.qa_inter.search_tab.clk") {
                put("tab", type?.subName ?: "")
            }
        }
    }

    /**
     * Animates from search mode back to answer mode. If searchBox has no height yet, as before the
     * first layout, it jumps straight to the end state. Otherwise it pins the filter container to
     * the parent bottom with a fixed height and runs a 0 to 3 animator: 0 to 1 fades out the
     * filter view, 1 to 2 moves the container to its target height, 2 to 3 fades in the type
     * selector, and the box height changes over the whole run.
     */
    private fun showAnswerMode() {
        if (isAnimRunning) return
        isAnimRunning = true
        // The adapter is switched out of search mode here only when its panel is visible; later
        // results pass the mode again through submitList.
        if (flSuggestionsLayout.isVisible) {
            mAnswerSuggestionsAdapter.updateMode(false)
        }
        val editHeight = dp2px(ANSWER_ET_MIN_HEIGHT)
        if (searchBox.height == 0) {
            updateSearchBoxButtons(false, false)
            showAnswerModeAnimationEnd(editHeight)
        } else {
            this.updateSearchBoxButtons(false, true)
            val before = searchBox.height
            // Target edit height: the line-based height, capped by the current edit height, then
            // raised to at least ANSWER_ET_MIN_HEIGHT. Example at density 3 with 2 lines of 50px
            // and 20px paddings: calculateEditHeight gives max(140, 144) = 144, the cap at an edit
            // height of 144 keeps 144, and the floor raises it to 240 (80dp).
            val afterEditHeight =
                max(editHeight, min(calculateEditHeight(etSearch.lineCount), etSearch.height))
            val after =
                searchBox.paddingTop + afterEditHeight + searchBox.paddingBottom
            AHLog.Logd(TAG, "showSearchMode answer searchBox:$before -> $after ${etSearch.height}")
            // The box's bottom margin is counted in both the start and target container heights.
            val searchBoxMargin = (searchBox.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val containerLp = filterContainer.layoutParams as ConstraintLayout.LayoutParams
            // -1 clears the bottom-to-top constraint. Anchoring to the parent bottom with its
            // current height plus the box height and margin lets the animator set the height
            // directly, until the end step restores wrap_content and the original anchor.
            containerLp.bottomToTop = -1
            containerLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            containerLp.height = filterContainer.height + before + searchBoxMargin
            filterContainer.requestLayout()
            val beforeContainerHeight = containerLp.height
            // Target container height: target box height plus the type selector's layout height,
            // the box margin and the container's vertical paddings.
            val afterContainerHeight = (after + searchTypeSelectView.layoutParams.height + searchBoxMargin).let {
                it + filterContainer.paddingTop + filterContainer.paddingBottom
            }
            AHLog.Logd(TAG, "showSearchMode answer container:$beforeContainerHeight -> $afterContainerHeight")
            val anim = ValueAnimator.ofFloat(0.0f, 3.0f)
            anim.duration = ANIMATION_DURATION
            anim.interpolator = DecelerateInterpolator()
            anim.addUpdateListener {
                val curValue = it.animatedValue as Float
                // The box height is interpolated over the full 0 to 3 range. Example: before 200,
                // after 300 and curValue 1.5 give 200 + 100 * 1.5 / 3 = 250.
                val boxCurVal = before + ((after - before) * curValue / 3).toInt()
                (searchBox.layoutParams.height) = boxCurVal
                if (curValue <= 1) {
                    searchInputFilterView.alpha = 1 - curValue
                } else if (curValue <= 2) {
                    searchInputFilterView.visibility = View.GONE
                    // The container height only moves during phase 1 to 2. Example: before 400,
                    // after 500 and curValue 1.5 give 400 + 100 * 0.5 = 450.
                    val containerCurVal = (beforeContainerHeight + (afterContainerHeight - beforeContainerHeight) * (curValue - 1)).toInt()
                    containerLp.height = containerCurVal
                    AHLog.Logd(TAG, "showSearchMode answer update containerHeight:${containerLp.height}")
                } else {
                    containerLp.height = afterContainerHeight
                    searchTypeSelectView.visibility = View.VISIBLE
                    searchTypeSelectView.alpha = (curValue - 2)
                }
                searchBox.requestLayout()
            }
            // Only the end callback acts: it restores wrap_content sizing and clears
            // isAnimRunning.
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    showAnswerModeAnimationEnd(editHeight)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.start()
        }
    }
    /**
     * Assigned in initView although declared here; read by both mode animations and
     * gotoResultPage.
     */
    private lateinit var searchInputFilterView: SearchInputFilterView
    private lateinit var searchTypeSelectView: SearchTypeSelectView
    /**
     * Final answer-mode state, used after the animation and also directly when the box was never
     * laid out. It swaps the two views, sets the edit field's minimum height, returns the box and
     * container to wrap_content with the container anchored above the box container again, clears
     * isAnimRunning and records the answer-box exposure with the page's track params.
     */
    private fun showAnswerModeAnimationEnd(editHeight: Int) {
        //换tab
        searchInputFilterView.visibility = View.GONE
        searchTypeSelectView.visibility = View.VISIBLE
        //换tab end
        etSearch.minimumHeight = editHeight
        searchBox.layoutParams.height = ViewGroup.MarginLayoutParams.WRAP_CONTENT
        val containerLp = filterContainer.layoutParams as ConstraintLayout.LayoutParams
        containerLp.bottomToTop = R.id.ai_answer_input_box_container
        containerLp.bottomToBottom = -1
        containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        rvSuggestionsView.scrollToPosition(0)
        searchBox.requestLayout()
        // Logs the settled sizes a second later, after layout has run.
        searchBox.postDelayed({
            AHLog.Logd(TAG, "showSearchMode answer animEnd: searchBox:${searchBox.height} container:${filterContainer.height + searchBox.height + dp2px(8)} etSearch.height:${etSearch.height}")
        },1000L)
        isAnimRunning = false

        trackExposure(pageName(), "/BrireTecMall.ali_dr.qa_inter_qa_box_exp", spm = "a2jk0e.qa_inter.qa_box.exp") {
            putAll(trackParams.mapValues { it.value.orEmpty() })
        }
    }

    /**
     * Counterpart of showAnswerMode for entering search mode: the filter view is filled for the
     * requested type, sized, and faded in while the type selector fades out, with the same
     * no-height shortcut and isAnimRunning guard.
     */
    private fun showSearchMode(type: SearchType) {
        if (isAnimRunning) return
        isAnimRunning = true
        if (flSuggestionsLayout.isVisible) {
            mAnswerSuggestionsAdapter.updateMode(true)
        }
        // Literature and guideline build their options from viewModel.searchCondition lists;
        // disease and drug take no condition lists.
        when (type) {
            SearchType.LITERATURE -> {
                searchInputFilterView.showLiterature(
                    SearchFilterItem.from(viewModel.searchCondition?.publishDateConditions),
                    SearchFilterItem.from(viewModel.searchCondition?.jcqTypeConditions)
                )
            }

            SearchType.GUIDELINE -> {
                // 类型
                searchInputFilterView.showGuideline(
                    SearchFilterItem.from(viewModel.searchCondition?.typeConditions)
                )
            }
            SearchType.DISEASE -> {
                searchInputFilterView.showDisease()
            }
            SearchType.DRUG -> {
                searchInputFilterView.showDrug()
            }
            else -> {}
        }
        // The filter view gets a fixed height from its own measurement minus the box's top
        // padding; afterContainerHeight below depends on it.
        searchInputFilterView.layoutParams.height = searchInputFilterView.measureHeightByDate() - searchBox.paddingTop

        // Text that does not fit on one line keeps the 80dp multi-line minimum; otherwise the edit
        // field is sized for one line.
        val editHeight = if (isSearchMultiLine()) dp2px(SEARCH_ET_MULTILINE_LINE_MIN_HEIGHT) else calculateEditHeight(1)
        if (searchBox.height == 0) {
            this.updateSearchBoxButtons(true, false)
            showSearchModeByAnimationEnd(editHeight)
        } else {
            this.updateSearchBoxButtons(true, true)
            val before = searchBox.height
            // Holds the target box height, paddings included; in multi-line mode the current edit
            // height is kept when it exceeds the minimum.
            val afterEditHeight: Int = if (isSearchMultiLine()) {
                val afterSearchBoxHeight = max(editHeight, etSearch.height)
                afterSearchBoxHeight + searchBox.paddingTop + searchBox.paddingBottom
            } else {
                editHeight + searchBox.paddingTop + searchBox.paddingBottom
            }
            AHLog.Logd(TAG, "showSearchMode searchBox:$before -> $afterEditHeight")
            val searchBoxMargin = (searchBox.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val containerLp = filterContainer.layoutParams as ConstraintLayout.LayoutParams
            containerLp.bottomToTop = -1
            containerLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            containerLp.height = filterContainer.height + before + searchBoxMargin
            filterContainer.requestLayout()
            val beforeContainerHeight = containerLp.height
            // Target container height: box target plus the filter view's fixed height, the box
            // margin and the container's vertical paddings.
            val afterContainerHeight = (afterEditHeight + searchInputFilterView.layoutParams.height + searchBoxMargin).let {
                it + filterContainer.paddingTop + filterContainer.paddingBottom
            }
            AHLog.Logd(TAG, "showSearchMode container:$beforeContainerHeight -> $afterContainerHeight")
            val anim = ValueAnimator.ofFloat(0.0f, 3.0f)
            anim.duration = ANIMATION_DURATION
            anim.interpolator = DecelerateInterpolator()
            // Same three phases as showAnswerMode with the roles swapped: the type selector fades
            // out, the container resizes, then the filter view fades in.
            anim.addUpdateListener {
                val curValue = it.animatedValue as Float
                (searchBox.layoutParams.height) = (before + (afterEditHeight - before) * (curValue / 3)).toInt()
                if (curValue <= 1) {
                    searchTypeSelectView.alpha = (1 - curValue)
                } else if (curValue <= 2) {
                    searchTypeSelectView.visibility = View.GONE
                    containerLp.height = (beforeContainerHeight + (afterContainerHeight - beforeContainerHeight) * (curValue - 1)).toInt()
                    AHLog.Logd(TAG, "update containerHeight:${containerLp.height}")
                } else {
                    containerLp.height = afterContainerHeight
                    searchInputFilterView.visibility = View.VISIBLE
                    searchInputFilterView.alpha = (curValue - 2)
                }
                searchBox.requestLayout()
            }
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    showSearchModeByAnimationEnd(editHeight)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            anim.start()
        }
    }
    /**
     * Final search-mode state, mirroring showAnswerModeAnimationEnd. It also resets both alphas to
     * 1 so the next switch starts from opaque views, and tracks the search-box exposure with the
     * current tab's subName.
     */
    private fun showSearchModeByAnimationEnd(editHeight: Int) {
        rvSuggestionsView.scrollToPosition(0)
        //换tab
        searchInputFilterView.visibility = View.VISIBLE
        searchTypeSelectView.visibility = View.GONE
        //换tab end
        etSearch.minimumHeight = editHeight
        searchBox.layoutParams.height = ViewGroup.MarginLayoutParams.WRAP_CONTENT
        val containerLp = filterContainer.layoutParams as ConstraintLayout.LayoutParams
        containerLp.bottomToTop = R.id.ai_answer_input_box_container
        containerLp.bottomToBottom = -1
        containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        searchBox.requestLayout()
        searchInputFilterView.alpha = 1f
        searchTypeSelectView.alpha = 1f
        searchBox.postDelayed({
            AHLog.Logd(TAG, "showSearchMode search animEnd: searchBox:${searchBox.height} container:${filterContainer.height + searchBox.height + dp2px(8)}")
        },1000L)
        isAnimRunning = false
        trackExposure(pageName(), "/BrireTecMall.ali_dr.qa_inter_search_box_exp", spm = "a2jk0e.qa_inter.search_box.exp") {
            putAll(trackParams.mapValues { it.value.orEmpty() })
            put("tab", viewModel.showSearchType.value?.subName?:"")
        }
    }
    /**
     * Decides whether the current text would overflow one line. The text's full width plus the
     * field's paddings is compared with the narrowest usable width seen, less the paddings and
     * 34dp. While the field is at most half the screen wide, as before layout, that width is
     * estimated from the screen width minus the box and field margins and paddings. Example at
     * density 3: field 900px, paddings 30 each, limit 900 - 60 - 102 = 738; 700px of text gives
     * 760, so multi-line.
     */
    private fun isSearchMultiLine(): Boolean {
        val paint = etSearch.paint
        val etWidth = paint.measureText(etSearch.text.toString()) + etSearch.paddingLeft + etSearch.paddingRight
        if (etSearch.width > DisplayMetrics.getwidthPixels(resources.displayMetrics) / 2) {
            minETSearchWith = min(minETSearchWith, etSearch.width)
        } else {
            val allWidth = DisplayMetrics.getwidthPixels(resources.displayMetrics) - (searchBox.layoutParams as ViewGroup.MarginLayoutParams).leftMargin - (searchBox.layoutParams as ViewGroup.MarginLayoutParams).rightMargin - searchBox.paddingLeft - searchBox.paddingRight - (etSearch.layoutParams as ViewGroup.MarginLayoutParams).leftMargin - (etSearch.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            minETSearchWith = min(minETSearchWith, allWidth)
        }
        val maxTextWidth = minETSearchWith - etSearch.paddingLeft - etSearch.paddingRight - dp2px(34)
        AHLog.Logd(TAG, "isSearchMultiLine ${etWidth} > ${maxTextWidth}")
        return etWidth > maxTextWidth
    }

    /**
     * Vertical paddings plus lines times line height, never below
     * SEARCH_ET_SINGLE_LINE_MIN_HEIGHT. Example at density 3: paddings of 24 and 60px lines give
     * 108 for one line, raised to 144.
     */
    private fun calculateEditHeight(lineCount: Int): Int {
        return max(etSearch.paddingTop + etSearch.paddingBottom + lineCount * etSearch.lineHeight, dp2px(
            SEARCH_ET_SINGLE_LINE_MIN_HEIGHT))
    }

    /**
     * Switches the keyboard action, send icon, line limits, gravity, minimum height, hint and
     * button positions between the modes. When inAnimation is true, changes that would show during
     * the resize are delayed by ANIMATION_DURATION or half of it.
     */
    private fun updateSearchBoxButtons(isSearchMode: Boolean, inAnimation: Boolean) {
        if (isSearchMode) {
            etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
            searchOptionsView.visibility = View.GONE
            ivSend.setImageResource(R.drawable.ah_aic_search_send_selector)
            val isMultiLine = isSearchMultiLine()
            AHLog.Logi(TAG, "updateSearchBoxButtons:isSearchMode=true isMultiLine=$isMultiLine inAnimation=$inAnimation")
            // Multi-line search text wraps from the top with up to five lines; single-line text
            // scrolls sideways in a 48dp field.
            if (isMultiLine) {
                etSearch.gravity = Gravity.TOP
                etSearch.setHorizontallyScrolling(false)
                etSearch.minimumHeight = dp2px(SEARCH_ET_MULTILINE_LINE_MIN_HEIGHT)
                etSearch.maxLines = 5
            } else {
                if (inAnimation) {
                    // The centered gravity is applied only after the animation's duration has
                    // passed.
                    etSearch.postDelayed({
                        etSearch.gravity = Gravity.CENTER_VERTICAL
                    }, ANIMATION_DURATION)
                } else {
                    etSearch.gravity = Gravity.CENTER_VERTICAL
                }
                etSearch.setHorizontallyScrolling(true)
                etSearch.minimumHeight = dp2px(SEARCH_ET_SINGLE_LINE_MIN_HEIGHT)
                etSearch.maxLines = 1
            }
            updateSendLocation(isMultiLine)
            // The clear button is moved on a later pass, after the send button's new params are in
            // place.
            ivSend.post {
                updateClearBtnLocation(isMultiLine)
            }

            // The hint is emptied now and the type's hint is set after the animation, or on the
            // next pass when not animating; the type is read when that task runs.
            etSearch.hint = ""
            ivSend.postDelayed({
                when (viewModel.showSearchType.value) {
                    SearchType.LITERATURE -> {
                        etSearch.hint = "海量医学文献任意搜"
                    }
                    SearchType.GUIDELINE -> {
                        etSearch.hint = "权威医学指南任意搜"
                    }
                    SearchType.DISEASE -> {
                        etSearch.hint = "权威疾病内容任意搜"
                    }
                    SearchType.DRUG -> {
                        etSearch.hint = "权威药品内容任意搜"
                    }
                    else -> {}
                }
            }, if (inAnimation) ANIMATION_DURATION else 0)
        } else {
            AHLog.Logi(TAG, "updateSearchBoxButtons:isSearchMode=false inAnimation=$inAnimation")
            // True when the field was limited to one line before this switch; only then is the
            // clear button's return delayed, by 150 ms during an animation.
            val isMultiLine = etSearch.maxLines == 1
            ivSend.setImageResource(R.drawable.ah_aic_answer_send_selector)
            etSearch.maxLines = 5
            etSearch.gravity = Gravity.TOP
            etSearch.setHorizontallyScrolling(false)
            etSearch.imeOptions = EditorInfo.IME_ACTION_SEND
            etSearch.minimumHeight = dp2px(ANSWER_ET_MIN_HEIGHT)
            etSearch.hint = ""
            updateSendLocation(true)

            // The clear button is hidden while the send button moves and gets its previous
            // visibility back afterwards.
            val currentVisible: Int = ivClear.visibility
            ivClear.visibility = View.GONE
            ivSend.postDelayed({
                ivClear.visibility = currentVisible
                updateClearBtnLocation(true)
            }, if (inAnimation && isMultiLine) ANIMATION_DURATION / 2 else 0)
        }
    }

    /**
     * Multi-line clears the top constraint (-1) and sets a 12dp bottom margin, leaving the button
     * on its other constraints; single-line sets topToTop to 0, the parent id, and drops the
     * margin. The single-line branch edits the params in place without reassigning them.
     */
    private fun updateSendLocation(isMultiLine: Boolean) {
        if (isMultiLine) {
            val sendLp = ivSend.layoutParams as ConstraintLayout.LayoutParams
            sendLp.topToTop = -1
            sendLp.bottomMargin = dp2px(12)
            ivSend.layoutParams = sendLp
        } else {
            val sendLp = ivSend.layoutParams as ConstraintLayout.LayoutParams
            sendLp.topToTop = 0
            sendLp.bottomMargin = 0
        }
    }

    /**
     * New params are built from the width and height only, so any earlier constraints are dropped
     * each time. Multi-line places the button 13dp below the parent top, centered on the send
     * button; single-line aligns it vertically with the send button, 8dp to its left.
     */
    private fun updateClearBtnLocation(isMultiLine: Boolean) {
        val clearLp =
            ConstraintLayout.LayoutParams(ivClear.layoutParams.width, ivClear.layoutParams.height)
        if (isMultiLine) {
            clearLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            clearLp.leftToLeft = R.id.ai_answer_input_send
            clearLp.rightToRight = R.id.ai_answer_input_send
            clearLp.topMargin = dp2px(13)
            clearLp.rightMargin = 0
            ivClear.layoutParams = clearLp
        } else {
            clearLp.topToTop = R.id.ai_answer_input_send
            clearLp.rightToLeft = R.id.ai_answer_input_send
            clearLp.bottomToBottom = R.id.ai_answer_input_send
            clearLp.topMargin = 0
            clearLp.rightMargin = dp2px(8)
            ivClear.layoutParams = clearLp
        }
    }

    /**
     * Toggles the model popup. Opening clears suggestions, highlights the model chip and creates
     * the popup only once; a selection is written to the cache, and dismissing clears the
     * highlight. The popup is shown on a later main-thread pass.
     */
    private fun showModelSelect() {
        if (modelSelectPopupWindow?.isShowing == true) {
            hideModelSelectPopupWindow()
        } else {
            // Nothing opens when the cached model list is null or empty; the return inside let
            // leaves showModelSelect itself, not just the block.
            DoctorInfoCacheManager.getInstance().modelList?.let { modelList ->
                if (modelList.isEmpty()) return
                viewModel.answerSuggest.value = null
                searchOptionsView.focusModel()
                if (modelSelectPopupWindow == null) {
                    modelSelectPopupWindow = InputModelSelectPopupWindow(this, searchBox).apply {
                        onSelectedChange = {
                            DoctorInfoCacheManager.getInstance().setSelectModel(it)
                        }
                        onDismiss = {
                            searchOptionsView.clearOptionFocus()
                        }
                        // The list and current selection are set only at creation; a reused popup
                        // keeps what it was given then.
                        setModelList(DoctorInfoCacheManager.getInstance().modelList, DoctorInfoCacheManager.getInstance().selectModel)
                    }
                }
                searchOptionsView.post {
                    modelSelectPopupWindow?.show()
                }
            }
        }
    }

    private fun hideModelSelectPopupWindow() {
        if (modelSelectPopupWindow?.isShowing == true) {
            modelSelectPopupWindow?.dismiss()
        }
    }

    /**
     * Same toggle for the answer-type popup, without a list check; the checked option is set only
     * when the popup is first created.
     */
    private fun showAnswerTypeSelect() {
        if (answerTypeSelectPopupWindow?.isShowing == true) {
            hideAnswerTypeSelectPopupWindow()
        } else {
            viewModel.answerSuggest.value = null
            searchOptionsView.focusAnswerType()
            if (answerTypeSelectPopupWindow == null) {
                answerTypeSelectPopupWindow = InputAnswerTypeSelectPopupWindow(this, searchBox).apply {
                    onSelectedChange = {
                        DoctorInfoCacheManager.getInstance().setSelectAnswerType(it)
                    }
                    onDismiss = {
                        searchOptionsView.clearOptionFocus()
                    }
                    checkOption(DoctorInfoCacheManager.getInstance().selectAnswerType)
                }
            }
            searchOptionsView.post {
                answerTypeSelectPopupWindow?.show()
            }
        }
    }

    private fun hideAnswerTypeSelectPopupWindow() {
        if (answerTypeSelectPopupWindow?.isShowing == true) {
            answerTypeSelectPopupWindow?.dismiss()
        }
    }

    /**
     * Answer mode routes to /main/qa with the keyword and sessionId, empty when null. Search mode
     * routes to /main/search2 with the filter view's type, the source (bar_his kept as is,
     * otherwise the launch source), the selected model code, and for literature or guideline the
     * chosen filters serialized as searchMsg and filter. No transition animation is played.
     */
    fun gotoResultPage(keyword: String, source: String, messageId: String? = "", sessionId: String? = null, isSubmitSource: Boolean = false) {
        if (viewModel.showSearchType.value == null) {
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/qa",
                hashMapOf<String, String>("keyword" to keyword, "sessionId" to (sessionId?:""))
            )
        } else {
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/search2",
                hashMapOf<String, String>(
                    "keyword" to keyword,
                    "type" to (searchInputFilterView.searchType?.type?:""),
                    "source" to if (source == "bar_his") source else (this.trackParams["source"].toString()),
                    "model" to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code?:"")
                ).apply {
                    // Only the first selected date is used: its value must parse as an Int, goes
                    // through Utils.getYearRange, and the first two entries become the start and
                    // end dates.
                    if (searchInputFilterView.searchType == SearchType.LITERATURE) {
                        val (selectedDates, selectedJcqType) = searchInputFilterView.getLiteratureSelectList()
                        if(selectedDates.isNotEmpty() || selectedJcqType.isNotEmpty()) {
                            val data = CollectionSaveSearchMsgData(keyword)
                            if (selectedDates.isNotEmpty()) {
                                val yearRange = Utils.getYearRange(selectedDates[0].value.toInt())
                                data.publicationStartDate = yearRange[0].toString()
                                data.publicationEndDate = yearRange[1].toString()
                            }
                            if (selectedJcqType.isNotEmpty()) data.jcrType = selectedJcqType.map { it.value }.toList()
                            AHLog.Logd(TAG, data.toJsonString())
                            put(
                                "searchMsg",
                                data.toJsonString()
                            )
                            val searchFilter =SearchFilterData()
                            if(selectedDates.isNotEmpty()) {
                                searchFilter.dateType=selectedDates[0].value
                            }
                            // The filter carries the first date's value unchanged and the same JCR
                            // list as searchMsg.
                            searchFilter.jcrType = data.jcrType
                            put("filter", searchFilter.toJsonString())
                        }
                    } else if (searchInputFilterView.searchType == SearchType.GUIDELINE) {
                        // Selected guideline types go into searchMsg as type and into the filter's
                        // jcrType field.
                        val selectedTypes = searchInputFilterView.getGuidelineSelectList()
                        if (selectedTypes.isNotEmpty()) {
                            val data = CollectionSaveSearchMsgData(keyword)
                            data.type = selectedTypes.map { it.value }.toList()
                            put(
                                "searchMsg",
                                data.toJsonString()
                            )
                            val searchFilter =SearchFilterData()
                            searchFilter.jcrType = data.type
                            put("filter", searchFilter.toJsonString())
                            AHLog.Logd(TAG, data.toJsonString())
                        }
                    }
                }
            )
        }
        // Suppresses the transition for the page being opened.
        overridePendingTransition(0, 0)
    }

    /**
     * Tells the base class which view model class to create.
     */
    override fun getViewModelClass(): Class<AnswerSuggestionViewModel> = AnswerSuggestionViewModel::class.java

    /**
     * Order matters: the layout before any findViewById, firstShowType before initView, observers
     * after the views, and initData last because it sets the text and may start the mode change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_answer_inputting)
        StatusBarUtil.setTransparent(this)
        ActivityManage.finishNotContainCurrentActivity(this)
        initTrackParams()
        firstShowType = intent.getStringExtra(SHOW_TYPE) ?: SHOW_TYPE_ANSWER
        initView()
        initObserver()
        // Registers for ModelChangeEvent, delivered to onEventMainThread; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this)
        initData()
    }

    /**
     * A search start requests conditions for the SEARCH_TYPE extra and falls back to literature
     * for a missing or unknown type. An answer start applies answer mode directly and may open one
     * selector named by SHOW_ANSWER_SELECT.
     */
    private fun initData() {
        if ("show_search" == firstShowType) {
            val type = SearchType.fromType(this.intent.getStringExtra(SEARCH_TYPE) ?: "") ?: SearchType.LITERATURE
            viewModel.requestSearchCondition(type)
        } else {
            showAnswerMode()
            when (intent.getStringExtra(SHOW_ANSWER_SELECT)) {
                SHOW_ANSWER_SELECT_MODE -> showModelSelect()
                SHOW_ANSWER_SELECT_ANSWER_TYPE -> showAnswerTypeSelect()
            }
        }
        val keyword: String = intent.getStringExtra("keyword") ?: ""
        // Setting the keyword fires the text watcher, so a non-empty keyword schedules a
        // suggestion request; the cursor is then placed at the end.
        etSearch.setText(keyword)
        etSearch.setSelection(keyword.length)
        val hint = intent.getStringExtra("hint")
        if (!TextUtils.isEmpty(hint)) {
            etSearch.hint = hint
        }
        // Suggestions start cleared, then history is requested.
        viewModel.answerSuggest.value = null
        viewModel.searchHistory()
    }

    /**
     * Closes without an exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        keyboardHeightProvider.close()
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.qa_inter"
    }

    override fun spmB(): String {
        return "qa_inter"
    }

    /**
     * Called by EventBus on the main thread, by its method-name convention, when a
     * ModelChangeEvent is posted; redraws the option chips from the current cached choices.
     */
    fun onEventMainThread(e: ModelChangeEvent) {
        refreshOptionsView()
    }

    /**
     * The user-info check runs on every resume, but only while a user id is cached.
     */
    override fun onResume() {
        super.onResume()
        if (DoctorInfoCacheManager.getInstance().getUserId() != null) {
            viewModel.handleUserInfoCheck(this)
        }
    }


    companion object {
        /**
         * Shared by both mode animators and by the delayed gravity, hint and clear-button updates.
         */
        private const val ANIMATION_DURATION = 300L
        /**
         * Heights in dp, converted with dp2px where used.
         */
        private const val ANSWER_ET_MIN_HEIGHT = 80
        private const val SEARCH_ET_MULTILINE_LINE_MIN_HEIGHT = 80
        private const val SEARCH_ET_SINGLE_LINE_MIN_HEIGHT = 48
        /**
         * Intent extra keys and values; SHOW_TYPE_SEARCH equals the show_search literal that
         * initView and initData compare against, and KEYWORD equals the keyword key read in
         * initData.
         */
        const val SHOW_TYPE = "show_type"
        const val SHOW_TYPE_ANSWER = "show_answer"
        const val SHOW_TYPE_SEARCH = "show_search"
        const val SHOW_ANSWER_SELECT = "show_answer_select"
        const val SHOW_ANSWER_SELECT_MODE = "show_answer_select_model"
        const val SHOW_ANSWER_SELECT_ANSWER_TYPE = "show_answer_select_answer_type"
        const val SEARCH_TYPE = "search_type"
        const val KEYWORD = "keyword"
    }
}
