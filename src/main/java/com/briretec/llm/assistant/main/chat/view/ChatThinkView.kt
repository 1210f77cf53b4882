/*
 * A collapsible panel that shows a model's thinking text, a status tip, an animated indicator and
 * an arrow row that toggles collapsed and expanded states. Callers drive it in order: startThink
 * shows the in-progress tip and loading animation, setContent fills the text, and stopThink marks
 * the end, swaps the tip, shows a static icon and adds a bottom margin. Toggling by click is
 * allowed only once thinking has stopped and setCloseEnable(true) has been called. Collapse and
 * expand animate the content height over 100 ms between a two-line height and the full measured
 * height, with isClose and isAnimationRunning preventing overlapping runs.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.ui.CustomLineHeightSpan
import com.briretec.llm.assistant.main.search.ui.CustomStylePlugin
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator

import io.noties.markwon.Markwon
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin

import pl.droidsonroids.gif.GifImageView

/**
 * 思考中
 */
class ChatThinkView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val arrowRow: LinearLayout
    private val tvTips: TextView
    private val ivArrow: ImageView
    private val tvContent: TextView
    private val vCover: View
    private val ivBreath: GifImageView
    private val clThink: ConstraintLayout

    /**
     * True from the moment close() starts collapsing until expand() starts; it picks the arrow
     * direction in resetColors.
     */
    private var isClose = false
    /**
     * Set only through setCloseEnable; combined with isStopped in canClick.
     */
    private var closeEnable = false

    /**
     * Read only by stopThink: an interrupt shows the stopped tip only if this is true.
     */
    var isThinking : Boolean = false

    /**
     * Only stopThink sets this, and no code here clears it, so a later startThink keeps the
     * existing tip text.
     */
    private var isStopped = false//是否已经停止思考

    /**
     * Set when a height animation is queued and cleared by animListener on end or cancel; close
     * and expand return early while it is true.
     */
    private var isAnimationRunning = false// 防止多次点击

    private val markwon by lazy {
        Markwon.builder(context)
            .usePlugin(CustomStylePlugin())
            .usePlugin(ImagesPlugin.create())
            .usePlugin(TaskListPlugin.create(context))
            .usePlugin(HtmlPlugin.create())
            .build()
    }

    private val animListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            isAnimationRunning = false

        }

        override fun onAnimationCancel(animation: Animator?) {
            isAnimationRunning = false

        }

        override fun onAnimationStart(animation: Animator?) {

        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.head_view_think, this, true)
        arrowRow = findViewById(R.id.tv_think_arrow_row)
        tvTips = findViewById(R.id.tv_think_tips)
        ivArrow = findViewById(R.id.tv_think_arrow)
        tvContent = findViewById(R.id.tv_think_content)
        vCover = findViewById(R.id.think_content_cover)
        ivBreath = findViewById(R.id.iv_breath)
        clThink = findViewById(R.id.cl_think)
        ivBreath.setImageResource(R.raw.briretec_aichat_think_loading)

        // Clicks are ignored until canClick() holds; after that each click flips between expand
        // and close.
        arrowRow.setOnClickListener {
            if (canClick()) {
                if (isClose) {
                    expand()
                } else {
                    close()
                }
            }
        }
    }

    /**
     * Two lines plus one line-spacing extra plus top padding, truncated to Int: lineHeight 30,
     * extra 4.5, paddingTop 6 gives 64.5, then 64 + 6 = 70.
     */
    private val closedHeight: Int
        get() {
            val closedHeight = tvContent.lineHeight * 2 + tvContent.lineSpacingExtra
            return closedHeight.toInt() + tvContent.paddingTop
        }
    /**
     * This getter has side effects: it lifts the line limits and remeasures at the current width
     * with unbounded height, so it returns the full text height; the width must already be laid
     * out, which is why it is read inside post.
     */
    private val expandHeight: Int
        get() {
            tvContent.maxLines = Int.MAX_VALUE
            tvContent.minLines = 0
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(tvContent.width, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            tvContent.measure(widthMeasureSpec, heightMeasureSpec)
            return tvContent.measuredHeight
        }

    /**
     * Set by every close() call, including calls that return early because the panel is already
     * closed or animating.
     */
    private var closedIt = false
    /**
     * 可自动关闭
     */
    fun autoClose() {
        // Acts only if close() has never run, so after one collapse a later autoClose does nothing
        // even if the user expanded again.
        if (!closedIt) {
            close()
        }
    }
    /**
     * 是否可以自动关闭/手动关闭
     */
    fun canClick() : Boolean {
        return isStopped && closeEnable
    }

    /**
     * 关闭
     */
    fun close() {
        closedIt = true
        // isClose flips immediately, before the animation finishes, so state and arrow are already
        // updated while the height is still moving.
        if (!isClose && !isAnimationRunning) {
            isClose = true
            isAnimationRunning = true
            // The tip color shows whether toggling is allowed; the arrow points down in both
            // cases.
            if (canClick()) {
                tvTips.setTextColor(ContextCompat.getColor(
                    context, context.resources.getIdentifier(
                        "token_text_primary", "color", context.packageName)))
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            }else {
                tvTips.setTextColor(ContextCompat.getColor(
                    context, context.resources.getIdentifier(
                        "token_text_disabled", "color", context.packageName)))
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            }
            // Posting defers the animation until pending layout is done, so tvContent.height is
            // current when read as the start value.
            post {
                val vh = ValueAnimator.ofInt(tvContent.height, closedHeight)
                vh.duration = 100
                vh.addUpdateListener { animation ->
                    val height = animation.animatedValue as Int
                    // TextView.setHeight fixes both minimum and maximum height to this pixel value
                    // on every frame.
                    tvContent.height = height
                }
                vh.addListener(animListener)
                vh.start()
                // The cover is shown as soon as the collapse starts.
                vCover.visibility = VISIBLE
            }
        }
    }

    /**
     * 展开
     */
    private fun expand() {
        if (isClose && !isAnimationRunning) {
            isClose = false
            isAnimationRunning = true
            if (canClick()) {
                tvTips.setTextColor(ContextCompat.getColor(
                    context, context.resources.getIdentifier(
                        "token_text_primary", "color", context.packageName)))
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            }else {
                tvTips.setTextColor(ContextCompat.getColor(
                    context, context.resources.getIdentifier(
                        "token_text_disabled", "color", context.packageName)))
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            }
            tvContent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            post {
                val vh = ValueAnimator.ofInt(tvContent.height, expandHeight)
                vh.duration = 100
                vh.addUpdateListener { animation ->
                    val height = animation.animatedValue as Int
                    tvContent.height = height
                }
                vh.addListener(animListener)
                vh.start()
                // The cover is hidden as soon as the expand starts, not when it ends.
                vCover.visibility = GONE
            }
        }
    }

    /**
     * Reapplies the tip color and arrow direction from the current canClick and isClose without
     * animating; used when the enable or stopped state changes.
     */
    private fun resetColors() {
       if (canClick()) {
           tvTips.setTextColor(ContextCompat.getColor(
               context, context.resources.getIdentifier(
                   "token_text_primary", "color", context.packageName)))
           if (isClose) {
               ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
           }else {
               ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
           }
       } else {
           tvTips.setTextColor(ContextCompat.getColor(
               context, context.resources.getIdentifier(
                   "token_text_disabled", "color", context.packageName)))
           if (isClose) {
               ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
           }else {
               ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
           }
       }
    }
    private fun setMargin(marginBottom: Int) {
        // Assumes clThink's layout params are margin params; the margin is written in place and
        // takes effect on the next layout pass.
        val layoutParam = clThink.layoutParams as ViewGroup.MarginLayoutParams
        layoutParam.bottomMargin = marginBottom
    }

    fun setArrowUI(isShow: Boolean) {
        ivArrow.visibility = if(isShow) VISIBLE else GONE
    }

    fun setCloseEnable(isEnable : Boolean) {
        closeEnable = isEnable

        resetColors()
    }

    fun setContent(content: String) {
        // Splits on newlines, drops blank lines and joins the rest with two line breaks, each
        // piece carrying CustomLineHeightSpan(20f); "a\n\n b\n" gives "a", two breaks, then " b"
        // with its leading space kept. Empty content appends nothing before create().
        val span: SpanUtils = SpanUtils.with(tvContent)
        val tmpList = content.split("\n").filter { it.isNotBlank() }
        tmpList.forEachIndexed { index, s ->
            span.append(s).setSpans(CustomLineHeightSpan(20f))
            if (index < tmpList.lastIndex) {
                span.appendLine().appendLine()
            }
        }
        span.create()
    }

    fun startBreath() {
        ivBreath.setImageResource(R.raw.briretec_aichat_think_loading)
    }

    /**
     * The tip is set only before stopThink has run; the loading animation restarts and the bottom
     * margin is cleared either way.
     */
    fun startThink() {
        if (!isStopped) {
            tvTips.text = "深度思考中..."
        }
        startBreath()
        setMargin(0)
    }

    fun stopBreath() {
        ivBreath.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.briretec_aichat_icon_deep_think_star))
    }

    fun stopThink(isInterrupt : Boolean = false) {
        isStopped = true
        // The stopped tip needs both an interrupt and isThinking; stopThink(true) with isThinking
        // false shows the completed tip.
        tvTips.text = if (isInterrupt && isThinking) {
            "思考已停止"
        } else {
            "已完成深度思考"
        }
        resetColors()
        stopBreath()
        // The 13 dp margin is converted to pixels before being applied to clThink.
        setMargin(dp2px(13))
    }
}
