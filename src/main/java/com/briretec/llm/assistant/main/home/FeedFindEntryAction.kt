/*
 * Click handler for the feed's discovery entry: it routes to the Android path carried in the feed
 * data, then sends a click tracking event under the MainFragment's page name.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.model.InfoFlowOutData
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.trackClicked

/**
 * 信息流发现入口按钮点击：打开 path.andriod 对应的路由 + 触发点击埋点。
 *
 * @param outData 信息流数据，用于获取发现入口跳转路径
 * @param fragment 所属 MainFragment，用于获取 pageName()
 */
internal class FeedFindEntryAction(
    private val outData: InfoFlowOutData,
    private val fragment: MainFragment
) : () -> Unit {
    override fun invoke() {
        // If path or its andriod field is null, open is still called, with an empty string.
        open(outData.path?.andriod ?: "")
        trackClicked(
            fragment.pageName(),
            "/BrireTecMall.ali_dr.home_feed_find_entry_clk",
            spmCode = "a2jk0e.home.feed_find_entry.clk"
        )
    }
}
