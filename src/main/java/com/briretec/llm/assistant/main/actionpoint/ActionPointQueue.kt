/*
 * Runs action point requests one at a time and rejects events whose scene type is already running
 * or waiting. dispatch queues an event and, when idle, starts it through the injected dx or
 * upgrade request function. A hit clears the whole queue and goes to handleDx or showUpgrade; any
 * other result calls continueWithNext to start the next event. Each started task gets a new
 * request id, and callbacks compare it with inFlight under the object's monitor, so answers from
 * replaced or finished tasks are only logged.
 */
package com.briretec.llm.assistant.main.actionpoint

import com.briretec.llm.assistant.dx.DxRequestResult
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import java.util.ArrayDeque

/**
 * clock gives milliseconds from System.nanoTime, so elapsed times do not follow wall-clock
 * changes.
 */
internal class ActionPointQueue(
    private val requestDx: (
        event: ActionPointEvent,
        callback: (DxRequestResult) -> Unit
    ) -> Unit,
    private val requestUpgrade: (callback: (UpgradeCheckResult) -> Unit) -> Unit,
    private val handleDx: (DxRequestResult) -> Unit,
    private val showUpgrade: (String) -> Unit,
    private val clock: () -> Long = { System.nanoTime() / 1_000_000L }
) {
    data class RunningTask(
        val event: ActionPointEvent,
        val requestId: Long,
        val startedAt: Long
    )

    private val queue = ArrayDeque<ActionPointEvent>()
    // The one task whose callback is awaited, or null when idle; it is guarded by the monitor
    // together with queue and nextRequestId.
    private var inFlight: RunningTask? = null
    private var nextRequestId = 1L

    // Returns false only when the event is dropped as a duplicate; an event that is merely queued
    // behind a different running scene still returns true.
    fun dispatch(event: ActionPointEvent): Boolean {
        val nextTask: RunningTask?
        synchronized(this) {
            val running = inFlight
            if (running != null && running.event.sceneType == event.sceneType) {
                // Negative differences are clamped to zero. Example: startedAt 1000 and clock 4500
                // give 3500, above the 3000 limit, so the new event takes over; at clock 3999 the
                // 2999 result drops it.
                val elapsedMillis = (clock() - running.startedAt).coerceAtLeast(0L)
                if (elapsedMillis > STALE_TASK_TIMEOUT_MILLIS) {
                    TriggerFlowLogger.info(
                        "action_stale_replace",
                        "sceneType=${event.sceneType}, oldRequestId=${running.requestId}, elapsedMillis=$elapsedMillis"
                    )
                    // The replacement gets a new request id, so the old request's callback later
                    // fails the id check; the queue is left untouched.
                    nextTask = createRunningTaskLocked(event)
                } else {
                    TriggerFlowLogger.info(
                        "action_enqueue_drop",
                        "sceneType=${event.sceneType}, reason=duplicate, elapsedMillis=$elapsedMillis"
                    )
                    return false
                }
            } else {
                val queued = queue.any { it.sceneType == event.sceneType }
                if (queued) {
                    TriggerFlowLogger.info(
                        "action_enqueue_drop",
                        "sceneType=${event.sceneType}, reason=duplicate, state=queued"
                    )
                    return false
                }
                queue.offer(event)
                TriggerFlowLogger.info(
                    "action_enqueue",
                    "sceneType=${event.sceneType}, queueSize=${queue.size}"
                )
                // Returns null while another task runs, leaving the event queued for
                // continueWithNext.
                nextTask = takeNextLocked()
            }
        }
        // Started outside the synchronized block, so the injected request functions are not called
        // while the monitor is held.
        if (nextTask != null) {
            execute(nextTask)
        }
        return true
    }

    private fun createRunningTaskLocked(event: ActionPointEvent): RunningTask {
        val task = RunningTask(event, nextRequestId++, clock())
        inFlight = task
        return task
    }

    private fun takeNextLocked(): RunningTask? {
        if (inFlight != null) {
            return null
        }
        // Polling and marking the task in flight happen under the caller's lock, so two threads
        // cannot start the same event.
        return queue.poll()?.let(::createRunningTaskLocked)
    }

    private fun execute(task: RunningTask) {
        val event = task.event
        val requester = if (event.sceneType == ActionPointSceneTypes.APP_UPGRADE) "upgrade" else "dx"
        TriggerFlowLogger.info(
            "action_request_start",
            "sceneType=${event.sceneType}, requestId=${task.requestId}, requester=$requester"
        )

        try {
            if (event.sceneType == ActionPointSceneTypes.APP_UPGRADE) {
                requestUpgrade { result ->
                    onUpgradeResult(task.requestId, result)
                }
            } else {
                requestDx(event) { result ->
                    onDxResult(task.requestId, result)
                }
            }
        } catch (throwable: Throwable) {
            // A request that throws while starting is treated like an empty result and the queue
            // moves on.
            TriggerFlowLogger.info(
                "action_request_start_failed",
                "sceneType=${event.sceneType}, requestId=${task.requestId}, error=${throwable.javaClass.simpleName}"
            )
            continueWithNext(task.requestId)
        }
    }

    private fun onDxResult(requestId: Long, result: DxRequestResult) {
        val sceneType = synchronized(this) {
            val running = inFlight
            if (running == null || running.requestId != requestId) {
                ""
            } else {
                running.event.sceneType
            }
        }
        if (sceneType.isEmpty()) {
            return dropStaleCallback(requestId, "dx")
        }
        TriggerFlowLogger.info(
            "action_dx_result",
            "sceneType=$sceneType, requestId=$requestId, hasData=${result.hasData}, parsed=${result.data != null}"
        )
        if (result.hasData) {
            // Checked again because inFlight may have changed since the first lookup; a hit
            // discards every waiting event and goes idle before handleDx runs outside the lock.
            synchronized(this) {
                val running = inFlight
                if (running == null || running.requestId != requestId) {
                    return
                }
                TriggerFlowLogger.info("action_queue_clear", "reason=dx_hit, dropped=${queue.size}")
                queue.clear()
                inFlight = null
            }
            handleDx(result)
        } else {
            continueWithNext(requestId)
        }
    }

    private fun onUpgradeResult(requestId: Long, result: UpgradeCheckResult) {
        if (!isCurrentRequest(requestId)) {
            return dropStaleCallback(requestId, "upgrade")
        }
        TriggerFlowLogger.info("upgrade_result", "result=${result.javaClass.simpleName}")
        when (result) {
            is UpgradeCheckResult.NeedPopup -> {
                // Same recheck as for dx hits, then the dialog is shown outside the lock.
                synchronized(this) {
                    val running = inFlight
                    if (running == null || running.requestId != requestId) {
                        return
                    }
                    TriggerFlowLogger.info("action_queue_clear", "reason=upgrade_hit, dropped=${queue.size}")
                    queue.clear()
                    inFlight = null
                }
                showUpgrade(result.updateJson)
            }
            is UpgradeCheckResult.NoPopup -> continueWithNext(requestId)
            is UpgradeCheckResult.Failed -> continueWithNext(requestId)
        }
    }

    // Only the current request may advance the queue; freeing inFlight and taking the next event
    // happen in one locked step.
    private fun continueWithNext(requestId: Long) {
        val nextTask: RunningTask?
        synchronized(this) {
            val running = inFlight
            if (running == null || running.requestId != requestId) {
                return dropStaleCallback(requestId, "continue")
            }
            inFlight = null
            nextTask = takeNextLocked()
        }
        TriggerFlowLogger.info(
            "action_queue_continue",
            "nextSceneType=${nextTask?.event?.sceneType.orEmpty()}, idle=${nextTask == null}"
        )
        if (nextTask != null) {
            execute(nextTask)
        }
    }

    @Synchronized
    private fun isCurrentRequest(requestId: Long): Boolean {
        return inFlight?.requestId == requestId
    }

    private fun dropStaleCallback(requestId: Long, source: String) {
        TriggerFlowLogger.info(
            "action_callback_drop",
            "requestId=$requestId, source=$source, reason=stale"
        )
    }

    private companion object {
        @Deprecated("Use TriggerFlowLogger action events for observing stale timeout behavior.")
        const val STALE_TASK_TIMEOUT_MILLIS: Long = 3_000
    }
}
