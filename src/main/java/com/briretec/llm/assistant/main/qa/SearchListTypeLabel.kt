/*
 * Builds a TextView's content as a row of coloured tag labels followed by the item's title. Tags
 * come from the item's type list, and the title is chosen by the item's original language.
 */
package com.briretec.llm.assistant.main.qa

import android.widget.TextView
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px

object SearchListTypeLabel {

    fun setSpan(textView: TextView, item: MultiSearchItem) {
        val spanUtils = SpanUtils.with(textView)
        // Tags are appended in reverse list order. Each one gets 10sp text, a bordered background
        // span coloured for that tag and the current UI mode, and trailing space.
        item.typeList?.reversed()?.forEach {
            val colors = SearchTagColors.typeTag(it, textView.resources.configuration.uiMode)

            spanUtils
                .append(it)
                .setFontSize(10, true) // 非 DP
                .setSpans(
                    CenteredBackgroundSpan(
                        colors.backgroundColor,
                        colors.borderColor,
                        colors.textColor,
                        0.5f.dp2px(),
                        false,
                        2f.dp2px(),
                    )
                )
                .appendSpace(20)
        }

        // A null original language or "zh" prefers the Chinese title and then English. Any other
        // language prefers English and then Chinese. Both fall back to the plain title, then to an
        // empty string.
        val text = if (item.originalLang == null || item.originalLang == "zh") {
            item.titleZh ?: item.titleEN ?: item.title ?: ""
        } else {
            item.titleEN ?: item.titleZh ?: item.title ?: ""
        }

        // create() finishes the build, and the method itself returns nothing.
        spanUtils
            .append(text)
            .create()
    }

}
