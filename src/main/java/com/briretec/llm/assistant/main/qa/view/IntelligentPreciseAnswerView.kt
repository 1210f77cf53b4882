/*
 * Shows a streamed markdown answer for the currently selected quote source, with a loading
 * animation, a failure bar with a retry button, and a header for switching sources. Callers push
 * answer states into notifyAnswerState, which shows or hides the loading frame, clears or feeds
 * the Markwon adapter, and shows the warning bar on failure. setPreciseQuoteData fills the source
 * list and styles the header through setTabStyle. Tapping the header opens a picker only when the
 * quote count, the benefit and both answer states allow it. Picking a source or pressing retry
 * reports the item through onSelect, and the caller then drives the next states.
 */
package com.briretec.llm.assistant.main.qa.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.briretec.client.view.MaxHeightRecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.BenefitInfo
import com.briretec.llm.assistant.main.qa.SearchListTypeLabel
import com.briretec.llm.assistant.main.qa.plugin.CustomMarkwonAdapter
import com.briretec.llm.assistant.main.qa.plugin.MarkDownConfig
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.view.widget.JKUrlImageView
import io.noties.markwon.Markwon
import pl.droidsonroids.gif.GifImageView

/**
 * The warning bar's colour ids are looked up by name at runtime, giving plain ints where colour
 * resource ids are expected. The subscript callback receives the superscript text, the span index
 * and the set of links behind it.
 */
@SuppressLint("ResourceType")
class IntelligentPreciseAnswerView @JvmOverloads constructor(
    context: Context,
    val onClickSubscriptReference: ((sup: String, spanIndex: Int, supLinks: MutableSet<String>) -> Unit)? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The state is stored before anything else so that loadingIsStop and the header click guard
     * see the latest value.
     */
    fun notifyAnswerState(answerState: AIAnswerState<EvidenceSwitchOutData>) {
        currentAIAnswerState = answerState
        when (answerState) {
            is AIAnswerState.Resume, is AIAnswerState.Retrieveing, is AIAnswerState.InfoOrganize, is AIAnswerState.ClinicalHardCase -> {
                flLoadingAnim?.isVisible = false
            }
            is AIAnswerState.Loading -> {
                // 清空内容
                mAdapter.clear()
                // 隐藏 md 列表
                rvPreciseMd?.isVisible = false
                // 隐藏状态提示
                llPreciseAnswerStateInfo?.run {
                    // This removes the warnView added by an earlier failure, because a view that
                    // already has a parent cannot be added again.
                    removeAllViews()
                    isVisible = false
                }
                // 显示 loading 动效
                flLoadingAnim?.isVisible = true
            }

            is AIAnswerState.Answering -> {
                // 有答案后再显示列表
                if (answerState.result.outputContent.isNotEmpty()) {
                    rvPreciseMd?.isVisible = true
                }
                notifyMarkDownData(answerState.result.outputContent)
            }

            is AIAnswerState.Finished -> {
                flLoadingAnim?.isVisible = false
            }

            is AIAnswerState.Failed -> {
                // 关闭动效
                flLoadingAnim?.isVisible = false
                // 提示加载失败
                llPreciseAnswerStateInfo?.let {
                    it.isVisible = true
                    it.addView(warnView)
                }
            }

            is AIAnswerState.Canceled -> {
                // 关闭动效
                flLoadingAnim?.isVisible = false
            }
        }
    }

    private fun notifyMarkDownData(markDownData: String) {
        // Each call hands the whole string to the adapter, which re-renders it through the shared
        // Markwon instance.
        mAdapter.setMarkdown(mMarkWon, markDownData)
    }

    private val mAdapter: CustomMarkwonAdapter
    /**
     * This is built lazily on the first render. Without a callback it uses the plain
     * configuration; otherwise the link list is made non-null, stripped of nulls and turned into a
     * set before the callback gets it.
     */
    private val mMarkWon: Markwon by lazy {
        if (onClickSubscriptReference == null) {
            MarkDownConfig.getMarkWon(context)
        } else {
            MarkDownConfig.getMarkWon(context) { text, index, list -> onClickSubscriptReference?.invoke(text, index, list.orEmpty().filterNotNull().toMutableSet()) }
        }
    }

    private var rvPreciseMd: MaxHeightRecyclerView? = null
    private var flLoadingAnim: FrameLayout? = null
    private var llPreciseQuote: LinearLayout? = null
    private var llPreciseAnswerStateInfo: LinearLayout? = null
    private var tvOrganizationName: TextView? = null
    private var tvQuoteTitle: TextView? = null
    private var ivPreciseQuoteArrow: View? = null
    private var ivOrganizationName: JKUrlImageView? = null
    private var llOrganizationInfo: LinearLayout? = null

    /**
     * This is the last state given to notifyAnswerState and is null until the first call.
     */
    private var currentAIAnswerState: AIAnswerState<EvidenceSwitchOutData>? = null
    private var warnView: IntelligentAnswerBarView? = null

    init {
        // The adapter must exist before the layout is inflated, because the recycler view is bound
        // to it right after.
        mAdapter = MarkDownConfig.getMarkWonAdapter()
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_intelligent_precise_answer, this, true)

        rvPreciseMd = findViewById<MaxHeightRecyclerView>(R.id.rv_precise_md).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            // 避免移除部分数据的动效影响
            itemAnimator = null
            // Nested scrolling is turned off so this list does not pass its scrolls on to a
            // scrolling parent.
            isNestedScrollingEnabled = false
        }
        flLoadingAnim = findViewById<FrameLayout>(R.id.fl_loading_anim)
        llPreciseQuote = findViewById<LinearLayout>(R.id.ll_precise_quote).apply {
            click {
                // With zero or one source there is nothing to switch to, so the tap is ignored, as
                // it is when the benefit is not available.
                if (mQuoteList.isEmpty() || mQuoteList.size <= 1 || !benefitInfo.isAIBenefitAvailable()) {
                    return@click
                }

                // The picker opens only if the full-text summary has finished and the answer is
                // neither loading nor streaming.
                if (fullTextLoadingState is AIAnswerState.Finished
                    && currentAIAnswerState !is AIAnswerState.Loading
                    && currentAIAnswerState !is AIAnswerState.Answering
                ) {
                    // The arrow points one way while the popup is open and is turned back to 90
                    // degrees by the dismiss callback.
                    ivPreciseQuoteArrow?.rotation = 270f
                    val popWindow = PreciseAnswerQuotePopWindow(
                        context, mQuoteList, selectIndex, { index ->
                            if (index != selectIndex) {
                                // Choosing the entry that is already selected changes nothing and
                                // does not fire onSelect.
                                selectIndex = index
                                setTabStyle(mQuoteList[selectIndex])
                                onSelect?.invoke(mQuoteList[selectIndex])
                            }
                        }, {
                            ivPreciseQuoteArrow?.rotation = 90f
                        })
                    popWindow.show(this, dp2px(-10))
                } else if (fullTextLoadingState is AIAnswerState.Finished
                    || fullTextLoadingState is AIAnswerState.Loading
                ) {
                    toast("内容输出中，请稍后重试")
                } else {
                    toast("加载失败，无法切换")
                }
            }
        }
        llPreciseAnswerStateInfo = findViewById<LinearLayout>(R.id.ll_precise_answer_state_info).apply {
            isVisible = false
        }
        tvOrganizationName = findViewById<TextView>(R.id.tv_organization_name).apply {
        }
        tvQuoteTitle = findViewById<TextView?>(R.id.tv_quote_title).apply {
        }
        findViewById<GifImageView>(R.id.iv_loading_anim).apply {
            setImageResource(R.raw.ah_aic_chunk_downloading)
        }
        ivPreciseQuoteArrow = findViewById<View?>(R.id.iv_precise_quote_arrow).apply {
        }
        ivOrganizationName = findViewById<JKUrlImageView?>(R.id.iv_organization_name).apply {
        }
        llOrganizationInfo = findViewById<LinearLayout?>(R.id.ll_organization_info).apply {
        }
        if (warnView == null) {
            // The bar is built once and reused. notifyAnswerState adds it on Failed and removes it
            // on Loading.
            warnView = IntelligentAnswerBarView(context).apply {
                setRemarkStyle(12f, ContextCompat.getColor(context, context.resources.getIdentifier("token_text_primary", "color", context.packageName)))
                setSecurityRemark("生成错误，试一试重新生成～", ContextCompat.getColor(context, context.resources.getIdentifier("token_text_primary", "color", context.packageName)))
                setupRestartButton(true, R.drawable.briretec_aichat_icon_restart_with_text, dp2px(93))
                setOnRefreshClickListener {
                    // Retry reports the current source again, so the caller requests a fresh
                    // answer for the same item.
                    onSelect?.invoke(mQuoteList[selectIndex])
                }
            }
        }
    }

    /**
     * This stays Uninitialized until setBenefitInfo is called, and the header click checks it
     * before opening the picker.
     */
    private var benefitInfo: BenefitInfo = BenefitInfo.Uninitialized

    fun setBenefitInfo(benefitInfo: BenefitInfo) {
        this.benefitInfo = benefitInfo
    }

    private var selectIndex = 0
    var onSelect: ((item: MultiSearchItem) -> Unit)? = null
    private var mQuoteList: List<MultiSearchItem> = ArrayList()
    fun setPreciseQuoteData(list: List<MultiSearchItem>) {
        // An empty list is ignored, so the previous sources and selection stay in place.
        if (list.isEmpty()) return
        // The same item objects are returned, each with its typeList replaced: "GUIDE_BOOK" gets
        // the guide label and any other docType, null included, gets the literature label.
        mQuoteList = list.map {
            val typeList = ArrayList<String>()
            if ("GUIDE_BOOK" == it.docType) {
                typeList.add("指南")
            } else {
                typeList.add("文献")
            }
            it.typeList = typeList
            it
        }
        // With several sources the title is cut to one ellipsized line next to the arrow; with one
        // source the arrow is hidden and the title wraps freely.
        if (mQuoteList.size > 1) {
            ivPreciseQuoteArrow?.isVisible = true
            tvQuoteTitle?.maxLines = 1
            tvQuoteTitle?.ellipsize = TextUtils.TruncateAt.END
        } else {
            ivPreciseQuoteArrow?.isVisible = false
            tvQuoteTitle?.maxLines = Int.MAX_VALUE
            tvQuoteTitle?.ellipsize = null
        }
        // New data always resets the selection to the first source.
        selectIndex = 0
        setTabStyle(mQuoteList[0])
    }

    private fun setTabStyle(item: MultiSearchItem) {
        SearchListTypeLabel.setSpan(tvQuoteTitle!!, item)
        // The header background is picked by the same docType rule that sets the type labels.
        if (item.docType == "GUIDE_BOOK") {
            llPreciseQuote?.setBackgroundResource(R.drawable.ah_aic_shape_solide5eafd_topcorner8)
        } else {
            llPreciseQuote?.setBackgroundResource(R.drawable.ah_aic_shape_solide2fbee_topcorner8)
        }
        // The organization row is shown if either field is non-blank, and each child is then shown
        // on its own. For example, a blank icon with a name shows the row and the name but hides
        // the icon.
        if (!item.publisherIcon.isNullOrBlank() || !item.publisherDisplayName.isNullOrBlank()) {
            llOrganizationInfo?.isVisible = true
            if (!item.publisherIcon.isNullOrBlank()) {
                ivOrganizationName?.apply {
                    isVisible = true
                    setImageUrl(item.publisherIcon)
                    // The publisher icon is passed to DarkImageOverlay after loading so it can
                    // adjust it in night mode.
                    DarkImageOverlay.applyIfNight(this)
                }
            } else {
                ivOrganizationName?.isVisible = false
            }
            if (!item.publisherDisplayName.isNullOrBlank()) {
                tvOrganizationName?.apply {
                    isVisible = true
                    text = item.publisherDisplayName
                }
            } else {
                tvOrganizationName?.isVisible = false
            }
        } else {
            llOrganizationInfo?.isVisible = false
        }
    }

    // 失败、完成或取消时加载已停止
    val loadingIsStop: Boolean
        get() = currentAIAnswerState is AIAnswerState.Failed
                || currentAIAnswerState is AIAnswerState.Finished
                || currentAIAnswerState is AIAnswerState.Canceled


    /**
     * This tracks the full-text summary apart from the answer itself and is only read by the
     * header click; while null, a tap shows the failure toast.
     */
    private var fullTextLoadingState: AIAnswerState<SearchSummaryResult>? = null

    fun setFullTextLoadingState(answerState: AIAnswerState<SearchSummaryResult>) {
        fullTextLoadingState = answerState
    }
}
