/*
 * Opens a search history entry. It derives a keyword, then goes to the answer page for
 * multi-question-answer entries or the search page for all others, and finally records a click
 * with the row index.
 */
package com.briretec.llm.assistant.main.home

import android.text.TextUtils
import android.view.View
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.utils.trackClicked
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.business.GsonHelper
import com.taobao.selvodor.common.CollectionTypeEnum

internal class SearchHistoryItemClickListener(
  private val fragment: DrawerMineFragment,
) : BaseQuickAdapter.OnItemClickListener<HistoryInfoItem> {
  override fun onClick(
    adapter: BaseQuickAdapter<HistoryInfoItem, *>,
    view: View,
    position: Int,
  ) {
    // position indexes the adapter's current items, so it must be a valid row.
    val historyInfoItem = adapter.items[position]
    // searchMsg is parsed as KeywordInfo JSON. When the result is null, the keyword falls back to
    // articleTitle, then content, and otherwise stays empty.
    val keywordInfo = GsonHelper.getInstance().fromJson<KeywordInfo>(historyInfoItem.searchMsg,
        KeywordInfo::class.java)
    var keyword = ""
    if (keywordInfo != null) {
      // A parsed KeywordInfo with a null keyword gives an empty keyword without trying the other
      // fields.
      keyword = keywordInfo.keyword ?: ""
    } else if (!TextUtils.isEmpty(historyInfoItem.articleTitle)) {
      keyword = historyInfoItem.articleTitle ?: ""
    } else if (!TextUtils.isEmpty(historyInfoItem.content)) {
      keyword = historyInfoItem.content ?: ""
    }
    val type = historyInfoItem.historyType
    // Only the answer page receives the parsed keywordInfo, which may be null; the search page
    // gets the raw searchMsg instead.
    if (CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.type == type) {
      fragment.gotoAnswerPage(keyword, historyInfoItem.messageId, historyInfoItem.sessionId,
          keywordInfo)
    } else {
      fragment.gotoSearchPage(keyword, type, historyInfoItem.searchMsg)
    }
    // Tracking runs after navigation, and index is the zero-based adapter position; for example,
    // the third row sends "2".
    trackClicked(
      "/BrireTecMall.ali_dr.my",
      "/BrireTecMall.ali_dr.my_history_item_clk",
      spm = "a2jk0e.my.history_item.clk",
      paramsBuilder = {
        put("index", "$position")
      },
    )
  }
}
