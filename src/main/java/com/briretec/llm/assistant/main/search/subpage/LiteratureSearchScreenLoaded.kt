/*
 * Runs once the literature filter conditions arrive and wires up the fragment's filter menu. It
 * builds three tab titles and three matching page adapters (sort, publication time, type), hands
 * them to the menu, and attaches tab and confirm handlers. The type tab shows only three condition
 * groups; the filter icon opens a bottom dialog holding every other group, so each group appears
 * in exactly one place. Both paths write into the fragment's shared searchScreenConditionData and
 * rerun the search through the view model.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.View
import android.widget.LinearLayout
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenLiteratureTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenRelevanceAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.basebusiness.BaseBottomScreenBusinessDialog

internal class LiteratureSearchScreenLoaded(
    private val fragment: LiteratureSearchResultFragment,
    private val rootView: View,
    private val searchScreenLayout: LinearLayout,
) : Function1<List<KeyValueIntegrateOutData>?, Unit> {

    override fun invoke(literatureConditions: List<KeyValueIntegrateOutData>?) {
        val ssmScreen: SearchScreenMenu = fragment.ssmSearchScreen
        searchScreenLayout.visibility = View.VISIBLE
        val tabList = mutableListOf<String>()
        // The first title follows the active sort. A timeSort of desc or asc wins; otherwise
        // impactFactorSort desc picks the impact label, and anything else, including null, falls
        // back to the relevance label.
        tabList.add(
            when (fragment.searchScreenConditionData.timeSort) {
                "desc" -> "最新发布"
                "asc" -> "历史发布"
                else -> {
                    if (fragment.searchScreenConditionData.impactFactorSort == "desc") {
                        "影响因子"
                    } else {
                        "相关度"
                    }
                }
            },
        )
        tabList.add("发表时间")
        tabList.add("类型")
        // Pages are added in the same order as tabList: sort, time, type.
        val pageList = mutableListOf<Any>()

        pageList.add(
            SearchScreenRelevanceAdapter(
                ssmScreen.context,
                fragment.searchScreenConditionData.timeSort,
                fragment.searchScreenConditionData.impactFactorSort,
                true,
            ),
        )

        // 加入时间
        pageList.add(
            SearchScreenLiteratureTimeAdapter(
                ssmScreen.context,
                fragment.childFragmentManager,
            ),
        )

        // 加入类型: only research type, literature type and research method conditions
        pageList.add(
            SearchScreenTwoLayerAdapter(
                ssmScreen.context,
                literatureConditions!!.filter {
                    // Exact titleValue matches. These three names are the complement of the filter
                    // in showTwoLayerDialog, which keeps everything else.
                    it.titleValue == "researchTypeConditions" ||
                        it.titleValue == "literatureTypeConditions" ||
                        it.titleValue == "researchMethodConditions"
                },
            ),
        )

        ssmScreen.setData(tabList, pageList)

        // After the earlier !! the list is smart-cast to non-null, so a null list has already
        // thrown before the menu was populated.
        ssmScreen.setTabItemClick(
            LiteratureSearchScreenTabClick(
                fragment,
                ssmScreen,
                literatureConditions,
            ),
        )

        // Confirming in the menu goes to LiteratureSearchScreenSureClick, which decides how to
        // read the selection from its second argument.
        ssmScreen.setSureClick(LiteratureSearchScreenSureClick(fragment))

        (rootView.findViewById<View>(R.id.iv_search_screen) as IconFont).setOnClickListener {
            // Each click creates and shows a new dialog over the current conditions.
            showTwoLayerDialog(fragment, rootView, literatureConditions, it)
        }
    }

    companion object {
        /**
         * Closes the filter menu first, then shows a bottom dialog over the remaining condition
         * groups. It passes a second adapter argument derived from the current conditions by
         * pullAwayKeyValueIntegrateOutData, and confirming runs LiteratureMoreFilterSureClick.
         */
        internal fun showTwoLayerDialog(
            fragment: LiteratureSearchResultFragment,
            rootView: View,
            literatureConditions: List<KeyValueIntegrateOutData>,
            iv_more_condition: View,
        ) {
            val ssmScreen: SearchScreenMenu = fragment.ssmSearchScreen
            ssmScreen.dismiss()
            val dialog = BaseBottomScreenBusinessDialog(rootView.context, fragment.childFragmentManager)
            // the remaining conditions, not shown in the type tab
            dialog.setAdapter(
                SearchScreenTwoLayerAdapter(
                    rootView.context,
                    literatureConditions.filter {
                        it.titleValue != "researchTypeConditions" &&
                            it.titleValue != "literatureTypeConditions" &&
                            it.titleValue != "researchMethodConditions"
                    },
                    fragment.viewModel.pullAwayKeyValueIntegrateOutData(fragment.searchScreenConditionData),
                ),
            ).setSureClick(LiteratureMoreFilterSureClick(fragment)).show()

            // Exposure is logged every time the dialog is shown.
            fragment.PAGE_NAME.trackExposure(
                "/BrireTecMall.ali_dr.list_filter_paper_more_exp",
                paramsBuilder = LiteratureMoreFilterTrackExposure(fragment),
                spm = "a2jk0e.list.filter_paper_more.exp",
            )
        }
    }
}
