/*
 * Receives MtopResult values one at a time from a streaming request.
 */
package com.briretec.llm.assistant.main.network

interface IMtopStreamCallback<T> {

    fun onReceiveData(result: MtopResult<T>)

}
