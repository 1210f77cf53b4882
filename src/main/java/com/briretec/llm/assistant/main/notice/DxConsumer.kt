/*
 * Handles dx notices by requesting each scene in turn. onMessage drops null bodies and bodies with
 * a blank scene type, and keeps only the first body of each scene type. requestNext then sends the
 * bodies in list order, starting the next request only from the previous request's completion
 * callback. The default requestDx hands any returned data to the shared result handler and reports
 * whether data came back.
 */
package com.briretec.llm.assistant.main.notice

import com.briretec.llm.assistant.dx.DxResultHandler
import com.briretec.llm.assistant.dx.PushDxRequester
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

class DxConsumer @JvmOverloads constructor(
    private val requestDx: (DxBody, (Boolean) -> Unit) -> Unit = { body, onResult ->
        val params = body.params?.let { jsonElement ->
            if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
                // A JSON string primitive is unwrapped, so "abc" is sent as abc without quotes;
                // objects, arrays and other primitives are sent as their JSON text.
                jsonElement.asString
            } else {
                jsonElement.toString()
            }
        }
        requester.request(body.sceneType, params) { result ->
            if (result.hasData) {
                resultHandler.handle(result.data)
            }
            onResult(result.hasData)
        }
    }
) : NoticeManager.NoticeConsumer<DxBody>(DxBody::class.java) {
    companion object {
        internal val requester = PushDxRequester()
        internal val resultHandler = DxResultHandler()
    }

    override val type: String = "dx"

    override fun onMessage(bizType: String, bodies: List<DxBody?>) {
        TriggerFlowLogger.info("push_dx_receive", "bodyCount=${bodies.size}")
        // For example, bodies with scene types a, "", a, b become [a, b], with the first a kept.
        val validBodies = bodies
            .filterNotNull()
            .filter { body -> body.sceneType.isNotBlank() }
            .distinctBy { it.sceneType }
        TriggerFlowLogger.info("push_dx_filter", "validSceneCount=${validBodies.size}")
        requestNext(validBodies, 0)
    }

    private fun requestNext(bodies: List<DxBody>, index: Int) {
        val body = bodies.getOrNull(index) ?: return
        TriggerFlowLogger.info("push_dx_dispatch", "sceneType=${body.sceneType}, index=$index")
        requestDx(body) {
            // The next request is chained in the callback, so requests never overlap; if a
            // callback never fires, the remaining scenes are not sent.
            requestNext(bodies, index + 1)
        }
    }
}
