package com.briretec.llm.assistant.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.mvvm.BaseDialogFragment

class InputFloatDialogFragment :
  BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {
  /**
   * On exit, only the KEYBOARD and PANEL variants close anything. Other modes skip that step.
   */
  enum class Mode {
    KEYBOARD, PANEL, PIC, NONE, CAMERA, KEYBOARD_AND_VOICE, VOICE, PANEL_AND_VOICE
  }

  private var anchorHeight = 0
  private var anchorScreenY = 0
  private var animator: AnimatorSet? = null
  private lateinit var chatImgList: ChatImageListView
  private lateinit var clInputArea: ConstraintLayout
  private lateinit var etInput: EditText
  private var isExiting = false
  private var isPlayLogoAnim = false
  private lateinit var ivAddOrDelete: View
  private lateinit var ivLogoMirror: View
  private lateinit var searchBox: ConstraintLayout
  private lateinit var slidingPanel: SlidingPanelView
  private var initialMode: Mode = Mode.KEYBOARD

  // 重新请求焦点并弹出键盘
  private val keyboardRetryRunnable = Runnable {
    etInput.requestFocus()
    val imm = etInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
  }

  // ==================== Animation ====================
  private fun playExitAndDismiss() {
    // Makes the exit run once. A second call while the animation plays is ignored, and nothing
    // shown resets the flag.
    if (isExiting) return
    isExiting = true
    // Drops a pending keyboard retry so the keyboard cannot pop up again while the box animates
    // away.
    etInput.removeCallbacks(keyboardRetryRunnable)
    // 先收键盘/面板
    when (initialMode) {
      Mode.KEYBOARD,
      Mode.KEYBOARD_AND_VOICE -> {
        hideSoftInput(etInput)
      }
      Mode.PANEL,
      Mode.PANEL_AND_VOICE -> {
        slidingPanel.hide()
      }
      else -> {}
    }
    // Logo mirror: fade out
    playLogoMirrorExitAnimation {}
    val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
    val startTopMargin = lp.topMargin
    // Height is 0 before the first layout. Falling back to anchorHeight sends that case down the
    // height-unchanged branch.
    val startHeight = searchBox.height.takeIf { it > 0 } ?: anchorHeight  // 0 时用 anchor 兜底
    val targetTopMargin = anchorScreenY
    val targetHeight = anchorHeight
    // The add/delete icon snaps back to 0° at once and is not animated.
    ivAddOrDelete.rotation = 0f
    if (startHeight == targetHeight) {
      // 高度不变:只把 topMargin 与水平 margin 移回 anchor
      animator?.cancel()
      val set = AnimatorSet()
      animator = set
      set.apply {
        val va = ValueAnimator.ofFloat(0f, 1f).apply {
          addUpdateListener {
            val p = it.animatedValue as Float
            val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
            // Linear move from the current topMargin to anchorScreenY. For example, start 400,
            // target 100, p=0.5 gives 250.
            params.topMargin = ((targetTopMargin - startTopMargin) * p + startTopMargin).toInt()
            // Side margin goes from 6dp at p=0 to 11dp at p=1, the same range sideMarginAnim uses
            // below.
            val sideMargin = (dp2px(5) * p + dp2px(6)).toInt()
            params.leftMargin = sideMargin
            params.rightMargin = sideMargin
            searchBox.layoutParams = params
          }
        }
        play(va)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            // Dismissal waits for the searchBox animation to end, not for the logo fade.
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    } else if (ChatInfoCache.size() > 0) {
      // 有图片:淡出图片列表,同时收起输入区并把 searchBox 归位
      val fadeAnim = ObjectAnimator.ofFloat(chatImgList, "alpha", 1f, 0f)
      // Input area top margin goes from 80dp back to 0.
      val inputAreaTopAnim = ValueAnimator.ofInt(dp2px(80), 0)
      inputAreaTopAnim.addUpdateListener {
        val params = clInputArea.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = it.animatedValue as Int
        clInputArea.requestLayout()
      }
      val topAnim = ValueAnimator.ofInt(startTopMargin, targetTopMargin)
      topAnim.addUpdateListener {
        val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = it.animatedValue as Int
        searchBox.requestLayout()
      }
      val heightAnim = ValueAnimator.ofInt(startHeight, targetHeight)
      heightAnim.addUpdateListener {
        // Writes height straight into the existing params, so requestLayout is needed to apply it.
        searchBox.layoutParams.height = it.animatedValue as Int
        searchBox.requestLayout()
      }
      val sideMarginAnim = ValueAnimator.ofInt(dp2px(6), dp2px(11))
      sideMarginAnim.addUpdateListener {
        val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        val sideMargin = it.animatedValue as Int
        params.leftMargin = sideMargin
        params.rightMargin = sideMargin
        searchBox.requestLayout()
      }
      animator?.cancel()
      animator = AnimatorSet().apply {
        playTogether(fadeAnim, inputAreaTopAnim, topAnim, heightAnim, sideMarginAnim)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    } else {
      animator?.cancel()
      val set = AnimatorSet()
      animator = set
      set.apply {
        val va = ValueAnimator.ofFloat(0f, 1f).apply {
          addUpdateListener {
            val p = it.animatedValue as Float
            // topMargin 与 height 一起回到 anchor
            val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ((targetTopMargin - startTopMargin) * p + startTopMargin).toInt()
            params.height = ((targetHeight - startHeight) * p + startHeight).toInt()
            val sideMargin = (dp2px(5) * p + dp2px(6)).toInt()
            params.leftMargin = sideMargin
            params.rightMargin = sideMargin
            searchBox.layoutParams = params
          }
        }
        play(va)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    }
  }

  /**
   * Logo 镜像出现动画：fade in 280ms。
   */
  private fun playLogoMirrorAnimation() {
    // Plays the entry fade only once per fragment instance.
    if (isPlayLogoAnim) return
    isPlayLogoAnim = true
    ivLogoMirror.visibility = View.VISIBLE
    ivLogoMirror.alpha = 0f
    ivLogoMirror.animate()
      .alpha(1f)
      .setDuration(280)
      .start()
  }

  /**
   * Logo 镜像退出动画：fade out 250ms，结束后隐藏并回调 onEnd。
   */
  private fun playLogoMirrorExitAnimation(onEnd: () -> Unit) {
    // Starts from fully opaque even if the entry fade was still running.
    ivLogoMirror.alpha = 1f
    ivLogoMirror.animate()
      .alpha(0f)
      .withEndAction {
        ivLogoMirror.visibility = View.GONE
        onEnd()
      }
      .setDuration(250)
      .start()
  }

  /**
   * Log-only helper that never throws. A null context gives "null" and a lookup failure gives the
   * exception's class name.
   */
  private fun resolveColorForLog(context: Context?, resId: Int): String {
    if (context == null) return "null"
    return runCatching { ContextCompat.getColor(context, resId).toHexColor() }
      .getOrElse { t -> "error:${t.javaClass.simpleName}" }
  }

  private fun resolveDrawableNameForLog(resId: Int): String {
    // getResourceName throws for an unknown id. The failure is caught and turned into text that
    // keeps the raw id.
    return runCatching { resources.getResourceName(resId)!! }
      .getOrElse { t -> "resId=$resId,error=${t.javaClass.simpleName}" }
  }

}
