/*
 * Paces incoming model text into a typewriter-style stream and reports each visible state through
 * the onTextOutput callback. Callers feed either cumulative snapshots through appendDeltaText,
 * which works out the new tail, or raw chunks through appendText. Both push characters into
 * textBuffer and start processRunnable on the main looper. Each tick, roughly every 16 ms, first
 * emits queued special characters and bracket citations at once, then emits ordinary characters in
 * proportion to elapsed time and currentProcessSpeed, while adjustProcessSpeed raises or lowers
 * that speed from the backlog size. A leading partial "<think>" tag is held back from output, and
 * pause, resume, reset and processAllImmediately stop, restart or flush the same shared queue and
 * flags.
 */
package com.briretec.llm.assistant.main.search.ui

import android.os.Handler
import android.os.Looper
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.logd
import java.util.LinkedList
import java.util.Queue

/**
 * The Boolean handed to onTextOutput is true when no queued characters remain after that output,
 * and it is always true on the direct, reset, finish, flush, no-change and no-more-text paths;
 * false means more characters are still waiting.
 */
class FlowTextProcessor(
    private var enableTypewriterEffect: Boolean = true,
    private var onTextOutput: ((String, Boolean) -> Unit)? = null
) {
    private val TAG: String = "FlowTextProcessor"

    /**
     * Characters waiting to be shown, in arrival order; ticks poll from the head, while reset,
     * flushes and the non-continuous snapshot branches clear it.
     */
    private val textBuffer: Queue<Char> = LinkedList<Char>()

    /**
     * Text emitted so far; ticks append one polled character at a time, while reset, direct mode,
     * flushes and non-continuous snapshots set it wholesale.
     */
    private var currentText = ""
    /**
     * True from the moment a tick is posted until the queue drains, or until pause, reset or a
     * flush cancels the loop; it stops appendText and resume from posting a second loop.
     */
    private var isProcessing = false
    /**
     * While set, appendText still queues characters but does not start the tick loop; only resume
     * clears it, and reset leaves it as it is.
     */
    private var isPaused = false
    private var noMoreText = false

    // 渲染速度设置（字符/秒）----------- 渲染速度支持动态调整！！！
    private var baseProcessSpeed = 60 // 基础处理速度：60字符/秒
    /**
     * Speed the ticks actually use; adjustProcessSpeed moves it toward a backlog-based target, and
     * resetToBaseSpeed puts it back when the queue drains, on reset and on a flush.
     */
    private var currentProcessSpeed = baseProcessSpeed
    private var maxProcessSpeed = 90 // 最大处理速度：90字符/秒
    private var emergencyProcessSpeed = 150 // 应急处理速度：150字符/秒
    private var constantSeconds = 3 // 基础速度匀速输出时长：3秒
    private var emergencyThreshold = 270 // 队列积压阈值：270字符
    private var processedCharCount = 0
    private var speedCheckInterval = 10 // 没处理10个字符查看一次速率
    /**
     * Starting at 0 lets the first call to adjustProcessSpeed pass its 300 ms gap check.
     */
    private var lastSpeedAdjustTime: Long = 0
    private var minSpeedAdjustInterval: Long = 300 // 每隔300ms调整一次速率

    private var charInterval = 1000 / baseProcessSpeed
    private val mHandler = Handler(Looper.getMainLooper())

    // 用于去重/校验的上次完整文本
    private var lastFullText: String = ""


    // 打印逻辑
    // --------------- 时间基准的打印（tick）实现 -----------------
    // 每次 runnable 触发的时间间隔（ms）
    private val tickIntervalMs = 16L

    // 每次 tick 最多允许打印的字符点数量（防抖/限制每次渲染的点数）
    // 当积压很多时仍会保证不会一次性打印超过这个上限
    private var charsPerTick = 10

    // 为了精确合并分数速度（例如 15.5 字符/秒）使用累计小数
    private var fractionalChars = 0f

    // 上次 tick 时间（毫秒）用于计算 elapsed
    private var lastTickTime = 0L

    private var totalEmittedChars = 0

    /**
     * 特殊字符集合：遇到这些字符时会直接优先处理（用于样式/标签等场景）
     *
     * 目标：
     * - 处理 Markdown 符号、HTML 标签、代码符号、控制符等。
     * - 重点关注 * # [ ] ~ - / < > ` _ | \
     *
     * 说明：
     * - *：Markdown 斜体/粗体/列表项
     * - #：Markdown 标题
     * - [ ]：Markdown 链接/任务列表
     * - ~：Markdown 删除线
     * - -：Markdown 列表项/分隔线
     * - /：HTML 标签结束/路径分隔符
     * - < >：HTML 标签开始/结束
     * - `：Markdown 代码片段
     * - _：Markdown 斜体/粗体
     * - |：Markdown 表格
     * - \：转义字符
     *
     * 扩展思路：
     * - 可通过 setSpecialChars / addSpecialChar / removeSpecialChar 调整。
     */
    private val specialChars: MutableSet<Char> = mutableSetOf(
        '*',   // Markdown 星号，用于斜体/粗体
        '#',   // Markdown 井号，用于标题
        '[', ']',  // Markdown 链接，任务列表
        '~',   // Markdown 删除线
        '-',   // Markdown 无序列表项/分隔线
        '/',   // 用作闭合标签的一部分（例如 </tag>）或路径分隔符
        '<', '>',  // HTML/XML 标签的开始和结束符
        '`',   // Markdown 代码标记（行内代码/代码块）
        '_',   // Markdown 斜体/粗体
        '|',   // Markdown 表格分隔符
        '\\'   // 转义字符（例如 \\* 表示字面星号）
    )

    /**
     * 引用字符集合：以 "[" 开头后用于识别引用形式（例如 [1]）
     *
     * 说明：
     * - 当遇到 '[' 时会开启“引用模式”，随后遇到数字、逗号、冒号等都视为引用的一部分
     */
    private val refChars = mutableSetOf(
        ',', ':', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    )

    // 打印逻辑Runnable
    private val processRunnable: Runnable = object : Runnable {
        // Runs on the main looper; each call either ends the loop because the queue is empty, or
        // emits some characters, reports them and reschedules itself through scheduleNextTick.
        override fun run() {
            // 1.队列为空则处理完成
            if (textBuffer.isEmpty()) {
                // Draining the queue ends the loop without rescheduling; the next appendText or
                // resume starts a new one. This final report is not filtered for a partial
                // "<think>".
                isProcessing = false
                // 恢复默认处理速度
                resetToBaseSpeed()

                // 队列为空后，通知流程结束，仅更新一次最终输出
                invokeTextOutput(currentText, true, "finish")
                return
            }

            // lastTickTime is set by appendText and at the end of every tick but not by resume, so
            // the first tick after a resume sees the whole pause as elapsed time.
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - lastTickTime  // 自上次处理的时间间隔（毫秒）

            // 2.优先处理队列首部的特殊字符，优先处理流程：
            // - 特殊字符（视觉打印上有一个行之为故要保证特殊字符必须完整打印）
            // - 非特殊字符则根据速率处理
            var isRefMode = false  // 是否是引用场景（[3,4]、[3]等）
            // Characters at the head are emitted at once, ahead of the time budget, as long as
            // they are special characters or part of a citation, so markup such as "**" or "</"
            // appears as a unit. For a queue "[3,4]ab", '[' switches to citation mode, '3', ','
            // and '4' keep the loop going, and ']' is emitted and ends it, leaving "ab" for the
            // rate-limited step.
            while (!textBuffer.isEmpty()) {
                val firstChar: Char? = textBuffer.peek() // 可能是个null，因此用了个Char?修饰
                if (firstChar != null && '[' == firstChar) {
                    isRefMode = true
                }
                if (isRefMode) {
                    // 如果是[ref]模式，不停的打印字符，直到打印出一个非引用字符为止
                    setCurrentScreenText(currentText + textBuffer.poll())
                    // The head was already polled above, so a character that is neither '[' nor in
                    // refChars is still emitted, and the loop then ends at the break below.
                    if ('[' == firstChar || (firstChar != null && refChars.contains(firstChar))) {
                        continue
                    }
                } else if (firstChar != null) {
                    // 如果是普通字符，仅在文本仍可能是<think>开头时继续打印，否则结束本轮循环
                    if (!isSpecialChar(firstChar) &&
                        (1 > currentText.length || currentText.length >= 8 || !"<think>".startsWith(
                            currentText
                        ))
                    ) {
                        // Reached for an ordinary character unless currentText is a 1 to 7
                        // character prefix of "<think>", in which case the rest of that tag is
                        // pulled in at once; at exactly "<think>" one more ordinary character is
                        // still pulled before the length of 8 ends the exception.
                        break
                    }
                    setCurrentScreenText(currentText + textBuffer.poll())
                    continue
                }
                break
            }

            // 3. 计算可处理字符数
            val expectedChars = currentProcessSpeed * elapsedTime / 1000.0f
            fractionalChars += expectedChars  // 累计可处理字符数
            val charsToProcess = fractionalChars.toInt()  // 当前应处理的字符数
            fractionalChars -= charsToProcess  // 保留剩余小数，避免累计误差

            // No ordinary character is due yet; the screen text is still reported unless it is
            // empty or a partial "<think>", so pre-emitted characters show without waiting, and
            // the same text may be reported again on consecutive ticks.
            if (charsToProcess <= 0) {
                // 没有字符需要处理（时间不足），仅输出已打印的特殊字符
                if ((1 > currentText.length || currentText.length >= 8 || !"<think>".startsWith(
                        currentText
                    ))
                    && currentText.isNotEmpty()
                ) {
                    invokeTextOutput(currentText, textBuffer.isEmpty(), "special-only")
                }
                lastTickTime = currentTime
                scheduleNextTick()
                return
            }

            // 4. 计算本次处理实际字符数
            val actualToProcess = minOf(charsToProcess, charsPerTick)
            var itemProcessed = 0

            // 按速率逐个处理字符
            while (!textBuffer.isEmpty() && itemProcessed < actualToProcess) {
                val c = textBuffer.poll()

                // 将新的当前字符添加到循环累计变量中
                setCurrentScreenText(currentText + c)

                // 监控队列状态（每处理10个字符检查1次）
                processedCharCount++
                itemProcessed++
                if (processedCharCount >= speedCheckInterval) {
                    adjustProcessSpeed()
                    processedCharCount = 0  // 重置计数
                }
            }

            // 打印开头是<think>标签时，不输出
            if (1 <= currentText.length && currentText.length < 8 && "<think>".startsWith(
                    currentText
                )
            ) {
                // Text starting with "<think>" is not reported until it reaches 8 characters or
                // stops matching the tag's prefix; if the queue drains first, the finish branch
                // reports it anyway.
                logd("its start with <think>, do not print it.", TAG)
            } else {
                invokeTextOutput(currentText, textBuffer.isEmpty(), "normal-output")
            }

            // 5. 安排下一次处理
            lastTickTime = currentTime
            scheduleNextTick()
        }
    }


    /**
     * 追加增量文本（自动处理特殊字符）
     *
     * @param fullText 全量文本
     */
    fun appendDeltaText(fullText: String?) {
        // fullText is expected to be the whole text received so far, not a fragment; it is
        // compared with lastFullText to find what is new. Null or empty input is logged and
        // changes nothing.
        logd("appendDeltaText: $fullText", TAG)
        if (fullText == null || fullText.isEmpty()) {
            loge("appendDeltaText-Empty text to append", TAG)
            return
        }
        // 解码HTML实体
        val decodedText = decodeHtml(fullText)
        logd("appendDeltaText decoded: $decodedText", TAG)
        // 如果禁用打字机效果，直接处理
        if (!enableTypewriterEffect) {
            // Direct mode replaces the screen text with the whole decoded snapshot instead of
            // appending to it.
            lastFullText = decodedText
            setCurrentScreenText(decodedText)
            invokeTextOutput(currentText, true, "direct-forward-delta")
            return
        }

        // 全量模式
        // 首次输出，直接将文字推送到流程处理器内部待处理
        if (lastFullText.isEmpty()) {
            // Also reached after reset, which empties lastFullText, so the first snapshot of a new
            // stream is queued in full.
            lastFullText = decodedText
            appendText(decodedText)
            return
        }


        // 打字机逻辑...
        var delta = ""
        // 检查是否是连续的增量
        if (decodedText.startsWith(lastFullText)) {
            // 这是标准的增量模式
            delta = decodedText.substring(lastFullText.length)
        } else {
            // 这不是一个连贯的全量文本流
            if (decodedText.length > lastFullText.length) {
                // The snapshot changed earlier content but grew: it keeps as many characters as
                // are already on screen, taken from the new snapshot, drops the queue and queues
                // the rest. For lastFullText "Hello wor", currentText "Hello" and new "Hello,
                // world", the screen becomes "Hello" and ", world" is queued.
                loge("appendDeltaText-Text not continuous: use compatible mode:substring", TAG)
                // 截取与当前屏幕文本等长的部分作为当前文本
                setCurrentScreenText(decodedText.substring(0, currentText.length))
                textBuffer.clear()
                // handle delta
                delta = decodedText.substring(currentText.length)
            } else {
                // 针对极端异常情况的兼容处理，清空待处理队列，直接以delta全量模式将数据推送出去
                loge("appendDeltaText-Text not continuous: use compatible mode:replace", TAG)
                // The snapshot neither extends nor outgrows the last one, so it becomes the screen
                // text at once and nothing is queued; a running loop then finds the queue empty on
                // its next tick and reports the finish.
                setCurrentScreenText(decodedText)
                textBuffer.clear()
                delta = ""
            }
        }
        lastFullText = decodedText;
        // An empty delta comes from an identical snapshot or the replace branch; output is forced
        // only when no loop is running, since a running loop reports on its own.
        if (delta.isNotEmpty()) {
            appendText(delta)
        } else if (!isProcessing && textBuffer.isEmpty()) {
            // 没有新增内容但需要触发一次输出
            logd("appendDeltaText: no delta but trigger output for current state", TAG)
            invokeTextOutput(currentText, true, "delta-no-change")
        }
    }

    /**
     * 追加文本（自动处理特殊字符）
     *
     * @param text 要追加的文本
     */
    fun appendText(text: String) {
        // 如果禁用打字机效果，直接处理
        if (!enableTypewriterEffect) {
            // Direct mode appends the chunk and reports at once, without touching lastFullText.
            setCurrentScreenText(
                StringBuilder()
                    .append(currentText)
                    .append(text)
                    .toString()
            )
            invokeTextOutput(currentText, true, "direct-forward")
            return
        }

        for (item in text) {
            textBuffer.add(item)
        }

        // A running loop picks up the new characters by itself, and while paused they wait for
        // resume. Setting lastTickTime here gives the first tick almost no elapsed time, so it
        // usually emits only special or citation characters at the head.
        if (!isProcessing && !isPaused) {
            isProcessing = true
            lastTickTime = System.currentTimeMillis()
            // 立即 post 一次，处理现有缓冲区
            mHandler.post(processRunnable)
        }
    }

    /**
     * 清空所有状态与缓冲区（重置处理器到初始状态）
     */
    fun reset() {
        logd("reset", TAG)
        // The pending tick is removed first so it cannot run against the cleared state; isPaused
        // is left unchanged, so a paused processor stays paused after reset.
        mHandler.removeCallbacks(processRunnable)
        textBuffer.clear()
        setCurrentScreenText("")
        lastFullText = ""
        isProcessing = false
        noMoreText = false
        resetToBaseSpeed()
        processedCharCount = 0
        totalEmittedChars = 0
        fractionalChars = 0f
        // The emptied text is reported as final.
        invokeTextOutput(currentText, true, "reset")
    }

    /**
     * 暂停处理（移除 pending 的 runnable）
     */
    fun pause() {
        isPaused = true
        if (isProcessing) {
            // The queue stays as it is, and lastTickTime is not updated.
            mHandler.removeCallbacks(processRunnable)
            isProcessing = false
        }
    }

    /**
     * 恢复处理（如果有待处理内容且当前未在处理则继续）
     */
    fun resume() {
        isPaused = false
        if (!isProcessing && !textBuffer.isEmpty()) {
            isProcessing = true
            // The speed is re-evaluated for the current backlog before restarting, subject to the
            // 300 ms gap inside adjustProcessSpeed.
            adjustProcessSpeed()
            mHandler.post(processRunnable)
        }
    }

    /**
     * 立即显示所有缓冲区文本（禁用打字机效果）
     */
    fun processAllImmediately() {
        // The loop is cancelled, then the whole queue is moved onto the screen text and reported
        // as final; lastFullText is untouched, so later snapshots are still compared with the last
        // one received.
        mHandler.removeCallbacks(processRunnable)

        // 清空缓冲区并合并文本
        val remaining = StringBuilder()
        for (item in textBuffer) {
            remaining.append(item)
        }
        textBuffer.clear()

        setCurrentScreenText(
            StringBuilder()
                .append(currentText)
                .append(remaining)
                .toString()
        )
        invokeTextOutput(currentText, true, "process-all-immediately")
        isProcessing = false
        resetToBaseSpeed()
    }

    /**
     * 设置边界字符集合（完全覆盖）
     *
     * @param chars 新的边界字符集合
     */
    fun setSpecialChars(chars: MutableSet<Char>) {
        // The new set is used by isSpecialChar from the next tick on; citation handling through
        // '[' and refChars does not depend on it.
        specialChars.clear()
        specialChars.addAll(chars)
    }

    /**
     * 添加边界字符
     *
     * @param c 要添加的边界字符
     */
    fun addSpecialChar(c: Char) {
        specialChars.add(c)
    }

    /**
     * 移除边界字符
     *
     * @param c 要移除的边界字符
     */
    fun removeSpecialChar(c: Char) {
        specialChars.remove(c)
    }

    /**
     * 设置是否启用打字机效果（字符逐个输出）
     *
     * @param enable 是否启用：true=逐字显示；false=直接全部显示
     */
    fun setEnableTypewriterEffect(enable: Boolean) {
        if (enableTypewriterEffect == enable) {
            return
        }
        // Turning the effect off flushes anything queued; turning it on starts nothing until the
        // next append.
        enableTypewriterEffect = enable
        logd("setEnableTypewriterEffect: $enable", TAG)
        // 如果切换到直接模式，处理现有缓冲区
        if (!enable && !textBuffer.isEmpty()) {
            processAllImmediately()
        }
    }

    /**
     * 判断字符是否为特殊字符
     *
     * @param c 要检查的字符
     * @return `true`表示是特殊字符
     */
    private fun isSpecialChar(c: Char): Boolean {
        val result = specialChars.contains(c)
        if (result) {
            logd("isSpecialChar: $c => $result", TAG)
        }
        return result
    }

    /**
     * 释放资源
     */
    fun destroy() {
        // Only the loop and the callback are dropped; queue and text are kept, and later calls
        // still run but report nowhere until a listener is set again.
        mHandler.removeCallbacks(processRunnable)
        onTextOutput = null
    }

    /**
     * 获取当前处理队列大小
     *
     * @return 缓冲区中待处理字符数量
     */
    fun getQueueSize(): Int {
        return textBuffer.size
    }

    /**
     * 服务端整体输出是否结束
     */
    fun noMoreText() {
        this.noMoreText = true
        logd("no-more-text-set", TAG)
        // While a loop is running, the finish report comes from the tick that drains the queue, so
        // a report is sent here only when idle.
        if (!this.isProcessing) {
            logd("no-more-text-finish", TAG)
            invokeTextOutput(currentText, true, "<no-more-text>")
        }
    }

    /**
     * 返回当前配置的处理速度
     *
     * @return 字符/秒
     */
    fun getCurrentProcessSpeed(): Int {
        return currentProcessSpeed
    }

    fun setBaseProcessSpeed(charsPerSecond: Int) {
        if (charsPerSecond <= 0) {
            return
        }
        // Example: with base and current both 60, setting 80 moves current to 80; if an adjustment
        // had left current at 75, it stays 75 until the next resetToBaseSpeed. Values of 0 or less
        // are ignored.
        val oldBaseSpeed = baseProcessSpeed
        this.baseProcessSpeed = charsPerSecond
        // 同步当前速度（如果当前未被动态调整过）
        if (currentProcessSpeed == oldBaseSpeed) {
            this.currentProcessSpeed = charsPerSecond
            this.charInterval = 1000 / charsPerSecond
        }
    }

    fun setCharsPerTick(charsPerTick: Int) {
        this.charsPerTick = charsPerTick
    }

    fun setMaxProcessSpeed(charsPerSecond: Int) {
        // This must exceed the current base speed, and setEmergencyProcessSpeed must exceed the
        // current max, so when raising all three call the setters in base, max, emergency order; a
        // value that fails its check is ignored without notice.
        if (charsPerSecond <= baseProcessSpeed) {
            return
        }
        this.maxProcessSpeed = charsPerSecond
    }

    fun setEmergencyProcessSpeed(charsPerSecond: Int) {
        if (charsPerSecond <= maxProcessSpeed) {
            return
        }
        this.emergencyProcessSpeed = charsPerSecond
    }

    fun setConstantSeconds(seconds: Int) {
        if (seconds <= 0) {
            return
        }
        this.constantSeconds = seconds
    }

    fun setEmergencyThreshold(threshold: Int) {
        if (threshold <= 0) {
            return
        }
        this.emergencyThreshold = threshold
    }

    fun setOnTextOutputListener(callback: (String, Boolean) -> Unit) {
        this.onTextOutput = callback
    }

    /**
     * 恢复默认处理速度
     */
    private fun resetToBaseSpeed() {
        currentProcessSpeed = baseProcessSpeed
        charInterval = 1000 / currentProcessSpeed
    }

    /**
     * 动态调整处理速度（核心逻辑）
     */
    private fun adjustProcessSpeed() {
        // At most one change per minSpeedAdjustInterval; lastSpeedAdjustTime only moves when the
        // speed actually changes, so an unchanged target does not delay the next attempt.
        val currentTime = System.currentTimeMillis()
        // 避免调整过于频繁（至少间隔 minSpeedAdjustInterval）
        if (currentTime - lastSpeedAdjustTime < minSpeedAdjustInterval) {
            return
        }

        val queueSize = textBuffer.size // 当前队列中的字符数
        val targetSpeed = calculateDynamicSpeed(queueSize)

        // 平滑调整：不会瞬间跳变，避免视觉卡顿
        if (targetSpeed != currentProcessSpeed) {
            // Example: from 60 toward 150 the speed goes to 105, then 127; from 105 back toward 60
            // it goes to 91, since 18 + 73.5 is truncated.
            currentProcessSpeed = if (targetSpeed > currentProcessSpeed) {
                // 加速时快速跟上（50%新值 + 50%旧值）
                (0.5 * targetSpeed + 0.5 * currentProcessSpeed).toInt()
            } else {
                // 减速时缓慢减速（30%新值 + 70%旧值）
                (0.3 * targetSpeed + 0.7 * currentProcessSpeed).toInt()
            }

            loge(
                "Speed adjusted: $currentProcessSpeed chars/sec (queue size: $queueSize)",
                TAG
            )
            lastSpeedAdjustTime = currentTime
        }
    }

    /**
     * 根据队列大小计算动态速度（分级加速策略）
     */
    private fun calculateDynamicSpeed(queueSize: Int): Int {
        // 0. 先达到「应急速度匀速输出」阈值，再根据阈值切分直接转为应急速度输出防止流程卡死
        if (queueSize >= emergencyThreshold) {
            return emergencyProcessSpeed // 应急速度
        }
        // With the defaults the anchor is 60 × 3 = 180: up to 180 queued gives 60, 200 gives 60 ×
        // (1 + 20/180) = 66, 269 gives 89, and 270 or more returns the emergency 150. The linear
        // tier therefore tops out at 89 and never returns the max of 90. The anchor uses the base
        // speed, not the current one.
        val anchorQueueSize = baseProcessSpeed * constantSeconds;
        // 1. 队列积压少时，保持基础速度
        if (queueSize <= anchorQueueSize) {
            return baseProcessSpeed // 基础速度（默认60字/秒）
        }

        // 2. 队列积压中等时，线性加速（随队列增长线性提高速度，最多加到最大速度）
        val ratio = (queueSize - anchorQueueSize) / anchorQueueSize.toFloat()
        return (baseProcessSpeed * (ratio + 1)).toInt().coerceAtMost(maxProcessSpeed)
    }

    /**
     * 更新当前屏幕文本
     */
    private fun setCurrentScreenText(text: String) {
        currentText = text
    }

    /**
     * Every report passes through normalizeMarkdownTables before reaching the callback, and
     * nothing is reported while the callback is null.
     */
    private fun invokeTextOutput(text: String, hasBuffer: Boolean, from: String = "<UNK>") {
        onTextOutput?.invoke(normalizeMarkdownTables(text), hasBuffer)
    }

    /**
     * 安排下一次处理
     */
    private fun scheduleNextTick() {
        // Removing first keeps at most one pending copy of the runnable in the handler queue.
        mHandler.removeCallbacks(processRunnable)
        mHandler.postDelayed(processRunnable, tickIntervalMs)
    }

    /**
     * 解码常见的HTML实体
     */
    private fun decodeHtml(text: String): String {
        // Only these six named entities are replaced; any other entity passes through unchanged.
        var decoded = text
        decoded = decoded.replace("&lt;", "<")
        decoded = decoded.replace("&gt;", ">")
        // "&amp;" is decoded after the other entities, so "&amp;lt;" becomes the text "&lt;" and
        // not '<'.
        decoded = decoded.replace("&quot;", "\"")
        decoded = decoded.replace("&#39;", "'")
        decoded = decoded.replace("&nbsp;", " ")
        decoded = decoded.replace("&amp;", "&")
        return decoded
    }

    /**
     * 获取当前字符缓存队列情况，用于判断流式输出是否完整
     */
    public fun isFinish(fullContent: String): Boolean {
        // True only when the received snapshot equals the decoded content or is at least as long,
        // the queue is empty and no loop is running; when lastFullText is longer, the contents are
        // not compared.
        var decoded = decodeHtml(fullContent) // 解码HTML实体是为了对齐现有流程
        return ((lastFullText == decoded || lastFullText.length >= decoded.length) &&
                textBuffer.isEmpty() && !isProcessing)
    }

    /**
     * Compares lengths only, after the same decoding that appendDeltaText applies.
     */
    public fun isReceiveAllContent(data: String) = lastFullText.length >= decodeHtml(data).length

    public fun isTypewriterEffectEnabled() = enableTypewriterEffect

    /**
     * 设置要处理的文本（先清空所有状态，再追加文本）
     */
    public fun setText(text: String) {
        // appendText leaves lastFullText empty, so the next appendDeltaText call treats its
        // snapshot as the first one and queues all of it after this text.
        reset()
        appendText(text)
    }
}
