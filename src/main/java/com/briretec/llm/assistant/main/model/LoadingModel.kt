/*
 * Models each stage of a load as one sealed type, so a when can cover every case.
 */
package com.briretec.llm.assistant.main.model

import java.io.File

/**
 * 加载状态类
 */
sealed class LoadingModel() {
    object Start : LoadingModel()
    data class InProgress(
        val progress: Int,
        val message: String = "",
    ) : LoadingModel()

    /**
     * T is erased at runtime, so is checks cannot tell payload types apart.
     */
    data class Success<T>(
        val data: T, val extraData: String? = null
    ) : LoadingModel()

    data class Failure(val errorMessage: String) : LoadingModel()

    data class Idle(
        val message: String,
        val file: File? = null
    ) : LoadingModel()
}
