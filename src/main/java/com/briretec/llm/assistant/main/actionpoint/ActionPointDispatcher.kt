/*
 * Accepts action-point events from any thread and feeds them to one ActionPointQueue on the main
 * thread. The queue gets four functions: a scene request that sends the sceneType with params
 * serialized to a JSON string, an upgrade request, a handler given a scene result's data, and one
 * that shows the upgrade.
 */
package com.briretec.llm.assistant.main.actionpoint

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.dx.ActionPointDxRequester
import com.briretec.llm.assistant.dx.DxRequestResult
import com.briretec.llm.assistant.dx.DxResultHandler
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

object ActionPointDispatcher {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val dxRequester = ActionPointDxRequester()
    private val resultHandler = DxResultHandler()
    // app 升级
    private val upgradeRequester = AppUpgradeRequester()
    private val upgradeExecutor = AppUpgradeExecutor()

    // 触发点队列，在主线程上分发
    private val actionPointQueue = ActionPointQueue(
        { event, callback: (DxRequestResult) -> Unit ->
            dxRequester.request(event.sceneType, JSONObject(event.params).toJSONString(), callback)
        },
        upgradeRequester::request,
        { result: DxRequestResult ->
            resultHandler.handle(result.data)
        },
        upgradeExecutor::show
    )

    fun dispatch(event: ActionPointEvent) {
        TriggerFlowLogger.info("action_dispatch", "sceneType=${event.sceneType}")
        // On the main thread the event enters the queue before dispatch returns; from other
        // threads it is posted and arrives after work already queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            actionPointQueue.dispatch(event)
        } else {
            mainHandler.post { actionPointQueue.dispatch(event) }
        }
    }
}
