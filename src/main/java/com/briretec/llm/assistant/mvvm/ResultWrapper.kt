/*
 * Immutable operation result tagged with a Status: success carries data, error adds a message,
 * loading adds an optional progress, and fields a factory leaves unset stay null.
 */
package com.briretec.llm.assistant.mvvm

data class ResultWrapper<out T> constructor(
    val status: Status,
    val data: T? = null,
    val message: String? = null,
    val progress: Int? = null
) {

    companion object {

        fun <T> success(data: T?): ResultWrapper<T> {
            return ResultWrapper(Status.SUCCESS, data)
        }

        fun <T> error(message: String, data: T? = null): ResultWrapper<T> {
            return ResultWrapper(Status.ERROR, data, message)
        }

        fun <T> loading(progress: Int?, data: T? = null): ResultWrapper<T> {
            return ResultWrapper(Status.LOADING, data, null, progress)
        }

    }

}
