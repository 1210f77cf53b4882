/*
 * Shows a three-step progress panel for an AI answer inside a vertical LinearLayout: analysing the
 * question, searching the database, and citing results in the answer. notifyStatus receives
 * AIAnswerState events, keeps the first non-zero document counts and the first non-empty document
 * list, and forwards them to updateStepStatus, which moves the views through StepStatus values.
 * The isFirstReceived flags make each forward step run at most once per question, and ANALYZE
 * resets them. Several running pieces are shared, and the paths that end or restart a question
 * stop them: Lottie loaders, a CoroutineTimer that animates dots and a counter, a delayed job, and
 * a height animator for the document list. setQueryKey should come before a Loading event, because
 * the key length sets the analyse delay; setCompleteStateImmediately skips straight to the
 * finished look, after which the header toggles the step area through closeOrOpen.
 */
package com.briretec.llm.assistant.main.qa.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.BenefitInfo
import com.briretec.llm.assistant.main.search.recycerview.MultiAIAnswerRetrieveAdapter
import com.briretec.llm.assistant.main.utils.CoroutineTimer
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.createHeightAnimator
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getLinearTotalHeight
import com.briretec.llm.assistant.main.utils.isLinearTotalHeightExceed
import com.briretec.llm.assistant.main.views.CoroutineVerticalAutoScrollRecyclerView
import kotlinx.coroutines.Job
import java.util.Random
import kotlin.jvm.JvmOverloads

class ProgressStepLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Internal phases of the panel; updateStepStatus switches on the constants themselves, and the
     * string values are not read in this class.
     */
    enum class StepStatus(val value: String) {
        ANALYZE("分析"),
        RETRIEVE_READY("检索准备"),
        RETRIEVE_LOADING("检索中"),
        ANSWER("回答中"),
        COMPLETE("完成"),
        /**
         * FINISH comes from AIAnswerState.Finished, and updateStepStatus leaves every view
         * unchanged for it.
         */
        FINISH("结束"),
        /**
         * FAIL and CANCEL share the terminal branch of updateStepStatus, which rolls back
         * whichever step was running.
         */
        FAIL("失败"),
        CANCEL("取消")
    }
    private lateinit var clStep : ConstraintLayout
    private lateinit var ivSwitch : ImageView
    private lateinit var tvStep1Name : TextView
    private lateinit var tvStep2Name : TextView
    private lateinit var tvStep3Name : TextView
    private lateinit var tvStep1SubName : TextView
    private lateinit var ivStep1 : LottieAnimationView
    private lateinit var ivStep2 : LottieAnimationView
    private lateinit var ivStep3 : LottieAnimationView
    private lateinit var rvRetrieve : CoroutineVerticalAutoScrollRecyclerView
    private lateinit var clTitle : ConstraintLayout
    private lateinit var tvStepProgress : TextView
    private lateinit var vShadowDown : View
    private lateinit var vShadowUp : View
    private lateinit var tvRetrieveTip : TextView
    private lateinit var clRetrieveList : ConstraintLayout  //包含tvRetrieveTip1 和 rvRetrieve
    private lateinit var journalIconAnim : LottieAnimationView
    private lateinit var tvRetrieveTip1 : TextView
    private lateinit var llIcon : LinearLayout
    /**
     * Pending switch from ANALYZE to RETRIEVE_READY, created by notifyStatus on Loading; every
     * later state cancels it before applying its own step.
     */
    private var currentStatusJob : Job? = null
    private val delayTaskManager : DelayTaskManager by lazy {
        DelayTaskManager()
    }
    /**
     * True while clStep is expanded. closeOrOpen picks collapse or expand from it, so it must stay
     * in step with the real height and the arrow rotation (-180 when expanded, 0 when collapsed).
     */
    private var isOpen : Boolean = true
    private val mAdapter: MultiAIAnswerRetrieveAdapter by lazy {
        MultiAIAnswerRetrieveAdapter(ArrayList<MultiSearchItem>())
    }
    /**
     * Drives the dot animation and the rising document count of step 2; each start is preceded by
     * stop, so only one tick callback updates tvStep2Name at a time.
     */
    private val relationDocCountTimer : CoroutineTimer by lazy { CoroutineTimer() }
    /**
     * One-shot guards: ANALYZE sets all of them to true, RETRIEVE_READY, RETRIEVE_LOADING and
     * COMPLETE each clear their own, and setCompleteStateImmediately clears all of them.
     */
    private var isFirstReceivedAnswer : Boolean = true
    private var isFirstReceivedReady : Boolean = true
    private var isFirstReceivedLoading : Boolean = true
    private var isFirstReceivedComplete : Boolean = true
    /**
     * Read only in the Loading branch of notifyStatus, where its length sets the analyse delay.
     */
    private var mQueryKey: String = ""

    /**
     * Tick counter for the dot cycle; it keeps counting from RETRIEVE_READY into RETRIEVE_LOADING
     * and only ANALYZE sets it back to 0.
     */
    internal var repeatCount: Int = 0
    /**
     * Both counts keep the first non-zero value notifyStatus sees; later events cannot overwrite
     * them until ANALYZE zeroes them.
     */
    private var allRetrieveNum: Int = 0 // 全部检索文档数
    private var allQuoteNum: Int = 0 // 全部引用文档数
    /**
     * Height animation of the document list started by RETRIEVE_LOADING; it is kept so that
     * COMPLETE, setCompleteStateImmediately and detach can cancel it.
     */
    private var animRvIn : ValueAnimator? = null

    /**
     * Set by a Resume event and consumed by the next repeated COMPLETE, which then refreshes only
     * the header label.
     */
    private var isQaResume: Boolean = false
    /**
     * When true, the COMPLETE collapse happens without animation; it is cleared after that
     * collapse and in the fail/cancel branch.
     */
    private var isSnapshot: Boolean = false

    /**
     * Documents for the current question, filled once from the first non-empty list and passed to
     * the adapter as this same list object.
     */
    private val mRetrieveList: MutableList<MultiSearchItem> by lazy {
        ArrayList<MultiSearchItem>()
    }
    /**
     * Furthest step reached: 1 analysing, 2 retrieval started, 3 documents shown, 4 complete. The
     * FAIL/CANCEL branch picks what to roll back from it.
     */
    private var step = 1

    /**
     * Reads the night-mode bits of the current configuration on every access, so each loader
     * started below follows the theme in effect at that moment.
     */
    private val isDarkMode: Boolean
        get() = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    private val stepLoadingAnimRes: Int
        get() = if (isDarkMode) R.raw.ah_aic_lottie_answer_step_loading_dark else R.raw.ah_aic_lottie_answer_step_loading

    /**
     * Height cap for the document list; taller content is clipped to this height and
     * auto-scrolled.
     */
    internal val mRvMaxHeight = dp2px(107)

    /**
     * Both branches show the done label and the arrow; the header toggle is enabled only when the
     * AI benefit is available. With autoCollapse, the step area collapses instantly, and only
     * while it is still open, because closeOrOpen toggles and would otherwise expand it again.
     */
    private fun setCompleteStateImmediatelyDeferred(benefitInfo: BenefitInfo, view: ProgressStepLoadingView, autoCollapse: Boolean) {
        if (benefitInfo.isAIBenefitAvailable()) {
            view.tvStepProgress.text = "完成思考"
            view.ivSwitch.visibility = View.VISIBLE
            view.clTitle.isEnabled = true
        } else {
            view.tvStepProgress.text = "完成思考"
            view.clTitle.isEnabled = false
            view.ivSwitch.visibility = View.VISIBLE
        }
        if (autoCollapse && view.isOpen) {
            view.closeOrOpen(false)
        }
    }

    /**
     * Reveals tvRetrieveTip1 by growing its layout width from 0 to the width it has now. ANALYZE
     * leaves it INVISIBLE, which keeps its measured size, so a laid-out width of 120 px animates
     * 0→120 and the width then stays fixed at 120 px.
     */
    private fun startTipWidthAnimation(view: ProgressStepLoadingView) {
        val widthAnim = ValueAnimator.ofInt(0, view.tvRetrieveTip1.width)
        widthAnim.addUpdateListener { va: ValueAnimator ->
                val params = view.tvRetrieveTip1.layoutParams
                params.width = va.animatedValue as Int
                view.tvRetrieveTip1.layoutParams = params
            }
        widthAnim.start()
            view.tvRetrieveTip1.visibility = View.VISIBLE
    }

    /**
     * When open, the arrow goes to 0 and the height to 0; when closed, the arrow goes to -180 and
     * the height back to WRAP_CONTENT. shouldAnim chooses the animated height helpers over a
     * direct layout change. isOpen flips last, so the branch always reads the state from before
     * the toggle.
     */
    private fun closeOrOpen(shouldAnim : Boolean = true) {
        val params = clStep.layoutParams as MarginLayoutParams
        if (isOpen) {
            ivSwitch.rotation = 0f
            if (shouldAnim) {
                clStep.createHeightAnimator().collapseToZero()
            } else {
                params.height = 0
                clStep.layoutParams = params
            }
        } else {
            ivSwitch.rotation = -180f
            if (shouldAnim) {
                clStep.createHeightAnimator().expandFromZero()
            } else {
                params.height = LayoutParams.WRAP_CONTENT
                clStep.layoutParams = params
            }
        }
        isOpen = !isOpen
    }

    /**
     * Inflates the layout into this view and binds every lateinit view, so every other method
     * relies on init having run. The header click toggles the step area; ANALYZE keeps the header
     * hidden and disabled until COMPLETE shows it.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_layout_ai_answer_progress_step_loading, this, true)
        clStep = findViewById(R.id.cl_step)
        ivSwitch = findViewById(R.id.iv_switch)
        tvStep1Name = findViewById(R.id.tv_step1_name)
        tvStep2Name = findViewById(R.id.tv_step2_name)
        tvStep3Name = findViewById(R.id.tv_step3_name)
        tvStep1SubName = findViewById(R.id.tv_step1_sub_name)
        ivStep1 = findViewById(R.id.iv_step1)
        ivStep2 = findViewById(R.id.iv_step2)
        ivStep3 = findViewById(R.id.iv_step3)

        rvRetrieve = findViewById(R.id.rv_retrieve)
        clTitle = findViewById(R.id.cl_title)
        tvStepProgress = findViewById(R.id.tv_step_progress)
        vShadowDown = findViewById(R.id.v_shadow_down)
        vShadowUp = findViewById(R.id.v_shadow_up)
        tvRetrieveTip = findViewById(R.id.tv_retrieve_tip)
        clRetrieveList = findViewById(R.id.cl_retrieve_list)
        journalIconAnim = findViewById(R.id.journal_icon_anim)
        tvRetrieveTip1 = findViewById(R.id.tv_retrieve_tip1)
        llIcon = findViewById(R.id.ll_icon)
        rvRetrieve.layoutManager = LinearLayoutManager(context)
        rvRetrieve.adapter = mAdapter
        // Nested scrolling is turned off for the list, so its scrolls are not passed on to a
        // scrolling parent.
        rvRetrieve.isNestedScrollingEnabled = false
        clTitle.click {
            closeOrOpen()
        }
        mQueryKey = ""
    }
    /**
     * Applies one StepStatus to the views. The forward steps return at once when their flag is
     * already cleared, which lets notifyStatus replay READY, LOADING and COMPLETE on every event
     * without restarting animations. relationDocCount drives the step 2 counter and final text,
     * list feeds the document list, and benefitInfo decides the header state.
     */
    @SuppressLint("SetTextI18n")
    private fun updateStepStatus(state : StepStatus, relationDocCount: Int, list: List<MultiSearchItem>?, benefitInfo : BenefitInfo, quoteDocCount : Int) {
        when (state) {
            // Full reset for a new question: step 1, cleared counts, flags and list, a hidden and
            // disabled header, an expanded step area, steps 2 and 3 in their idle style, and step
            // 1 bold with its loader looping.
            StepStatus.ANALYZE -> {
                step = 1
                setPadding(0, 0, 0, dp2px(15))
                isFirstReceivedAnswer = true
                isFirstReceivedReady = true
                isFirstReceivedComplete = true
                isFirstReceivedLoading = true
                allQuoteNum = 0
                allRetrieveNum = 0
                mRetrieveList.clear()
                repeatCount = 0
                // isOpen and the -180 arrow are set together, so the first closeOrOpen after
                // completion collapses the area.
                isOpen = true
                ivSwitch.rotation = -180f
                ivSwitch.visibility = View.INVISIBLE
                clTitle.visibility = View.GONE
                clTitle.isEnabled = false
                ivStep1.cancelAnimation()
                ivStep2.cancelAnimation()
                ivStep3.cancelAnimation()

                rvRetrieve.layoutParams = rvRetrieve.layoutParams.apply {
                    height = LayoutParams.WRAP_CONTENT
                }
                mAdapter.submitList(ArrayList())
                rvRetrieve.stopVerticalAutoScroll()
                rvRetrieve.visibility = View.GONE
                vShadowUp.visibility = View.GONE
                vShadowDown.visibility = View.GONE
                tvRetrieveTip1.visibility = View.INVISIBLE
                clRetrieveList.visibility = View.GONE
                tvRetrieveTip.visibility = View.VISIBLE
                // Drops the listener added by an earlier RETRIEVE_READY, so a replayed icon
                // animation does not start the tip width animation twice.
                journalIconAnim.removeAllAnimatorListeners()
                clStep.layoutParams = clStep.layoutParams.apply {
                    height = LayoutParams.WRAP_CONTENT
                }
                clStep.setPadding(0, 0, 0, 0)
                tvStep1Name.apply {
                    text = "正在分析问题"
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                }
                tvStep1SubName.apply {
                    text = "理解问题梳理大纲…"
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                }
                ivStep1.apply {
                    setAnimation(stepLoadingAnimRes)
                    // Inside apply, repeatCount resolves to the Lottie view's own property,
                    // because the innermost receiver wins; -1 loops the animation forever and
                    // leaves the class field unchanged.
                    repeatCount = -1
                    playAnimation()
                }
                tvStep2Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_secondary", "color", this.context.packageName)))
                    text = "检索权威医学数据库"
                    typeface = Typeface.DEFAULT
                }
                ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                tvStep3Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_secondary", "color", this.context.packageName)))
                    text = "引用最新相关内容回答"
                    typeface = Typeface.DEFAULT
                }
                ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
            }
            // Runs once per question: marks step 1 done, makes step 2 active, shows the retrieval
            // area and starts the dot cycle.
            StepStatus.RETRIEVE_READY -> { // Step2 开始
                if (!isFirstReceivedReady) {
                    return
                }
                step = 2
                isFirstReceivedReady = false
                //1.完成
                tvStep1Name.apply {
                    text = "问题分析完成"
                    typeface = Typeface.DEFAULT
                }
                tvStep1SubName.apply {
                    text = "理解问题梳理大纲"
                }
                ivStep1.cancelAnimation()
                ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                //2.开始
                tvStep2Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                    typeface = Typeface.DEFAULT_BOLD
                }

                clRetrieveList.visibility = View.VISIBLE
                llIcon.setBackgroundResource(R.drawable.ah_aic_shape_solidfafafa_corner12)

                tvRetrieveTip.visibility = View.GONE
                // Plays the journal icon intro once; when it ends, the tip text is revealed by
                // startTipWidthAnimation, posted so the tip has been laid out first.
                journalIconAnim.apply {
                    setAnimation(R.raw.ah_aic_lottie_journal_icon_in)
                    playAnimation()
                    addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            tvRetrieveTip1.post { startTipWidthAnimation(this@ProgressStepLoadingView) }
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })

                }

                relationDocCountTimer.stop()
                relationDocCountTimer.start(100) {
                    // repeatCount%15 maps ticks 0–4 to one dot, 5–9 to two and 10–14 to three, so
                    // each dot count shows for five ticks per cycle.
                    when (repeatCount%15) {
                        in 0..4 -> {
                            tvStep2Name.text = "正在检索权威医学数据库."
                        }
                        in 5..9 -> {
                            tvStep2Name.text = "正在检索权威医学数据库.."
                        }
                        else -> {
                            tvStep2Name.text = "正在检索权威医学数据库..."
                        }
                    }
                    repeatCount++
                }

                // The loop is cancelled before the new animation is set, so the step 2 icon
                // switches cleanly to the loader.
                ivStep2.cancelAnimation()
                ivStep2.apply {
                    setAnimation(stepLoadingAnimRes)
                    repeatCount = -1
                    playAnimation()
                }
            }
            // Runs once per question: counts step 2 up toward relationDocCount and slides the
            // document list open.
            StepStatus.RETRIEVE_LOADING -> {
                if (!isFirstReceivedLoading) {
                    return
                }
                step = 3
                isFirstReceivedLoading = false
                tvStep2Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                    typeface = Typeface.DEFAULT_BOLD
                }

                // 检索文献
                var tempRelationDocCount = 1
                // The shown count starts at 1, and each tick adds a random 1–3 until it reaches
                // relationDocCount, then it is clamped. For 5 it could go 1, 3, 5 (6 clamped to
                // 5). With 0 or 1 the first tick shows relationDocCount directly, because 1 is
                // already at or above it.
                val random = Random()
                relationDocCountTimer.stop()
                relationDocCountTimer.start(100) {
                    if (tempRelationDocCount < relationDocCount) {
                        tempRelationDocCount += random.nextInt(3) + 1
                    }
                    if (tempRelationDocCount >= relationDocCount) {
                        tempRelationDocCount = relationDocCount
                    }
                    // The dot cycle continues from wherever RETRIEVE_READY left repeatCount.
                    when (repeatCount%15) {
                        in 0..4 -> {
                            tvStep2Name.text = "正在检索权威医学数据库" + tempRelationDocCount + "篇."

                        }
                        in 5..9 -> {
                            tvStep2Name.text = "正在检索权威医学数据库" + tempRelationDocCount + "篇.."
                        }
                        else -> {
                            tvStep2Name.text = "正在检索权威医学数据库" + tempRelationDocCount + "篇..."
                        }
                    }
                    repeatCount++
                }

                llIcon.setBackgroundResource(R.drawable.ah_aic_shape_solidfafafa_topcorner12)
                rvRetrieve.visibility = View.VISIBLE
                // Receives mRetrieveList from notifyStatus, so the adapter holds the same list
                // object this view fills.
                mAdapter.submitList(list)
                rvRetrieve.setScrollDistance(dp2px(10))

                // 最大高度
                val tempHeight = if (rvRetrieve.isLinearTotalHeightExceed(mRvMaxHeight)) {
                    mRvMaxHeight
                } else {
                    rvRetrieve.getLinearTotalHeight()
                }
                // Grows the list from height 0 to the target, writing each animated value into its
                // layout params.
                animRvIn = ValueAnimator.ofInt(0, tempHeight).also {
                    it.addUpdateListener { valueAnimator ->
                        val rvParams = rvRetrieve.layoutParams
                        rvParams.height = valueAnimator.animatedValue as Int
                        rvRetrieve.layoutParams = rvParams
                    }
                    it.addListener(object : Animator.AnimatorListener {

                        override fun onAnimationStart(animation: Animator) {

                        }

                        // After growing: 50dp or more shows both fade shadows. At the cap, the
                        // height is pinned to mRvMaxHeight and auto-scroll starts so the hidden
                        // rows come into view; below the cap every row fits and scrolling stays
                        // stopped.
                        override fun onAnimationEnd(animation: Animator) {
                            if (tempHeight >= dp2px(50)) {
                                vShadowUp.visibility = View.VISIBLE
                                vShadowDown.visibility = View.VISIBLE
                            }
                            if (tempHeight >= mRvMaxHeight) {
                                val params = rvRetrieve.layoutParams
                                params.height = mRvMaxHeight
                                rvRetrieve.layoutParams = params
                                rvRetrieve.startVerticalAutoScroll()
                            } else {
                                rvRetrieve.stopVerticalAutoScroll()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                    it.start()
                }
            }
            // The first COMPLETE finishes steps 2 and 3, freezes the list at its final height and
            // shows the header. Later COMPLETE calls only refresh the header text, and only right
            // after a Resume.
            StepStatus.COMPLETE -> { // Step3 完成
                if (!isFirstReceivedComplete) {
                    if (isQaResume) {
                        isQaResume = false
                        if (benefitInfo.isAIBenefitAvailable()) {
                            tvStepProgress.text = "完成思考"
                            clTitle.isEnabled = true
                        } else {
                            // Without the benefit, VisitUser sees a login prompt, any other user
                            // sees a VIP prompt, and the header stays disabled.
                            tvStepProgress.text = when (benefitInfo) {
                                is BenefitInfo.VisitUser -> {
                                    "登录后查看完整AI内容"
                                }
                                else -> {
                                    "开VIP查看完整AI内容"
                                }
                            }
                            clTitle.isEnabled = false
                        }
                    }
                    return
                }

                // The growth animation and the counter are stopped first, so their callbacks
                // cannot overwrite the final height and text set below.
                animRvIn?.cancel()
                animRvIn = null

                relationDocCountTimer.stop()

                setPadding(0, 0, 0, 0)
                isFirstReceivedComplete = false
                step = 4
                tvStep2Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                    typeface = Typeface.DEFAULT
                }

                // Final step 2 text with the count in bold, taken from relationDocCount rather
                // than the last animated value.
                SpanUtils.with(tvStep2Name)
                    .append("已完成医学数据库检索共")
                    .append(relationDocCount.toString()).setBold()
                    .append("篇")
                    .create()

                ivStep2.cancelAnimation()
                ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                // Same height rule as RETRIEVE_LOADING, applied at once without animation.
                val tempHeight = if (rvRetrieve.isLinearTotalHeightExceed(mRvMaxHeight)) {
                    mRvMaxHeight
                } else {
                    rvRetrieve.getLinearTotalHeight()
                }
                if (tempHeight >= dp2px(50)) {
                    vShadowUp.visibility = View.VISIBLE
                    vShadowDown.visibility = View.VISIBLE
                }
                rvRetrieve.layoutParams = rvRetrieve.layoutParams.apply {
                    height = tempHeight
                }
                rvRetrieve.stopVerticalAutoScroll()
                // Jumps to the last document so the frozen list rests at its end.
                if (!mAdapter.items.isNullOrEmpty()) {
                    rvRetrieve.scrollToPosition(mAdapter.items.size - 1)
                }

                //3.完成
                tvStep3Name.apply {
                    setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
                    text = "完成相关内容引用"
                    typeface = Typeface.DEFAULT
                }

                ivStep3.cancelAnimation()
                ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

                clTitle.visibility = View.VISIBLE
                clStep.setPadding(0, dp2px(14),0,  0)
                // Posted so the header is laid out before the area collapses. With the benefit,
                // the header is enabled and closeOrOpen toggles the area that ANALYZE left open:
                // instantly for a snapshot, which also clears isSnapshot, and animated otherwise.
                // Without the benefit nothing collapses.
                clStep.post {
                    if (benefitInfo.isAIBenefitAvailable()) {
                        tvStepProgress.text = "完成思考"
                        ivSwitch.visibility = View.VISIBLE
                        clTitle.isEnabled = true
                        if (isSnapshot && benefitInfo.isAIBenefitAvailable()) {
                            closeOrOpen(false)
                            isSnapshot = false
                        } else {
                            closeOrOpen()
                        }
                    } else {
                        tvStepProgress.text = "完成思考"
                        clTitle.isEnabled = false
                        ivSwitch.visibility = View.VISIBLE
                    }
                }
            }
            StepStatus.FINISH -> {

            }
            else -> { // 问答被终止（取消、失败等）

                // Rollback depends on the furthest step. Step 1 returns step 1 to its idle look.
                // Steps 2 and 3 restore the idle text and icon of step 2 and stop the counter and
                // auto-scroll, while the document list stays as it is. Step 4 keeps the completed
                // look.
                when (step) {
                    1 -> { // 问题分析取消
                        ivStep1.cancelAnimation()
                        ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        tvStep1Name.typeface = Typeface.DEFAULT
                        tvStep1Name.setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_secondary", "color", this.context.packageName)))
                        tvStep1SubName.setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_secondary", "color", this.context.packageName)))
                        setPadding(0, 0, 0, 0)
                        // The stopped label is written only when the AI benefit is available;
                        // otherwise tvStepProgress keeps its text.
                        if (benefitInfo.isAIBenefitAvailable()) {
                            tvStepProgress.text = "已停止生成"
                        }
                    }
                    2, 3 -> {
                        tvStep2Name.apply {
                            text = "检索权威医学数据库"
                            typeface = Typeface.DEFAULT
                            setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_secondary", "color", this.context.packageName)))
                        }
                        ivStep2.cancelAnimation()
                        ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        rvRetrieve.stopVerticalAutoScroll()
                        setPadding(0, 0, 0, 0)
                        relationDocCountTimer.stop()
                        if (benefitInfo.isAIBenefitAvailable()) {
                            tvStepProgress.text = "已停止生成"
                        }
                    }
                    4 -> { // 完成生成
                    }
                    else -> {}
                }
                // Snapshot mode is cleared so the next completed question collapses with
                // animation.
                isSnapshot = false
            }
        }
    }

    /**
     * Stops every animation, the timer, the pending job and auto-scroll, so none keeps updating
     * views after detach; nothing here restarts them on reattach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rvRetrieve.stopVerticalAutoScroll()
        ivStep1.cancelAnimation()
        ivStep2.cancelAnimation()
        ivStep3.cancelAnimation()
        currentStatusJob?.cancel()
        currentStatusJob = null
        relationDocCountTimer.stop()
        animRvIn?.cancel()
        animRvIn = null
        journalIconAnim.cancelAnimation()
    }

    /**
     * Translates an answer state into panel steps and keeps the counts and document list that
     * later steps reuse. Loading resets and schedules step 2, Retrieveing and Answering replay the
     * forward steps, Failed and Canceled roll back, Finished only shows the view, and Resume sets
     * a flag for the next COMPLETE.
     */
    fun notifyStatus(state: AIAnswerState<SearchSummaryResult>, benefitInfo : BenefitInfo) {
        when (state) {
            is AIAnswerState.Loading -> {
                visibility = View.VISIBLE
                currentStatusJob?.cancel()
                currentStatusJob = null
                // Resets for a new question, then schedules RETRIEVE_READY after a delay based on
                // the query length.
                updateStepStatus(StepStatus.ANALYZE, 0, null, benefitInfo, 0)
                if (currentStatusJob == null) {
                    // 基础耗时500ms + 查询词长度(最多40) x 25ms
                    val queryKeyLen = mQueryKey.length.coerceAtMost(40)
                    val duration = 500 + 25 * queryKeyLen
                    currentStatusJob = delayTaskManager.cancellableDelayTask(duration.toLong()) {
                        updateStepStatus(StepStatus.RETRIEVE_READY, 0, null, benefitInfo, 0)
                    }
                }
            }
            is AIAnswerState.Retrieveing -> {
                visibility = View.VISIBLE
                // Keeps the first non-zero count and the first non-empty list; later values are
                // ignored until ANALYZE clears them.
                if (allRetrieveNum == 0 && state.count > 0) {
                    allRetrieveNum = state.count
                }
                if (!state.list.isNullOrEmpty() && mRetrieveList.isEmpty()) {
                    mRetrieveList.addAll(state.list ?: mutableListOf())
                }
                // Elvis binds tighter than >, so a null docInfoList counts as size 0 and the check
                // is false.
                if (allQuoteNum == 0 && state.result.docInfoList?.size ?: 0 > 0) {
                    allQuoteNum = state.result.docInfoList?.size ?: 0
                }
                currentStatusJob?.cancel()
                currentStatusJob = null
                // READY then LOADING on every event; after the first time the flags make both
                // return at once. A Retrieveing event that arrives before the delayed job still
                // runs step 2's start and its loading in order.
                updateStepStatus(StepStatus.RETRIEVE_READY, allRetrieveNum, mRetrieveList, benefitInfo, 0)
                updateStepStatus(StepStatus.RETRIEVE_LOADING, allRetrieveNum, mRetrieveList, benefitInfo, 0)
            }
            is AIAnswerState.Answering -> {
                this.visibility = View.VISIBLE
                if (allRetrieveNum == 0 && state.result.relationDocCount > 0) {
                    allRetrieveNum = state.result.relationDocCount
                }
                if (!state.result.relationDocList.isNullOrEmpty() && mRetrieveList.isEmpty()) {
                    mRetrieveList.addAll(state.result.relationDocList ?: mutableListOf())
                }
                if (allQuoteNum == 0 && state.result.docInfoList?.size ?: 0 > 0) {
                    allQuoteNum = state.result.docInfoList?.size ?: 0
                }
                // Steps advance only once answer text exists; an Answering event with blank
                // content only records counts and documents.
                if (!state.result.content.isNullOrBlank()) {
                    currentStatusJob?.cancel()
                    currentStatusJob = null
                    updateStepStatus(StepStatus.RETRIEVE_READY, allRetrieveNum, mRetrieveList, benefitInfo, 0)
                    updateStepStatus(StepStatus.RETRIEVE_LOADING, allRetrieveNum, mRetrieveList, benefitInfo, 0)
                    // COMPLETE gets a null list because RETRIEVE_LOADING has already submitted the
                    // documents.
                    updateStepStatus(
                        StepStatus.COMPLETE,
                        allRetrieveNum,
                        null,
                        benefitInfo,
                        allQuoteNum
                    )
                }
            }
            is AIAnswerState.Failed -> {
                // The pending delayed step is cancelled so it cannot run after the rollback.
                currentStatusJob?.cancel()
                currentStatusJob = null
                updateStepStatus(StepStatus.FAIL, allRetrieveNum, null, benefitInfo, 0)
            }
            is AIAnswerState.Canceled -> {
                currentStatusJob?.cancel()
                currentStatusJob = null
                updateStepStatus(StepStatus.CANCEL, allRetrieveNum, null, benefitInfo, 0)
            }
            is AIAnswerState.Finished -> {
                // FINISH changes nothing in updateStepStatus; only visibility is set here.
                visibility = View.VISIBLE
                updateStepStatus(StepStatus.FINISH, allRetrieveNum, null, benefitInfo, allQuoteNum)
            }
            is AIAnswerState.Resume<*> -> {
                // Only records the resume; the next repeated COMPLETE reads and clears it.
                isQaResume = true
            }
            else -> {}
        }
    }

    /**
     * Affects only the delay of the next Loading event, so it has to be set before that event
     * arrives.
     */
    fun setQueryKey(queryKey: String) {
        mQueryKey = queryKey
    }

    /**
     * Read when COMPLETE runs its posted header update, to collapse without animation.
     */
    fun setSnapshot(isSnapshot: Boolean = false) {
        this.isSnapshot = isSnapshot
    }

    /**
     * Renders the finished panel directly from stored values. All flags cleared and step 4 mean
     * later READY, LOADING and COMPLETE calls do nothing apart from the resume label, and FAIL or
     * CANCEL keep the finished look. collapsed defaults to true.
     */
    fun setCompleteStateImmediately(benefitInfo: BenefitInfo, relationDocCount: Int = 0, quoteDocCount : Int = 0, list: List<MultiSearchItem>? = null, collapsed: Boolean = true) {
        currentStatusJob?.cancel()
        currentStatusJob = null
        animRvIn?.cancel()
        animRvIn = null
        relationDocCountTimer.stop()
        rvRetrieve.stopVerticalAutoScroll()

        isFirstReceivedAnswer = false
        isFirstReceivedReady = false
        isFirstReceivedLoading = false
        isFirstReceivedComplete = false
        step = 4
        allRetrieveNum = relationDocCount
        allQuoteNum = quoteDocCount

        setPadding(0, 0, 0, 0)
        tvStep1Name.apply {
            text = "问题分析完成"
            typeface = Typeface.DEFAULT
            setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
        }
        tvStep1SubName.apply {
            text = "理解问题梳理大纲"
        }
        ivStep1.cancelAnimation()
        ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

        tvStep2Name.apply {
            setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
            typeface = Typeface.DEFAULT
        }

        SpanUtils.with(tvStep2Name)
            .append("已完成医学数据库检索共")
            .append(relationDocCount.toString()).setBold()
            .append("篇")
            .create()
        ivStep2.cancelAnimation()
        ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

        tvStep3Name.apply {
            setTextColor(ContextCompat.getColor(this.context, this.context.resources.getIdentifier("token_text_primary", "color", this.context.packageName)))
            text = "完成相关内容引用"
            typeface = Typeface.DEFAULT
        }

        ivStep3.cancelAnimation()
        ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

        tvRetrieveTip.visibility = View.GONE
        clRetrieveList.visibility = View.VISIBLE
        llIcon.setBackgroundResource(R.drawable.ah_aic_shape_solidfafafa_topcorner12)
        tvRetrieveTip1.visibility = View.VISIBLE
        // Removes the intro listener and stops the icon, so a running intro cannot reveal the tip
        // again; the tip is shown directly above instead.
        this.journalIconAnim.removeAllAnimatorListeners()
        this.journalIconAnim.cancelAnimation()

        // With documents, copies them into mRetrieveList, submits a copy to the adapter and sizes
        // the list with the same capped-height rule; an empty or null list hides the list and both
        // shadows.
        if (!list.isNullOrEmpty()) {
            mRetrieveList.clear()
            mRetrieveList.addAll(list)
            mAdapter.submitList(list.toMutableList())
            rvRetrieve.visibility = View.VISIBLE
            val tempHeight = if (rvRetrieve.isLinearTotalHeightExceed(mRvMaxHeight)) {
                mRvMaxHeight
            } else {
                rvRetrieve.getLinearTotalHeight()
            }
            rvRetrieve.layoutParams = rvRetrieve.layoutParams.apply {
                height = tempHeight
            }
            if (tempHeight >= dp2px(50)) {
                vShadowUp.visibility = View.VISIBLE
                vShadowDown.visibility = View.VISIBLE
            }
            if (!mAdapter.items.isNullOrEmpty()) {
                rvRetrieve.scrollToPosition(mAdapter.items.size - 1)
            }
        } else {
            rvRetrieve.visibility = View.GONE
            vShadowUp.visibility = View.GONE
            vShadowDown.visibility = View.GONE
        }

        clTitle.visibility = View.VISIBLE
        clStep.setPadding(0, dp2px(14), 0, 0)

        // Posted so the header is laid out before the deferred update, which collapses the area
        // only when collapsed is set and the area is still open.
        clStep.post {
            setCompleteStateImmediatelyDeferred(benefitInfo, this, collapsed)
        }

    }
}
