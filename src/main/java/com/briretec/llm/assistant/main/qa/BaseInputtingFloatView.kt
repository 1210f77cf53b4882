/*
 * Shows a full-screen, transparent input overlay as a dialog fragment where the user types or
 * dictates a question and sends it to the "/main/qa" route. As the user types, a 300 ms debounced
 * search asks the view model for keyword suggestions. The view model's LiveData fields
 * answerHistoryInfo, answerSuggest and answerKeyword, plus its answerSuggestAlreadyShow flag,
 * decide whether the history list or the suggestion list is visible. A keyboard height observer
 * hides both lists when the keyboard goes away and calls overridable show and hide hooks. Views
 * and observers are bound in onViewCreated, the window is configured in onStart, and onPause
 * dismisses the overlay. onDestroyView releases the keyboard provider and the voice controller.
 */
package com.briretec.llm.assistant.main.qa

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.client.uitils.UIUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.asr.AsrInputBridge
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.asr.InputSnapshot
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.search.recycerview.SearchHistoryAdapter
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.briretec.llm.assistant.view.ViewAnimationListener
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.utils.KeyboardHeightProvider
import com.taobao.diandian.util.AHLog

open class BaseInputtingFloatView : BaseDialogFragment<SearchSuggestionRepository, AnswerSuggestionViewModel>() {

    /**
     * Used only as the log tag for keyboard height reports, and open so subclasses can replace it.
     */
    open val TAG = "InputtingFloatView"
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    open lateinit var rootView: View

    open lateinit var historyContainer: ViewGroup
    private lateinit var historyMore: View
    open lateinit var suggestionsContainer: ViewGroup
    open lateinit var inputView: EditText
    open lateinit var inputBox: ViewGroup
    private lateinit var ivClear: View
    open lateinit var ivSend: ImageView
    private lateinit var ivMic: View
    private lateinit var rvHistory: RecyclerView
    private lateinit var rvSuggestions: RecyclerView


    /**
     * The bridge reads inputView and ivMic only when the controller calls it, so those fields must
     * already be bound by initView before any voice callback arrives.
     */
    private val asrController: AsrInputController by lazy {
        AsrInputController(object : AsrInputBridge {
            override fun getContext(): Context? {
                return this@BaseInputtingFloatView.context
            }

            // EditText reports a selection start of -1 when there is no selection, so the value is
            // clamped into the text. For example, with text "abc" a start of -1 becomes 0.
            override val inputSnapshot: InputSnapshot get() {
                val text = inputView.text?.toString().orEmpty()
                val selectionStart = inputView.selectionStart
                    .coerceIn(0, text.length)
                return InputSnapshot(text, selectionStart)
            }

            // isEnd is not used here. The cursor is clamped to the new text, so "hi" with position
            // 5 puts the cursor at 2. setText also fires the text watchers, so a voice result
            // schedules a suggestion search like typed text does.
            override fun setInputText(text: String, cursorPosition: Int, isEnd: Boolean) {
                inputView.setText(text)
                val target = cursorPosition.coerceIn(0, text.length)
                inputView.setSelection(target)
            }

            override fun showToast(message: String) {
                toast(message)
            }

            override fun updateVoiceState(isRecording: Boolean) {
                ivMic.isSelected = isRecording
            }
        })
    }

    /**
     * Bound to the main looper, so the debounced suggestion search runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest scheduled search so that the controller's text watcher callback can remove
     * it before it runs.
     */
    private var searchRunnable: Runnable? = null

    /**
     * initView must run before initKeyboardListener, because the keyboard provider is built with
     * inputView, a lateinit field that is assigned in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initView()
        initKeyboardListener()
        asrController.preload()
    }

    override fun getViewModelClass(): Class<AnswerSuggestionViewModel> = AnswerSuggestionViewModel::class.java

    private fun hideHistory() {
        historyContainer.visibility = View.INVISIBLE
    }

    private fun hideSuggestions() {
        suggestionsContainer.visibility = View.INVISIBLE
    }

    private fun initKeyboardListener() {

        // The cast requires the fragment's context to be an Activity. Otherwise it throws
        // ClassCastException.
        keyboardHeightProvider = KeyboardHeightProvider(context as Activity, inputView)
        keyboardHeightProvider?.setKeyboardHeightObserver { height, orientation ->
            AHLog.Loge(TAG, "KeyboardHeight=>$height")
            // Heights up to 100 dp count as a closed keyboard. At a density of 3 the limit is 300
            // px, so a reported height of 250 px hides both lists and calls onKeyboardHide.
            if (height > UIUtils.dip2px(activity, 100f)) {
                onKeyboardShow(height)
            } else {
                hideHistory()
                hideSuggestions()
                onKeyboardHide()
            }
        }
        keyboardHeightProvider?.start()
    }

    /**
     * Hooks for subclasses. The base class does nothing on keyboard changes beyond hiding the
     * lists.
     */
    open fun onKeyboardHide() {}
    open fun onKeyboardShow(keyboardHeight: Int) {}

    private fun initView() {
        // Tapping anywhere on the root view closes the keyboard. The keyboard observer then hides
        // history and suggestions.
        rootView.click {
            inputView.hideSoftInput()
        }

        inputView = rootView.findViewById(R.id.input_float_edittext)
        inputBox = rootView.findViewById(R.id.input_float_box)
        // Focus is taken now, but the keyboard request is posted so that it runs after the view is
        // attached.
        inputView.requestFocus()
        inputView.post {
            inputView.showSoftInput()
        }

        // 历史记录
        historyContainer = rootView.findViewById(R.id.input_float_history_container)
        historyMore = rootView.findViewById<View>(R.id.input_float_history_more).apply {
            click {
                dismiss()
                open("/history/record")
            }
        }
        rvHistory = rootView.findViewById(R.id.input_float_history_list)
        rvHistory.layoutManager = LinearLayoutManager(rvHistory.context).apply {
            // 数据从下到上
            reverseLayout = true
            stackFromEnd = true
        }
        // Both adapters are lazy and are created here on first access, so their click handlers
        // already see bound views.
        rvHistory.adapter = mSearchHistoryAdapter

        // 联想
        suggestionsContainer = rootView.findViewById(R.id.input_float_suggestions_container)
        rvSuggestions = rootView.findViewById(R.id.input_float_suggestions)
        rvSuggestions.layoutManager = LinearLayoutManager(rvSuggestions.context).apply {
            // 数据从下到上
            reverseLayout = true
            stackFromEnd = true
        }
        rvSuggestions.adapter = mSuggestionsAdapter


        viewModel.apply {
            // Every non-empty history update asks for the fade-in animation. showHistory ignores
            // it when history is already visible or suggestions have been shown.
            answerHistoryInfo.observe(this@BaseInputtingFloatView, { historyList ->
                if (historyList.isNullOrEmpty()) {
                    hideHistory()
                } else {
                    showHistory(historyList, true)
                }
                showTips()
            })

            // A null or empty suggestion result does not clear the screen. showSuggestions falls
            // back to the history list.
            answerSuggest.observe(this@BaseInputtingFloatView, { suggestList ->
                showSuggestions(suggestList)
                showTips()
            })
        }

        // 处理搜索键
        inputView.apply {
            setHorizontallyScrolling(false)
            imeOptions = EditorInfo.IME_ACTION_SEND
            // The listener returns true for every action, so the IME never handles Enter itself.
            // Text that is empty after trimming only shows a toast, and anything else opens the
            // result page with source "bar".
            setOnEditorActionListener { textView, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_SEND) {
                    if (textView.text != null && textView.text.trim().isNotEmpty()) {
                        gotoResultPage(textView.text.toString(), "bar")
                        return@setOnEditorActionListener true
                    } else {
                        toast("不能发送空白内容")
                    }
                }
                return@setOnEditorActionListener true
            }
        }

        // This watcher is registered before the debounce watcher below. The pending search is
        // removed only in this callback, because afterTextChanged posts a new runnable without
        // removing the old one.
        inputView.addTextChangedListener(asrController.createInputTextWatcher { _, _, _, _ ->
            searchRunnable?.let { handler.removeCallbacks(it) }
        })

        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                // When the text already equals answerKeyword, no search is scheduled. For example,
                // a suggestion click sets answerKeyword to "abc" before setText("abc"), so this
                // check sees a match and skips the search.
                if (text.toString() != viewModel.answerKeyword.value) {
                    searchRunnable = Runnable {
                        // The keyword is written only when the delayed search runs. Until then
                        // answerKeyword keeps the previous value, and that value drives the clear
                        // button.
                        viewModel.answerKeyword.value = text.toString()
                        viewModel.searchSuggest(text.toString())
                    }
                    handler.postDelayed(searchRunnable!!, 300)
                }
                if (text.isNullOrBlank()) {
                    // Blank input resets the flag so that the history list can be shown again by a
                    // later history or empty-suggestion update.
                    viewModel.answerSuggestAlreadyShow = false
                    ivSend.setImageResource(R.drawable.ah_aic_answer_send_disenabled)
                } else {
                    ivSend.setImageResource(R.drawable.ah_aic_answer_send_enabled)
                }
            }
        })

        ivClear = rootView.findViewById<TextView>(R.id.input_float_clear).apply {
            click {
                // Clearing goes through the watchers like typing does: an empty keyword is
                // searched after 300 ms, and the send icon switches to disabled.
                inputView.setText("")
            }
        }

        ivSend = rootView.findViewById<ImageView>(R.id.input_float_send).apply {
            click {
                if (inputView.text != null && inputView.text.trim().isNotEmpty()) {
                    gotoResultPage(inputView.text.toString(), "bar")
                } else {
                    toast("不能发送空白内容")
                }
            }
        }

        // The controller's touch and focus listeners are installed after the text watchers. The
        // mic click simply hands off to the controller.
        inputView.setOnTouchListener(asrController.createInputTouchListener())
        inputView.onFocusChangeListener = asrController.createInputFocusChangeListener()

        ivMic = rootView.findViewById(R.id.input_float_mic)
        ivMic.click {
            asrController.handleVoiceClick()
        }

        // The clear button appears 200 ms after the keyword becomes non-empty and is hidden at
        // once when it is empty.
        viewModel.answerKeyword.observe(this@BaseInputtingFloatView) { text ->
            if (text.isNotEmpty()) {
                ivSend.postDelayed({
                    ivClear.visibility = View.VISIBLE
                }, 200)
            } else {
                ivClear.visibility = View.GONE
            }
        }
    }

    /**
     * Called with the window attributes already set to full screen with top gravity and before
     * they are applied, so a subclass can change size or position.
     */
    open fun initWindowParams(window: Window, params: WindowManager.LayoutParams) {}

    /**
     * No dim, a transparent background and no animations make the dialog look like part of the
     * page. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds reach the window behind
     * it, and the soft input mode keeps the keyboard open and resizes the window to fit it.
     */
    private fun initWindow() {
        val dialogWindow = dialog?.window
        if (dialogWindow != null) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            dialogWindow.setWindowAnimations(0)
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            dialog?.setCanceledOnTouchOutside(false)
            val windowParams = dialogWindow.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.TOP
                dialogWindow.setWindowAnimations(0)
            }!!
            initWindowParams(dialogWindow, windowParams)
            dialogWindow.attributes = windowParams
        }
    }

    open var onHideListener: ((answerKeyword: String?) -> Unit)? = null
    open var preHideListener: ((answerKeyword: String) -> Unit)? = null
    open var preShowListener: (() -> Unit)? = null
    /**
     * The setters return this, so they can be chained before show().
     */
    fun setOnHideClick(l: (answerKeyword: String?) -> Unit): BaseInputtingFloatView {
        onHideListener = l
        return this
    }

    fun setPreHideListener(l: (answerKeyword: String) -> Unit): BaseInputtingFloatView {
        preHideListener = l
        return this
    }

    fun setPreShowListener(l: () -> Unit): BaseInputtingFloatView {
        preShowListener = l
        return this
    }

    override fun getLayoutId(): Int = R.layout.ah_aic_qa_inputting_float

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports the keyword held when the dialog closes. It can be null if no search has run
        // yet.
        onHideListener?.invoke(viewModel.answerKeyword.value)
    }

    /**
     * super.dismiss throws IllegalStateException once state has been saved, which can happen when
     * dismiss is called from onPause. In that case the state-loss variant is tried instead. Any
     * other exception is swallowed.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: IllegalStateException) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {

            }
        } catch (e: Exception) {

        }
    }


    // 关键词建议
    private fun showSuggestions(data: SearchKeyCompleteOutData?) {
        // With no suggestions, the view falls back to history when the view model holds any and
        // otherwise shows neither list.
        if (data?.result.isNullOrEmpty()) {
            if (viewModel.answerHistoryInfo.value.isNullOrEmpty()) {
                hideHistory()
            } else {
                showHistory(viewModel.answerHistoryInfo.value!!)
            }
            suggestionsContainer.visibility = View.INVISIBLE
            return
        }

        // Setting this flag makes showHistory do nothing until the input becomes blank again.
        viewModel.answerSuggestAlreadyShow = true
        suggestionsContainer.visibility = View.VISIBLE
        historyContainer.visibility = View.INVISIBLE
        mSuggestionsAdapter.apply {
            keyword = viewModel.answerKeyword.value ?: ""
            // The second argument is true whenever showSearchType holds any value.
            submitList(data?.result, viewModel.showSearchType.value != null)
        }
        // Because of the reversed layout, position 0 is drawn at the bottom, next to the input
        // box.
        rvSuggestions.scrollToPosition(0)
    }

    private val mSuggestionsAdapter by lazy {
        AIAnswerSuggestionsAdapter(mutableListOf(), "").apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<String> {
                override fun onClick(adapter: BaseQuickAdapter<String, *>, view: View, position: Int) {
                    val item = adapter.items[position] as String
                    // The keyword is set before setText, so the debounce watcher sees matching
                    // text and does not start a new search before the page opens.
                    viewModel.answerKeyword.value = item
                    inputView.setText(item)
                    inputView.setSelection(item.length)
                    gotoResultPage(item, "sug")
                }
            })
        }
    }

    // 历史搜索
    private fun showHistory(data: List<HistoryInfoItem>?, anim: Boolean = false) {
        // History is filled and shown only when it is not already visible and no suggestions have
        // been shown since the input was last blank. This limits the fade-in to a fresh reveal.
        if (historyContainer.visibility != View.VISIBLE && !viewModel.answerSuggestAlreadyShow) {
            suggestionsContainer.visibility = View.INVISIBLE
            rvHistory.scrollToPosition(0)
            mSearchHistoryAdapter.submitList(data)
            historyContainer.visibility = View.VISIBLE
            if (anim) {
                historyMore.alpha = 0f
                rvHistory.alpha = 0f
                // Both views start fully transparent and fade in together over 300 ms. The end
                // listener sets alpha to exactly 1.
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 300
                    addListener(object : ViewAnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            rvHistory.alpha = 1f
                            historyMore.alpha = 1f
                        }
                    })
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        rvHistory.alpha = value
                        historyMore.alpha = value
                    }
                }.start()
            }
        }
    }

    open fun showTips() {}

    private val mSearchHistoryAdapter by lazy {
        SearchHistoryAdapter(mutableListOf()).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<HistoryInfoItem> {
                override fun onClick(
                    adapter: BaseQuickAdapter<HistoryInfoItem, *>,
                    view: View,
                    position: Int
                ) {
                    val info = adapter.items[position].searchMsg
                    // searchMsg is parsed as KeywordInfo JSON, and a null keyword is treated as an
                    // empty string for the input, the cursor and the navigation.
                    val keyword = get_gson().fromJson(info, KeywordInfo::class.java).keyword
                    viewModel.answerKeyword.value = keyword ?: ""
                    inputView.setText(keyword ?: "")
                    inputView.setSelection(keyword?.length ?: 0)
                    gotoResultPage(keyword ?: "", "bar_his", adapter.items.get(position).messageId, adapter.items.get(position).sessionId, true)
                }
            })

            // Deletes one entry by its id through the view model and does nothing for a null item.
            delClick = { _, item ->
                item?.let { mData ->
                    viewModel.searchHistoryDelete(
                        mutableListOf(mData.id)
                    )
                }
            }
        }
    }


    /**
     * Clears the global main input cache and opens "/main/qa" with keyword, source and sessionId,
     * where sessionId becomes an empty string when it is null.
     */
    private fun gotoResultPage(keyword: String, source: String, messageId : String?=null, sessionId : String?=null, isSubmitSource : Boolean = false) {
        AppGlobals.mainInputCache = ""
        val extraBundle: MutableMap<String, String> = HashMap()
        extraBundle["keyword"] = keyword
        extraBundle["source"] = source
        extraBundle["sessionId"] = sessionId ?: ""
        AHRouter.open(GlobalConfig.getApplication(), "/main/qa", extraBundle)
        // Passing 0 for both animations switches off the activity transition, so the new page
        // appears without an animation.
        activity?.overridePendingTransition(0, 0)
        // Dismissal is posted, so it runs after the current click or IME callback has returned.
        rootView.post { dismiss() }
    }

    override fun onPause() {
        super.onPause()
        // The overlay does not outlive its host being paused. It is dismissed rather than restored
        // later.
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The window is set up on every start, because the dialog window exists only after the
        // dialog has been created.
        initWindow()
    }

    override fun onStop() {
        super.onStop()
        // Voice input is paused when the fragment stops, and it is released only in onDestroyView.
        asrController.pause()
    }

    fun show(fm: FragmentManager) {
        // All overlays use the same fragment tag.
        show(fm, "QA_INPUTTING")
    }

    override fun onDestroyView() {
        // Both helpers are released before super.onDestroyView, while the views they use are still
        // attached.
        keyboardHeightProvider?.close()
        asrController.destroy()
        super.onDestroyView()
    }

}
