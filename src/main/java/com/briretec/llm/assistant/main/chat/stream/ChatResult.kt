package com.briretec.llm.assistant.main.chat.stream

/**
 * 聊天数据层的结果：成功带值，失败带异常。
 */
sealed class ChatResult<out T> {

    data class Success<out T>(val value: T) : ChatResult<T>()

    data class Failure(val exception: Throwable) : ChatResult<Nothing>()

    val isSuccess: Boolean get() = this is Success

    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): T? = (this as? Success)?.value

    fun exceptionOrNull(): Throwable? = (this as? Failure)?.exception

    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    companion object {
        fun <T> success(value: T): ChatResult<T> = Success(value)

        fun failure(exception: Throwable): ChatResult<Nothing> = Failure(exception)
    }
}
