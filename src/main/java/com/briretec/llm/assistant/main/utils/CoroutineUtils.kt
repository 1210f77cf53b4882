/*
 * Helpers that launch a suspend block on the IO or Main dispatcher and print any Exception it
 * throws instead of rethrowing it. The extension forms launch in the caller's scope, so cancelling
 * that scope cancels the work.
 */
package com.briretec.llm.assistant.main.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

inline fun CoroutineScope.io(crossinline work: suspend () -> Unit): Job = launch {
    try {
        withContext(Dispatchers.IO) {
            work()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

inline fun CoroutineScope.main(crossinline work: suspend () -> Unit): Job = launch {
    try {
        withContext(Dispatchers.Main) {
            work()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Each call creates a new scope that nothing else holds, so the returned Job is the only way to
 * cancel it.
 */
inline fun io(crossinline work: suspend () -> Unit): Job = CoroutineScope(Dispatchers.IO).launch {
    try {
        work()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

inline fun main(crossinline work: suspend () -> Unit): Job = CoroutineScope(Dispatchers.Main).launch {
    try {
        work()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
