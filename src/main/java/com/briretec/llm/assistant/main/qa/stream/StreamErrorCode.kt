/*
 * String codes placed in retCode of stream error events sent to listeners.
 */
package com.briretec.llm.assistant.main.qa.stream

object StreamErrorCode {
    const val DEFAULT: String = "-204" // ERROR
    const val CANCEL_BY_USER: String = "-501" // 用户取消请求
    const val TOKEN_REFRESH_FAILED: String = "-401" // token刷新失败
}
