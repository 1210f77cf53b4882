/*
 * Shows one first-level drug category as a list. newInstance packs the category name, a JSON array
 * of items and an error text into the arguments, and onCreate reads them back. onViewCreated then
 * binds a lazily built adapter to the RecyclerView, or shows the error text when the list is
 * empty. Tapping an item opens the leaf drug page through the router with that item's children as
 * JSON, and reports a click whose tracking ids depend on firstNode. firstNode also selects
 * pageName and spmB, so the two category constants drive routing labels and statistics together.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesRepository
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesViewModel
import com.briretec.llm.assistant.main.search.recycerview.SearchDrugAndDiseasesAdapter
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper

class SearchDrugsItemFragment : BaseFragment<SearchDrugsAndDiseasesRepository, SearchDrugsAndDiseasesViewModel>() {

    internal val WESTERN_DRUG_NAME = "西药"
    internal val ZHONG_CHENG_DRUG_NAME = "中成药"

    /**
     * Read once, on first use, from the hosting activity's intent, so it must not be touched
     * before the fragment is attached; a missing extra becomes an empty string.
     */
    internal val model: String by lazy { requireActivity().intent.getStringExtra("model") ?: "" }

    private var dataJson: String = ""
    private var errMsg: String = ""
    internal var firstNode: String = ""

    companion object {
        @JvmStatic
        fun newInstance(
            firstNode: String,
            dataJson: String,
            errMsg: String = GlobalConfig.getApplication()
                .getString(R.string.ah_aic_error_server_busy)
        ) = SearchDrugsItemFragment().apply {
            // These keys must match the ones read back in onCreate.
            arguments = Bundle().apply {
                putString("firstNode", firstNode)
                putString("dataJson", dataJson)
                putString("errMsg", errMsg)
            }
        }
    }

    /**
     * Built on first access, which happens in initView, so dataJson must already be set by
     * onCreate; the lazy value is never rebuilt afterwards. A null parse result becomes an empty
     * list, which later triggers the empty view.
     */
    private val mAdapter by lazy {
        val list = GsonHelper.getInstance().parseArray(dataJson, SearchDrugAndDiseasesItem::class.java)
            ?: emptyList()
        SearchDrugAndDiseasesAdapter(list).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<SearchDrugAndDiseasesItem> {
                override fun onClick(adapter: BaseQuickAdapter<SearchDrugAndDiseasesItem, *>, view: View, position: Int) {
                    val application = GlobalConfig.getApplication()
                    AHRouter.open(application, "/search/leaf_drug", hashMapOf<String, String>().apply {
                        // nodeName is force-unwrapped here and below, so an item with a null name
                        // makes the click throw.
                        put("pageTitle", adapter.items[position].nodeName!!)
                        put("firstNode", firstNode)
                        put("secondNode", adapter.items[position].nodeName!!)
                        // An item with no children list is sent as an empty JSON array rather than
                        // leaving the key out.
                        put("drugListJson", adapter.items[position].children?.toJsonString() ?: "[]")
                        put("model", model)
                        put("source", activity?.intent?.getStringExtra("source") ?: "")
                    })
                    application.apply {

                        // When firstNode equals ZHONG_CHENG_DRUG_NAME or WESTERN_DRUG_NAME, the
                        // event id and spm are chosen for that category; any other value sends
                        // empty strings for both.
                        trackClicked(pageName(),
                            // 这里传正确的埋点id
                            if (firstNode == ZHONG_CHENG_DRUG_NAME) "/BrireTecMall.ali_dr.zhongchengyao_level1_tool_clk"
                            else if (firstNode == WESTERN_DRUG_NAME) "/BrireTecMall.ali_dr.chemical_medicine_level1_tool_clk" else "",
                            spm = if (firstNode == ZHONG_CHENG_DRUG_NAME) "a2jk0e.zhongchengyao_level1_tool.menu.clk"
                            else if (firstNode == WESTERN_DRUG_NAME) "a2jk0e.chemistry_medicine_level1_tool.menu.clk"
                            else ""
                        ) {
                            put("name", adapter.items[position].nodeName!!)
                            // trackParams is read at click time, so it already holds the source
                            // added by initUTParams.
                            putAll(trackParams)
                        }
                    }
                }
            })
        }
    }

    private fun initUTParams() {
        trackParams.apply {
            put("source", activity?.intent?.getStringExtra("source") ?: "")
        }
    }

    private fun initView(rootView: View) {
        rootView.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    override val layoutId: Int = R.layout.fragment_search_drugs_item

    override val viewModelClass: Class<SearchDrugsAndDiseasesViewModel> = SearchDrugsAndDiseasesViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            firstNode = getString("firstNode") ?: ""
            // A missing argument falls back to an empty JSON array, so the adapter starts with no
            // items.
            dataJson = getString("dataJson") ?: "[]"
            errMsg = getString("errMsg") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run after onCreate so that the lazy adapter parses the stored dataJson.
        initView(view)
        initUTParams()

        // Only the parsed list is checked; errMsg defaults in newInstance to the server-busy
        // string.
        if (mAdapter.items.isEmpty()) {
            showEmptyView(errMsg)
        }
    }

    override fun pageName(): String {
        // Any firstNode other than the two category constants yields an empty name; spmB below
        // uses the same mapping.
        return if (firstNode == ZHONG_CHENG_DRUG_NAME) "/BrireTecMall.ali_dr.zhongchengyao_level1_tool"
        else if (firstNode == WESTERN_DRUG_NAME) "/BrireTecMall.ali_dr.chemical_medicine_level1_tool"
        else
            ""
    }

    override fun spmB(): String {
        return if (firstNode == ZHONG_CHENG_DRUG_NAME) "zhongchengyao_level1_tool"
        else if (firstNode == WESTERN_DRUG_NAME) "chemistry_medicine_level1_tool"
        else
            ""
    }
}
