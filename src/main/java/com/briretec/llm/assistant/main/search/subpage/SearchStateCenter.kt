/*
 * Holds one process-wide flag for whether to show the search login.
 */
package com.briretec.llm.assistant.main.search.subpage

object SearchStateCenter {

    /**
     * 是否展示搜索登录
     */
    var isShowSearchLogin: Boolean = false
}
