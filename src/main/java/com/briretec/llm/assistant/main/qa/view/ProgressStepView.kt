/*
 * Shows a four-step loading indicator whose icons move from unchecked, to a spinning loading icon,
 * to checked. startAnimation resets every step and splits the total time into four equal slices.
 * animateNextStep marks the next step in progress, posts its completion after half a slice, and
 * posts itself again after the other half, so the chain runs on the main looper without blocking.
 * isAnimating and currentStep are the state shared by start, the chain and stopAnimation.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R

class ProgressStepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Main-looper handler that carries the timed step chain; stopAnimation clears everything
     * posted to it.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Step currently shown as in progress or just completed: 0 before the first step, 1 to 4 while
     * the chain runs.
     */
    private var currentStep = 0
    /**
     * Guards startAnimation against overlapping chains; it is cleared by stopAnimation or when the
     * chain finds all four steps done.
     */
    private var isAnimating = false

    // 视图引用
    private val step1Icon: ImageView
    private val step1Text: TextView
    private val step2Icon: ImageView
    private val step2Text: TextView
    private val step3Icon: ImageView
    private val step3Text: TextView
    private val step4Icon: ImageView
    private val step4Text: TextView
    /**
     * Only one rotation exists at a time, so starting a spin on one icon cancels the spin on the
     * previous icon.
     */
    private var currentRotationAnimation: Animation? = null

    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_layout_ai_answer_loading, this, true)

        // 获取视图引用
        step1Icon = findViewById(R.id.step1_icon)
        step1Text = findViewById(R.id.step1_text)
        step2Icon = findViewById(R.id.step2_icon)
        step2Text = findViewById(R.id.step2_text)
        step3Icon = findViewById(R.id.step3_icon)
        step3Text = findViewById(R.id.step3_text)
        step4Icon = findViewById(R.id.step4_icon)
        step4Text = findViewById(R.id.step4_text)

        // 初始化为未开始状态
        resetSteps()
    }

    /**
     * 开始动画
     * @param totalDuration 全部四个步骤的动画总时长（毫秒）
     */
    fun startAnimation(totalDuration: Long) {
        // A second call while a chain is running is ignored, including the duration it passes.
        if (isAnimating) return

        isAnimating = true
        resetSteps()
        // Integer division: 10000 ms gives 2500 ms per step, and 10003 ms also gives 2500, so up
        // to 3 ms of the total is dropped.
        animateNextStep(totalDuration / 4)
    }

    /**
     * 动画下一个步骤
     */
    private fun animateNextStep(stepDuration: Long) {
        // Reached after the fourth step's completed delay; clearing the flag here lets
        // startAnimation run again.
        if (!isAnimating || currentStep >= 4) {
            isAnimating = false
            return
        }

        currentStep++
        updateStepStatus(currentStep, StepStatus.IN_PROGRESS)

        // 延迟后完成当前步骤
        mHandler.postDelayed({
            // For step 4 this status does nothing, so after the chain ends the fourth icon keeps
            // its loading image and its spin.
            updateStepStatus(currentStep, StepStatus.COMPLETED)
            // The second delay is computed as a difference so the two halves add up exactly to
            // stepDuration: 2501 ms splits into 1250 and 1251.
            mHandler.postDelayed({
                animateNextStep(stepDuration)// 继续下一步
            }, stepDuration - stepDuration / 2)
        }, stepDuration / 2)// 每个步骤的一半时间处于进行中状态
    }


    /**
     * 创建旋转动画
     */
    private fun createRotationAnimation(): Animation {
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 1000// 1秒转一圈
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        return animation
    }

    /**
     * 重置所有步骤为未完成状态
     */
    private fun resetSteps() {
        // Runs at construction and on each start; when no rotation is active, the
        // stopRotationAnimation call inside each update does nothing.
        for (i in 1..4) {
            updateStepStatus(i, StepStatus.NOT_COMPLETED)
        }
        currentStep = 0
    }

    /**
     * 开始旋转动画
     */
    private fun startRotationAnimation(icon: ImageView) {
        stopRotationAnimation()
        currentRotationAnimation = createRotationAnimation()
        icon.startAnimation(currentRotationAnimation)
    }

    /**
     * 停止旋转动画
     */
    private fun stopRotationAnimation() {
        currentRotationAnimation?.cancel()
        currentRotationAnimation = null
    }

    /**
     * 更新步骤状态
     */
    fun updateStepStatus(step: Int, status: StepStatus) {
        // Steps outside 1 to 4 match no branch and change nothing. The method is public, so
        // callers can set a step directly, and that step shares the single rotation with the
        // running chain.
        when (step) {
            1 -> updateStep1Status(status)
            2 -> updateStep2Status(status)
            3 -> updateStep3Status(status)
            4 -> updateStep4Status(status)
        }
    }

    private fun updateStep1Status(status: StepStatus) {
        when (status) {
            StepStatus.IN_PROGRESS -> {
                step1Icon.setImageResource(R.drawable.briretec_aichat_loading_icon)
                startRotationAnimation(step1Icon)
            }

            StepStatus.COMPLETED -> {
                step1Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                stopRotationAnimation()
            }

            StepStatus.NOT_COMPLETED -> {
                step1Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_unchecked)
                // Text colour is set only in the NOT_COMPLETED branch. The colour is looked up by
                // name at run time, and getIdentifier returns 0 when no such resource exists,
                // which getColor cannot resolve.
                step1Text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                stopRotationAnimation()
            }
        }
    }

    private fun updateStep2Status(status: StepStatus) {
        when (status) {
            StepStatus.IN_PROGRESS -> {
                step2Icon.setImageResource(R.drawable.briretec_aichat_loading_icon)
                startRotationAnimation(step2Icon)
            }

            StepStatus.COMPLETED -> {
                step2Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                stopRotationAnimation()
            }

            StepStatus.NOT_COMPLETED -> {
                step2Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_unchecked)
                step2Text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                stopRotationAnimation()
            }
        }
    }

    private fun updateStep3Status(status: StepStatus) {
        when (status) {
            StepStatus.IN_PROGRESS -> {
                step3Icon.setImageResource(R.drawable.briretec_aichat_loading_icon)
                startRotationAnimation(step3Icon)
            }

            StepStatus.COMPLETED -> {
                step3Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                stopRotationAnimation()
            }

            StepStatus.NOT_COMPLETED -> {
                step3Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_unchecked)
                step3Text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                stopRotationAnimation()
            }
        }
    }

    private fun updateStep4Status(status: StepStatus) {
        when (status) {
            StepStatus.IN_PROGRESS -> {
                step4Icon.setImageResource(R.drawable.briretec_aichat_loading_icon)
                startRotationAnimation(step4Icon)
            }

            StepStatus.NOT_COMPLETED -> {
                step4Icon.setImageResource(R.drawable.briretec_aichat_answer_checkbox_unchecked)
                step4Text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                stopRotationAnimation()
            }
            // COMPLETED状态不适用于第四步
            else -> {}
        }
    }


    /**
     * This cancels only the rotation; timed step callbacks stay posted on the handler until
     * stopAnimation removes them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRotationAnimation()
    }

    /**
     * 停止动画
     */
    fun stopAnimation() {
        // Clears the flag and every pending callback; icons, text colours and any running rotation
        // stay as they were.
        isAnimating = false
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * IN_PROGRESS shows the loading icon and starts the spin, COMPLETED shows the checked icon,
     * and NOT_COMPLETED shows the unchecked icon and resets the text colour.
     */
    enum class StepStatus {
        COMPLETED, IN_PROGRESS, NOT_COMPLETED
    }
}
