/*
 * Refreshes the token through TokenManager only when the AppGlobals enable_ai_answer_sse flag is
 * set. Otherwise it does nothing.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.TokenManager
import com.briretec.llm.assistant.main.utils.AppGlobals

/**
 * 刷新Token
 */
internal suspend fun Any.refreshTokenIfEnabled() {
    if (AppGlobals.enable_ai_answer_sse) {
        TokenManager.refreshToken()
    }
}
