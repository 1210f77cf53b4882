/*
 * Ignores its Context argument and opens the PPT creation route through the application context,
 * with a one-entry map that marks the source.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/**
 * 点击回调：跳转到 PPT 创建页。
 * 携带 source=home_ppt 参数用于区分来源。
 */
internal val OpenPptCreationAction: (Context) -> Unit = {
    val bundle = HashMap<String, String>().apply {
        put("source", "home_ppt")
    }
    AHRouter.open(GlobalConfig.getApplication(), "/ppt/creation", bundle)
}
