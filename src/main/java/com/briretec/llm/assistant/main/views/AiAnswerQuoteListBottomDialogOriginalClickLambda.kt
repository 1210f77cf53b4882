/*
 * Opens the original text of the page shown in a ViewPager2. It takes the item at the current page
 * from the dialog's mData and sends a click event with the same keys the other trackers use. It
 * then passes SecureTaskHelper.secureExecute a block that launches dialog.handleOriginalClick in
 * the dialog's coroutine scope.
 */
package com.briretec.llm.assistant.main.views

import androidx.viewpager2.widget.ViewPager2
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import kotlinx.coroutines.launch

/** Tracks the original-text click and opens the original inside SecureTaskHelper.secureExecute. */
internal class AiAnswerQuoteListBottomDialogOriginalClickLambda(
    private val viewPager: ViewPager2,
    private val dialog: AiAnswerQuoteListBottomDialog,
    private val trackParamsBuilder: () -> Map<String, String>,
) : () -> Unit {
    override fun invoke() {
        // An out-of-range page, such as page 0 with an empty mData, does nothing: no event is sent
        // and nothing opens.
        if (viewPager.currentItem in 0..<dialog.mData.size) {
            val item = dialog.mData[viewPager.currentItem]
            trackClicked(
                "/BrireTecMall.ali_dr.qa",
                "/BrireTecMall.ali_dr.qa_chunk_original.clk",
                spm = "a2jk0e.qa.chunk_original.clk",
            ) {
                putAll(trackParamsBuilder())
                this["docid"] = item.docId ?: ""
                this["index"] = viewPager.currentItem.toString()
                this["doc_type"] = item.docType ?: ""
                this["has_original"] = if (item.showReadSourceFlag) "1" else "0"
                this["has_full_text"] = if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0"
            }
            // Whether and when the launch runs is left to secureExecute.
            SecureTaskHelper.secureExecute(dialog.mContext) {
                dialog.coroutineScope.launch { dialog.handleOriginalClick(item) }
            }
        }
    }
}
