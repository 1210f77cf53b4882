/*
 * Reveals streamed text in a TextView a few characters at a time. Appended characters are queued,
 * and a Runnable posted to the main looper moves up to batchSize of them per tick into a
 * SpannableStringBuilder shown as the text. isDisplaying records whether a tick is pending, so the
 * loop is started once and stops itself when the queue drains. With auto speed on, each tick first
 * picks a speed from the queue length, and that speed sets the next delay. pause, reset,
 * showAllImmediately and detaching cancel the pending tick, but only reset and showAllImmediately
 * empty the queue.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 高级自定义流式文本显示控件
 * 集成逐字显示和模拟逐段效果
 * 支持自适应速度调整
 */
class AdvancedFlowTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    
    // 流文本缓冲区，确保线程安全
    private val textBuffer: Queue<Char> = ConcurrentLinkedQueue<Char>()
    
    // 当前显示的文本构建器
    private val currentTextBuilder = SpannableStringBuilder()
    
    // 是否正在显示
    private var isDisplaying = false
    
    // 基础显示速度
    private var baseDisplaySpeed = 15
    
    // 当前显示速度
    private var currentDisplaySpeed = baseDisplaySpeed
    
    // 每个字符的显示间隔(毫秒)
    private var charInterval = 1000 / baseDisplaySpeed
    
    // 批处理字符数
    private var batchSize = 3
    
    // 是否允许自动调整速度
    private var autoSpeedEnabled = true
    
    // 最大显示速度
    private var maxDisplaySpeed = 30
    
    // 最小显示速度
    private var minDisplaySpeed = 5
    
    // 缓冲区之前的阈值
    private var bufferThreshold = 20
    
    // 主线程处理器
    private val mHandler = Handler(Looper.getMainLooper())
    
    // 逐字显示的任务
    private val displayRunnable = object : Runnable {
        // The delay is charInterval times the characters taken. With defaults (batch 3, 1000 / 15
        // = 66 ms) a full batch waits 198 ms, and a final batch of 2 waits 132 ms.
        override fun run() {
            if (textBuffer.isNotEmpty()) {
                // 检查是否需要调整速度
                if (autoSpeedEnabled) {
                    adjustSpeed()
                }
                
                // 批量处理字符
                val count = minOf(batchSize, textBuffer.size)
                for (i in 0 until count) {
                    // poll returns null on an empty queue, and this check keeps a null from being
                    // appended.
                    if (textBuffer.isNotEmpty()) {
                        val c = textBuffer.poll()
                        currentTextBuilder.append(c)
                    }
                }
                
                // 更新显示
                text = currentTextBuilder
                
                // 计算延迟时间
                val delay = if (count > 0) charInterval * count else charInterval
                
                // 继续下一批字符的显示
                mHandler.postDelayed(this, delay.toLong())
            } else {
                // The loop ends without reposting, so the next appendFlowText or resume sees false
                // and posts a fresh tick.
                isDisplaying = false
            }
        }
    }
    
    /**
     * 根据缓冲区大小自动调整显示速度
     */
    private fun adjustSpeed() {
        // The size is read before the batch is taken. With defaults (base 15, max 30, threshold
        // 20): 70 queued exceeds 60 and gives 30 and 33 ms; 50 exceeds 40 and gives 25.5 → 25 and
        // 40 ms; 25 gives 19.5 → 19 and 52 ms; 20 or fewer keeps 15.
        val bufferSize = textBuffer.size
        
        // 根据缓冲区大小调整速度
        currentDisplaySpeed = when {
            // 缓冲区很大，可能接收速度远超显示速度，将速度提到最高
            bufferSize > bufferThreshold * 3 -> maxDisplaySpeed
            
            // 缓冲区较大，加速显示
            bufferSize > bufferThreshold * 2 -> baseDisplaySpeed + (maxDisplaySpeed - baseDisplaySpeed) * 0.7
            
            // 缓冲区适中，稍微提高速度
            bufferSize > bufferThreshold -> baseDisplaySpeed + (maxDisplaySpeed - baseDisplaySpeed) * 0.3
            
            // 缓冲区较小，使用基础速度
            else -> baseDisplaySpeed
        }.toInt()
        
        // 确保速度在允许范围内
        currentDisplaySpeed = currentDisplaySpeed.coerceIn(minDisplaySpeed, maxDisplaySpeed)
        
        // 更新字符间隔
        charInterval = 1000 / currentDisplaySpeed
    }
    
    /**
     * 添加流式文本
     * @param newText 要添加的文本
     */
    fun appendFlowText(newText: String) {
        // 将新文本添加到缓冲区
        for (char in newText) {
            textBuffer.add(char)
        }
        
        // 如果当前没有在显示，则开始显示
        if (!isDisplaying) {
            // The flag is set before posting, so a second call made before the first tick runs
            // does not post a duplicate Runnable.
            isDisplaying = true
            mHandler.post(displayRunnable)
        }
    }
    
    /**
     * 设置流式文本，替换现有文本
     * @param newText 要设置的文本
     */
    fun setFlowText(newText: String) {
        // The pending tick, queued characters and shown text are all discarded, so the new text
        // starts from an empty view.
        reset()
        appendFlowText(newText)
    }
    
    /**
     * 设置基础显示速度(每秒字符数)
     * @param charsPerSecond 字符/秒
     */
    fun setBaseDisplaySpeed(charsPerSecond: Int) {
        // Non-positive speeds are ignored, which keeps the 1000 / speed division from dividing by
        // zero.
        if (charsPerSecond <= 0) return
        
        baseDisplaySpeed = charsPerSecond
        currentDisplaySpeed = baseDisplaySpeed
        // For example, 40 chars/s gives 25 ms per character. With auto speed on, the next tick
        // recomputes this from the queue length.
        charInterval = 1000 / currentDisplaySpeed
    }
    
    /**
     * 设置是否启用自动速度调整
     * @param enabled 是否启用
     */
    fun setAutoSpeedEnabled(enabled: Boolean) {
        autoSpeedEnabled = enabled
    }
    
    /**
     * 设置速度范围
     * @param min 最小速度(字符/秒)
     * @param max 最大速度(字符/秒)
     * @param threshold 缓冲区阈值
     */
    fun setSpeedRange(min: Int, max: Int, threshold: Int) {
        // An invalid range is rejected as a whole. A valid one takes effect at the next
        // adjustSpeed.
        if (min <= 0 || max <= min || threshold <= 0) return
        
        minDisplaySpeed = min
        maxDisplaySpeed = max
        bufferThreshold = threshold
    }
    
    /**
     * 设置一次显示的字符数
     * @param size 字符数
     */
    fun setBatchSize(size: Int) {
        if (size <= 0) return
        batchSize = size
    }
    
    /**
     * 暂停显示(但不丢弃缓冲区)
     */
    fun pause() {
        if (isDisplaying) {
            // Only the scheduled tick is removed, so queued characters stay for resume.
            mHandler.removeCallbacks(displayRunnable)
            isDisplaying = false
        }
    }
    
    /**
     * 继续显示(如果有缓冲区)
     */
    fun resume() {
        // Nothing happens if a tick is already pending or the queue is empty.
        if (!isDisplaying && textBuffer.isNotEmpty()) {
            isDisplaying = true
            mHandler.post(displayRunnable)
        }
    }
    
    /**
     * 立即显示所有缓冲区内容
     */
    fun showAllImmediately() {
        // The tick is cancelled first so it cannot append after the drained text is shown.
        mHandler.removeCallbacks(displayRunnable)
        
        // 将所有缓冲区内容添加到显示
        val remaining = StringBuilder()
        while (textBuffer.isNotEmpty()) {
            remaining.append(textBuffer.poll())
        }
        currentTextBuilder.append(remaining)
        
        text = currentTextBuilder
        isDisplaying = false
    }
    
    /**
     * 重置控件状态，清空缓冲区
     */
    fun reset() {
        mHandler.removeCallbacks(displayRunnable)
        textBuffer.clear()
        currentTextBuilder.clear()
        text = ""
        isDisplaying = false
    }
    
    /**
     * 当前显示缓冲区大小
     */
    fun getBufferSize(): Int = textBuffer.size
    
    /**
     * 获取当前显示速度(字符/秒)
     */
    fun getCurrentSpeed(): Int = currentDisplaySpeed
    
    /**
     * 在控件从窗口分离时，确保释放资源
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ticking stops, but the queue and shown text are kept; appendFlowText or resume restarts
        // the loop.
        mHandler.removeCallbacks(displayRunnable)
        isDisplaying = false
    }
}
