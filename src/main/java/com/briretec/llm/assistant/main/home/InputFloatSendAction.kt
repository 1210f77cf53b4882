/*
 * Handles a send from the floating input dialog. It records a click event, packs the same inputs
 * into a string map and opens the QA route with it. It then turns off the transition animation and
 * clears the chat cache, in that fixed order.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.component.InputFloatDialogFragment
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper

/**
 * InputFloat 发送回调：埋点 + 跳转 QA 页面 + 清空缓存。
 *
 * @param inputFloat InputFloatDialogFragment 实例，用于获取 pageName 与 Activity
 */
internal class InputFloatSendAction(
    private val inputFloat: InputFloatDialogFragment
) : (String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit {
    override fun invoke(content: String, ossInfoList: List<ChatOssInfo>, asrUsed: Boolean, isOpenASR: Boolean, asrOssKeyList: List<String>) {
        // has_audio is 1 or 0 from asrUsed, and img_count is the list size; for example, two
        // images give "2".
        trackClicked(inputFloat.pageName(), "/BrireTecMall.ali_dr.home_inputbox_send", spm = "a2jk0e.home.inputbox.send") {
            put("keyword", content)
            put("has_audio", if (asrUsed) "1" else "0")
            put("img_count", ossInfoList.size.toString())
        }

        val bundleMap = HashMap<String, String>().apply {
            put("keyword", content)
            put("source", "bar")
            put("asrUsed", asrUsed.toString())
            // Both lists are turned into JSON with the shared Gson helper and added only when
            // non-empty, so an empty list leaves its key out of the map.
            if (ossInfoList.isNotEmpty()) {
                put("ossInfoList", GsonHelper.getInstance().toJson(ossInfoList))
            }
            if (asrOssKeyList.isNotEmpty()) {
                put("asrOssKeyList", GsonHelper.getInstance().toJson(asrOssKeyList))
            }
            put("isVoiceOpen", isOpenASR.toString())
        }
        AHRouter.open(GlobalConfig.getApplication(), "/main/qa", bundleMap)
        // Passing 0, 0 turns off the enter and exit animations for the activity opened just
        // before.
        inputFloat.requireActivity().overridePendingTransition(0, 0)
        // This runs after the lists have been serialized into bundleMap, so clearing the cache
        // does not change the parameters already passed.
        ChatInfoCache.clearAll()
    }
}
