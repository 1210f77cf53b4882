/*
 * Contract for question-answer streaming: start a QaSearchInData request reporting to a stream
 * listener, register response, chunk and reference listeners, cancel, resume, and read the session
 * id.
 */
package com.briretec.llm.assistant.main.qa.stream

import com.briretec.llm.assistant.main.network.model.QaSearchInData
import com.briretec.llm.assistant.main.network.model.QaSearchOutData
import com.taobao.tao.stream.IMtopStreamListener

interface IAnswerStreamService {
    fun request(inData: QaSearchInData, listener: IMtopStreamListener)
    fun registerStreamResponse(l: OnResponseListener<QaSearchOutData>)
    fun registerChunkListener(listener: OnChunkListener)
    fun registerReferenceListener(listener: OnReferenceListener)

    fun cancelRequest(isManual: Boolean = false)

    fun requestResume()
    fun getSessionId(): String?
}
