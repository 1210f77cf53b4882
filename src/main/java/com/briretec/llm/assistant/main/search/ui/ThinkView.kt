/*
 * A collapsible header for a model's thinking text: a tips label, an animated indicator, and a
 * content block that switches between a two-line preview and its full measured height. Tapping the
 * arrow row toggles the state, but only once the view is stopped and content is enabled
 * (canClick). The shared isAnimationRunning flag, cleared by animListener, makes close and expand
 * ignore requests while a 100 ms height animation runs. startThink and stopThink switch the label,
 * indicator and bottom margin, and setContent fills the text. Colours and the arrow icon are
 * rederived from canClick and isClose whenever either can change.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.qa.AIAnswerActivity
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.trackClicked
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import pl.droidsonroids.gif.GifImageView

class ThinkView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val ivBreath: GifImageView
    private val ivArrow: ImageView
    private val tvContent: TextView
    private val tvTips: TextView
    private val clThink: ConstraintLayout
    private val vCover: View
    private val markwon by lazy {
        Markwon.builder(context)
            .usePlugin(CustomStylePlugin())
            .usePlugin(ImagesPlugin.create())
            .usePlugin(TaskListPlugin.create(context)) // 支持列表
            .usePlugin(HtmlPlugin.create())
            .build()
    }
    private val arrowRow: LinearLayout
    /**
     * Set to true only by stopThink and never cleared here, so once stopped the tips text can no
     * longer be replaced by startThink.
     */
    private var isStopped: Boolean = false
    private var isThinking: Boolean = false
    /**
     * True while collapsed; close and expand flip it before their animation starts, so the click
     * handler and resetColors already see the target state.
     */
    var isClose: Boolean = false
    /**
     * Set when a toggle begins and cleared by animListener on end or cancel; while true, taps and
     * autoClose calls during the animation are dropped, not queued.
     */
    private var isAnimationRunning = false
    private var closeEnable = false
    /**
     * One listener shared by both animators; its only job is to release the isAnimationRunning
     * lock.
     */
    private val animListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            this@ThinkView.isAnimationRunning = false
        }

        override fun onAnimationCancel(animator: Animator) {
            this@ThinkView.isAnimationRunning = false
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    init {
        // Attaching to this view makes the layout's children part of ThinkView, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.head_view_think, this, true)
        arrowRow = findViewById(R.id.tv_think_arrow_row)
        tvTips = findViewById(R.id.tv_think_tips)
        ivArrow = findViewById(R.id.tv_think_arrow)
        tvContent = findViewById(R.id.tv_think_content)
        vCover = findViewById<View>(R.id.think_content_cover)
        ivBreath = findViewById(R.id.iv_breath)
        clThink = findViewById(R.id.cl_think)
        ivBreath.setImageResource(R.raw.briretec_aichat_think_loading)
        // When canClick is false the tap does nothing: no toggle and no tracking event.
        arrowRow.setOnClickListener { v ->
            if (canClick()) {
                if (isClose) {
                    expand()
                } else {
                    close()
                }
                if (context is AIAnswerActivity) {
                    trackClicked(
                        "/BrireTecMall.ali_dr.qa", "/BrireTecMall.ali_dr.qa_think_clk",
                        null, null, "a2jk0e.qa.think.clk"
                    ) {
                        putAll(context.getPageTrackParams())
                        // Read after the toggle, so "off" means the block is now collapsed; if the
                        // toggle was ignored mid-animation it reports the unchanged state.
                        put("type", if (isClose) "off" else "on")
                    }
                }
            }
        }
    }

    private fun expand() {
        // Acts only from the collapsed state with no animation running, so repeated calls are
        // harmless.
        if (isClose && !isAnimationRunning) {
            isClose = false
            isAnimationRunning = true
            if (canClick()) {
                tvTips.setTextColor(
                    ContextCompat.getColor(
                        context,
                        resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            } else {
                tvTips.setTextColor(
                    ContextCompat.getColor(
                        context,
                        resources.getIdentifier(
                            "token_text_secondary",
                            "color",
                            context.packageName
                        )
                    )
                )
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            }
            tvContent.layoutParams.height = LayoutParams.WRAP_CONTENT
            // Deferred to the next message loop pass so tvContent has a laid-out width and height
            // to animate from and to measure with.
            post {
                // expandHeight has side effects: it lifts the line limits and re-measures, so the
                // end value is the full wrapped text height.
                val animator = ValueAnimator.ofInt(tvContent.height, expandHeight)
                animator.duration = 100L
                animator.addUpdateListener { animation: ValueAnimator ->
                    tvContent.height = animation.animatedValue as Int
                }
                animator.addListener(animListener)
                animator.start()
                // The cover is hidden when the expand animation starts; close shows it again.
                vCover.visibility = GONE
            }
        }
    }

    /**
     * Reapplies the tips colour and arrow icon without animating: primary colour when clickable,
     * secondary otherwise, with a down arrow when collapsed and an up arrow when expanded.
     */
    private fun resetColors() {
        if (canClick()) {
            tvTips.setTextColor(
                ContextCompat.getColor(
                    context,
                    resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            if (isClose) {
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            } else {
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            }
        } else {
            tvTips.setTextColor(
                ContextCompat.getColor(
                    context,
                    resources.getIdentifier("token_text_secondary", "color", context.packageName)
                )
            )
            if (isClose) {
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            } else {
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_up)
            }
        }
    }

    private fun setMargin(margin: Int) {
        // The cast throws if clThink's parent does not supply MarginLayoutParams; the margin is
        // changed in place on the existing params object.
        val params: MarginLayoutParams = clThink.layoutParams as MarginLayoutParams
        params.bottomMargin = margin
    }

    /**
     * Set by every close() call, even ones the guard ignores, so after any collapse attempt
     * autoClose becomes a no-op.
     */
    private var closedIt: Boolean = false

    /**
     * Collapses at most once automatically, and never after the view was already collapsed through
     * close().
     */
    fun autoClose() {
        if (!this.closedIt) {
            this.close()
        }
    }

    fun canClick(): Boolean {
        // Both must hold: thinking has stopped (stopThink) and content was enabled through
        // setCloseEnable(true).
        return this.isStopped && this.closeEnable
    }

    fun close() {
        closedIt = true
        if (!isClose && !isAnimationRunning) {
            isClose = true
            isAnimationRunning = true
            if (canClick()) {
                tvTips.setTextColor(
                    ContextCompat.getColor(
                        context,
                        resources.getIdentifier("token_text_primary", "color", context.packageName)
                    )
                )
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            } else {
                tvTips.setTextColor(
                    ContextCompat.getColor(
                        context,
                        resources.getIdentifier(
                            "token_text_secondary",
                            "color",
                            context.packageName
                        )
                    )
                )
                ivArrow.setImageResource(R.drawable.briretec_aichat_icon_deep_think_down)
            }
            post {
                // Shrinks from the current height to the two-line preview height; the cover is
                // shown over the truncated text.
                val animator = ValueAnimator.ofInt(tvContent.height, closedHeight)
                animator.duration = 100L
                animator.addUpdateListener { animation: ValueAnimator ->
                    tvContent.height = animation.animatedValue as Int
                }
                animator.addListener(animListener)
                animator.start()
                vCover.visibility = VISIBLE
            }
        }
    }

    /**
     * Example: line height 20 px, lineSpacingExtra 4 px, paddingTop 8 px gives (40 + 4).toInt() +
     * 8 = 52 px; the extra spacing is added once, for the gap between the two lines.
     */
    private val closedHeight: Int
        get() {
            // 两行高度
            return (tvContent.getLineHeight() * 2 + tvContent.lineSpacingExtra).toInt() + tvContent.paddingTop
        }

    private val expandHeight: Int
        get() {
            // Removes the line limits first, otherwise the measurement would stop at the current
            // max lines.
            tvContent.maxLines = Int.Companion.MAX_VALUE
            tvContent.minLines = 0
            // 宽度固定
            val widthSpec = MeasureSpec.makeMeasureSpec(tvContent.getWidth(), MeasureSpec.EXACTLY)
            // An EXACTLY width keeps the wrapping identical to the on-screen layout, and an
            // UNSPECIFIED height lets measuredHeight report the text's full height.
            val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) // 高度不限
            tvContent.measure(widthSpec, heightSpec)
            return tvContent.measuredHeight
        }

    fun isThinking(): Boolean {
        return this.isThinking
    }

    fun setArrowUI(isShow: Boolean) {
        ivArrow.visibility = if (isShow) VISIBLE else GONE
    }

    /**
     * Also refreshes colours, because canClick depends on this flag.
     */
    fun setCloseEnable(hasContent: Boolean) {
        this.closeEnable = hasContent
        resetColors()
    }

    // 按行拆分，去掉空行，每行设置行高
    fun setContent(content: String) {
        val builder: SpanUtils
        builder = SpanUtils.with(tvContent)

        val lineList = ArrayList<String>()
        // Lines that are blank or only whitespace are dropped: "a\n\n  \nb" keeps ["a", "b"],
        // which render as "a", an empty line, then "b", each with a 20f line-height span.
        val strList = content.split("\n")
        for (str in strList) {
            if (!str.isBlank()) {
                lineList.add(str)
            }
        }
        for (i in lineList.indices) {
            builder.append(lineList.get(i))
                .setSpans(CustomLineHeightSpan(20f))
            // Two breaks go between kept lines only, so no empty space follows the last line.
            if (i < lineList.size - 1) {
                // 非末尾，换两行
                builder.appendLine().appendLine()
            }
        }
        builder?.create()
    }

    fun setThinking(thinking: Boolean) {
        this.isThinking = thinking
    }

    fun startBreath() {
        ivBreath.setImageResource(R.raw.briretec_aichat_think_loading)
    }

    fun startThink() {
        // After stopThink the completion message is kept, so a later startThink only restarts the
        // indicator and resets the margin.
        if (!isStopped) {
            tvTips.text = "深度思考中..."
        }
        startBreath()
        setMargin(0)
    }

    fun stopBreath() {
        val drawable: Drawable? =
            ContextCompat.getDrawable(this.context, R.drawable.briretec_aichat_icon_deep_think_star)
        ivBreath.setImageDrawable(drawable)
    }

    fun stopThink(isInterrupt: Boolean = false) {
        // Set first so the resetColors call below sees the stopped state when evaluating canClick.
        this.isStopped = true
        var content = "已完成深度思考"
        // The stopped message appears only for an interrupt while isThinking is true; any other
        // case shows the completed message.
        if (isInterrupt && this.isThinking) {
            content = "思考已停止"
        }
        tvTips.text = content
        resetColors()
        stopBreath()
        // Adds 13 dp below the header once thinking ends; startThink sets it back to 0.
        setMargin(dp2px(13))
    }
}
