/*
 * Navigation bar whose centre slot is a full-width SearchInputView built in onCreateCenterView.
 * The other methods pass the hint, listeners and keyboard requests through to that view. All of
 * them read the lateinit field, so calling one before onCreateCenterView has run throws.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.views.SearchInputView

/** Navigation bar whose centre is a search input (hint, text changes, the keyboard's search action). */
class AicSearchNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AicBaseNavBar(context, attrs, defStyleAttr) {
    private lateinit var searchInputView: SearchInputView

    override fun onCreateCenterView(parent: ViewGroup): View {
        searchInputView = SearchInputView(context).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return searchInputView
    }

    fun getSearchInputView(): SearchInputView = searchInputView

    fun setHint(hint: String) = searchInputView.setHint(hint)

    fun setOnTextChangedListener(listener: (String) -> Unit) = searchInputView.setOnTextChangedListener(listener)

    fun setOnSearchActionListener(listener: (String) -> Unit) = searchInputView.setOnSearchActionListener(listener)

    /**
     * Focus is requested before the keyboard is shown, so the keyboard opens on the search field.
     */
    fun requestFocusAndShowKeyboard() {
        searchInputView.requestInputFocus()
        searchInputView.getEditText().showSoftInput()
    }

    fun hideSoftInput() = searchInputView.getEditText().hideSoftInput()
}
