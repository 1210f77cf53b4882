/*
 * Runs onClickMain on the IO dispatcher and suspends until it completes.
 */
package com.briretec.llm.assistant.main.utils.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onClickIo() {
    withContext(Dispatchers.IO) {
        onClickMain()
    }
}
