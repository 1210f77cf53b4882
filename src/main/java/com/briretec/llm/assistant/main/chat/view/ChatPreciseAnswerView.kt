/*
 * Shows an answer generated from one chosen evidence item. A header shows the selected item's type
 * label, background and publisher row, and a recycler renders the streamed markdown answer. The
 * caller passes the item list through setPreciseQuoteData, then reports progress through
 * setFullTextLoadingState and notifyAnswerState. mQuoteList and selectIndex are shared by the
 * header, the switch popup and the restart button. Choosing a different item, or tapping restart
 * after a failure, calls onSelect with the selected item, and the new answer's states are expected
 * to come back through notifyAnswerState.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.briretec.client.view.MaxHeightRecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ChatBenefitInfo
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.SearchListTypeLabel
import com.briretec.llm.assistant.main.qa.plugin.CustomMarkwonAdapter
import com.briretec.llm.assistant.main.qa.plugin.MarkDownConfig
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerBarView
import com.briretec.llm.assistant.main.qa.view.PreciseAnswerQuotePopWindow
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.view.widget.JKUrlImageView
import pl.droidsonroids.gif.GifImageView

/**
 * When onClickSubscriptReference is non-null, the markdown renderer is built with a subscript
 * click handler that forwards the clicked text, its index and its doc ids.
 */
class ChatPreciseAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val onClickSubscriptReference: ((item: String, type: Int, docIds: Set<String>) -> Unit)? = null,

    ) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Called with the chosen item when the user switches to a different item or taps restart after
     * a failure; setPreciseQuoteData does not call it.
     */
    var onSelect: ((item: MultiSearchItem) -> Unit)? = null


    /**
     * The first call builds mMarkWon lazily; each call passes the whole output string of the
     * current state to the shared adapter.
     */
    private fun notifyMarkDownData(markDownData: String) {
        mAdapter.setMarkdown(mMarkWon, markDownData)
    }

    /**
     * 设置来源响应完成后的文献位置
     */
    private var fullTextLoadingState: AIAnswerState<SearchSummaryResult>? = null

    /**
     * Only stored here. The header click reads it: Finished may open the popup, Loading shows a
     * wait toast, and any other value, including null, shows a failure toast.
     */
    fun setFullTextLoadingState(answerState: AIAnswerState<SearchSummaryResult>) {
        fullTextLoadingState = answerState
    }

    /**
     * 设置当前加载状态，便于lockTab处理逻辑
     */
    private var currentAIAnswerState: AIAnswerState<EvidenceSwitchOutData>? = null

    /**
     * true表示stop
     */
    fun getLoadingIsStop() =
        currentAIAnswerState is AIAnswerState.Failed || currentAIAnswerState is AIAnswerState.Finished || currentAIAnswerState is AIAnswerState.Canceled

    /**
     * 当前选中的索引
     */
    private var selectIndex: Int = 0

    /**
     * 循证的内容
     */
    private var mQuoteList: List<MultiSearchItem> = ArrayList()

    /**
     * The first branch picks one background for GUIDE_BOOK and another for every other docType.
     */
    private fun setTabStyle(item: MultiSearchItem) {

        SearchListTypeLabel.setSpan(tvQuoteTitle!!, item)

        if (item.docType == "GUIDE_BOOK") {
            llPreciseQuote?.setBackgroundResource(R.drawable.ah_aic_shape_solide5eafd_topcorner8)

        } else {
            llPreciseQuote?.setBackgroundResource(R.drawable.ah_aic_shape_solide2fbee_topcorner8)
        }
        // If both icon and name are blank, the whole publisher row is hidden and the method
        // returns early. Otherwise each child is shown only if its own value is non-blank; for
        // example, a blank icon with name "X" leaves the row visible, hides the icon and shows
        // "X".
        if (item.publisherIcon.isNullOrBlank() && item.publisherDisplayName.isNullOrBlank()) {
            llOrganizationInfo?.visibility = View.GONE
            return
        } else {
            llOrganizationInfo?.visibility = View.VISIBLE
        }
        if (item.publisherIcon.isNullOrBlank().not()) {
            ivOrganizationName?.apply {
                visibility = View.VISIBLE
                setImageUrl(item.publisherIcon)
                DarkImageOverlay.applyIfNight(this)
            }
        } else {
            ivOrganizationName?.visibility = View.GONE
        }
        if (item.publisherDisplayName.isNullOrBlank().not()) {
            tvOrganizationName?.apply {
                visibility = View.VISIBLE
                text = item.publisherDisplayName
            }
        } else {
            tvOrganizationName?.visibility = View.GONE
        }
    }


    /**
     * 设置文献信息
     */
    fun setPreciseQuoteData(list: List<MultiSearchItem>) {

        // An empty list is ignored, so the previous items, selection and header stay as they were.
        if (list.isNotEmpty()) {

            // Each item gets exactly one label, "指南" for GUIDE_BOOK and "文献" otherwise, written
            // into the same object's typeList, so the caller's items are changed in place.
            mQuoteList = list.map {
                val arrayList = arrayListOf<String>()
                if ("GUIDE_BOOK" == it.docType) {
                    arrayList.add("指南")
                } else {
                    arrayList.add("文献")
                }
                it.typeList = arrayList
                it
            }
            // With more than one item the header acts as a switcher: the arrow shows and the title
            // is cut to one line with an ellipsis. A single item shows the full title with no
            // arrow, and the header click does nothing.
            if (mQuoteList.size > 1) {
                ivPreciseQuoteArrow?.visibility = View.VISIBLE
                tvQuoteTitle?.let {
                    it.maxLines = 1
                    it.ellipsize = TextUtils.TruncateAt.END
                }
            } else {
                ivPreciseQuoteArrow?.visibility = View.GONE
                tvQuoteTitle?.let {
                    it.maxLines = Int.MAX_VALUE
                    it.ellipsize = null
                }
            }
            // Every non-empty list restarts the selection at the first item.
            selectIndex = 0
            setTabStyle(mQuoteList[0])
        }


    }

    /**
     * 加载动画
     */
    private var flLoadingAnim: FrameLayout? = null

    /**
     * lock按钮view
     */
    private var llPreciseQuote: LinearLayout? = null

    /**
     * 错误/警告状态view
     */
    private var llPreciseAnswerStateInfo: LinearLayout? = null
    private var warnView: IntelligentAnswerBarView? = null

    /**
     * Tab下拉图标
     */
    private var ivPreciseQuoteArrow: View? = null

    /**
     * Tab标题
     */
    private var tvQuoteTitle: TextView? = null

    /**
     * 机构名
     */
    private var tvOrganizationName: TextView? = null

    /**
     * 头像
     */
    private var ivOrganizationName: JKUrlImageView? = null

    /**
     * 机构信息view
     */
    private var llOrganizationInfo: LinearLayout? = null

    /**
     * One adapter is kept per view; a Loading state clears it before a new answer streams in.
     */
    private val mAdapter: CustomMarkwonAdapter = MarkDownConfig.getMarkWonAdapter()

    /**
     * Null entries and duplicate doc ids are dropped; for example, ["a", null, "a"] becomes {"a"}.
     */
    private val mMarkWon by lazy {
        if (onClickSubscriptReference == null) {
            MarkDownConfig.getMarkWon(context)
        } else {
            MarkDownConfig.getMarkWon(context) { text, index, docIds ->
                onClickSubscriptReference.invoke(text, index, docIds.orEmpty().filterNotNull().toSet())
            }
        }
    }

    /**
     * AI权益状况
     */
    var benefitInfo: ChatBenefitInfo = ChatBenefitInfo.Uninitialized

    private var rvPreciseMd: MaxHeightRecyclerView? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.lay_ah_aic_intelligent_precise_answer, this, true
        )

        findViewById<MaxHeightRecyclerView>(R.id.rv_precise_md).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            // With no item animator, adapter updates during streaming appear without change
            // animations.
            itemAnimator = null
            isNestedScrollingEnabled = false
        }.also {
            rvPreciseMd = it
        }
        flLoadingAnim = findViewById(R.id.fl_loading_anim)
        llPreciseQuote = findViewById<LinearLayout>(R.id.ll_precise_quote)!!.apply {
            click {
                // The size check alone covers emptiness. If the AI benefit is not available, the
                // click does nothing and shows no message.
                if (mQuoteList.isNotEmpty() && mQuoteList.size > 1) {
                    if (benefitInfo.isAIBenefitAvailable()) {
                        when (fullTextLoadingState) {
                            is AIAnswerState.Finished -> {
                                // Even after the full text has finished, switching is blocked
                                // while this view's own answer is still loading or streaming.
                                if (currentAIAnswerState is AIAnswerState.Loading || currentAIAnswerState is AIAnswerState.Answering) {
                                    toast("内容输出中，请稍后重试")
                                } else {
                                    // The arrow points to 270 degrees while the popup is open, and
                                    // the dismiss callback sets it back to 90. The popup is
                                    // anchored to this header with a -10dp offset.
                                    ivPreciseQuoteArrow?.rotation = 270f
                                    PreciseAnswerQuotePopWindow(
                                        context,
                                        mQuoteList,
                                        selectIndex,
                                        { index ->

                                            if (index != selectIndex) {
                                                // Picking the item that is already selected changes
                                                // nothing; only a new index restyles the header and
                                                // calls onSelect.
                                                selectIndex = index
                                                setTabStyle(mQuoteList[selectIndex])
                                                onSelect?.invoke(mQuoteList[selectIndex])
                                            }
                                        },
                                        {
                                            ivPreciseQuoteArrow?.rotation = 90f
                                        }).show(this, dp2px(-10))
                                }
                            }

                            is AIAnswerState.Loading -> {
                                toast("内容输出中，请稍后重试")
                            }

                            else -> {
                                toast("加载失败，无法切换")
                            }
                        }
                    }
                }
            }
        }
        llPreciseAnswerStateInfo = findViewById(R.id.ll_precise_answer_state_info)

        // The state container stays hidden until a Failed state adds the warning bar.
        llPreciseAnswerStateInfo?.visibility = View.GONE


        tvOrganizationName = findViewById(R.id.tv_organization_name)
        tvQuoteTitle = findViewById(R.id.tv_quote_title)
        findViewById<GifImageView>(R.id.iv_loading_anim).apply {
            setImageResource(R.raw.ah_aic_chunk_downloading)
        }
        ivPreciseQuoteArrow = findViewById(R.id.iv_precise_quote_arrow)
        ivOrganizationName = findViewById(R.id.iv_organization_name)
        llOrganizationInfo = findViewById(R.id.ll_organization_info)
        // warnView is always null at this point, so the warning bar is built once per view and
        // reused for every failure.
        if (warnView == null) {
            warnView = IntelligentAnswerBarView(context).apply {
                setRemarkStyle(
                    12F,
                    resources.getColor(R.color.ah_aic_color_222222)
                )
                setSecurityRemark(
                    "生成错误，试一试重新生成～",
                    context.resources.getColor(R.color.ah_aic_color_222222)
                )
                setupRestartButton(
                    true, R.drawable.briretec_aichat_icon_restart_with_text, dp2px(93)
                )
                // Restart asks again for the currently selected item through the same onSelect
                // path used for switching.
                setOnRefreshClickListener {
                    // 重新点击回答
                    onSelect?.invoke(mQuoteList[selectIndex])

                }
            }
        }
    }


    /**
     * 添加流式输出View
     */
    fun notifyAnswerState(
        answerState: AIAnswerState<EvidenceSwitchOutData>
    ) {
        // The state is stored first so that getLoadingIsStop and the header click gate see it.
        currentAIAnswerState = answerState
        when (answerState) {
            is AIAnswerState.Loading -> {
                // Loading resets the view: it clears the old markdown, hides the list, removes the
                // warning bar and shows the loading animation.
                mAdapter.clear()
                rvPreciseMd?.visibility = View.GONE
                llPreciseAnswerStateInfo?.removeAllViews()
                llPreciseAnswerStateInfo?.visibility = View.GONE
                flLoadingAnim?.visibility = View.VISIBLE

            }

            is AIAnswerState.Answering -> {
                // The list becomes visible only once output text exists. The loading animation is
                // not hidden here, so it stays visible while the answer streams until a Failed,
                // Finished or Canceled state arrives.
                if (answerState.result.outputContent.isNotEmpty()) {
                    rvPreciseMd?.visibility = View.VISIBLE
                }
                notifyMarkDownData(answerState.result.outputContent)

            }

            is AIAnswerState.Failed -> {

                llPreciseAnswerStateInfo?.apply {
                    visibility = View.VISIBLE
                    // Removing the children first keeps the single warnView instance from being
                    // added twice when Failed is reported more than once.
                    removeAllViews()
                    addView(warnView)
                }
                flLoadingAnim?.visibility = View.GONE
            }

            else -> {
                // Finished, Canceled and any other state only hide the loading animation and leave
                // the rendered markdown in place.
                flLoadingAnim?.visibility = View.GONE
            }
        }
    }

}
