/*
 * Builds a horizontal row of four bordered, clickable search-type items separated by spacer views,
 * and can roll the first item's label to a second label and back. When the view is attached, the
 * spacers are resized so that the four items fit the screen width. play() adds a temporary label
 * below the first item's own label, slides both up by one item height, pauses, slides them again,
 * then removes the temporary label and calls the callback. A generation counter lets stop() or a
 * later run ignore pending delayed posts and animator callbacks from an earlier run.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.loge
import com.nineoldandroids.animation.ValueAnimator

class HomeSearchTypeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Receives the view id of the tapped item, which is one of the four R.id.ll_search_* ids.
   */
  var onItemClick: ((id: Int) -> Unit)? = null

  private val itemHeight = 35.dp2px()
  private var animationRunning = false
  /**
   * Each play() or stop() increments this, and each queued callback compares it with its own
   * captured value, so callbacks from an interrupted run do nothing.
   */
  private var animationGeneration = 0
  // Roughly one frame at 30 fps
  private val frameTime: Long = (1000 / 30).toLong()

  init {
    orientation = HORIZONTAL
    gravity = Gravity.BOTTOM
    // Not clipping lets the labels move outside the item bounds during the roll.
    clipChildren = false
    addView(
      createItem(
        "搜文献",
        R.drawable.ah_aic_search_type_icon_literature,
        R.id.ll_search_literature,
      )
    )
    // Spacers start 12dp wide and are resized in onAttachedToWindow, which finds them by their
    // "placeholder" tag.
    addView(createPlaceholderView())
    addView(
      createItem(
        "搜指南",
        R.drawable.ah_aic_search_type_icon_guide,
        R.id.ll_search_guide,
      )
    )
    addView(createPlaceholderView())
    addView(
      createItem(
        "查疾病",
        R.drawable.ah_aic_search_type_icon_diseases,
        R.id.ll_search_diseases,
      )
    )
    addView(createPlaceholderView())
    addView(
      createItem(
        "找药品",
        R.drawable.ah_aic_search_type_icon_drugs,
        R.id.ll_search_drugs,
      )
    )
  }

  private fun createItem(text: String, icon: Int, id: Int): View {
    return FrameLayout(context).apply {
      layoutParams = LayoutParams(
        0,
        itemHeight,
        1f
      )
      setBackgroundResource(R.drawable.ah_aic_home_search_type_border_bg)
      this.id = id
      clipChildren = false
      addView(
        IconTextView(context).apply {
          this.text = text
          setIcon(icon)
          this.id = R.id.ll_search_icon_tv
          layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            itemHeight
          )
        }
      )
      // The item's own id is passed on, so one listener can tell the four items apart.
      click {
        onItemClick?.invoke(id)
      }
    }
  }

  private fun createPlaceholderView(): View {
    return View(context).apply {
      tag = "placeholder"
      layoutParams = LayoutParams(12.dp2px(), 0)
    }
  }

  /**
   * Before layout params are set, this falls back to 44dp. Otherwise the leftover screen width
   * after the margins, padding and four items is split across the three gaps and clamped to
   * 2–12dp.
   */
  private fun measurePlaceholderWidth(itemMiniWidth: Int): Int {
    if (layoutParams == null) {
      return 22.dp2px() * 2
    }
    val margin =
      (layoutParams as MarginLayoutParams).leftMargin + (layoutParams as MarginLayoutParams).rightMargin
    val placeholderWidth =
      (getScreenWidth() - margin - paddingLeft - paddingRight - itemMiniWidth * 4) / 3
    // For example, a 1080px screen with no margins or padding and a 200px minimum item width gives
    // (1080−800)/3 = 93px, which is then capped at 12dp.
    return when {
      placeholderWidth > 12.dp2px() -> 12.dp2px()
      placeholderWidth < 2.dp2px() -> 2.dp2px()
      else -> placeholderWidth
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    try {
      // The minimum item width is taken from the first item's label, measured against the longer
      // text used by the roll animation, so that text still fits.
      val placeholderWidth = measurePlaceholderWidth(
        findViewById<View>(R.id.ll_search_literature).findViewById<IconTextView>(R.id.ll_search_icon_tv)
          .getMinWidth("原文下载")
      )
      for (index in 0 until childCount) {
        getChildAt(index)?.run {
          if (tag == "placeholder") {
            layoutParams.width = placeholderWidth
          }
        }
      }
    } catch (e: Exception) {
      loge("safeCall", e)
    }
  }

  /**
   * Calls are ignored while a run is in progress. Timings use 33ms frames: a 363ms initial delay,
   * 462ms per slide and a 693ms pause between the two slides.
   */
  fun play(onAnimationEnd: (() -> Unit)? = null) {
    if (animationRunning) {
      return
    }
    animationRunning = true
    val generation = ++animationGeneration
    val literatureView = findViewById<ViewGroup>(R.id.ll_search_literature) ?: return
    val labelView = literatureView.findViewById<IconTextView>(R.id.ll_search_icon_tv)
    val labelView1 =
      IconTextView(context).apply {
        text = "原文下载"
        setIcon(R.drawable.briretec_aichat_icon_knowledge_file_pdf)
        this.id = R.id.ll_search_icon_tv2
        layoutParams =
          FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight)
        // The new label starts one item height down, just out of view.
        y = itemHeight.toFloat()
        x = 0f
      }
    literatureView.addView(labelView1)

    var animationTimes = 0
    var labelViewNext = labelView
    var labelViewCurr = labelView1
    val animator = ValueAnimator.ofFloat(0f, itemHeight.toFloat())
    animator.apply {
      interpolator = AccelerateDecelerateInterpolator()
      duration = frameTime * 14
      addUpdateListener {
        // As the value goes from 0 to the item height, the outgoing label rises from 0 to above
        // the item while the incoming label rises from below the item to 0.
        if (animationRunning && generation == animationGeneration && parent != null) {
          (it.animatedValue as Float).let { height ->
            labelViewNext.y = 0 - height
            labelViewCurr.y = itemHeight - height
          }
        }
      }
      addListener(object : com.nineoldandroids.animation.Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: com.nineoldandroids.animation.Animator) {}

        // The labels are snapped to their final positions and their roles swapped, so the second
        // slide moves the original label back into view.
        override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator) {
          if (animationRunning && generation == animationGeneration && parent != null) {
            labelViewNext.y = itemHeight.toFloat()
            labelViewCurr.y = 0.toFloat()
            val temp = labelViewNext
            labelViewNext = labelViewCurr
            labelViewCurr = temp
            post {
              if (generation != animationGeneration) return@post
              // The first end schedules the second slide. The second end leaves the added label as
              // the current one, and it is removed here.
              if (++animationTimes == 1) {
                postDelayed({
                  if (generation == animationGeneration) animator.start()
                }, frameTime * 21)
              } else {
                animationRunning = false
                literatureView.removeView(labelViewCurr)
                onAnimationEnd?.invoke()
              }
            }
          }
        }

        override fun onAnimationCancel(animation: com.nineoldandroids.animation.Animator) {}

        override fun onAnimationStart(animation: com.nineoldandroids.animation.Animator) {}
      })
    }
    postDelayed({
      if (generation == animationGeneration) animator.start()
    }, frameTime * 11)
  }

  /**
   * Bumping the generation cancels every pending restart and end handler from an earlier play().
   */
  fun stop() {
    animationRunning = false
    animationGeneration++
    val literatureView = findViewById<ViewGroup>(R.id.ll_search_literature) ?: return
    val labelView1 =
      literatureView.findViewById<IconTextView?>(R.id.ll_search_icon_tv2) ?: return
    literatureView.removeView(labelView1)
    val labelView =
      literatureView.findViewById<IconTextView?>(R.id.ll_search_icon_tv) ?: return
    // The original label may have been left mid-slide or parked below the item, so it is reset to
    // the top.
    labelView.y = 0f
  }
}
