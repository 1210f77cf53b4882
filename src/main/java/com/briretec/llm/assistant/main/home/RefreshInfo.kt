/*
 * Suspending extension that only delegates to AppGlobals.refreshUserInfo and ignores its receiver.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.utils.AppGlobals

/**
 * 刷新个人信息
 */
internal suspend fun Any.refreshInfoWork() {
    AppGlobals.refreshUserInfo()
}
