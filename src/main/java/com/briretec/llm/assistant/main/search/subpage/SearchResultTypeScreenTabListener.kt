/*
 * Handles a tap on a screen tab by handing the index to the view model, along with the menu, the
 * options and a callback for a chosen time sort. That callback closes the menu, reloads the list
 * and logs a sort click carrying the sort type. Separately, tapping index 0 logs a sort exposure.
 * Both events take their page path and spm from the fragment's spmB.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.taobao.selvodor.statistics.JKSpmUtil

class SearchResultTypeScreenTabListener(
    private val fragment: SearchResultTypeFragment,
    private val list: List<KeyValueIntegrateOutData>,
) : Function1<Int, Unit> {
    /**
     * The callback passed to handleScreenTab runs when a sort is chosen: it closes the menu, reloads
     * the list from page 1 in the new order and records a sort click.
     */
    override fun invoke(tabIndex: Int) {
        // The trailing lambda receives the selected time sort as a nullable string. It may run
        // after invoke has already returned.
        fragment.viewModel.handleScreenTab(
            fragment.requireContext(), tabIndex,
            fragment.ssmSearchScreen,
            list,
            fragment.childFragmentManager
        ) { timeSortSelect: String? ->
            fragment.ssmSearchScreen.dismiss()
            fragment.viewModel.requestListData()
            // For example, spmB "x" gives the path "/BrireTecMall.ali_dr.x" and the event
            // "/BrireTecMall.ali_dr.x_sort_clk".
            val arg = "/BrireTecMall.ali_dr.${fragment.spmB()}"
            trackClicked(
                arg,
                arg + "_sort_clk",
                spm = JKSpmUtil.SPM_A + "." + fragment.spmB() + ".sort.clk"
            ) {
                // trackParams is copied first so that type and globalTraceId, set below, override
                // any same keys.
                putAll(fragment.trackParams)
                // Tracking value of the selected time sort
                this["type"] =
                    if (timeSortSelect == "desc") "neg_order" else if (timeSortSelect == "asc") "pos_orde" else "relevance"
                this["globalTraceId"] = fragment.getGlobalTraceId()
            }
        }
        // This exposure is logged whenever index 0 is tapped, whether or not the sort callback
        // ever runs.
        if (tabIndex == 0) {
            val arg = "/BrireTecMall.ali_dr.${fragment.spmB()}"
            trackExposure(
                arg,
                arg + "_sort_exp",
                spm = JKSpmUtil.SPM_A + "." + fragment.spmB() + ".sort.exp"
            ) {
                putAll(fragment.trackParams)
                this["globalTraceId"] = fragment.getGlobalTraceId()
            }
        }
    }
}
