/*
 * Opens the full filter dialog in place of the ssmSearchScreen menu. It builds a bottom-sheet
 * dialog over the given options, using an adapter from the view model and a themed context. On
 * confirm, the view model records the chosen options. The filter label is then recolored to show
 * whether a right-side selection exists, and the same list is pushed into fastScreen.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.utils.getThemedContext
import com.briretec.llm.assistant.main.views.basebusiness.BaseBottomScreenBusinessDialog

class SearchResultTypeScreenDialogAction(
    private val fragment: SearchResultTypeFragment,
    private val list: List<KeyValueIntegrateOutData>,
) : Function0<Unit> {
    override fun invoke() {
        fragment.ssmSearchScreen.dismiss()
        val themedContext = fragment.getThemedContext()
        BaseBottomScreenBusinessDialog<KeyValueIntegrateOutData>(
            themedContext,
            fragment.childFragmentManager
        )
            .setAdapter(fragment.viewModel.handleBottomScreenAdapter(themedContext, list))
            .setSureClick { data ->
                data as List<KeyValueIntegrateOutData>
                // The confirm callback delivers an untyped value, and the unchecked cast above
                // expects a list of options.
                fragment.viewModel.handleAllScreenSure(data)
                // With no selection, the label's color comes from the app resource named
                // token_text_secondary, looked up by name at runtime. Otherwise it uses
                // colorPrimary.
                if (!fragment.viewModel.judgeRightScreenIsSelect()) {
                    fragment.tvSearchScreen.setTextColor(
                        ContextCompat.getColor(
                            fragment.getThemedContext(),
                            fragment.requireContext().resources.getIdentifier(
                                "token_text_secondary",
                                "color",
                                fragment.requireContext().packageName
                            )
                        )
                    )
                } else {
                    fragment.tvSearchScreen.setTextColor(
                        fragment.requireContext().resources.getColor(R.color.colorPrimary)
                    )
                }
                // fastScreen is refreshed with the confirmed list so its quick options show the
                // same selection as the dialog.
                fragment.fastScreen.submitList(initSelectList = data)
            }
            .show()
    }
}
