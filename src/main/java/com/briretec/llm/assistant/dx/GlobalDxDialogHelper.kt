/*
 * Requests dialog data for a scene and hands any returned data to the result handler. It then
 * tells the optional callback whether data came back.
 */
package com.briretec.llm.assistant.dx

class GlobalDxDialogHelper {
    private val requester = PushDxRequester()
    private val resultHandler = DxResultHandler()

    fun requestShowDxDialog(
        sceneType: String,
        extensions: String?,
        result: ((Boolean) -> Unit)?
    ) {
        requester.request(sceneType, extensions) { requestResult ->
            if (requestResult.hasData) {
                resultHandler.handle(requestResult.data)
            }
            result?.invoke(requestResult.hasData)
        }
    }
}
