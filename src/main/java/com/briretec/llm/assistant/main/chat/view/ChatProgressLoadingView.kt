/*
 * Shows an answer's progress as a single status line or as an expandable list of up to four steps,
 * driven by the AIAnswerState values passed to notifyStatus. notifyStatus turns each state into
 * one or two updateStepStatus calls, and ANALYZE always comes first; ANALYZE resets every step
 * view only while isFirstAnalyze is true, so the reset happens once per round. Per-stage isFirst*
 * flags let each stage run once, and the step counter records how far the round got so COMPLETE,
 * FAIL and CANCEL know what to finish or roll back. Lottie loops and a CoroutineTimer count-up
 * animate the running step, and expand/collapse goes through toggle methods that keep this view's
 * on-screen position inside a parent RecyclerView. ANALYZE and COMPLETE read loadingShowType and
 * the hide/show helpers read isSnapshot, so set both before the first notifyStatus of a round.
 */
package com.briretec.llm.assistant.main.chat.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.briretec.llm.assistant.component.ScalableIconTextView
import com.briretec.llm.assistant.component.ScalableTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.utils.CoroutineTimer
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.createHeightAnimator
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView

import java.util.Random

import kotlinx.coroutines.Job

/**
 * Inflates its own step layout into itself in init, so it can be created from code or XML through
 * the overloaded constructors.
 */
@SuppressLint("ResourceType")
class ChatProgressLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * When true, the step connector lines appear at full size instead of growing, and the
     * automatic collapse on COMPLETE runs without the height animation.
     */
    private var isSnapshot: Boolean = false

    /*
     * 是否展开监听
     */
    private var mExpendListener: (() -> Unit)? = null
    /**
     * Retrieved-document count for the current round. notifyStatus clears it while isFirstAnalyze
     * is true and then sets it only from the first positive count seen, so later counts in the
     * same round never replace it.
     */
    private var allRetrieveNum = 0
    /**
     * Whether the multi-step list is expanded. The toggle methods flip it synchronously, before
     * any height animation finishes, so code that runs right after a toggle already sees the new
     * value.
     */
    private var isOpen = true
    /**
     * Gates the full reset in ANALYZE. Failed, Canceled, Finished and Resume set it back to true
     * so that the next round starts clean.
     */
    private var isFirstAnalyze: Boolean = true
    private var isFirstReceivedAnswer: Boolean = true
    /**
     * Each isFirst* flag lets its stage in updateStepStatus run only once per round; ANALYZE sets
     * them all back to true.
     */
    private var isFirstClinicalHardCase: Boolean = true
    private var isFirstReceivedLoading: Boolean = true
    private var isFirstReceivedComplete: Boolean = true
    /**
     * Set by either click handler. Once it is true, COMPLETE leaves isOpen alone instead of
     * collapsing the list, so the user's own choice is kept until ANALYZE clears the flag.
     */
    private var isUserClick: Boolean = false

    private var isFirstInfoOrganize: Boolean = true

    /**
     * Set by Resume. A COMPLETE that arrives after the round has already completed consumes it to
     * restore the finished title text and re-enable the title click.
     */
    private var isQaResume: Boolean = false
        
    /**
     * Values set here: 1 while analyzing, 2 after the clinical-hard-case stage, 3 during retrieval
     * or info organizing, 4 after COMPLETE, 5 after a fail/cancel rollback. FAIL and CANCEL act
     * only on 1 to 3, and the title click treats 4 and 5 as finished.
     */
    private var step: Int = 1 //第几步，从1开始

    // 检索动画的计数
    private var repeatCount: Int = 0

    /**
     * Chooses between the collapsed single-line presentation and the expanded step list. ANALYZE,
     * COMPLETE and the title click all branch on it.
     */
    private var loadingShowType: LoadingShowType = LoadingShowType.SINGLE_STEP

    private val delayTaskManager: DelayTaskManager by lazy { DelayTaskManager() }
    
    /**
     * Drives the document count-up during RETRIEVE_LOADING. It is stopped before a new count-up
     * starts, on COMPLETE, during fail/cancel rollback and on detach, so only one count-up runs at
     * a time.
     */
    private val relationDocCountTimer: CoroutineTimer by lazy { 
        CoroutineTimer() 
    }
    
    // 使用Job来管理当前的状态处理任务
    private var currentStatusJob: Job? = null
    
    // 当前状态，用于避免重复处理
    private var currentStatus: StepStatus? = null
    
    
    /**
     * 配置Lottie动画性能优化
     */
    private fun configureLottiePerformance() {
        // Called from init only after every Lottie field has been assigned. It applies merge paths
        // and hardware rendering to all five animation views.
        val lottieViews = listOf(ivStep1, ivStep2, ivStep3, ivStep4, ivSingleStep)
        lottieViews.forEach { lottieView ->
            // 启用合并路径
            lottieView.enableMergePathsForKitKatAndAbove(true)
            // 设置渲染模式为硬件加速
            lottieView.setRenderMode(RenderMode.HARDWARE)
        }
    }

    /**
     * 查找父级RecyclerView
     */
    private fun findParentRecyclerView(): RecyclerView? {
        // Walks up the view parents and returns the nearest RecyclerView ancestor. It returns null
        // when the view is detached or no ancestor is a RecyclerView.
        var parent = this.parent
        while (parent != null) {
            if (parent is RecyclerView) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * The early return stops repeated calls from restarting the line animation. When shown in an
     * expanded view that is not a snapshot, the connector grows downward from its top edge (pivotY
     * 0), scaling from 0 to 1 over 500 ms. Otherwise the line simply follows the row's visibility.
     */
    private fun hideOrShowFourth(isShow: Boolean) {
        val visibility = if(isShow) View.VISIBLE else View.GONE
        if (llStep4.visibility == visibility) return

        llStep4.visibility = visibility
        if (isShow && !isSnapshot && isOpen) {
            vLine4.visibility = View.VISIBLE
            vLine4.scaleY = 0f
            vLine4.pivotY = 0f
            vLine4.animate().scaleY(1f).setDuration(500).start()
        } else {
            vLine4.visibility = visibility
        }
    }

    /**
     * Same rule as hideOrShowFourth, applied to the step 2 row and its connector line.
     */
    private fun hideOrShowSecond(isShow: Boolean) {
        val visibility = if(isShow) View.VISIBLE else View.GONE
        if (llStep2.visibility == visibility) return

        llStep2.visibility = visibility
        if (isShow && !isSnapshot && isOpen) {
            vLine2.visibility = View.VISIBLE
            vLine2.scaleY = 0f
            vLine2.pivotY = 0f
            vLine2.animate().scaleY(1f).setDuration(500).start()
        } else {
            vLine2.visibility = visibility
        }
    }

    /**
     * Same rule as hideOrShowFourth, applied to the step 3 row and its connector line.
     */
    private fun hideOrShowThird(isShow: Boolean) {
        val visibility = if(isShow) View.VISIBLE else View.GONE
        if (llStep3.visibility == visibility) return

        llStep3.visibility = visibility
        if (isShow && !isSnapshot && isOpen) {
            vLine3.visibility = View.VISIBLE
            vLine3.scaleY = 0f
            vLine3.pivotY = 0f
            vLine3.animate().scaleY(1f).setDuration(500).start()
        } else {
            vLine3.visibility = visibility
        }
    }

    /**
     * Scrolls the list by however far this view's window top has drifted from the recorded value.
     * For example, a top of 400 before and 520 after gives diff 120, and scrollBy(0, 120) moves
     * the view back up to 400. A diff of 0 causes no scroll.
     */
    private fun lockScreenPosition(recyclerView: RecyclerView, targetScreenTop: Int) {
        val currentLocation = IntArray(2)
        this.getLocationInWindow(currentLocation)
        val currentScreenTop = currentLocation[1]
        val diff = currentScreenTop - targetScreenTop
        if (diff != 0) recyclerView.scrollBy(0, diff)
    }


    /**
     * 完整的状态通知方法
     */
    fun notifyStatus(
        state: AIAnswerState<SearchSummaryResult>,
        auxiliaryGeneration: Boolean? = null,
        clinicalHardCase: Boolean? = null
    ) {
        // Starting a round clears the count left over from the previous one. Each branch below
        // cancels the pending job, calls ANALYZE, then calls the stage for the state. Answering
        // with blank content and Resume skip these calls.
        if (isFirstAnalyze) allRetrieveNum = 0
        if (state is AIAnswerState.Loading) {
            this.visibility = View.VISIBLE
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
        } else if (state is AIAnswerState.ClinicalHardCase) {
            this.visibility = View.VISIBLE
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            updateStepStatus(StepStatus.CLINICAL_HARD_CASE, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
        } else if(state is AIAnswerState.InfoOrganize) {
            this.visibility = View.VISIBLE
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            updateStepStatus(StepStatus.INFO_ORGANIZE, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
        } else if (state is AIAnswerState.Retrieveing) {
            this.visibility = View.VISIBLE
            // 如果allRetrieveNum为0，则赋值
            if (allRetrieveNum == 0 && state.count > 0) {
                allRetrieveNum = state.count
            }
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            // The count passed here becomes the fixed target of the count-up, because
            // RETRIEVE_LOADING runs its body only once per round.
            updateStepStatus(StepStatus.RETRIEVE_LOADING, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
        } else if (state is AIAnswerState.Answering) {
            this.visibility = View.VISIBLE
            // 如果allRetrieveNum为0，则赋值
            if (allRetrieveNum == 0 && state.result.relationDocCount > 0) {
                allRetrieveNum = state.result.relationDocCount
            }
            // Answering with blank content changes no step views. The first non-blank chunk marks
            // the progress complete.
            if (!state.result.content.isNullOrBlank()) {
                currentStatusJob?.cancel()
                currentStatusJob = null
                updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
                updateStepStatus(StepStatus.COMPLETE, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            }
        } else if (state is AIAnswerState.Failed) {
            // Failed and Canceled leave this view's visibility as it is; they only roll back the
            // steps reached so far.
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            updateStepStatus(StepStatus.FAIL, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            // Lets the next Loading run the full ANALYZE reset and start a fresh round.
            isFirstAnalyze = true
        } else if (state is AIAnswerState.Canceled) {
            currentStatusJob?.cancel()
            currentStatusJob = null
            updateStepStatus(StepStatus.ANALYZE, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            updateStepStatus(StepStatus.CANCEL, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            isFirstAnalyze = true
        } else if (state is AIAnswerState.Finished) {
            this.visibility = View.VISIBLE
            // 如果allRetrieveNum为0，则赋值
            if (allRetrieveNum == 0 && state.count > 0) {
                allRetrieveNum = state.count
            }
            // ANALYZE ignores the count it is passed; only COMPLETE uses it, in the final document
            // total.
            updateStepStatus(StepStatus.ANALYZE, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            updateStepStatus(StepStatus.COMPLETE, allRetrieveNum, auxiliaryGeneration = auxiliaryGeneration, clinicalHardCase = clinicalHardCase)
            isFirstAnalyze = true
        } else if (state is AIAnswerState.Resume) {
            // Resume only sets flags and changes no views itself.
            isQaResume = true
            isFirstAnalyze = true
        }
    }

    /**
     * Forces the step list back to visible with WRAP_CONTENT height, so it sizes to its content
     * whatever height it held before.
     */
    private fun setClStepVisible() {
        rlStep.visibility = View.VISIBLE
        var layoutParams = rlStep.layoutParams
        layoutParams.height = LayoutParams.WRAP_CONTENT
        rlStep.layoutParams = layoutParams
    }


    /**
     * Lottie动画控制方法
     */
    private fun startLottieAnimationSafely(lottie: LottieAnimationView, @RawRes animationRes: Int) {
        // Any running animation is cancelled before the composition is swapped. Only the loading
        // resource has a dark variant, chosen when the UI mode is UI_MODE_NIGHT_YES; every
        // animation started here loops until it is stopped.
        if (lottie.isAnimating) {
            lottie.cancelAnimation()
        }
        // 如果是 loading 动画，根据深色模式动态切换
        val finalAnimationRes = if (animationRes == R.raw.ah_aic_lottie_answer_step_loading) { 
            val nightMask = context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
            if (nightMask == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                R.raw.ah_aic_lottie_answer_step_loading_dark
            } else {
                animationRes
            }
        } else {
            animationRes
        }
        lottie.setAnimation(finalAnimationRes)
        lottie.repeatCount = LottieDrawable.INFINITE
        lottie.playAnimation()
    }
    
    /**
     * 停止所有Lottie动画
     */
    private fun stopAllAnimations() {
        // Stops all five animations and turns off the halo effects on the single-line text and the
        // step 1 title.
        stopLottieAnimationSafely(ivStep1)
        stopLottieAnimationSafely(ivStep2)
        stopLottieAnimationSafely(ivStep3)
        stopLottieAnimationSafely(ivStep4)
        stopLottieAnimationSafely(ivSingleStep)
        iconSingleStep.setRightHaloEnabled(false)
        tvStep1Name.setHaloEnabled(false)
    }
    
    /**
     * 安全停止Lottie动画
     */
    private fun stopLottieAnimationSafely(lottie: LottieAnimationView) {
        // Cancels only a running animation. Callers then usually set a static finish or start
        // image in its place.
        if (lottie.isAnimating) {
            lottie.cancelAnimation()
        }
    }


    /**
     * 屏幕定位锁定版本的步骤切换方法
     * 在状态改变前记录位置，并在动画完成后重新定位控件
     */
    private fun toggleStepWithScrollLock(animate: Boolean = true) {
        // Without a RecyclerView ancestor there is nothing to scroll, so this falls back to the
        // plain toggle.
        val parentRecyclerView = findParentRecyclerView()
        if (parentRecyclerView == null) {
            // 如果没有RecyclerView父级，回退到普通版本
            toggleStepWithoutScrollLock(animate)
            return
        }
        
        // 记录切换前控件的屏幕位置
        val beforeLocation = IntArray(2)
        // The window top is recorded before any layout change. Each branch posts a
        // lockScreenPosition call so the correction runs after the new layout, which keeps the
        // header fixed on screen while the content above or below shifts.
        this.getLocationInWindow(beforeLocation)
        val beforeScreenTop = beforeLocation[1]
        
        // An open list collapses, with the arrow at 0 degrees; a closed list expands, with the
        // arrow at -180 degrees.
        if (isOpen) {
            // 收起状态
            ivSwitch.rotation = 0f
            if (animate) {
                // The position correction is posted only after the collapse animation finishes and
                // the list is GONE; correcting earlier would measure a layout that is still
                // changing.
                rlStep.createHeightAnimator().collapseToZero {
                    rlStep.visibility = View.GONE
                    // 在下一帧重新锁定位置，确保布局更新完成
                    post {
                        lockScreenPosition(parentRecyclerView, beforeScreenTop)
                    }
                }
            } else {
                rlStep.visibility = View.GONE
                // 在下一帧重新锁定位置
                post {
                    lockScreenPosition(parentRecyclerView, beforeScreenTop)
                }
            }
        } else {
            // 展开状态
            ivSwitch.rotation = -180f
            if (animate) {
                rlStep.visibility = View.VISIBLE
                // Visibility is set before the expand animation starts, so the list has something
                // to animate.
                rlStep.createHeightAnimator().expandFromZero {
                    // 在下一帧重新锁定位置，确保布局更新完成
                    post {
                        lockScreenPosition(parentRecyclerView, beforeScreenTop)
                    }
                }
            } else {
                setClStepVisible()
                // 在下一帧重新锁定位置
                post {
                    lockScreenPosition(parentRecyclerView, beforeScreenTop)
                }
            }
        }
        // isOpen flips immediately, even though the animation is still running.
        isOpen = !isOpen
    }
    
    /**
     * 无滚动锁定的版本
     */
    private fun toggleStepWithoutScrollLock(animate: Boolean) {
        // Same open/close logic as the scroll-locked version but with no position correction.
        // setChatPagerModeEnum uses it directly, and the scroll-locked version falls back to it
        // when there is no RecyclerView ancestor.
        if (isOpen) {
            // 收起状态
            ivSwitch.rotation = 0f
            if (animate) {
                rlStep.createHeightAnimator().collapseToZero {
                    rlStep.visibility = View.GONE
                }
            } else {
                rlStep.visibility = View.GONE
            }
        } else {
            // 展开状态
            ivSwitch.rotation = -180f
            if (animate) {
                rlStep.visibility = View.VISIBLE
                rlStep.createHeightAnimator().expandFromZero()
            } else {
                setClStepVisible()
            }
        }
        isOpen = !isOpen
    }
    
    /**
     * 步骤状态管理
     */
    @SuppressLint("SetTextI18n")
    private fun updateStepStatus(status: StepStatus, relationDocCount: Int = 0, auxiliaryGeneration: Boolean?, clinicalHardCase: Boolean?) {
        // 如果状态没有改变，避免重复处理（RETRIEVE_LOADING状态除外）
        if (currentStatus == status && status != StepStatus.RETRIEVE_LOADING) return
        
        currentStatus = status
        
        when (status) {
            StepStatus.ANALYZE -> {
                // Runs only at the start of a round. It clears the step counter, the dot counter
                // and every per-stage flag, hides steps 2 to 4, and stops all animations before
                // starting the analyzing ones.
                if(!isFirstAnalyze) return
                isFirstAnalyze = false
                isUserClick = false

                ivSwitch.isVisible = true
                repeatCount =0

                //第几步，从1开始
                step = 1
                
                isFirstReceivedAnswer = true

                isFirstClinicalHardCase = true

                isFirstReceivedComplete = true

                isFirstReceivedLoading = true

                isFirstInfoOrganize = true

                hideOrShowSecond(false)

                hideOrShowThird(false)

                hideOrShowFourth(false)

                stopAllAnimations()
                
                // Single-step mode starts collapsed, showing only the single status line. The
                // multi-step mode starts expanded, with the title text visible.
                if(loadingShowType == LoadingShowType.SINGLE_STEP) {
                    llTitle.isEnabled = true
                    isOpen = false
                    rlStep.visibility = View.GONE
                    llSingleStep.visibility = View.VISIBLE
                    tvStepProgress.visibility = View.GONE
                    ivSwitch.rotation = 0f
                } else {
                    llTitle.isEnabled = true
                    isOpen = true

                    setClStepVisible()
                    // Puts 14dp of top padding on the expanded list; COMPLETE in multi-step mode
                    // applies the same padding.
                    rlStep.setPadding(0, dp2px(14), 0, 0)
                    llSingleStep.visibility = View.GONE
                    tvStepProgress.visibility = View.VISIBLE
                    ivSwitch.rotation = -180f
                }
                tvStepProgress.text = "正在思考"

                iconSingleStep.apply { 
                    setIconView(View.GONE)
                    setLeftText("")
                    setText("正在分析问题")
                    setTextColor(context.resources.getColor(R.color.ah_aic_color_222222))
                    setRightHaloEnabled(true)
                }
                ivSingleStep.visibility = View.VISIBLE
                // Both the single line and step 1 start the loading loop, so whichever
                // presentation the user opens is already animating.
                startLottieAnimationSafely(ivSingleStep, R.raw.ah_aic_lottie_answer_step_loading)

                tvStep1Name.text = "正在分析问题"
                tvStep1Name.typeface = Typeface.DEFAULT
                tvStep1Name.setTextColor(tvStep1Name.context.resources.getColor(R.color.ah_aic_color_222222))
                tvStep1Name.setHaloEnabled(true)
                //设置step1开始执行lottie动画
                startLottieAnimationSafely(ivStep1, R.raw.ah_aic_lottie_answer_step_loading)

                //重置step3
                iconTextStep3.setTextColor(iconTextStep3.context.resources.getColor(R.color.ah_aic_color_666666))
                iconTextStep3.setIconView(View.VISIBLE)
                // Puts step 3 back to its idle text and grey color, so a new round does not show
                // the previous round's document count.
                iconTextStep3.setLeftText("检索")
                iconTextStep3.setText("权威医学数据库")
                iconTextStep3.setTypeface(Typeface.DEFAULT)
                
                ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_start)

                //重置step4
                tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_666666))
                tvStep4Name.text = "引用最新相关内容回答"
                tvStep4Name.typeface = Typeface.DEFAULT
                
                // Step 4 also returns to its idle text and start image.
                ivStep4.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
            }
            
            StepStatus.CLINICAL_HARD_CASE ->{
                // Marks step 1 finished and shows step 2 with its loading loop; this stage sets
                // step to 2.
                if(!isFirstClinicalHardCase) return
                //第几步，从1开始
                step = 2
                isFirstClinicalHardCase = false
                iconSingleStep.setText("梳理病情关键信息")
                tvStep1Name.setHaloEnabled(false)
                tvStep1Name.text = "问题分析完成"
                stopLottieAnimationSafely(ivStep1)
                ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

                //显示step2
                hideOrShowSecond(true)
                tvStep2Name.text = "梳理病情关键信息"
                tvStep2Name.setTextColor(tvStep2Name.context.resources.getColor(R.color.ah_aic_color_222222))
                startLottieAnimationSafely(ivStep2, R.raw.ah_aic_lottie_answer_step_loading)
            }

            StepStatus.INFO_ORGANIZE ->{
                // Marks steps 1 and 2 finished and goes straight to step 4 without showing step 3.
                // It sets step to 3, and the rollback uses that value together with
                // isFirstInfoOrganize.
                if(!isFirstInfoOrganize) return
                //第几步，从1开始
                step = 3
                isFirstInfoOrganize = false
                tvStep1Name.setHaloEnabled(false)
                tvStep1Name.text = "问题分析完成"
                stopLottieAnimationSafely(ivStep1)
                ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                
                stopLottieAnimationSafely(ivStep2)
                // Step 2 gets its finish image even if its row was never shown this round.
                ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                tvStep2Name.text = "病情梳理完成"

                //显示step4
                hideOrShowFourth(true)
                tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_222222))
                tvStep4Name.typeface = Typeface.DEFAULT
                tvStep4Name.text = "相关信息整理"

                //设置step4开始执行lottie动画
                startLottieAnimationSafely(ivStep4, R.raw.ah_aic_lottie_answer_step_loading)

                iconSingleStep.setText("相关信息整理")
            }
            
            StepStatus.RETRIEVE_LOADING -> {
                // Marks steps 1 and 2 finished, then starts either step 4 or the step 3 count-up.
                if(!isFirstReceivedLoading) return
                //第几步，从1开始
                step = 3
                isFirstReceivedLoading = false
                tvStep1Name.setHaloEnabled(false)
                tvStep1Name.text = "问题分析完成"
                stopLottieAnimationSafely(ivStep1)
                ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                iconSingleStep.setRightHaloEnabled(false)
                iconSingleStep.setIconView(View.VISIBLE)
                
                stopLottieAnimationSafely(ivStep2)
                ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                tvStep2Name.text = "病情梳理完成"
                // Stops any earlier count-up before the next one can start.
                relationDocCountTimer.stop()
                // When auxiliaryGeneration is true, step 4 is shown and animated and the method
                // returns without a count-up. When it is false, step 3 is shown. When it is null,
                // no row visibility changes, but the step 3 loop and the count-up still start.
                if(auxiliaryGeneration != null) {
                    if(auxiliaryGeneration) {
                        //显示step4
                        hideOrShowFourth(true)
                        tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_222222))
                        tvStep4Name.typeface = Typeface.DEFAULT
                        tvStep4Name.text = "相关信息整理"

                        //设置step4开始执行lottie动画
                        startLottieAnimationSafely(ivStep4, R.raw.ah_aic_lottie_answer_step_loading)

                        return
                    } else {
                        //显示step3
                        hideOrShowThird(true)
                    }
                }
                iconTextStep3.setTextColor(iconTextStep3.context.resources.getColor(R.color.ah_aic_color_222222))

                //设置step3开始执行lottie动画
                startLottieAnimationSafely(ivStep3, R.raw.ah_aic_lottie_answer_step_loading)

                // Each tick adds 1 to 3 to the displayed count and clamps it to the target. With a
                // target of 10, for example, the ticks might show 3, 6, 7, 10 and then stay at 10.
                // A target of 0 shows 0 from the first tick, because 1 is clamped down to 0.
                var tempRelationDocCount = 1
                val random = Random()

                relationDocCountTimer.start(150L) {
                    var rdCount = tempRelationDocCount
                    if(tempRelationDocCount < relationDocCount) {
                        rdCount = tempRelationDocCount + (1 + random.nextInt(3))
                    }
                    if(rdCount >= relationDocCount) {
                        rdCount = relationDocCount
                    }
                    tempRelationDocCount = rdCount

                    iconSingleStep.setLeftText("正在检索")
                    // searchingStr and searchingStr3 are the same text, so the single line always
                    // ends with three dots while step 3 cycles.
                    val searchingStr = "权威医学数据库${rdCount}篇..."
                    val searchingStr1 = "权威医学数据库${rdCount}篇."
                    val searchingStr2 = "权威医学数据库${rdCount}篇.."
                    val searchingStr3 = "权威医学数据库${rdCount}篇..."
                    val textColor = ContextCompat.getColor(iconSingleStep.context, R.color.ah_aic_color_222222)
                    val searchingSpan = TextHeightLight.matcherSearchTitle(
                        searchingStr,
                        listOf(rdCount.toString()),
                        textColor,
                        true,
                        true,
                        false
                    )
                    iconSingleStep.setText(searchingSpan)

                    // Each five-tick block holds one dot count: ticks 0 to 4 show one dot, 5 to 9
                    // show two dots, and 10 to 14 show three dots, after which the cycle repeats.
                    when(repeatCount % 15) {
                        in 0..4 -> {
                            iconTextStep3.setLeftText("正在检索")
                            iconTextStep3.setText(TextHeightLight.matcherSearchTitle(
                                searchingStr1,
                                listOf(rdCount.toString()),
                                ContextCompat.getColor(context, R.color.ah_aic_color_222222),
                                true,
                                true,
                                false
                            ))

                        }
                        in 5..9 -> {
                            iconTextStep3.setLeftText("正在检索")
                            iconTextStep3.setText(TextHeightLight.matcherSearchTitle(
                                searchingStr2,
                                listOf(rdCount.toString()),
                                ContextCompat.getColor(context, R.color.ah_aic_color_222222),
                                true,
                                true,
                                false
                            ))

                        }
                        else -> {
                            iconTextStep3.setLeftText("正在检索")
                            iconTextStep3.setText(TextHeightLight.matcherSearchTitle(
                                searchingStr3,
                                listOf(rdCount.toString()),
                                ContextCompat.getColor(context, R.color.ah_aic_color_222222),
                                true,
                                true,
                                false
                            ))
                        }
                    }
                    repeatCount++
                }
            }
            
            StepStatus.COMPLETE -> {
                // A repeated COMPLETE does nothing unless Resume set isQaResume; in that case it
                // restores the finished title and re-enables the title click once.
                if(!isFirstReceivedComplete){
                    if (isQaResume) {
                        isQaResume = false
                        tvStepProgress.text = "完成思考"
                        llTitle.isEnabled = true
                    }
                    return
                }
                isFirstReceivedComplete = false
                //第几步，从1开始
                step = 4
                // With auxiliaryGeneration null, no row visibility changes. With false, step 3 is
                // shown, step 2 too when clinicalHardCase is true, and then step 4. With true,
                // only step 4 is shown.
                if(auxiliaryGeneration != null) {
                    if(!auxiliaryGeneration) {
                        if(clinicalHardCase == true) {
                            hideOrShowSecond(true)
                        }
                        hideOrShowThird(true)
                    }
                    hideOrShowFourth(true)
                }
                relationDocCountTimer.stop()
                // Clears the padding on this whole view; rlStep's own padding is set separately
                // below.
                setPadding(0,0,0,0)
                // Single-step mode swaps the single line for the finished title and marks every
                // step finished, without toggling the list, so isOpen stays as it was.
                if(loadingShowType == LoadingShowType.SINGLE_STEP) {
                    stopLottieAnimationSafely(ivSingleStep)
                    ivSingleStep.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    llTitle.visibility = View.VISIBLE
                    tvStepProgress.visibility = View.VISIBLE
                    tvStepProgress.text = "完成思考"
                    ivSwitch.visibility = View.VISIBLE
                    llTitle.isEnabled = true
                    if (isOpen) {
                        ivSwitch.rotation = -180f
                    } else {
                        ivSwitch.rotation = 0f
                    }
                    llSingleStep.visibility = View.GONE

                    tvStep1Name.setHaloEnabled(false)
                    tvStep1Name.text = "问题分析完成"
                    tvStep1Name.typeface = Typeface.DEFAULT
                    stopLottieAnimationSafely(ivStep1)
                    ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    
                    stopLottieAnimationSafely(ivStep2)
                    ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    tvStep2Name.setTextColor(tvStep2Name.context.resources.getColor(R.color.ah_aic_color_222222))
                    tvStep2Name.typeface = Typeface.DEFAULT
                    tvStep2Name.text = "病情梳理完成"

                    iconTextStep3.setLeftText("已完成检索")
                    iconTextStep3.setText(TextHeightLight.matcherSearchTitle(
                        "权威医学数据库${relationDocCount}篇",
                        listOf(relationDocCount.toString()),
                        ContextCompat.getColor(iconTextStep3.context, R.color.ah_aic_color_222222),
                        true,
                        true,
                        false
                    ))
                    iconTextStep3.setTextColor(iconTextStep3.context.resources.getColor(R.color.ah_aic_color_222222))
                    iconTextStep3.setTypeface(Typeface.DEFAULT)
                    
                    stopLottieAnimationSafely(ivStep3)
                    ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    
                    tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_222222))
                    // Step 4's finished text depends on whether auxiliary generation ran.
                    tvStep4Name.text = if (auxiliaryGeneration == true) "相关信息整理完成" else "完成相关内容引用"
                    tvStep4Name.typeface = Typeface.DEFAULT
                    
                    stopLottieAnimationSafely(ivStep4)
                    ivStep4.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

                } else {
                    tvStep1Name.setHaloEnabled(false)
                    tvStep1Name.text = "问题分析完成"
                    tvStep1Name.typeface = Typeface.DEFAULT
                    stopLottieAnimationSafely(ivStep1)
                    ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    
                    stopLottieAnimationSafely(ivStep2)
                    ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    tvStep2Name.setTextColor(tvStep2Name.context.resources.getColor(R.color.ah_aic_color_222222))
                    tvStep2Name.typeface = Typeface.DEFAULT
                    tvStep2Name.text = "病情梳理完成"

                    iconTextStep3.setLeftText("已完成检索")
                    iconTextStep3.setText(TextHeightLight.matcherSearchTitle(
                        "权威医学数据库${relationDocCount}篇",
                        listOf(relationDocCount.toString()),
                        ContextCompat.getColor(iconTextStep3.context, R.color.ah_aic_color_222222),
                        true,
                        true,
                        false
                    ))
                    iconTextStep3.setTextColor(iconTextStep3.context.resources.getColor(R.color.ah_aic_color_222222))
                    iconTextStep3.setTypeface(Typeface.DEFAULT)
                    
                    stopLottieAnimationSafely(ivStep3)
                    ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)
                    
                    tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_222222))
                    tvStep4Name.text = if (auxiliaryGeneration == true) "相关信息整理完成" else "完成相关内容引用"
                    tvStep4Name.typeface = Typeface.DEFAULT
                    
                    stopLottieAnimationSafely(ivStep4)
                    ivStep4.setImageResource(R.drawable.ah_aic_icon_answer_step_finish)

                    llTitle.visibility = View.VISIBLE

                    rlStep.setPadding(0, dp2px(14), 0, 0)
                    tvStepProgress.text = "完成思考"
                    ivSwitch.visibility = View.VISIBLE
                    llTitle.isEnabled = true
                    if (isOpen) {
                        ivSwitch.rotation = -180f
                    } else {
                        ivSwitch.rotation = 0f
                    }

                    // Unless the user has clicked, this toggles isOpen. From the expanded state
                    // ANALYZE leaves, that collapses the list, without animation for snapshots.
                    if(isSnapshot) {
                        if(isUserClick) return
                        toggleStepWithScrollLock(false)
                    } else {
                        if(isUserClick) return
                        toggleStepWithScrollLock()
                    }
                }
            }
            
            else -> {
                // FAIL and CANCEL fall through to here. Only steps 1 to 3 have a rollback, so
                // after COMPLETE (step 4) or an earlier rollback (step 5) the status changes no
                // views.
                when(step) {
                    1 -> {
                        iconSingleStep.setTypeface(Typeface.DEFAULT)
                        iconSingleStep.setTextColor(iconSingleStep.context.resources.getColor(R.color.ah_aic_color_666666))
                        stopLottieAnimationSafely(ivSingleStep)
                        ivSingleStep.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        ivSingleStep.visibility = View.INVISIBLE
                        
                        stopLottieAnimationSafely(ivStep1)
                        ivStep1.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        tvStep1Name.setHaloEnabled(false)
                        tvStep1Name.typeface = Typeface.DEFAULT
                        tvStep1Name.setTextColor(tvStep1Name.context.resources.getColor(R.color.ah_aic_color_666666))

                        setPadding(0,0,0,0)
                        relationDocCountTimer.stop()
                        tvStepProgress.text = "完成思考"
                        tvStepProgress.visibility = View.VISIBLE
                        llTitle.visibility = View.VISIBLE
                        llSingleStep.visibility = View.GONE
                        // Setting isOpen to true first makes the following toggle always collapse
                        // the list, whatever state it was in. Setting step to 5 then lets the
                        // title click expand it again.
                        isOpen = true
                        toggleStepWithScrollLock(false)
                        step = 5
                    }
                    // Step 2 is rolled back only if the round had reached it. Step 4 is rolled
                    // back for auxiliary generation or once an info-organize status started its
                    // animation at step 3.
                    2,3 -> {
                        //文字切换
                        iconSingleStep.setLeftText("检索")
                        iconSingleStep.setText("权威医学数据库")
                        iconSingleStep.setTypeface(Typeface.DEFAULT)
                        iconSingleStep.setTextColor(iconSingleStep.context.resources.getColor(R.color.ah_aic_color_666666))
                        stopLottieAnimationSafely(ivSingleStep)
                        ivSingleStep.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        ivSingleStep.visibility = View.INVISIBLE

                        if(step == 2) {
                            tvStep2Name.typeface = Typeface.DEFAULT
                            tvStep2Name.setTextColor(tvStep2Name.context.resources.getColor(R.color.ah_aic_color_666666))
                            //步骤2
                            stopLottieAnimationSafely(ivStep2)
                            ivStep2.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        }
                        
                        //步骤3
                        iconTextStep3.setLeftText("检索")
                        iconTextStep3.setText("权威医学数据库")
                        iconTextStep3.setTypeface(Typeface.DEFAULT)
                        iconTextStep3.setTextColor(iconTextStep3.context.resources.getColor(R.color.ah_aic_color_666666))
                        stopLottieAnimationSafely(ivStep3)
                        ivStep3.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        if ((auxiliaryGeneration != null && auxiliaryGeneration) || !isFirstInfoOrganize) {
                            tvStep4Name.typeface = Typeface.DEFAULT
                            tvStep4Name.setTextColor(tvStep4Name.context.resources.getColor(R.color.ah_aic_color_666666))
                            stopLottieAnimationSafely(ivStep4)
                            ivStep4.setImageResource(R.drawable.ah_aic_icon_answer_step_start)
                        }
                        setPadding(0,0,0,0)
                        relationDocCountTimer.stop()
                        tvStepProgress.text = "完成思考"
                        tvStepProgress.visibility = View.VISIBLE
                        llTitle.visibility = View.VISIBLE
                        llSingleStep.visibility = View.GONE
                        isOpen = true
                        toggleStepWithScrollLock(false)
                        step = 5
                    }
                }
            }
        }
    }

    /**
     * Select mode collapses an open list at once, without animation or scroll correction.
     */
    fun setChatPagerModeEnum(chatPagerModeEnum: ChatPagerModeEnum) {
        if(chatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) {
            if(isOpen) {
                toggleStepWithoutScrollLock(false)
            }
        }
    }

    fun setExpendListener(listener: (() -> Unit)?) {
        mExpendListener = listener
    }

    /**
     * Hides both presentations without changing isOpen or the arrow's rotation.
     */
    fun setHideStep() {
        rlStep.visibility = View.GONE
        llSingleStep.visibility = View.GONE
    }

    fun setLoadingShowType(loadingShowType: LoadingShowType) {
        this.loadingShowType = loadingShowType
    }

    fun setQueryKey(queryKey: String) {
        mQueryKey = queryKey
    }

    /**
     * Takes effect for animations and collapses that start after this call.
     */
    fun setSnapshot(isSnapshot: Boolean = false) {
        this.isSnapshot = isSnapshot
    }

    /**
     * 优化的生命周期管理
     */
    override fun onDetachedFromWindow() {
        // Clearing currentStatus means the first status after reattaching is not skipped as a
        // repeat. The per-stage flags and the step counter keep their values.
        super.onDetachedFromWindow()
        // 清理动画
        stopAllAnimations()
        
        // 清理状态
        currentStatusJob?.cancel()
        currentStatusJob = null
        relationDocCountTimer.stop()
        currentStatus = null
    }
    
    /**
     * 可见性变化时的优化处理
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Pauses running loops while hidden. On becoming visible, it resumes any Lottie view that
        // is shown but not currently animating.
        if (visibility != VISIBLE) {
            // 隐藏时暂停动画
            if (ivStep1.isAnimating) ivStep1.pauseAnimation()
            if (ivStep2.isAnimating) ivStep2.pauseAnimation()
            if (ivStep3.isAnimating) ivStep3.pauseAnimation()
            if (ivStep4.isAnimating) ivStep4.pauseAnimation()
            if (ivSingleStep.isAnimating) ivSingleStep.pauseAnimation()
        } else {
            // 显示时恢复正确的动画状态
            if (ivStep1.isShown && !ivStep1.isAnimating) ivStep1.resumeAnimation()
            if (ivStep2.isShown && !ivStep2.isAnimating) ivStep2.resumeAnimation()
            if (ivStep3.isShown && !ivStep3.isAnimating) ivStep3.resumeAnimation()
            if (ivStep4.isShown && !ivStep4.isAnimating) ivStep4.resumeAnimation()
            if (ivSingleStep.isShown && !ivSingleStep.isAnimating) ivSingleStep.resumeAnimation()
        }
    }

    /**
     * The stages passed to updateStepStatus, each paired with a short text label.
     */
    enum class StepStatus(val value: String) {
        ANALYZE("分析"),
        CLINICAL_HARD_CASE("临床疑难"),
        INFO_ORGANIZE("信息整理"),
        RETRIEVE_LOADING("检索中"),
        COMPLETE("完成"),
        FAIL("失败"),
        CANCEL("取消")
    }










    /**
     * All the view fields below are assigned once in init from the inflated layout, before any
     * other method can read them.
     */
    private var llTitle: LinearLayout
    private var tvStepProgress: TextView
    private var ivSwitch: ImageView // switch icon
    private var rlStep: RelativeLayout // step
    private var llStep2: LinearLayout // step 2
    private var tvStep1Name: ScalableTextView // step 1 name
    private var tvStep2Name: TextView // step 2 name
    private var iconTextStep3: ScalableIconTextView // step 3 name
    private var tvStep4Name: TextView // step 4 name
    private var ivStep1: LottieAnimationView // step 1 icon
    private var ivStep2: LottieAnimationView // step 2 icon
    private var ivStep3: LottieAnimationView // step 3 icon
    private var ivStep4: LottieAnimationView // step 4 icon
    private var llSingleStep: LinearLayout // single step
    private lateinit var iconSingleStep: ScalableIconTextView // single step name
    private var ivSingleStep: LottieAnimationView // single step icon
    private var vLine2: View // line 2
    private var vLine3: View // line 3
    private var vLine4: View // line 4
    private var llStep3: LinearLayout // step 3
    private var llStep4: LinearLayout // step 4


    private var mQueryKey : String = ""

    init {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_layout_chat_progress_step_loading, this, true)

        // find the corresponding view in the layout
        rlStep = findViewById(R.id.rl_step)
        ivSwitch = findViewById(R.id.iv_switch)
        tvStep1Name = findViewById(R.id.tv_step1_name)
        iconTextStep3 = findViewById(R.id.icon_text_step3)
        tvStep4Name = findViewById(R.id.tv_step4_name)
        ivStep1 = findViewById(R.id.iv_step1)
        ivStep3 = findViewById(R.id.iv_step3)
        ivStep4 = findViewById(R.id.iv_step4)
        llTitle = findViewById(R.id.ll_title)
        expandTouchView(llTitle, dp2px(20))
        tvStepProgress = findViewById(R.id.tv_step_progress)
        llSingleStep = findViewById(R.id.ll_single_step)
        ivSingleStep = findViewById(R.id.iv_single_step)
        iconSingleStep = findViewById(R.id.icon_single_step)
        vLine3 = findViewById(R.id.v_line3)
        vLine4 = findViewById(R.id.v_line4)
        llStep3 = findViewById(R.id.ll_step3)
        llStep4 = findViewById(R.id.ll_step4)
        vLine2 = findViewById(R.id.v_line2)
        llStep2 = findViewById(R.id.ll_step2)
        ivStep2 = findViewById(R.id.iv_step2)
        tvStep2Name = findViewById(R.id.tv_step2_name)

        // configure Lottie performance optimization
        configureLottiePerformance()


        // Marks a user click so COMPLETE will not collapse the list afterward, then notifies the
        // expand listener whichever branch ran.
        llTitle.click {
            isUserClick = true
            if (loadingShowType == LoadingShowType.SINGLE_STEP) {
                // Once the round has finished or rolled back, the click toggles the list. Before
                // that, in single-step mode, it always returns to the collapsed single line.
                if(step == 4 || step == 5) {
                    toggleStepWithScrollLock()
                } else {
                    isOpen = false
                    tvStepProgress.visibility = View.GONE
                    ivSwitch.rotation = 0f
                    rlStep.visibility = View.GONE
                    llSingleStep.visibility = View.VISIBLE
                }
            } else {
                toggleStepWithScrollLock()
            }
            mExpendListener?.invoke()
        }
        // Tapping the single line expands the full step list in place, without scroll correction.
        llSingleStep.click {
            isUserClick = true
            llSingleStep.visibility = View.GONE
            tvStepProgress.visibility = View.VISIBLE
            ivSwitch.rotation = -180f
            isOpen = true
            setClStepVisible()
            mExpendListener?.invoke()
        }

    }
}
