/*
 * Tracks one AI summary request as a series of analytics events sent through UTAnalytics. init
 * calls reset, which sets a fresh query id and returns the stage to INIT, and then stores the
 * parameters shared by every event. Each stage method sends its event only when it moves pointStep
 * forward. Every event gets the shared parameters plus a timestamp and the query id.
 */
package com.taobao.selvodor.utils

import android.text.TextUtils
import com.briretec.llm.assistant.main.utils.logd
import com.ut.mini.UTAnalytics
import com.ut.mini.internal.UTOriginalCustomHitBuilder
import java.util.UUID

class AiStatistics {

    /**
     * Dashless UUID that groups the events of one request; it is set by reset and sent as
     * query_id.
     */
    private var id: String? = null

    var pointStep: PointStep = PointStep.INIT
        private set

    private var pageName: String? = null

    private var params: MutableMap<String, String?> = hashMapOf()

    fun end() {
        // Terminal events fire only up to FIRST_VIEW, so at most one is sent per init. For
        // example, after firstReplayText sets the stage to 5, end does nothing.
        if (pointStep.index > PointStep.FIRST_VIEW.index) return
        pointStep = PointStep.END
        point("ai_summary_end")
    }

    fun fail() {
        if (pointStep.index > PointStep.FIRST_VIEW.index) return
        pointStep = PointStep.FAIL
        point("ai_summary_fail")
    }

    fun cancel() {
        if (pointStep.index > PointStep.FIRST_VIEW.index) return
        pointStep = PointStep.CANCEL
        point("ai_summary_cancel")
    }

    fun init(
        pageName: String?,
        tab: String?, model: String?, keyword: String?, streamChannel: String? = null,
        messageId: String? = null
    ) {
        reset()
        this.pageName = pageName
        params = hashMapOf()
        params["tab"] = tab
        params["model"] = model
        params["keyword"] = keyword
        if (streamChannel != null) {
            params["stream_channel"] = streamChannel
        }

        if (!messageId.isNullOrEmpty()) {
            params["messageId"] = messageId
        }
    }

    fun firstToken() {
        // Stages only move forward. After firstTokenView (4), a late firstToken (3) sends nothing.
        if (pointStep.index < PointStep.FIRST_TOKEN.index) {
            pointStep = PointStep.FIRST_TOKEN
            point("ai_summary_first")
        }
    }

    fun firstReplayText() {
        if (pointStep.index < PointStep.FIRST_REPLAY_TEXT.index) {
            pointStep = PointStep.FIRST_REPLAY_TEXT
            point("ai_summary_replytext_first")
        }
    }

    fun firstReplayTextView() {
        if (pointStep.index < PointStep.FIRST_REPLAY_TEXT_VIEW.index) {
            pointStep = PointStep.FIRST_REPLAY_TEXT_VIEW
            point("ai_summary_replytext_view")
        }
    }

    fun firstTokenView() {
        if (pointStep.index < PointStep.FIRST_VIEW.index) {
            pointStep = PointStep.FIRST_VIEW
            point("ai_summary_view")
        }
    }

    fun start() {
        if (pointStep.index < PointStep.START.index) {
            pointStep = PointStep.START
            point("ai_summary_start")
        }
    }

    fun point(point: String?, appendArgs: Map<String, String?>? = null) {
        logd("point: $point", "AiStatistics")
        if (TextUtils.isEmpty(point)) {
            return
        }

        // The map is copied so that per-event keys never get into the shared map. appendArgs goes
        // in last, so it can override l_t or query_id.
        val params = params.toMutableMap()
        params["l_t"] = System.currentTimeMillis().toString()
        params["query_id"] = id
        appendArgs?.run {
            params.putAll(this)
        }

        val build = UTOriginalCustomHitBuilder(pageName, 19999, point, "ai_statistics", "", params).build()
        UTAnalytics.getInstance().defaultTracker.send(build)
    }

    fun reset() {
        id = UUID.randomUUID().toString().replace("-", "")
        pointStep = PointStep.INIT
    }
}
