/*
 * Contract implemented by EvidenceAnswerStreamService: start an evidence request with a stream
 * listener, register one response listener, cancel, and read the session id.
 */
package com.briretec.llm.assistant.main.qa.stream

import com.briretec.llm.assistant.main.network.model.EvidenceSwitchInData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.taobao.tao.stream.IMtopStreamListener

interface IEvidenceAnswerStreamService {

    fun request(inData: EvidenceSwitchInData, listener: IMtopStreamListener)
    fun registerStreamResponse(l: OnResponseListener<EvidenceSwitchOutData>)

    fun cancelRequest(isManual: Boolean = false)
    fun getSessionId(): String?
}
