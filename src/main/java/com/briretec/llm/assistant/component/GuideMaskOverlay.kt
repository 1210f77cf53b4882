/*
 * Dims the whole Activity window with a rounded transparent hole over an anchor view, and places a
 * read-only text box and a guide button over that hole. show() stores the anchor and callbacks,
 * builds the box, attaches the overlay to the decor view, then posts updateHighlightPosition() so
 * the hole and box are positioned after layout. onDraw paints the mask and clears the hole.
 * setInputText() types text one character per tick on the main thread, revealing the button
 * halfway and enabling it at the end. dismiss(), also run by a tap on the mask, stops typing,
 * detaches the overlay and fires the dismiss callback.
 */
package com.briretec.llm.assistant.component

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px

class GuideMaskOverlay @JvmOverloads constructor(
    context: Context
) : FrameLayout(context) {

    /**
     * Semi-transparent black fill drawn over the whole overlay before the hole is cut.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#CC000000".toColorInt()
    }

    // 用于"挖洞"效果 (PorterDuff.Mode.CLEAR)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val highlightRect = RectF()
    /**
     * The same radius is used for both x and y, so the hole has circular corners.
     */
    private val cornerRadius = 14.dp2px().toFloat()

    private var inputBox: FrameLayout? = null
    private var etInput: TextView? = null
    private var btnAction: TextView? = null

    private var anchorView: View? = null
    private var onInputClickListener: ((String) -> Unit)? = null
    private var onQaQuestionClickListener: ((String) -> Unit)? = null

    private var onDismissListener: (() -> Unit)? = null

    init {
        // 必须设置为 false，这样 onDraw 才会被调用
        setWillNotDraw(false)
        // 全屏点击消费，防止穿透，并关闭引导
        click { dismiss() }
    }

    /**
     * Attachment to a parent is the only showing state; dismiss() removes the overlay, which makes
     * this false again.
     */
    fun isShowing(): Boolean = parent != null

    /**
     * 展示引导
     */
    fun show(
        anchor: View,
        onInputClick: ((String) -> Unit)? = null,
        onQaQuestionClick: ((String) -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        if (isShowing()) return // 防止重复添加

        this.anchorView = anchor
        this.onInputClickListener = onInputClick
        this.onQaQuestionClickListener = onQaQuestionClick
        onDismissListener = onDismiss

        // 1. 将自身添加到 Activity
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        createInputBox(anchor)

        // The overlay's own context is tried first, then the anchor's; if neither yields a
        // FrameLayout decor view it returns without attaching, though the listeners and input box
        // are already set.
        val decorView = (context as? Activity)?.window?.decorView as? FrameLayout
            ?: (anchor.context as? Activity)?.window?.decorView as? FrameLayout
            ?: return
        decorView.addView(this)

        // 2. 计算并绘制挖洞 (需要在布局完成后)
        post { updateHighlightPosition() }
    }

    fun setInputHint(hint: String) {
        etInput?.hint = hint
    }

    // 打字机效果 Runnable
    private var typewriterRunnable: Runnable? = null
    /**
     * Bound to the main looper so each typing tick runs on the UI thread whatever thread calls
     * setInputText.
     */
    private val typewriterHandler = Handler(Looper.getMainLooper())
    private var typewriterText = ""
    private var typewriterIndex = 0

    /**
     * 设置输入框内容 (带打字机效果)
     * @param text 最终显示的文本
     * @param charIntervalMs 打字间隔 (毫秒)
     * @param onFinish 完成回调
     */
    fun setInputText(text: String, charIntervalMs: Long = 50, onFinish: (() -> Unit)? = null) {
        // 停止可能存在的上一次打字效果
        typewriterRunnable?.let { typewriterHandler.removeCallbacks(it) }

        this.typewriterText = text
        this.typewriterIndex = 0
        etInput?.text = ""
        // 开始打字时清除 Hint
        etInput?.hint = ""

        // Button reveal point, e.g. "abcde" gives 5 / 2 = 2, so the button fades in right after
        // the second character is shown; since the index is at least 1 when compared, a zero value
        // never matches.
        val halfIndex = typewriterText.length / 2

        typewriterRunnable = object : Runnable {
            override fun run() {
                // 防御性检查
                val input = etInput ?: return

                // Each run shows one more character and reschedules itself; once the whole text is
                // shown it enables the button and calls onFinish without rescheduling.
                if (typewriterIndex < typewriterText.length) {
                    typewriterIndex++
                    val subText = typewriterText.substring(0, typewriterIndex)
                    input.text = subText

                    // 逻辑：当打到一半时显示按钮
                    if (typewriterIndex == halfIndex) {
                        btnAction?.let { btn ->
                            btn.visibility = VISIBLE
                            btn.animate().alpha(1f).setDuration(300).start()
                        }
                    }

                    typewriterHandler.postDelayed(this, charIntervalMs)
                } else {
                    // 打字结束
                    btnAction?.isEnabled = true
                    onFinish?.invoke()
                }
            }
        }
        // The first character appears on a later pass of the main loop, not during this call.
        typewriterHandler.post(typewriterRunnable!!)
    }

    fun dismiss() {
        // 停止打字机
        typewriterRunnable?.let {
            typewriterHandler.removeCallbacks(it)
        }
        // Cleared so a later setInputText has no stale runnable to cancel.
        typewriterRunnable = null

        (parent as? ViewGroup)?.removeView(this)
        anchorView = null
        // The listener is not cleared, so calling dismiss() while detached still invokes it.
        onDismissListener?.invoke()
    }

    /**
     * 更新挖洞位置数据
     */
    private fun updateHighlightPosition() {
        // Without an anchor or a built box the hole and box keep their last position.
        val target = anchorView ?: return
        val root = inputBox ?: return

        val targetLoc = IntArray(2)
        val rootLoc = IntArray(2)
        // Both screen positions are read so their difference puts the hole in overlay coordinates,
        // e.g. anchor at (40, 900) and overlay at (0, 72) gives a hole starting at (40, 828).
        target.getLocationOnScreen(targetLoc)
        getLocationOnScreen(rootLoc)

        // 计算 View 矩形区域的坐标
        val leftOffset = (targetLoc[0] - rootLoc[0]).toFloat()
        val topOffset = (targetLoc[1] - rootLoc[1]).toFloat()

        highlightRect.set(
            leftOffset,
            topOffset,
            leftOffset + target.width,
            topOffset + target.height
        )

        (root.layoutParams as LayoutParams).let { params ->
            params.width = target.width
            params.height = LayoutParams.WRAP_CONTENT
            // Margins are counted from the top-left because of the TOP|START gravity, which lays
            // the box exactly over the hole.
            params.leftMargin = leftOffset.toInt()
            params.topMargin = topOffset.toInt()
            params.gravity = Gravity.TOP or Gravity.START
            // Setting layoutParams again requests a layout with the new size and margins.
            root.layoutParams = params
        }

        // 触发重绘（刷新挖洞区域）
        invalidate()
    }

    private fun createInputBox(anchor: View) {
        // Removes any earlier box so repeated builds do not stack boxes.
        inputBox?.let { removeView(it) }
        val root = FrameLayout(context)
        // --- 输入框容器 ---
        val inputCard = FrameLayout(context).apply {
            // 使用现有的发送按钮背景样式
            background = ContextCompat.getDrawable(
                this@apply.context,
                R.drawable.briretec_aichat_bg_ai_answer_send,
            )
            // 提升层级
            elevation = 4.dp2px().toFloat()
        }

        // --- 输入框文字 ---
        etInput = TextView(context).apply {
            background = null
            hint = "为您解决一切医学问题..."
            setHintTextColor(ContextCompat.getColor(this.context, R.color.token_text_secondary))
            setTextColor(ContextCompat.getColor(this.context, R.color.token_text_primary))
            textSize = 14f
            gravity = Gravity.TOP
            setPadding(14.dp2px(), 15.dp2px(), 14.dp2px(), 9.dp2px())
            isFocusable = false
            isCursorVisible = false
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END

            click {
                // Passes whatever text is shown at the moment, which may be only part of the typed
                // text.
                onInputClickListener?.invoke(text.toString())
            }
        }
        inputCard.addView(etInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The card height is taken from the anchor when built, so it matches the hole height.
        root.addView(inputCard, LayoutParams(LayoutParams.MATCH_PARENT, anchor.height))

        // --- 引导按钮 ---
        btnAction = TextView(context).apply {
            // Starts transparent, invisible and disabled; setInputText reveals it halfway through
            // typing and enables it when typing ends.
            alpha = 0f
            visibility = INVISIBLE
            isEnabled = false
            text = "试一试提问"
            setTextColor(Color.WHITE)
            textSize = 15f
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(this.context, R.drawable.ah_aic_btn_green_gradient_bg)
            setPadding(68.dp2px(), 9.dp2px(), 68.dp2px(), 9.dp2px())
            elevation = 4.dp2px().toFloat()

            click {
                onQaQuestionClickListener?.invoke(etInput!!.text.toString())
            }
        }
        root.addView(
            btnAction,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // Puts the button 26dp below the card, whose height equals the anchor height.
                topMargin = anchor.height + 26.dp2px()
            }
        )

        inputBox = root
        addView(root)
    }

    // 核心绘制逻辑
    override fun onDraw(canvas: Canvas) {
        // An offscreen layer confines CLEAR to the mask pixels, so the hole shows the window
        // content beneath instead of turning black.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // 1. 填充遮罩
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)

        // 2. 绘制挖洞区域 (CLEAR)
        if (!highlightRect.isEmpty) {
            // While the rectangle is still empty, before the first position update, the entire
            // screen stays masked.
            canvas.drawRoundRect(
                highlightRect,
                cornerRadius,
                cornerRadius,
                clearPaint
            )
        }

        // 3. 合并图层
        canvas.restoreToCount(saveCount)
    }
}
