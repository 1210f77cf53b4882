/*
 * Shows a streaming AI summary as a header above search results, with a loading state, a finished
 * state, an expand/collapse cover and several account banners. The init block inflates the layout
 * and caches its child views. setup then connects two LiveData streams: a loading flag that
 * switches the header between the loading animation and the finished subtitle, and a summary
 * result whose content is rebuilt into paragraphs on every update. Each rebuild separates a
 * leading <think> block into a ThinkView, renders the rest one line per TextView through Markwon,
 * removes bracketed citation tags, and adds a hidden horizontal card list for each cited
 * paragraph. Quota and account fields from the latest result decide whether the more cover, member
 * card, login tip or member banner is shown, and the on/off switch state is stored through
 * SpDelegate.
 */
package com.briretec.llm.assistant.main.search.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.search.recycerview.InnerRecyclerView
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.SummaryCardAdapter
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.CustomLinkMovementMethod
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.isViewVisible
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.view.SwitchButton

import com.taobao.login4android.Login

import io.noties.markwon.Markwon
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin

import pl.droidsonroids.gif.GifImageView

import java.util.regex.Pattern

class IntelligentAnalysisView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Built once in init and shared by every paragraph TextView. Each paragraph is rendered
     * separately, so one Markwon instance is enough.
     */
    private val markwon: Markwon
    /**
     * Stored through SpDelegate under the key open_ai_state, with a default of true. When it is
     * false, the loading observer ignores every value. The summary observer still records the
     * quota fields and clears old paragraphs, then stops before rendering.
     */
    private var openAiState by SpDelegate(AppGlobals.application, "open_ai_state", true)
    /**
     * Its only job here is to post runnable with a delay, which hides the member banner.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * The paper count shown in the subtitle when no model name is found. It is parsed from
     * summaryNum when loading ends, and a null or blank value gives 0.
     */
    private var summerNum = 0
    private var isDeduction: Boolean = false
    /**
     * setup stores these callbacks. mClickMore receives true when the user expands the summary and
     * false when it collapses.
     */
    private var mClickMore: ((Boolean) -> Unit)? = null
    private var mClickStop: (() -> Unit)? = null
    private var mClickRestart: (() -> Unit)? = null

    /**
     * Called with a card list's items each time openCard makes that list visible.
     */
    private var mQuoteExpand: ((List<MultiSearchItem>) -> Unit)? = null

    /**
     * Hides the member banner. handleMemberTip posts it with a 5000 ms delay for the VIP variant
     * and a 3000 ms delay for the remaining-count variant.
     */
    private val runnable by lazy {
        Runnable {
            clMemberTip.visibility = View.GONE
        }
    }
    /**
     * The collapsed height cap for llSummary. initMoreCover applies the same 280dp value directly.
     */
    private val maxHeight = dp2px(280)
    /**
     * True only after the user expands the summary with handleCover. While it is true,
     * measureAiContentHeight skips the height check, so later content updates do not collapse the
     * text again.
     */
    private var isOverMaxHeight: Boolean = false
    private val gvLoadingIcon: GifImageView      // aiGIF
    private val ivDone: ImageView
    private val tvSummaryTitle: TextView
    private val tvSummarySubTitle: TextView
    private val flSummaryMore: FrameLayout
    private val llSummary: LinearLayout
    private val gvTextSkeleton: GifImageView
    /**
     * Set to true when loading starts and on every non-empty content update. It is cleared only
     * when the loading flag turns false. While it is true, taps on a paragraph's card icon are
     * ignored.
     */
    private var isLoading: Boolean = false
    /**
     * Defaults to true when the result omits the field. Together with isDeduction and
     * mAvailableNum, it picks the banner in measureAiContentHeight and the banner variant in
     * handleMemberTip.
     */
    private var isNeedDeduction = true
    private var accountType = 2//1会员 2游客
    /**
     * The remaining count from the latest result, or 0 when the result is null.
     */
    private var mAvailableNum = 0
    private val vDivider: View
    private val clMemberNotCard: ConstraintLayout
    /**
     * Declared lateinit but always assigned in init, before any other member uses it.
     */
    private lateinit var clMemberTip: ConstraintLayout
    private val tvTip: TextView
    private val ivTip: IconFont
    /**
     * "show" means the collapsed state, where the more cover is offered. "hide" means the user has
     * expanded the summary. handleCover switches between the two values and initMoreCover resets
     * it to "show".
     */
    private var coverType = "show"
    private val tvStopSummary: TextView
    private val flMoreCover: ViewGroup
    private val flCloseCover: ViewGroup
    private val llRestart: LinearLayout
    private val clAiContent: ConstraintLayout
    private val llRightLay: LinearLayout
    private val swbOpenAi: SwitchButton
    private val flLoginTip: FrameLayout
    /**
     * Created on the first update that contains think text. removeAllExceptSummaryAndMore keeps it
     * across later updates, and it is set to null only when the content becomes empty.
     */
    private var thinkView: ThinkView? = null
    /**
     * A reused buffer. splitByHeaders clears it and returns this same list, and the paragraph loop
     * in the summary observer then writes cleaned text back into it.
     */
    private val flSumList: MutableList<String> by lazy {
        arrayListOf()
    }
    private val toastDialog: BasePopupWindow by lazy {
        BasePopupWindow(context, R.layout.lay_ah_aic_member_tip).apply {
            setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            setViewFocusable(false)
        }
    }

    /**
     * Created once and then reused. It is removed and re-added at the end of each finished
     * summary, so the disclaimer always follows the last paragraph.
     */
    private var warnView: TextView? = null

    /**
     * Called only when the user toggles the switch while this view is visible, never for the
     * initial state applied in setup.
     */
    private var mCheckedChange: ((Boolean) -> Unit)? = null
    private var mShareClick: ((ShareType) -> Unit)? = null


    /**
     * The layout is inflated with attachToRoot set to true, so its views become children of this
     * LinearLayout. That is why findViewById can be called directly afterwards.
     */
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.head_view_multi_search_summary, this, true)
        markwon = Markwon.builder(context)
            .usePlugin(CustomStylePlugin())
            .usePlugin(ImagesPlugin.create())
            .usePlugin(TaskListPlugin.create(context))
            .usePlugin(HtmlPlugin.create())
            .build()
        gvLoadingIcon = findViewById(R.id.gv_loading) // aiGIF
        ivDone = findViewById(R.id.iv_done)
        tvSummaryTitle = findViewById(R.id.tv_title)
        tvSummarySubTitle = findViewById(R.id.tv_sub_title)
        // flSummaryMore and flCloseCover both call handleCover, so the two covers together act as
        // one expand/collapse toggle.
        flSummaryMore = findViewById<FrameLayout>(R.id.fl_summary_more).apply {
            click {
                handleCover()
            }
        }
        llSummary = findViewById(R.id.ll_summary)
        gvTextSkeleton = findViewById(R.id.gv_skeleton)
        vDivider = findViewById(R.id.v_divider)
        clMemberNotCard = findViewById<ConstraintLayout>(R.id.cl_member_not_card).apply {
            click { open("/vip/checkoutPage") }
        }
        clMemberTip = findViewById(R.id.cl_lay)
        tvTip = findViewById(R.id.tv_tip)
        ivTip = findViewById(R.id.iv_tip)
        tvStopSummary = findViewById(R.id.tv_stop)
        tvStopSummary.setOnClickListener {
            mClickStop?.invoke()
        }
        flMoreCover = findViewById(R.id.fl_more_cover)
        flCloseCover = findViewById<ViewGroup>(R.id.fl_close_cover).apply {
            click {
                handleCover()
            }
        }
        llRestart = findViewById(R.id.ll_restart)
        llRestart.setOnClickListener {
            mClickRestart?.invoke()
        }
        clAiContent = findViewById(R.id.cl_ai_content)
        llRightLay = findViewById<LinearLayout>(R.id.ll_right_lay)
        swbOpenAi = findViewById(R.id.swb_open_ai)
        flLoginTip = findViewById<FrameLayout>(R.id.fl_login_tip).apply {
            click {
                Login.login(true)
            }
        }
        // Runs last because it needs llSummary and its layoutParams from the inflated layout. It
        // starts the view collapsed at 280dp with both covers hidden.
        initMoreCover()
    }

    /**
     * Stores the callbacks and registers both observers on lifecycleOwner. summarySourceGetter is
     * read again for each citation, so cards use the source list as it is at render time. A
     * citation number n (after mapping) selects element n-1 of that list.
     */
    @SuppressLint("ResourceType")
    fun setup(
        model: String? = null,
        summaryLoading: MutableLiveData<Boolean>,
        summaryString: MutableLiveData<SearchSummaryResult>,
        lifecycleOwner: LifecycleOwner,
        onClickMore: (Boolean) -> Unit,
        onClickStop: () -> Unit,
        onClickRestart: () -> Unit,
        onItemClickListener: MultiSearchResultAdapter.OnItemClickListener,
        onQuoteExpand: (List<MultiSearchItem>) -> Unit,
        isOpenAi: Boolean = true,
        onCheckedChange: ((Boolean) -> Unit)? = null,
        onShareClick: ((ShareType) -> Unit)? = null,
        onAiSummaryViewRefresh: (() -> Unit)? = null,
        summarySourceGetter: () -> List<MultiSearchItem>
    ) {
        mCheckedChange = onCheckedChange
        mQuoteExpand = onQuoteExpand
        mClickMore = onClickMore
        mClickStop = onClickStop
        mClickRestart = onClickRestart
        mShareClick = onShareClick
        // openAiState is written before the switch is set. handleAiContentUi is then called with
        // isHandOpen set to false, so the initial layout never reaches mCheckedChange.
        openAiState = isOpenAi
        swbOpenAi.isChecked = openAiState
        handleAiContentUi(swbOpenAi.isChecked, false)
        // The listener is attached after the initial isChecked is set, so only later changes
        // report a user toggle through handleAiContentUi.
        swbOpenAi.setOnCheckedChangeListener { _, isChecked ->
            handleAiContentUi(isChecked, true)
        }
        // Start and end transitions are guarded by isLoading, so a repeated true or false does
        // nothing. The summary observer also sets isLoading, so a false after content has arrived
        // still runs the finishing block.
        summaryLoading.observe(lifecycleOwner) {
            if (!openAiState) {
                return@observe
            }
            if (it) {
                if (isLoading) {
                    return@observe
                }
                clMemberTip.visibility = View.GONE
                ivDone.visibility = View.GONE
                gvLoadingIcon.visibility = View.VISIBLE
                gvLoadingIcon.setImageResource(R.raw.briretec_aichat_multi_search_loading)
                tvSummaryTitle.text = "正在努力整理相关内容 …"
                tvSummaryTitle.visibility = View.VISIBLE
                tvSummarySubTitle.visibility = View.GONE
                gvTextSkeleton.visibility = View.VISIBLE
                llRestart.visibility = View.GONE
                // Resets the cover to the collapsed 280dp state before new content arrives,
                // dropping any expansion left from the previous summary.
                initMoreCover()
                isLoading = true
            } else {
                if (!isLoading) {
                    return@observe
                }
                isLoading = false
                ivDone.visibility = View.VISIBLE
                gvLoadingIcon.visibility = View.GONE
                tvSummaryTitle.text = ""
                tvSummaryTitle.visibility = View.GONE
                // The shader is cleared so that a gradient applied to the title elsewhere does not
                // carry over when the title is reused for the next load.
                tvSummaryTitle.paint.shader = null // 清除渐变
                tvSummarySubTitle.visibility = View.VISIBLE
                summerNum = if (summaryString.value?.summaryNum.isNullOrBlank()) {
                    0
                } else {
                    summaryString.value?.summaryNum?.toInt() ?: 0
                }
                // The model name takes priority. The paper-count text is used only when
                // getModelName returns an empty or null name for this model.
                val modelName = DoctorInfoCacheManager.getInstance().getModelName(model)
                if (TextUtils.isEmpty(modelName)) {
                    tvSummarySubTitle.text = "分析了${summerNum}篇论文"
                } else {
                    tvSummarySubTitle.text = "基于${modelName}回答"
                }
                gvTextSkeleton.visibility = View.GONE
                tvStopSummary.visibility = View.GONE
                llRestart.visibility = View.VISIBLE
                // The disclaimer and share view are added only when at least one paragraph exists.
                // removeView does nothing if warnView is not yet a child, and the following
                // addView places it last with 12dp margins above and below.
                if (llSummary.childCount > 0) {
                    if (warnView == null) {
                        warnView = TextView(context).apply {
                            textSize = 10f
                            text = "以上内容由AI生成，严禁用于危害国家和社会的各类违法活动"
                            // The color is looked up by resource name at runtime, not by a
                            // generated R id.
                            setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    context.resources.getIdentifier(
                                        "token_text_disabled",
                                        "color",
                                        context.packageName,
                                    )
                                )
                            )
                        }
                    }
                    val layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(0, dp2px(12), 0, dp2px(12))
                    llSummary.removeView(warnView)
                    llSummary.addView(warnView, layoutParams)
                    if (AppGlobals.enable_show_share) {
                        ShareUtils.bindShareView(context, llSummary, mShareClick)
                    }
                }
                // Runs after the finished-state UI is in place, because handleMemberTip checks
                // that this view is visible before showing a banner.
                handleMemberTip()
            }
        }
        // Every emission carries the full content so far. The quota fields are recorded and all
        // children except thinkView are removed first, even when AI is switched off, and the
        // paragraphs are then rebuilt from scratch.
        summaryString.observe(lifecycleOwner) {
            mAvailableNum = it?.availableNum ?: 0
            isDeduction = it?.isDeduction ?: false
            isNeedDeduction = it?.isNeedDeduction ?: true
            accountType = it?.accountType ?: 2
            removeAllExceptSummaryAndMore()
            if (!openAiState) {
                return@observe
            }
            val relationMap: Map<String, Int>? = it?.relationMap
            tvSummaryTitle.text = "问题分析中 …"
            // The first non-empty content swaps the skeleton for the text and shows the stop
            // button in place of restart.
            if (!it?.content.isNullOrEmpty()) {
                tvStopSummary.visibility = View.VISIBLE
                llRestart.visibility = View.GONE
                gvTextSkeleton.visibility = View.GONE
            }
            // Empty content also removes thinkView and sets it to null, so the next think block
            // gets a new ThinkView that is started again.
            if (it?.content.isNullOrEmpty()) {
                llSummary.removeAllViews()
                thinkView = null
                return@observe
            }

            val relationSource = it?.content ?: return@observe

            // Always returns two entries: index 0 is the think text, or "" when there is none, and
            // index 1 is the answer.
            val splitThink = splitThink(relationSource)
            if (splitThink[0].isNotEmpty()) {
                // tip is true while no answer text follows the think block yet.
                val tip = if (splitThink.size > 1 && splitThink[1].isNotEmpty()) {
                    false
                } else {
                    true
                }
                // The top margin of llSummary is set to 11dp when a think panel leads the content,
                // and to 17dp otherwise.
                addThinkView(splitThink[0], tip)
                (llSummary.layoutParams as MarginLayoutParams).topMargin = dp2px(11)
            } else {
                (llSummary.layoutParams as MarginLayoutParams).topMargin = dp2px(17)
            }
            // Once answer text appears, thinking stops. The panel closes automatically only while
            // the summary is still collapsed.
            if (splitThink[1].isNotEmpty()) {
                thinkView?.apply {
                    stopThink()
                    if (coverType == "show") {
                        autoClose()
                    }
                }
            }
            // This keeps card toggles blocked during streaming until the loading flag reports
            // false.
            isLoading = true
            // markSubList is the same object as flSumList. Each entry is one non-blank line, and
            // headers keep their # prefix.
            val markSubList = splitByHeaders(splitThink[1])
            // Each entry becomes one 15sp TextView, added to llSummary in order. If the entry
            // cites sources, a hidden card list is added right after it.
            markSubList.forEachIndexed { index, s ->
                val tv = TextView(context).apply {
                    textSize = 15f
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            context.resources.getIdentifier(
                                "token_text_primary",
                                "color",
                                context.packageName,
                            )
                        )
                    )
                }

                // Matches bracketed, comma-separated integers with no spaces, such as [3] or
                // [1,4]. A tag like [1, 4] is not matched and stays in the text.
                val pattern = Pattern.compile("\\[\\d+(,\\d+)*\\]")
                val matcher = pattern.matcher(s)

                // 使用 Set 去重
                val quotes = mutableSetOf<Int>()
                // mutableSetOf keeps first-seen order, so cards follow the order in which numbers
                // are first cited and each number appears only once.
                val strBuilder = StringBuilder(s)
                var offset = 0
                while (matcher.find()) {
                    // 获取匹配的子字符串
                    val match = matcher.group()
                    log("查找到引用标签，获取到引用字符串: $match", "IntelligentAnalysisView")
                    // 去掉方括号并用逗号分割，提取数字
                    val numbers = match.substring(1, match.length - 1).split(",").map { it.trim().toInt() }
                    quotes.addAll(numbers)
                    log("获取到引用: $numbers", "IntelligentAnalysisView")
                    // matcher positions refer to the original string, while strBuilder shrinks
                    // after each deletion, so offset holds the total length already removed.
                    // Example: for "ab[1]cd[2,3]e", [1] at 2..5 is deleted, offset becomes 3, and
                    // [2,3] at 7..12 is then deleted at 4..9. This gives "abcde" with quotes
                    // {1,2,3}.
                    strBuilder.delete(matcher.start() - offset, matcher.end() - offset)
                    offset += match.length
                }

                // Writing the cleaned text back matters because handleTextMargin reads the
                // neighbouring entries from this list.
                markSubList[index] = strBuilder.toString()

                markwon.setMarkdown(tv, markSubList[index])
                // The TextView is added before handleTextMargin is called, because addView assigns
                // the LayoutParams that handleTextMargin casts to MarginLayoutParams.
                llSummary.addView(tv)

                handleTextMargin(index, tv, markSubList)//处理文字的margin间距

                if (quotes.isNotEmpty()) {
                    log("该段落含有引用，添加横向卡片： $quotes", "IntelligentAnalysisView")
                    // Cards and the toggle icon are attached only when the text Markwon set is a
                    // SpannableString.
                    if (tv.text is SpannableString) {
                        val list = arrayListOf<MultiSearchItem>()

                        // relationMap maps a citation number, as a string, to a 1-based source
                        // position. When the map is null or the key is missing, the citation
                        // number itself is used. Example: citation 2 with {"2":5} selects source
                        // element 4. Positions outside 1..size are skipped.
                        quotes.forEach { index ->
                            val realIndex = relationMap?.let { map ->
                                try {
                                    map[index.toString()]
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } ?: run {
                                loge("未找到真实索引，使用默认索引位置", "IntelligentAnalysisView")
                                index
                            }
                            log("添加引用在源列表位置：$realIndex", "IntelligentAnalysisView")
                            if (realIndex > 0 && summarySourceGetter.invoke().size >= realIndex) {
                                list.add(summarySourceGetter.invoke()[realIndex - 1])
                            } else {
                                loge("索引越界，跳过", "IntelligentAnalysisView")
                            }
                        }
                        if (list.isNotEmpty()) {
                            // The list is added right after the paragraph, starts hidden, and is
                            // tagged with tv.hashCode(). openCard and closeCard look it up by that
                            // tag.
                            addHorizontalRecyclerView(
                                context,
                                llSummary,
                                list,
                                tv.hashCode(),
                                onItemClickListener,
                            )
                            // addClickableImageToTextView replaces tv.text with a builder that
                            // ends in the toggle icon.
                            val ssb = tv.text as SpannableString
                            val drawable: Drawable =
                                resources.getDrawable(R.drawable.briretec_aichat_icon_summary_open)
                            addClickableImageToTextView(
                                context, tv, ssb, drawable
                            )
                        }
                    }
                } else {
                    log("该段落不含有引用", "IntelligentAnalysisView")
                }
            }
            // Height is measured only after every paragraph and card list has been added. Then the
            // refresh callback runs.
            measureAiContentHeight()
            onAiSummaryViewRefresh?.invoke()
        }
    }

    /**
     * Shows a centred banner only when the VIP feature is on, this view is visible, and
     * accountType is 1. Without deduction, it shows the VIP greeting for 5 s unless
     * CatchUtils.isShowMemberTip() is true. With deduction, it shows the remaining count for 3 s,
     * only for 1 to 3 remaining uses. A banner that is already visible is left alone.
     */
    private fun handleMemberTip() {
        if (!DoctorInfoCacheManager.getInstance().isOpenVip()) {
            return
        }
        if (visibility == View.VISIBLE && this.isViewVisible()) {
            if (accountType == 1) {
                if (!isNeedDeduction) {
                    if (CatchUtils.isShowMemberTip()) {
                        return
                    }
                    //这里如果存在并且尚未消失就return
                    if (clMemberTip.visibility == View.VISIBLE) {
                        return
                    }
                    clMemberTip.apply {
                        setPadding(dp2px(22), dp2px(8), dp2px(22), dp2px(8))
                        setBackgroundResource(R.drawable.ah_aic_gradient_member_back_corner25)
                        tvTip.text = "尊贵的VIP，您可畅享AI总结"
                        tvTip.textSize = 13f
                        ivTip.visibility = GONE
                        // The banner is first set to INVISIBLE so layout gives it a width. The
                        // posted block then centres it with x = (screenWidth - width) / 2 and
                        // shows it, so 1080 and 600 give 240. If the width is still 0, it stays
                        // invisible.
                        this.visibility = INVISIBLE
                        (layoutParams as MarginLayoutParams).topMargin = dp2px(6)
                        post {
                            if (clMemberTip.width == 0) {
                                return@post
                            }
                            this.visibility = VISIBLE
                            val screenWidth = getScreenWidth()
                            this.x = (screenWidth - clMemberTip.width) / 2f
                        }
                        mHandler.postDelayed(runnable, 5000)
                    }
                    // The VIP greeting is not clickable. Only the remaining-count banner opens the
                    // checkout page.
                    clMemberTip.setOnClickListener(null)
                } else {
                    if (mAvailableNum > 3) {
                        return
                    }
                    if (mAvailableNum == 0) {
                        return
                    }
                    //这里如果存在并且尚未消失就return
                    if (clMemberTip.visibility == View.VISIBLE) {
                        return
                    }
                    clMemberTip.apply {
                        setPadding(dp2px(12), dp2px(8), dp2px(12), dp2px(8))
                        setBackgroundResource(R.drawable.ah_aic_gradient_member_back_corner25)
                        ivTip.visibility = VISIBLE
                        (layoutParams as MarginLayoutParams).topMargin = dp2px(-10)
                        // Builds two styled runs: the remaining count in the primary text color,
                        // then a bold VIP prompt in its own color.
                        SpanUtils.with(tvTip)
                            .append("本月剩余${mAvailableNum}次，将于下月1号重置为10次 ")
                            .setFontSize(12, true)
                            .setForegroundColor(
                                ContextCompat.getColor(
                                    context,
                                    context.resources.getIdentifier(
                                        "token_text_primary",
                                        "color",
                                        context.packageName,
                                    )
                                )
                            )
                            .append("开通VIP畅享")
                            .setFontSize(12, true)
                            .setForegroundColor(context.resources.getColor(R.color.ah_aic_color_8d3800))
                            .setBold()
                            .create()
                        this.visibility = INVISIBLE
                        post {
                            if (clMemberTip.width == 0) {
                                return@post
                            }
                            this.visibility = VISIBLE
                            val screenWidth = getScreenWidth()
                            this.x = (screenWidth - clMemberTip.width) / 2f
                        }
                        mHandler.postDelayed(runnable, 3000)
                    }

                    clMemberTip.setOnClickListener {
                        open("/vip/checkoutPage")
                    }
                }
            }
        }
    }

    /**
     * Turning AI off resets the header to its idle subtitle and hides every banner and both the
     * more and member areas. llRightLay becomes INVISIBLE so it keeps its space, while the other
     * areas become GONE. Turning AI on only shows the three containers again.
     */
    private fun handleAiContentUi(isOpenAiShow: Boolean, isHandOpen: Boolean) {
        openAiState = isOpenAiShow
        clAiContent.visibility = if (openAiState) View.VISIBLE else View.GONE
        llRightLay.visibility = if (openAiState) View.VISIBLE else View.INVISIBLE
        vDivider.visibility = if (openAiState) View.VISIBLE else View.GONE
        if (!openAiState) {
            ivDone.visibility = View.VISIBLE
            gvLoadingIcon.visibility = View.GONE
            tvSummaryTitle.visibility = View.GONE
            tvSummarySubTitle.visibility = View.VISIBLE
            tvSummarySubTitle.text = "一键智能总结搜索内容"
            clMemberTip.visibility = View.GONE
            clMemberTip.setOnClickListener(null)
            flSummaryMore.visibility = View.GONE
            clMemberNotCard.visibility = View.GONE
            flLoginTip.visibility = View.GONE
        }
        // Reports only user toggles, which pass isHandOpen as true, and only while this view is
        // visible.
        if (isHandOpen && visibility == View.VISIBLE) {
            mCheckedChange?.invoke(openAiState)
        }
    }

    /**
     * Hides every card list and resets each paragraph tagged "open" to "close". Its last
     * CenterAlignImageSpan, the toggle icon, is replaced in the same range with the open drawable
     * at intrinsic size.
     */
    private fun closeAllCard() {
        llSummary.children.forEach {
            if (it is RecyclerView) {
                it.visibility = GONE
            } else if (it is TextView) {
                if (it.tag == "open") {
                    it.tag = "close"
                    val drawable: Drawable =
                        context.resources.getDrawable(R.drawable.briretec_aichat_icon_summary_open)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight,
                    )
                    CenterAlignImageSpan(drawable)
                    val text = it.text as SpannableString
                    val spans =
                        text.getSpans(0, text.length, CenterAlignImageSpan::class.java)
                    if (spans.isNotEmpty()) {
                        val clickableSpan = spans.last()
                        val start = text.getSpanStart(clickableSpan)
                        val end = text.getSpanEnd(clickableSpan)
                        val flags = text.getSpanFlags(clickableSpan)
                        text.removeSpan(clickableSpan)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight,
                        )
                        text.setSpan(CenterAlignImageSpan(drawable), start, end, flags)
                    }
                }
            }
        }
    }

    /**
     * Expanding sets the height to WRAP_CONTENT and shows the close cover. Collapsing restores
     * maxHeight and the more cover. isOverMaxHeight and ThinkView's close permission are set to
     * match.
     */
    private fun handleCover() {
        if (coverType == "show") {
            coverType = "hide"
            mClickMore?.invoke(true)
            llSummary.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            flMoreCover.visibility = View.GONE
            flCloseCover.visibility = View.VISIBLE
            isOverMaxHeight = true
            thinkView?.setCloseEnable(true)
        } else {
            coverType = "show"
            mClickMore?.invoke(false)
            llSummary.layoutParams.height = maxHeight
            flMoreCover.visibility = View.VISIBLE
            flCloseCover.visibility = View.GONE
            isOverMaxHeight = false
            thinkView?.setCloseEnable(false)
        }
    }

    /**
     * flMoreCover.tag and coverType are reset to "show" and both covers are hidden. The visible
     * cover is then chosen by measureAiContentHeight once content has been measured.
     */
    private fun initMoreCover() {
        flMoreCover.tag = "show"
        coverType = "show"
        flMoreCover.visibility = View.GONE
        flCloseCover.visibility = View.GONE
        isOverMaxHeight = false
        llSummary.layoutParams.height = dp2px(280)
    }

    /**
     * The text is capped at maxHeight with the more cover when the summed heights reach it.
     * Example: 200dp plus 100dp is at least 280, so the text is capped. The visible banners then
     * follow from accountType, isNeedDeduction, mAvailableNum and isDeduction. The member card
     * appears only for type 1 with VIP on, deduction needed, none left and not deducted. The login
     * tip appears in the same case for other account types.
     */
    private fun measureAiContentHeight() {
        if (isOverMaxHeight) {
            return
        }
        if (llSummary.childCount > 0) {
            var height = 0
            // The paragraphs were just rebuilt and are not laid out yet, so each shown child is
            // measured here at the summary's width.
            val widthSpec = MeasureSpec.makeMeasureSpec(llSummary.width, MeasureSpec.EXACTLY)
            for (index in 0 until llSummary.childCount) {
                val child = llSummary.getChildAt(index)
                // The cast happens before the GONE check, so every child, including hidden card
                // lists, must have margin layout params.
                val lp = child.layoutParams as MarginLayoutParams
                if (child.visibility == View.GONE) continue
                child.measure(ViewGroup.getChildMeasureSpec(widthSpec, llSummary.paddingLeft + llSummary.paddingRight +
                        lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                height += child.measuredHeight + lp.topMargin + lp.bottomMargin
            }
            // The decision uses the summed child heights and margins.
            if (height >= maxHeight) {
                llSummary.layoutParams.height = maxHeight
                flMoreCover.visibility = View.VISIBLE
            } else {
                llSummary.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                flMoreCover.visibility = View.GONE
            }
        }
        if (accountType == 1) {
            flLoginTip.visibility = View.GONE
            if (!DoctorInfoCacheManager.getInstance().isOpenVip()) {
                flSummaryMore.visibility = View.VISIBLE
                clMemberNotCard.visibility = View.GONE
            } else {
                if (isNeedDeduction) {
                    if (mAvailableNum > 0) {
                        flSummaryMore.visibility = View.VISIBLE
                        clMemberNotCard.visibility = View.GONE
                    } else {
                        if (isDeduction) {
                            flSummaryMore.visibility = View.VISIBLE
                            clMemberNotCard.visibility = View.GONE
                        } else {
                            flSummaryMore.visibility = View.GONE
                            clMemberNotCard.visibility = View.VISIBLE
                        }
                    }
                } else {
                    flSummaryMore.visibility = View.VISIBLE
                    clMemberNotCard.visibility = View.GONE
                }
            }
        } else {
            clMemberNotCard.visibility = View.GONE
            if (isNeedDeduction) {
                if (!isDeduction) {
                    if (mAvailableNum > 0) {
                        flSummaryMore.visibility = View.VISIBLE
                        flLoginTip.visibility = View.GONE
                    } else {
                        flSummaryMore.visibility = View.GONE
                        flLoginTip.visibility = View.VISIBLE
                    }
                } else {
                    flSummaryMore.visibility = View.VISIBLE
                    flLoginTip.visibility = View.GONE
                }
            } else {
                flSummaryMore.visibility = View.VISIBLE
                flLoginTip.visibility = View.GONE
            }
        }
    }

    /**
     * The last paragraph keeps its default margins. The bottom margin depends on the heading
     * prefix of this line and the next one. H1 gets 10dp. H2 gets 5dp before H3 to H6 and 10dp
     * otherwise. H3 to H6 get 5dp unless followed by H1, which gives 10dp. Body text gets 10dp.
     * For example, "## A" followed by "### B" gives 5dp.
     */
    private fun handleTextMargin(index: Int, tv: TextView, markSubList: List<String>) {
        if (index == markSubList.size - 1) {
            //doNothing
        } else {
            tv.layoutParams = (tv.layoutParams as MarginLayoutParams).apply {
                if (markSubList[index].startsWith("# ")) {
                    bottomMargin = dp2px(10)
                } else if (markSubList[index].startsWith("## ")) {
                    if (markSubList[index + 1].startsWith("### ") ||
                        markSubList[index + 1].startsWith("#### ") ||
                        markSubList[index + 1].startsWith("##### ") ||
                        markSubList[index + 1].startsWith("###### ")
                    ) {
                        bottomMargin = dp2px(5)
                    } else {
                        bottomMargin = dp2px(10)
                    }
                } else {
                    if (markSubList[index].startsWith("### ") ||
                        markSubList[index].startsWith("#### ") ||
                        markSubList[index].startsWith("##### ") ||
                        markSubList[index].startsWith("###### ")
                    ) {
                        if (markSubList[index + 1].startsWith("# ")) {
                            bottomMargin = dp2px(10)
                        } else {
                            bottomMargin = dp2px(5)
                        }
                    } else {
                        bottomMargin = dp2px(10)
                    }
                }
            }
        }
    }

    /**
     * Copies the text into a builder and appends one space for the image span to cover, so the
     * icon sits at the very end. The tag "close" marks the card list as hidden. The custom
     * movement method sends taps on the icon to the span's onClick.
     */
    private fun addClickableImageToTextView(
        context: Context,
        textView: TextView,
        ssb: SpannableString,
        drawable: Drawable
    ) {
        val spannableStringBuilder = SpannableStringBuilder(ssb)
        spannableStringBuilder.append(" ")
        drawable.setBounds(
            0,
            0,
            drawable.minimumWidth,
            drawable.minimumHeight,
        )
        textView.tag = "close"
        spannableStringBuilder.setSpan(
            setClickImageSpan(textView, spannableStringBuilder, drawable),
            spannableStringBuilder.length - 1,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        textView.text = spannableStringBuilder
        textView.movementMethod = CustomLinkMovementMethod.getInstance()
    }

    /**
     * Each tap flips the clicked view's tag and sets a new icon span on the last character. The
     * icon shows the next action: the open drawable while cards are hidden and the close drawable
     * while they are shown. The matching card list is found by textView.hashCode(). Taps are
     * ignored while isLoading is true.
     */
    private fun setClickImageSpan(
        textView: TextView,
        spannableStringBuilder: SpannableStringBuilder,
        drawable: Drawable
    ): ImageSpan =
        object : ClickCenterAlignImageSpanEx(drawable) {
            override fun onClick(v: View) {
                if (isLoading) {
                    return
                }
                if (v.tag != "close") {
                    v.tag = "close"
                    val drawable: Drawable =
                        context.resources.getDrawable(R.drawable.briretec_aichat_icon_summary_open)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight,
                    )
                    val imageSpan = CenterAlignImageSpan(drawable)
                    spannableStringBuilder.setSpan(
                        imageSpan,
                        spannableStringBuilder.length - 1,
                        spannableStringBuilder.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    closeCard(textView.hashCode())
                } else {
                    v.tag = "open"
                    val drawable: Drawable =
                        context.resources.getDrawable(R.drawable.briretec_aichat_icon_summary_close)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight,
                    )
                    val imageSpan = CenterAlignImageSpan(drawable)
                    spannableStringBuilder.setSpan(
                        imageSpan,
                        spannableStringBuilder.length - 1,
                        spannableStringBuilder.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    openCard(textView.hashCode())
                }
                textView.text = spannableStringBuilder
            }
        }

    /**
     * Iterates from the end, so each removal leaves the indices not yet visited unchanged.
     * thinkView is the only child kept.
     */
    private fun removeAllExceptSummaryAndMore() {
        for (index in llSummary.childCount - 1 downTo 0) {
            if (llSummary.getChildAt(index) != thinkView) {
                llSummary.removeViewAt(index)
            }
        }
    }

    /**
     * Builds a horizontal InnerRecyclerView backed by SummaryCardAdapter, adds it hidden, and tags
     * it with paragraphCode for openCard and closeCard to find.
     */
    private fun addHorizontalRecyclerView(
        context: Context,
        llSummary: LinearLayout,
        result: List<MultiSearchItem>,
        paragraphCode: Int,
        onItemClickListener: MultiSearchResultAdapter.OnItemClickListener,
    ) {
        val recyclerView =
            InnerRecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = SummaryCardAdapter(result)
        adapter.onItemClickListener = onItemClickListener
        recyclerView.adapter = adapter
        llSummary.addView(recyclerView)
        recyclerView.visibility = GONE
        recyclerView.tag = paragraphCode
    }

    /**
     * The ThinkView is created and started only once. After that, each call replaces its content
     * with the full think text so far.
     */
    private fun addThinkView(think: String, thinking: Boolean) {
        if (thinkView == null) {
            thinkView = ThinkView(context)
            llSummary.addView(thinkView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            thinkView?.startThink()
        }
        thinkView?.setContent(think)
    }

    /**
     * Every child whose tag equals code is shown, and its items are reported through mQuoteExpand
     * when the adapter is a SummaryCardAdapter and has items.
     */
    internal fun openCard(code: Int) {
        llSummary.children.forEach {
            if (it is RecyclerView && it.tag == code) {
                it.visibility = VISIBLE
                (it.adapter as? SummaryCardAdapter)?.apply {
                    items?.let { mQuoteExpand?.invoke(it) }
                }
            }
        }
    }

    internal fun closeCard(code: Int) {
        llSummary.children.forEach {
            if (it is RecyclerView && it.tag == code) {
                it.visibility = GONE
            }
        }
    }

    /**
     * Multiline header lines, meaning # through ###### followed by whitespace, mark section
     * starts. Each section is trimmed at both ends with a character test, then split into lines by
     * handleSub, so every non-blank line becomes its own entry. Example: "intro\n# A\nx\n\ny"
     * gives intro, # A, x and y.
     */
    private fun splitByHeaders(markdown: String): MutableList<String> {
        flSumList.clear()
        val regex = Pattern.compile("(?m)(^#+\\s.*$)")
        val matcher = regex.matcher(markdown)
        var lastEnd = 0

        while (matcher.find()) {
            // Skips an empty leading section when the text begins with a header. Text before the
            // first header is still added.
            if (lastEnd != 0 || matcher.start() != 0) {
                // Add the content before the current header
                handleSub(
                    markdown.substring(
                        lastEnd,
                        matcher.start(),
                    ).run {
                        trim { it <= ' ' }
                    },
                )
            }
            lastEnd = matcher.start()
        }

        if (lastEnd != 0) {
            // Add the last section
            handleSub(
                markdown.substring(
                    lastEnd,
                ).run {
                    trim { it <= ' ' }
                },
            )
        } else {
            handleSub(
                markdown.run {
                    trim { it <= ' ' }
                },
            )
        }

        return flSumList
    }

    /**
     * Adds the first line when it is not blank, then every later non-blank line, to the shared
     * flSumList.
     */
    private fun handleSub(markSub: String) {
        val split = markSub.split("\n")
        if (split.isNotEmpty()) {
            if (split[0].isNotBlank()) {
                flSumList.add(split[0])
            }
            if (split.size > 1) {
                val filter = split.drop(1).filter { it.isNotBlank() }
                if (filter.isNotEmpty()) {
                    flSumList.addAll(filter)
                }
            }
        } else {
            if (markSub.isNotBlank()) {
                flSumList.add(markSub)
            }
        }
    }

    /**
     * A think block is recognised only when the content starts with "<think>". Example:
     * "<think>abc</think>ans" gives ["abc", "ans"]. While the closing tag has not arrived, the
     * answer is "". Without the opening tag, everything is the answer.
     */
    private fun splitThink(markdown: String): List<String> {
        if (markdown.indexOf("<think>") == 0) {
            return markdown.split("</think>").run {
                val leftlist = this[0].replace("<think>", "")
                if (this.size == 1) {
                    listOf(leftlist, "")
                } else {
                    listOf(leftlist, this[1])
                }
            }
        }
        return listOf("", markdown)
    }

    /**
     * Reads the switch directly. Writing stores the value through SpDelegate and then sets the
     * switch.
     */
    var isOpenAi: Boolean
        get() = swbOpenAi.isChecked
        set(value) {
            openAiState = value
            swbOpenAi.isChecked = value
        }
}
