/*
 * The three states a ResultWrapper reports: finished with data, failed with a message, or loading.
 */
package com.briretec.llm.assistant.mvvm

enum class Status {

    SUCCESS,
    ERROR,
    LOADING

}
