/*
 * Shows Markdown in a TextView one character at a time. appendFlowText queues characters and
 * starts displayRunnable, which polls one character, re-renders the whole accumulated text with
 * Markwon and reposts itself after charInterval until the queue is empty. isDisplaying keeps a
 * single loop alive: pause, detaching and reset cancel it, and resume and attaching restart it if
 * characters remain. showAllImmediately renders the rest at once.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.noties.markwon.Markwon
import java.util.LinkedList
import java.util.Queue

/**
 * 支持打字机效果的 Markwon TextView，支持流式追加文本。
 * Markdown渲染！！！
 * 1.appendFlowText：持续追加新字符（字符串）到输出缓存队列
 * 2.reset：重置状态
 */
class FlowTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Markwon 实例，用于 Markdown 渲染（复用）
    private val markwon: Markwon = Markwon.builder(context)
        .usePlugin(CustomStylePlugin()) // 自定义渲染插件
        .build()

    // 要显示的文本队列
    private val textBuffer: Queue<Char> = LinkedList<Char>()

    // 当前已经显示的累积文本（用于连续渲染完整 Markdown）
    private var currentText = ""

    // 是否正在通过Runnable执行打字机效果
    private var isDisplaying = false

    // 打字速度
    private var displaySpeed = 15 // 初始速度：15字符/秒
    /**
     * Integer division: 1000 / 15 gives 66 ms, so the real rate is slightly above 15 characters
     * per second.
     */
    private var charInterval = 1000 / displaySpeed

    private val mHandler = Handler(Looper.getMainLooper())

    // 打字机 Runnable
    private val displayRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!textBuffer.isEmpty()) {
                val c = textBuffer.poll()
                // 追加当前字符到累积文本
                currentText = currentText + c
                // The full text is parsed on every character, so partly typed markup renders as it
                // grows, and each step costs more as the text lengthens.
                markwon.setMarkdown(this@FlowTextView, currentText)
                // 继续处理下一个字符
                mHandler.postDelayed(this, charInterval.toLong())
            } else {
                // 所有文本已处理完毕
                isDisplaying = false
            }
        }
    }

    /**
     * 追加 Markdown 文本并启动打字机效果
     *
     * 该方法会将输入的 Markdown 文本逐字符添加到缓冲区，并使用打字机效果。
     * 渲染时会使用 Markwon 实时解析和渲染完整的累积文本。
     *
     * @param text 要追加的 Markdown 格式文本
     */
    fun appendFlowText(text: String) {
        // 将文本逐字符添加到缓冲区队列中
        for (item in text) {
            textBuffer.add(item)
        }

        // 如果当前没有在显示，则启动显示过程
        if (!isDisplaying) {
            // isDisplaying stops a second post while the loop is already running.
            isDisplaying = true
            mHandler.post(displayRunnable)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resume()
    }

    override fun onDetachedFromWindow() {
        // Detaching keeps the queue and text, so onAttachedToWindow resumes where it stopped.
        super.onDetachedFromWindow()
        // 释放资源
        mHandler.removeCallbacks(displayRunnable)
        isDisplaying = false
    }

    /**
     * 暂停显示
     */
    fun pause() {
        if (isDisplaying) {
            mHandler.removeCallbacks(displayRunnable)
            isDisplaying = false
        }
    }

    /**
     * 清空所有缓冲区内容
     */
    fun reset() {
        mHandler.removeCallbacks(displayRunnable)
        textBuffer.clear()
        currentText = ""
        // The view is not re-rendered here, so it keeps showing the old text until the next
        // character is displayed.
        isDisplaying = false
    }

    /**
     * 恢复显示
     */
    fun resume() {
        if (!isDisplaying && !textBuffer.isEmpty()) {
            isDisplaying = true
            mHandler.post(displayRunnable)
        }
    }

    /**
     * 设置显示速度（每秒字符数）
     *
     * @param charsPerSecond 每秒显示字符数
     */
    fun setDisplaySpeed(charsPerSecond: Int) {
        // Values of 0 or less are ignored, and above 1000 the interval becomes 0 ms; the new
        // interval applies from the next post.
        if (charsPerSecond <= 0) return
        this.displaySpeed = charsPerSecond
        this.charInterval = 1000 / charsPerSecond
    }

    /**
     * 设置要显示的文本（自动重置所有状态）
     *
     * @param text 要显示的 Markdown 文本
     */
    fun setFlowText(text: String) {
        reset()
        appendFlowText(text)
    }

    /**
     * 立即显示所有缓冲区文本（禁用打字机效果）
     */
    fun showAllImmediately() {
        mHandler.removeCallbacks(displayRunnable)

        // 清空缓冲区并合并文本
        val remaining = StringBuilder()
        for (item in textBuffer) {
            remaining.append(item)
        }
        textBuffer.clear()

        currentText = StringBuilder()
            .append(currentText)
            .append(remaining)
            .toString()
        // One render shows everything that was still queued.
        markwon.setMarkdown(this, currentText)
        isDisplaying = false
    }
}
