/*
 * Shows a search screen with two tabs, drugs and diseases, opened by route with an optional string
 * "index" extra. onCreate inflates the layout and calls initView, which wires the back button,
 * fills mFragments and selects the starting tab. setSelectIndex changes the header image and hint,
 * hides the fragment shown before, adds or shows the new one in one transaction, and records it in
 * mIndex. The search box then opens the QA input route for the chosen category.
 */
package com.briretec.llm.assistant.main.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.subpage.SearchDiseasesFragment
import com.briretec.llm.assistant.main.search.subpage.SearchDrugsFragment
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

@Route(path = "/search/drugs_diseases")
class SearchDrugsAndDiseasesActivity : BaseActivity<SearchDrugsAndDiseasesRepository, SearchDrugsAndDiseasesViewModel>() {

    /**
     * The extra arrives as a string, so "1" selects diseases; a missing extra gives 0, while a
     * non-numeric one makes toInt throw.
     */
    private val initIndex by lazy {
        intent.getStringExtra("index")?.toInt() ?: 0
    }

    private val model by lazy {
        intent.getStringExtra("model") ?: ""
    }

    override var isSetImmersive: Boolean = true

    private val ivTitle by lazy {
        findViewById<ImageView>(R.id.iv_title)
    }

    private val tvDesc by lazy {
        findViewById<TextView>(R.id.tv_desc)
    }

    private val etSearch by lazy {
        findViewById<TextView>(R.id.et_search)
    }

    private val ivBack by lazy {
        findViewById<View>(R.id.iv_back)
    }

    private val ivBackGround by lazy {
        findViewById<ImageView>(R.id.iv_background)
    }

    /**
     * -1 means no fragment has been shown yet, so the first selection has nothing to hide.
     */
    private var mIndex = -1
    private val mFragments = arrayListOf<Fragment>()

    /**
     * The list position is the tab index that setSelectIndex uses: 0 is drugs and 1 is diseases.
     */
    private fun addFragment() {
        mFragments.add(SearchDrugsFragment.newInstance())
        mFragments.add(SearchDiseasesFragment.newInstance())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_drugs_and_diseases)

        initView()
    }

    private fun initView() {
        ivBack.click {
            finish()
        }
        addFragment()
        setSelectIndex(initIndex)
    }

    private fun setSelectIndex(index: Int) {
        // Selecting the tab that is already current does nothing, so no extra transaction is made.
        if (mIndex == index) return
        if (mFragments.size < index - 1) return
        if (index == 0) {
            ivTitle.setImageResource(R.drawable.ah_aic_icon_drug_title)
            tvDesc.text = "分类查找目录"
            etSearch.hint = "权威药品内容任意搜～"
            ivBackGround.visibility = View.INVISIBLE
        } else {
            ivTitle.setImageResource(R.drawable.ah_aic_icon_disease_title)
            tvDesc.text = "分类查找目录"
            etSearch.hint = "权威疾病内容任意搜～"
            ivBackGround.visibility = View.INVISIBLE
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (mIndex != -1) {
            transaction.hide(mFragments[mIndex])
        }
        // Tapping the search box opens the QA input page for the selected category
        etSearch.click {
            // The listener is set again on each selection and captures index, so the search_type
            // and source it sends match the tab shown when the box is tapped.
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/qa/inputting",
                hashMapOf(
                    "show_type" to "show_search",
                    "search_type" to if (index == 0) SearchType.DRUG.type else SearchType.DISEASE.type,
                    "source" to if (index == 0) "drug_class" else "diseases_class"
                ),
            )
        }
        // A fragment is added only the first time it is selected; later selections just show it,
        // so the same instance is kept across tab switches.
        if(!mFragments[index].isAdded) {
            transaction.add(R.id.fl_add_fragment, mFragments[index]).show(mFragments[index])
        } else {
            transaction.show(mFragments[index])
        }
        transaction.commit()
        mIndex = index
    }

    override fun isFragmentContainer(): Boolean {
        return true
    }

    override fun getViewModelClass(): Class<SearchDrugsAndDiseasesViewModel> {
        return SearchDrugsAndDiseasesViewModel::class.java
    }
}
