/*
 * Repository contract whose only hook, onDestroy, does nothing by default.
 */
package com.briretec.llm.assistant.mvvm

interface BaseRepository {

    fun onDestroy() {}

}
