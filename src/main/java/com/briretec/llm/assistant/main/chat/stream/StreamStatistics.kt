/*
 * Records the timing milestones of one streamed answer under a single lock and sends them as one
 * tracking event. Callers begin with start(), then feed firstMessageId and onTextOutput with the
 * cumulative answer text, and end successfully with apiFinish followed by pageStreamFinish;
 * cancel, manualCancel or fail end it with a stop or error status. A forward-only LifecycleState
 * decides which calls still record, and REPORTED turns every later terminal call into a no-op, so
 * the event goes out at most once. Milestones use the wall clock, output gaps use the monotonic
 * elapsed clock, and both clocks, the reporter and the debug logger can be swapped through the
 * constructor.
 */
package com.briretec.llm.assistant.main.chat.stream

import android.os.SystemClock
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.trackCustom
import java.util.UUID

/**
 * Collects the timing milestones of one streamed answer and reports them once as a tracking event.
 */
internal class StreamStatistics(
    private val keyword: String,
    source: String,
    private val currentTimeMillis: () -> Long = { System.currentTimeMillis() },
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
    private val reportAction: (Map<String, String>) -> Unit = { params ->
        trackCustom(PAGE_NAME, EVENT_NAME) {
            putAll(params)
        }
    },
    private val debugAction: (String) -> Unit = { message ->
        logd(message, TAG)
    }
) {

    internal enum class CurrentStatus(val value: String) {
        SUCCESS("success"),
        STOP("stop"),
        ERROR("error")
    }

    // The index gives the order that advanceTo compares, so the state can only move forward.
    internal enum class LifecycleState(val index: Int) {
        INIT(0),
        STARTED(1),
        API_FINISHED(2),
        PAGE_FINISHED(3),
        REPORTED(4)
    }

    private val lock = Any()
    // Fallback question id used until firstMessageId supplies a real message id.
    private val localQuestionId = UUID.randomUUID().toString().replace("-", "")
    // Unknown sources are stored as "bar", so the reported source is always one of
    // ALLOWED_SOURCES.
    private val source = normalizeSource(source)
    private var state = LifecycleState.INIT
    private var userQueryTime: Long? = null
    private var queryStartTime: Long? = null
    private var firstTokenTime: Long? = null
    private var queryEndTime: Long? = null
    private var totalCharCount = 0
    private var lastTextLength = 0
    private var lastOutputElapsedMs: Long? = null
    // Only gaps longer than SLOW_GAP_THRESHOLD_MS between text growths are kept, in arrival order.
    private val slowGapsMs = ArrayList<Long>()
    private var questionId = localQuestionId
    private var sessionId = ""

    // Runs only from INIT; a repeated call keeps the first user query time.
    fun start() {
        synchronized(lock) {
            if (state != LifecycleState.INIT) {
                return
            }
            userQueryTime = currentTimeMillis()
            advanceTo(LifecycleState.STARTED)
            debugNode("user_query", "time=$userQueryTime")
        }
    }

    // Only the first non-blank message id sets the query start time and question id; the session
    // id is taken from the first call whose argument is non-blank.
    fun firstMessageId(messageId: String, sessionId: String) {
        synchronized(lock) {
            if (!canRecordMilestone() || messageId.isBlank()) {
                return
            }
            if (queryStartTime == null) {
                queryStartTime = currentTimeMillis()
                questionId = messageId
                debugNode(
                    node = "query_start",
                    detail = "time=$queryStartTime, message_id=$messageId, session_id=$sessionId"
                )
            }
            if (this.sessionId.isBlank()) {
                this.sessionId = sessionId
            }
        }
    }

    // Expects the whole answer so far, not a delta: only growth over the previous length is
    // counted.
    fun onTextOutput(text: String) {
        synchronized(lock) {
            if (!canRecordMilestone()) {
                return
            }
            if (firstTokenTime == null && text.isNotBlank()) {
                firstTokenTime = currentTimeMillis()
                debugNode("first_token", "time=$firstTokenTime")
            }
            val currentLength = text.length
            if (currentLength < lastTextLength) {
                // Shorter text resets the baseline without counting any characters.
                lastTextLength = currentLength
                lastOutputElapsedMs = elapsedRealtime()
                return
            }
            // Same length means no new characters, so neither the count nor the gap clock moves.
            if (currentLength == lastTextLength) {
                return
            }
            val currentElapsedMs = elapsedRealtime()
            // For example, going from 10 to 25 characters adds 15; if the previous growth was 150
            // ms earlier, 150 is kept as a slow gap.
            totalCharCount += currentLength - lastTextLength
            val previousOutputElapsedMs = lastOutputElapsedMs
            // The first growth has no earlier timestamp, so it never produces a gap.
            if (previousOutputElapsedMs != null) {
                val gapMs = currentElapsedMs - previousOutputElapsedMs
                if (gapMs > SLOW_GAP_THRESHOLD_MS) {
                    slowGapsMs.add(gapMs)
                    debugNode("char_latency_gap", "gap_ms=$gapMs, total_char_cnt=$totalCharCount")
                }
            }
            lastTextLength = currentLength
            lastOutputElapsedMs = currentElapsedMs
        }
    }

    fun apiFinish() {
        synchronized(lock) {
            if (!canRecordMilestone()) {
                return
            }
            if (queryEndTime == null) {
                queryEndTime = currentTimeMillis()
            }
            // An apiFinish before start leaves the state at INIT because canRecordMilestone
            // already returned.
            advanceTo(LifecycleState.API_FINISHED)
            debugNode("api_finish", "query_end_time=$queryEndTime")
        }
    }

    // Success is reported only when apiFinish came first; otherwise the call is ignored and the
    // statistics stay open.
    fun pageStreamFinish() {
        val snapshot = synchronized(lock) {
            if (state != LifecycleState.API_FINISHED) {
                debugNode("page_stream_finish_ignored", "reason=api_not_finished")
                return
            }
            advanceTo(LifecycleState.PAGE_FINISHED)
            debugNode("page_stream_finish", "time=${currentTimeMillis()}")
            buildTerminalSnapshot(CurrentStatus.SUCCESS)
        }
        // The report runs outside the lock so a slow or failing reporter does not block other
        // calls.
        snapshot?.let(::report)
    }

    fun cancel() {
        reportOnce(CurrentStatus.STOP, "cancel")
    }

    fun manualCancel() {
        reportOnce(CurrentStatus.STOP, "manual_cancel")
    }

    fun fail() {
        reportOnce(CurrentStatus.ERROR, "fail")
    }

    // Works from any state, including INIT, so a stop or error is reported even without start;
    // after REPORTED the snapshot is null and nothing is sent.
    private fun reportOnce(currentStatus: CurrentStatus, terminalNode: String) {
        val snapshot = synchronized(lock) {
            debugNode(terminalNode)
            buildTerminalSnapshot(currentStatus)
        }
        snapshot?.let(::report)
    }

    // Milestones are recorded only between start and the terminal report, and also after apiFinish
    // so late output still counts.
    private fun canRecordMilestone(): Boolean {
        return state == LifecycleState.STARTED || state == LifecycleState.API_FINISHED
    }

    private fun advanceTo(target: LifecycleState) {
        if (target.index > state.index) {
            state = target
        }
    }

    // Fills in a missing end time and marks the state REPORTED before building the map, which is
    // what makes reporting one-shot.
    private fun buildTerminalSnapshot(currentStatus: CurrentStatus): Map<String, String>? {
        if (state == LifecycleState.REPORTED) {
            return null
        }
        if (queryEndTime == null) {
            queryEndTime = currentTimeMillis()
            debugNode("query_end", "time=$queryEndTime, status=${currentStatus.value}")
        }
        state = LifecycleState.REPORTED
        return buildSnapshot(currentStatus)
    }

    private fun buildSnapshot(currentStatus: CurrentStatus): Map<String, String> {
        // A linked map keeps the keys in this order for the tracking event.
        return linkedMapOf(
            "user_query_time" to asTrackTime(userQueryTime),
            "query_start_time" to asTrackTime(queryStartTime),
            "first_token_time" to asTrackTime(firstTokenTime),
            "query_end_time" to asTrackTime(queryEndTime),
            "total_char_cnt" to totalCharCount.toString(),
            "char_latency_gap_list" to slowGapsMs.joinToString(prefix = "[", postfix = "]", separator = ","),
            "current_status" to currentStatus.value,
            "question_id" to questionId,
            "session_id" to sessionId,
            "keyword" to keyword,
            "source" to source
        )
    }

    // Unset milestones are reported as -1.
    private fun asTrackTime(value: Long?): String {
        return (value ?: MISSING_TIME).toString()
    }

    private fun debugNode(node: String, detail: String = "") {
        val suffix = if (detail.isNotEmpty()) ", $detail" else ""
        // Logging failures are swallowed so they cannot break the locked bookkeeping.
        runCatching {
            debugAction.invoke("node=$node, state=${state.name}$suffix")
        }
    }

    private fun report(snapshot: Map<String, String>) {
        // Any exception from the reporter is logged and not rethrown to the caller.
        runCatching {
            debugNode(
                node = "report_start",
                detail = "status=${snapshot["current_status"]}, question_id=${snapshot["question_id"]}"
            )
            reportAction.invoke(snapshot)
            debugNode("report_success")
        }.onFailure {
            loge("report stream statistics failed", it, TAG)
        }
    }

    companion object {
        private const val TAG = "StreamStatistics"
        private const val PAGE_NAME = "/BrireTecMall.ali_dr.qa"
        private const val EVENT_NAME = "/BrireTecMall.ali_dr.qa_query_user_experience_performance_monitor"
        private const val MISSING_TIME = -1L
        private const val SLOW_GAP_THRESHOLD_MS = 100L
        private val ALLOWED_SOURCES = setOf("bar", "sug", "rec", "bar_his", "his", "fav", "cdss", "share", "qa_recommend")

        private fun normalizeSource(source: String): String {
            // "qa_bar" is mapped to "bar" before the allow-list check.
            val normalizedSource = if (source == "qa_bar") "bar" else source
            return normalizedSource.takeIf { it in ALLOWED_SOURCES } ?: "bar"
        }
    }
}
