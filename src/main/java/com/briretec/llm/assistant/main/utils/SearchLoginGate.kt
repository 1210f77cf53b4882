package com.briretec.llm.assistant.main.utils

import com.taobao.login4android.Login

/**
 * The search gate: a signed-in user, or a tourist within the keyword quota (CatchUtils.isCanSearch),
 * may search; otherwise the login page opens and the search does not start.
 */
fun isCanSearchOrToLogin(searchKey: String): Boolean {
    if (CatchUtils.isCanSearch(searchKey)) return true
    Login.login(true)
    return false
}
