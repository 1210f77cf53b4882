/*
 * Turns a clicked search-type view id into a SearchType and opens the search channel route with
 * that type's code as channelId. It then records a channel-entry click with the type's subName as
 * tab.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/**
 * 搜索类型项点击处理。
 * 根据 itemView 的 id 映射为 SearchType，然后通过路由打开搜索频道页（channelId=类型），
 * 并触发首页入口点击埋点。
 *
 * @param viewId   被点击的 View id
 * @param fragment 所属 MainFragment，用于获取 pageName
 */
internal class SearchTypeClickAction(
    private val viewId: Int,
    private val fragment: MainFragment
) : () -> Unit {
    override fun invoke() {
        // Four layout ids map to their own types; any other id falls back to LITERATURE instead of
        // failing.
        val type = when (viewId) {
            R.id.ll_search_literature -> SearchType.LITERATURE
            R.id.ll_search_guide -> SearchType.GUIDELINE
            R.id.ll_search_drugs -> SearchType.DRUG
            R.id.ll_search_diseases -> SearchType.DISEASE
            else -> SearchType.LITERATURE
        }
        val bundle = HashMap<String, String>().apply {
            put("source", "main")
            // The route gets type.type, while the tracking event below uses type.subName for the
            // same selection.
            put("channelId", type.type)
        }
        AHRouter.open(GlobalConfig.getApplication(), "/search/channel", bundle)
        trackClicked(fragment.pageName(), "/BrireTecMall.ali_dr.home_channel_entry", spm = "a2jk0e.home.channel_entry.clk") {
            put("tab", type.subName)
        }
    }
}
