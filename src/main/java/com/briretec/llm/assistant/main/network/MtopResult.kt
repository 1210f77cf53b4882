/*
 * Wraps the outcome of one network call: an optional payload, an exception, the server's return
 * code and message, stream flags and a trace id. The success and failure factories fill only the
 * fields that apply to each case.
 */
package com.briretec.llm.assistant.main.network

data class MtopResult<T>(
    val data: T?,
    val exception: Exception? = null,
    val retCode: String? = null,
    val retMsg: String? = null,
    val isStreamRequest: Boolean = false,
    val isStreamFinish: Boolean = false,
    val traceId: String? = null,
) {
    /**
     * This checks the transport level only: it is true whenever no exception was stored, so a
     * failure() built without an exception still reads as successful here.
     */
    val isSuccess get() = exception == null
    val isApiSuccess get() = retCode == "SUCCESS" // 业务成功
    /**
     * JvmName gives Java the names isSuccessCall()/isApiSuccessCall(), so these functions do not
     * clash with the property getters' isSuccess()/isApiSuccess() signatures.
     */
    @JvmName("isSuccessCall") fun isSuccess() = isSuccess
    @JvmName("isApiSuccessCall") fun isApiSuccess() = isApiSuccess
    fun getOrNull(): T? = data
    fun exceptionOrNull(): Exception? = exception


    companion object {

        fun <T> success(
            data: T?,
            traceId: String? = null,
            retCode: String? = null,
            retMsg: String? = null,
        ): MtopResult<T> = MtopResult(data, traceId = traceId, retCode = retCode, retMsg = retMsg)

        fun <T> failure(
            exception: Exception? = null,
            retCode: String? = null,
            retMsg: String? = null,
            traceId: String? = null,
        ): MtopResult<T> =
            MtopResult<T>(null, exception = exception, retCode = retCode, retMsg = retMsg, traceId = traceId)
    }
}
