/*
 * Full-screen search page for the knowledge list, hosting a KnowledgeContentListFragment in SEARCH
 * mode beneath a search nav bar whose text and action events drive it. Clearing the text to blank
 * shows the fragment's empty state. Submitting non-blank text logs a click event, hides the
 * keyboard and asks the view model for the first page of results. Transition animations are turned
 * off on both entry and exit, and the keyboard is hidden before finishing.
 */
package com.briretec.llm.assistant.main.knowledge

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.component.AicSearchNavBar
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.SearchInputView
import com.briretec.llm.assistant.mvvm.BaseActivity

@Route(path = "/knowledge/search")
class KnowledgeSearchActivity : BaseActivity<KnowledgeFolderRepository, KnowledgeFolderViewModel>() {
    private var contentFragment: KnowledgeContentListFragment? = null

    override fun getViewModelClass(): Class<KnowledgeFolderViewModel> {
        return KnowledgeFolderViewModel::class.java
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.knowledge_search"
    }

    override fun spmB(): String {
        return "knowledge_search"
    }

    /**
     * The keyboard is hidden while the window is still alive. The zero animation after
     * super.finish keeps the exit instant, matching the entry in onCreate.
     */
    override fun finish() {
        getSearchNavBar().hideSoftInput()
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_knowledge_search)
        contentFragment = KnowledgeContentListFragment.newInstance(listMode = KnowledgeListMode.SEARCH)
        contentFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, it)
                .commit()
        }

        getSearchNavBar().requestFocusAndShowKeyboard()

        trackExposure(
            pageName(),
            "/BrireTecMall.ali_dr.knowledge_search_search_tab_exp",
            spm = "a2jk0e.knowledge_search.search_tab.exp"
        ) {
            putAll(getPageTrackParams())
        }
    }

    override fun onCreateNavBar(): AicBaseNavBar {
        return AicSearchNavBar(this).apply {
            setHint("输入标题、期刊等进行搜索")
            // Only blank text reacts here, for example when the field is cleared; typing non-blank
            // text does not search until the action key is pressed.
            setOnTextChangedListener { text ->
                if (text.isBlank()) {
                    contentFragment?.showEmptyState()
                }
            }
            setOnSearchActionListener { text ->
                if (text.isBlank()) {
                    // Whitespace-only input such as "  " stops here, before any tracking or
                    // search.
                    return@setOnSearchActionListener
                }

                trackClicked(
                    pageName(),
                    "/BrireTecMall.ali_dr.knowledge_search_search_exec_clk",
                    spm = "a2jk0e.knowledge_search.search_exec.clk",
                ) {
                    putAll(getPageTrackParams())
                }

                hideSoftInput()
                viewModel.searchFirstPage(text, false)
            }
        }
    }

    private fun getSearchNavBar(): AicSearchNavBar {
        // This relies on navBar being the AicSearchNavBar built in onCreateNavBar.
        return navBar as AicSearchNavBar
    }

    private fun getSearchInputView() : SearchInputView {
        return getSearchNavBar().getSearchInputView()
    }
}
