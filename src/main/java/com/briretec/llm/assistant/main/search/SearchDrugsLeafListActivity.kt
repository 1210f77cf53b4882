/*
 * Shows one level of a drug category tree as a list and sends each tap either one level deeper
 * into this same page or to a document outline page. Intent extras supply the node path
 * (firstNode, secondNode, thirdNode), the title, the level, the model and, optionally, an
 * already-serialized child list. onCreate either parses that list or asks the view model to fetch
 * leaves, and the observer in initData picks one of two adapters depending on whether the first
 * item has children. Both adapters' click handlers build route parameters from the shared node
 * fields and record a click whose page and spm strings depend on firstNode and on the branch
 * taken.
 */
package com.briretec.llm.assistant.main.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.briretec.llm.assistant.main.search.recycerview.MuItiSearchDrugAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchDrugAndDiseasesAdapter
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper

/**
 * The click handlers open this same route to go one level deeper, so a new instance of the page is
 * stacked for each level.
 */
@Route(path = "/search/leaf_drug")
class SearchDrugsLeafListActivity :
    BaseActivity<SearchDrugsAndDiseasesRepository, SearchDrugsAndDiseasesViewModel>() {

    // RecyclerView
    private lateinit var rvList: RecyclerView

    /**
     * 一级节点名称：西药
     */
    internal val WESTERN_DRUG_NAME = "西药"

    /**
     * 一级节点名称：中成药
     */
    internal val ZHONG_CHENG_DRUG_NAME = "中成药"

    /**
     * 提纲叶子查询接口名称
     */
    private val ROOT_API_NAME = "mtop.briretec.doctor.llm.search.knowledge.leaf"

    /**
     * 查询类型：药品
     */
    private val TYPE = "drug"

    /**
     * Serialized child list handed over by a parent instance; when it is blank or "[]", onCreate
     * fetches the leaves from the network instead.
     */
    private val drugListJson by lazy {
        intent.getStringExtra("drugListJson") ?: ""
    }

    /**
     * T1，一级节点
     */
    internal val firstNode by lazy {
        intent.getStringExtra("firstNode") ?: ""
    }

    /**
     * T2，二级节点
     */
    private val secondNode by lazy {
        intent.getStringExtra("secondNode") ?: ""
    }

    /**
     * T3，三级节点
     */
    private val thirdNode by lazy {
        intent.getStringExtra("thirdNode") ?: ""
    }

    /**
     * 页面标题
     */
    private val pageTitle by lazy {
        intent.getStringExtra("pageTitle") ?: ""
    }

    /**
     * 当前页面等级
     */
    private val level by lazy {
        intent.getStringExtra("level") ?: ""
    }

    /**
     * Passed through unchanged to every page opened from here.
     */
    internal val model by lazy {
        intent.getStringExtra("model") ?: ""
    }

    /**
     * Leaf query body built from TYPE and the three node names, with API_NAME replaced by the leaf
     * interface; being lazy, it reads the intent extras on first use in onCreate.
     */
    private val mSearchDrugAndDiseasesInData by lazy {
        SearchDrugAndDiseasesInData(
            TYPE, firstNode, secondNode, thirdNode
        ).apply {
            API_NAME = ROOT_API_NAME
        }
    }

    /**
     * Flat list adapter, used when the first item of the result has no children.
     */
    private val mAdapter by lazy {
        SearchDrugAndDiseasesAdapter(ArrayList(), false, 0).apply {
            setOnItemClickListener { adapter, _, position ->
                if (adapter.items[position].nodeId.isNullOrBlank()) {
                    val params = hashMapOf<String, String>().apply {
                        put("pageTitle", adapter.items[position].nodeName!!)
                        put("firstNode", firstNode)
                        put("secondNode", secondNode)
                        put("model", model)
                        put("source", activity?.intent?.getStringExtra("source") ?: "")
                        val children = adapter.items[position].children
                        // With no children, the next page receives thirdNode and fetches the data
                        // itself; with children, they are passed as drugListJson so the next page
                        // skips the request. Example: tapping a childless node named X sends
                        // thirdNode=X, so the new page's pageName and spmB pick their level3
                        // values because thirdNode is not blank.
                        if (children.isNullOrEmpty()) {
                            put("thirdNode", adapter.items[position].nodeName!!)
                        } else {
                            val childJson = adapter.items[position].children?.toJsonString() ?: "[]"
                            put("drugListJson", childJson)
                        }
                    }

                    // Level2 click names exist only for the two known first nodes; any other
                    // firstNode gives empty strings for both the page name and spm.
                    val clickPageName = when (firstNode) {
                        ZHONG_CHENG_DRUG_NAME -> "/BrireTecMall.ali_dr.zhongchengyao_level2_tool_clk"
                        WESTERN_DRUG_NAME -> "/BrireTecMall.ali_dr.chemical_medicine_level2_tool_clk"
                        else -> ""
                    }
                    val spmB = when (firstNode) {
                        ZHONG_CHENG_DRUG_NAME -> "a2jk0e.zhongchengyao_level2_tool.menu.clk"
                        WESTERN_DRUG_NAME -> "a2jk0e.chemistry_medicine_level2_tool.menu.clk"
                        else -> ""
                    }
                    trackClicked(
                        page = pageName(),
                        clickPageName,
                        spm = spmB,
                        paramsBuilder = {
                            this["name"] = adapter.items[position].nodeName!!
                            putAll(trackParams as Map<String, String>)
                        },
                    )
                    // Opened with the application context rather than this activity.
                    AHRouter.open(GlobalConfig.getApplication(), "/search/leaf_drug", params)
                } else {
                    AHRouter.open(
                        GlobalConfig.getApplication(),
                        "/material/outline", hashMapOf<String, String>().apply {
                            put("docId", adapter.items[position].nodeId ?: "")
                            // Documents under the western drug node are requested as "substance",
                            // and all others, including Chinese patent medicine, as "drug".
                            put("type", if (WESTERN_DRUG_NAME == firstNode) "substance" else "drug")
                            put("model", model)
                        },
                    )

                    val clickPageName = when (firstNode) {
                        ZHONG_CHENG_DRUG_NAME -> "/BrireTecMall.ali_dr.zhongchengyao_level3_tool_clk"
                        WESTERN_DRUG_NAME -> "/BrireTecMall.ali_dr.chemical_medicine_level3_tool_clk"
                        else -> ""
                    }
                    val spmB = when (firstNode) {
                        ZHONG_CHENG_DRUG_NAME -> "a2jk0e.zhongchengyao_level3_tool.menu.clk"
                        WESTERN_DRUG_NAME -> "a2jk0e.chemistry_medicine_level3_tool.menu.clk"
                        else -> ""
                    }
                    trackClicked(
                        page = pageName(),
                        clickPageName,
                        spm = spmB,
                        paramsBuilder = {
                            this["name"] = adapter.items[position].nodeName!!
                            putAll(trackParams as Map<String, String>)
                        }
                    )
                }
            }
        }
    }

    /**
     * Grouped adapter, used when the first item has children; its callback receives a collection
     * and the tapped item.
     */
    private val mMuItiAdapter by lazy {
        MuItiSearchDrugAdapter(ArrayList()) { adapter, item ->
            if (adapter.isEmpty()) {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/material/outline", hashMapOf<String, String>().apply {
                        put("docId", item.nodeId ?: "")
                        put("type", if (WESTERN_DRUG_NAME == firstNode) "substance" else "drug")
                        put("model", model)
                    },
                )
                val clickPageName = when (firstNode) {
                    ZHONG_CHENG_DRUG_NAME -> "/BrireTecMall.ali_dr.zhongchengyao_level3_tool_clk"
                    WESTERN_DRUG_NAME -> "/BrireTecMall.ali_dr.chemical_medicine_level3_tool_clk"
                    else -> ""
                }
                val spmB = when (firstNode) {
                    ZHONG_CHENG_DRUG_NAME -> "a2jk0e.zhongchengyao_level3_tool.menu.clk"
                    WESTERN_DRUG_NAME -> "a2jk0e.chemistry_medicine_level3_tool.menu.clk"
                    else -> ""
                }
                trackClicked(
                    page = pageName(),
                    clickPageName,
                    spm = spmB,
                    paramsBuilder = {
                        this["name"] = item.nodeName!!
                        putAll(trackParams as Map<String, String>)
                    }
                )
            } else {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/search/leaf_drug", hashMapOf<String, String>().apply {
                        put("pageTitle", item.nodeName!!)
                        put("firstNode", firstNode)
                        put("secondNode", secondNode)
                        // The collection becomes drugListJson, so the next instance shows it
                        // without fetching; thirdNode is not passed, so that page tracks itself as
                        // level2.
                        put("drugListJson", adapter.toJsonString())
                        put("model", model)
                        put("source", activity?.intent?.getStringExtra("source") ?: "")
                    })

                val clickPageName = when (firstNode) {
                    ZHONG_CHENG_DRUG_NAME -> "/BrireTecMall.ali_dr.zhongchengyao_level2_tool_clk"
                    WESTERN_DRUG_NAME -> "/BrireTecMall.ali_dr.chemical_medicine_level2_tool_clk"
                    else -> ""
                }
                val spmB = when (firstNode) {
                    ZHONG_CHENG_DRUG_NAME -> "a2jk0e.zhongchengyao_level2_tool.menu.clk"
                    WESTERN_DRUG_NAME -> "a2jk0e.chemistry_medicine_level2_tool.menu.clk"
                    else -> ""
                }
                trackClicked(
                    page = pageName(),
                    clickPageName,
                    spm = spmB,
                    paramsBuilder = {
                        this["name"] = item.nodeName!!
                        putAll(trackParams as Map<String, String>)
                    }
                )
            }
        }
    }

    override fun getViewModelClass(): Class<SearchDrugsAndDiseasesViewModel> =
        SearchDrugsAndDiseasesViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar colour is looked up by the resource name "token_bg" at runtime instead of
        // through a generated R field.
        window.statusBarColor = ContextCompat.getColor(
            this, resources.getIdentifier("token_bg", "color", packageName)
        )
        setContentView(R.layout.activity_search_drugs_leaf_list)
        // Loading, empty and error views are shown inside this container.
        setExcptionalViewContainer(findViewById(R.id.fl_list_container))
        initView()
        initData()
        initUTParams()

        // The loading view stays until the observer in initData calls dismissLoading.
        showLoading()
        // "[]" counts as no data because the flat adapter's click handler sends "[]" when children
        // cannot be serialized.
        if (drugListJson.isNotBlank() && drugListJson != "[]") {
            // 已传入药品列表时直接解析使用
            viewModel.drugAndDiseaseListLeafData.postValue(
                GsonHelper.getInstance()
                    .parseArray(drugListJson, SearchDrugAndDiseasesItem::class.java) ?: listOf()
            )
        } else {
            // The network result arrives through the same LiveData, so both sources go through one
            // observer.
            viewModel.getDrugAndDiseaseLeaf(
                mSearchDrugAndDiseasesInData
            )
        }
    }

    /**
     * thirdNode decides the level: a blank value gives the level2 page name and a set value gives
     * level3; an unknown firstNode gives an empty name.
     */
    override fun pageName() = when (firstNode) {
        ZHONG_CHENG_DRUG_NAME -> if (thirdNode.isBlank()) "/BrireTecMall.ali_dr.zhongchengyao_level2_tool" else "/BrireTecMall.ali_dr.zhongchengyao_level3_tool"
        WESTERN_DRUG_NAME -> if (thirdNode.isBlank()) "/BrireTecMall.ali_dr.chemical_medicine_level2_tool" else "/BrireTecMall.ali_dr.chemical_medicine_level3_tool"
        else -> ""
    }

    /**
     * Follows the same level rule as pageName.
     */
    override fun spmB() = when (firstNode) {
        ZHONG_CHENG_DRUG_NAME -> if (thirdNode.isBlank()) "zhongchengyao_level2_tool" else "zhongchengyao_level3_tool"
        WESTERN_DRUG_NAME -> if (thirdNode.isBlank()) "chemistry_medicine_level2_tool" else "chemistry_medicine_level3_tool"
        else -> ""
    }

    /**
     * The observer expects rvList to be already set, so initView must run first.
     */
    private fun initData() {
        viewModel.drugAndDiseaseListLeafData.observe(this) {
            dismissLoading()
            // An empty result shows the empty view and installs no adapter.
            if (it!!.isEmpty()) {
                showEmptyView()
            } else {
                hideAllExceptionView()
                // layoutParams is reassigned so that the margin changes made in the block take
                // effect.
                rvList.layoutParams = (rvList.layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        // The first item alone decides the layout for the whole list: the flat
                        // list gets a rounded white card with 9dp side margins, and the grouped
                        // list gets the page background with no margins.
                        if (it[0].children.isNullOrEmpty()) {
                            rvList.setBackgroundResource(R.drawable.briretec_aichat_shape_solidfff_corner8)
                            mAdapter.submitList(it)
                            rvList.adapter = mAdapter
                            marginEnd = dp2px(9)
                            marginStart = dp2px(9)
                            viewModel.drugMoveLocation(rvList, level, it)
                        } else {
                            rvList.setBackgroundColor(
                                ContextCompat.getColor(
                                    rvList.context,
                                    rvList.resources.getIdentifier("token_bg", "color", rvList.context.packageName)
                                )
                            )
                            mMuItiAdapter.submitList(it)
                            rvList.adapter = mMuItiAdapter
                            marginEnd = dp2px(0)
                            marginStart = dp2px(0)
                            // Grouped rows pass a 45dp item height and a 33dp extra height to
                            // drugMoveLocation, while the flat list relies on its defaults.
                            viewModel.drugMoveLocation(rvList, level, it, itemHeight = 45.dp2px(), extraHeight = 33.dp2px())
                        }
                    }
            }
        }
    }

    private fun initUTParams() {
        // Stored once here; every click event then adds trackParams, and child pages receive the
        // same source through their route parameters.
        trackParams["source"] = activity?.intent?.getStringExtra("source") ?: ""
    }

    /**
     * The title falls back to thirdNode when pageTitle is blank.
     */
    private fun initView() {
        // 获取搜索组件
        findViewById<View>(R.id.iv_search).click {
            // Opens the input page in drug search mode with a fixed source value.
            AHRouter.open(GlobalConfig.getApplication(), "/main/qa/inputting", hashMapOf<String, String>().apply {
                put("show_type","show_search")
                put("search_type", SearchType.DRUG.type)
                put("source", "drug_class")
            })
        }
        // 标题返回
        findViewById<TextView>(R.id.tv_title).text = pageTitle.ifBlank { thirdNode }
        findViewById<View>(R.id.iv_back).click {
            finish()
        }

        // rvList is a lateinit field first assigned here; the layout manager is set up front,
        // while the adapter is chosen later, once data arrives.
        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
    }
}
