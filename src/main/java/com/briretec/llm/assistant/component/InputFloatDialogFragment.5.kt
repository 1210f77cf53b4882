package com.briretec.llm.assistant.component

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.mvvm.BaseDialogFragment

/**
 * Dialog fragment that keeps a floating search box above a bottom inset by animating the box's top
 * margin, height and side margins.
 */
class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {
    private var anchorHeight = 0
    lateinit var chatImgList: ChatImageListView
    lateinit var clInputArea: ConstraintLayout
    lateinit var etInput: EditText
    lateinit var flInput: FrameLayout
    private lateinit var llEtInput: LinearLayout
    lateinit var searchBox: ConstraintLayout

    private val shadowY = dp2px(12)
    private val rlOperationMarginBottom = dp2px(5)

    private val llETBottomMargin = dp2px(12)

    private val foldPaddingTop = dp2px(6)
    private val expendPaddingTop = dp2px(19)

    var isFirstEnter = false
    private var animator: AnimatorSet? = null

    /**
     * 从缓存还原输入框内容，并以动画恢复搜索框的位置和大小
     */
    private fun restoreCatchSearchBoxTo(bottomHeight: Int, durationMs: Long = 280L) {

        (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = llETBottomMargin
        // Expanded layout: restores the input's bottom margin and the larger top padding that the
        // folded state removes.
        flInput.setPadding(0, expendPaddingTop, 0, 0)
        val addImageHeight = if (ChatInfoCache.size() > 0) {
            chatImgList.loadFromCache()
            // The 80dp reserved here must match the 0 to 80dp top-margin animation of clInputArea
            // further down.
            dp2px(80)
        } else 0

        // 输入框的高度受对话内容影响，我们需要还原输入框的历史对话，估算输入框高度
        etInput.setText(ChatInfoCache.userChat)
        etInput.setSelection(ChatInfoCache.userChat.length)

        // The layout is null until the EditText has been measured, so the height then comes from
        // calcEtHeightOffline instead.
        val realLayout = etInput.layout

        val etInputHeight = if (realLayout != null) {
            // Text beyond maxLines does not grow the box; only lines up to maxLines count, and the
            // rest scroll inside the input.
            val lines = realLayout.lineCount
            if (lines <= etInput.minLines) {

                // 未超过最小行，设置最小高度
                etInput.minLines * (realLayout.getLineBottom(0) - realLayout.getLineTop(0)) +
                        etInput.paddingTop + etInput.paddingBottom

            } else {
                (realLayout.getLineBottom(lines.coerceAtMost(etInput.maxLines) - 1) - realLayout.getLineTop(0)) +
                        etInput.paddingTop + etInput.paddingBottom
            }
        } else {

            // 纯离线无法获取 layout, 计算预估高度进行还原
            calcEtHeightOffline(ChatInfoCache.userChat)
        }

        // 纯文本、含图片含文本统一使用预估高度来配置整体高度布局
        val operatorHeight = etInputHeight + dp2px(14) + addImageHeight

        val bottomVideoNav = dp2px(24)
        // Example in dp with a 60dp input and no images: operatorHeight = 60+14 = 74, fold =
        // 24+5+12+74 = 115, expand = 115+2*12 = 139.
        val foldHeight = bottomVideoNav + rlOperationMarginBottom +
                llETBottomMargin + operatorHeight
        val expandHeight = foldHeight + shadowY * 2

        // The box never shrinks below the stored anchorHeight. The local shadows the field, and
        // the field is left unchanged here.
        val anchorHeight = if (expandHeight >= this.anchorHeight) {
            expandHeight
        } else this.anchorHeight

        val safeHeight = getScreenSafeHeight()
        val recordMarginTop = (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        // Sets the top margin so that the box's bottom sits bottomHeight above the bottom of the
        // safe area.
        val reLayoutTargetTopMargin = safeHeight - bottomHeight - anchorHeight

        // Equal margins skip every animation here, including any height change and the image
        // reveal.
        if (reLayoutTargetTopMargin == recordMarginTop) {

            // 无需动画还原
            return
        }

        // Cancels any running set first so that two sets never write the same layout params at
        // once.
        animator?.cancel()
        val animList = mutableListOf<Animator>()
        if (anchorHeight != this.anchorHeight) {
            val heightAnimator = ValueAnimator.ofInt(this.anchorHeight, anchorHeight)
            heightAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                searchBox.layoutParams.height = value
                searchBox.requestLayout()
            }
            animList.add(heightAnimator)
        }


        val marginAnimator = ValueAnimator.ofInt(recordMarginTop, reLayoutTargetTopMargin)
        marginAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
            searchBox.requestLayout()
        }
        animList.add(marginAnimator)

        // Side margins always start from 11dp, whatever their current value.
        val animatorRightMargin = ValueAnimator.ofInt(dp2px(11), dp2px(6))
        animatorRightMargin.addUpdateListener {
            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = value
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = value
            searchBox.requestLayout()
        }
        animList.add(animatorRightMargin)
        if (ChatInfoCache.size() > 0) {
            // 有图片才执行图片相关的动画
            val imgTopMarginAnimator = ValueAnimator.ofInt(0, dp2px(80))
            imgTopMarginAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                (clInputArea.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
                clInputArea.requestLayout()
            }
            val imgALphaAnimator = ObjectAnimator.ofFloat(chatImgList, "alpha", 0f, 1f)

            animList.add(imgTopMarginAnimator)
            animList.add(imgALphaAnimator)
        }

        val animatorSet = AnimatorSet()
        animator = animatorSet
        animatorSet.playTogether(animList)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // onAnimationEnd also runs after a cancel, so a later restore that cancels this
                // set still clears the flag.
                isFirstEnter = false
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animatorSet.duration = durationMs// 动画时长
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.start()
    }

    /**
     * bottomHeight 0 means folded. The box gets a fixed short height and the input is hidden.
     * Otherwise, a zero or negative searchBoxHeight keeps the current height.
     */
    private fun restoreSearchBoxTo(
        bottomHeight: Int,
        durationMs: Long = 280L,
        searchBoxHeight: Int = 0,
        onAnimationStart: (() -> Unit)? = null,
    ) {

        val safeHeight = getScreenSafeHeight()
        var recordedHeight = searchBoxHeight

        if (bottomHeight == 0) {
            (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            flInput.setPadding(0, rlOperationMarginBottom, 0, 0)

            // Folded height: 6+19+24+2*12 = 73dp.
            recordedHeight = foldPaddingTop + expendPaddingTop + dp2px(24) + shadowY * 2
        } else if (recordedHeight <= 0) {
            (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = llETBottomMargin
            flInput.setPadding(0, expendPaddingTop, 0, 0)
            // Before the first measure, searchBox.height is 0, so the stored anchorHeight is used.
            recordedHeight = if (searchBox.height > 0) searchBox.height else anchorHeight
        }

        val reLayoutTargetTopMargin = safeHeight - bottomHeight - recordedHeight

        val recordMarginTop =
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        if (reLayoutTargetTopMargin == recordMarginTop) {

            // 无需动画还原
            return
        }


        animator?.cancel()
        val marginParams =
            searchBox.layoutParams as ViewGroup.MarginLayoutParams
        // Side margins animate from their current value to 6dp.
        val rightMarginValue = intArrayOf(marginParams.leftMargin, dp2px(6))

        val animatorSet = AnimatorSet()

        val marginAnimator = ValueAnimator.ofInt(marginParams.topMargin, reLayoutTargetTopMargin)
        marginAnimator.addUpdateListener {

            // The fragment may be detached mid-animation; cancelling here stops the listener from
            // touching views it no longer owns.
            if (!isAdded) {
                marginAnimator.cancel()
                return@addUpdateListener
            }

            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
            searchBox.requestLayout()
        }

        val animatorRightMargin = ValueAnimator.ofInt(*rightMarginValue)
        animatorRightMargin.addUpdateListener {

            if (!isAdded) {
                animatorRightMargin.cancel()
                return@addUpdateListener
            }

            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = value
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = value
            searchBox.requestLayout()
        }

        val animatorList = mutableListOf<Animator>(
            marginAnimator,
            animatorRightMargin
        )
        if (bottomHeight == 0) {
            // Hidden at once, not at the end, so the text does not show while the box shrinks.
            etInput.visibility = View.GONE
        }

        val currentInputHeight = if (searchBox.height > 0) searchBox.height else anchorHeight

        if (currentInputHeight != recordedHeight) {
            val animatorHeight = ValueAnimator.ofInt(currentInputHeight, recordedHeight)
            animatorHeight.addUpdateListener {
                if (!isAdded) {
                    animatorHeight.cancel()
                    return@addUpdateListener
                }
                val value = it.animatedValue as Int
                searchBox.layoutParams.height = value
                searchBox.requestLayout()
            }
            animatorList.add(animatorHeight)

        }

        animatorSet.playTogether(animatorList)
        animatorSet.duration = durationMs
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onAnimationStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                // The soft input mode is switched to imeFoldMode only after the box has reached
                // its target.
                requireActivity().window.setSoftInputMode(imeFoldMode)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.start()
        animator = animatorSet
    }

}
