/*
 * Shows a two-pane disease browser: a category list on the left, entries on the right, and a
 * letter sidebar. onViewCreated requests the root tree. The root observer takes the node named
 * DISEASE_NAME, fills the left list with its children and requests the leaf entries for the first
 * child. The leaf observer fills the right list. Left taps request another category's leaves,
 * right taps open a detail route and record a click, and the sidebar and right list follow each
 * other through firstEnWord.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesRepository
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesViewModel
import com.briretec.llm.assistant.main.search.recycerview.SearchDiseasesLeftAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchDrugAndDiseasesAdapter
import com.briretec.llm.assistant.main.views.stickyview.StickyItemDecoration
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.llm.assistant.view.LetterSidebar
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.GlobalConfig

class SearchDiseasesFragment : BaseFragment<SearchDrugsAndDiseasesRepository, SearchDrugsAndDiseasesViewModel>() {
    lateinit var mContentView: View

    /**
     * Read lazily from the hosting activity's intent, so it is first read on a right-item click;
     * an absent extra becomes an empty string that is still sent to the detail page.
     */
    private val model by lazy { requireActivity().intent.getStringExtra("model") ?: "" }

    companion object {
        @JvmStatic
        fun newInstance(): SearchDiseasesFragment {
            return SearchDiseasesFragment()
        }
    }

    override val layoutId: Int = R.layout.fragment_search_diseases
    override val viewModelClass: Class<SearchDrugsAndDiseasesViewModel> = SearchDrugsAndDiseasesViewModel::class.java
    private val ROOT_API_NAME = "mtop.briretec.doctor.llm.search.knowledge.root"
    internal val LEAF_API_NAME = "mtop.briretec.doctor.llm.search.knowledge.leaf"

    /**
     * Matched against root node names to pick the disease branch, and sent as firstNode in every
     * leaf request.
     */
    internal val DISEASE_NAME = "疾病"

    private val TYPE = "disease"

    /**
     * On a tap it marks the row selected, shows loading over mContentView and reuses the shared
     * request object with the leaf API name and the tapped category as secondNode, so those fields
     * keep their last values until the next request.
     */
    private val mLeftAdapter: SearchDiseasesLeftAdapter by lazy {
        val leftAdapter = SearchDiseasesLeftAdapter(mutableListOf())
        leftAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<SearchDrugAndDiseasesItem> {
            override fun onClick(adapter: BaseQuickAdapter<SearchDrugAndDiseasesItem, *>, view: View, position: Int) {
                leftAdapter.setSelectPosition(position)
                showLoading(mContentView)
                viewModel.getDrugAndDiseaseLeaf(mSearchDrugAndDiseasesInData.let {
                    it.API_NAME = LEAF_API_NAME
                    it.firstNode = DISEASE_NAME
                    it.secondNode = adapter.items[position].nodeName
                    it
                })
            }
        })
        leftAdapter
    }

    private lateinit var lsChar: LetterSidebar
    private lateinit var rvListRight: RecyclerView
    private val mRightAdapter: SearchDrugAndDiseasesAdapter by lazy {
        val rightAdapter = SearchDrugAndDiseasesAdapter(mutableListOf(), false)
        rightAdapter.setOnCustomItemClickListener(object : BaseQuickAdapter.OnItemClickListener<SearchDrugAndDiseasesItem> {
            override fun onClick(adapter: BaseQuickAdapter<SearchDrugAndDiseasesItem, *>, view: View, position: Int) {
                // Route parameters for the detail page; a null nodeId or nodeName becomes an empty
                // string, and source is fixed to "disease_class".
                mutableMapOf<String, String>().apply {
                    val item = adapter.items[position]
                    put("docId", item.nodeId ?: "")
                    put("diseaseName", item.nodeName ?: "")
                    put("model", model)
                    put("source", "disease_class")
                    AHRouter.open(GlobalConfig.getApplication(), "/disease/detail", this)

                    trackClicked(
                        pageName(),
                        "/BrireTecMall.ali_dr.disease_tool_clk",
                        spm = "a2jk0e.disease_tool.departId.clk",
                        paramsBuilder = {
                            val userInfo = try {
                                // Reading the user info is wrapped so that a thrown exception is
                                // only logged and depart_name falls back to an empty string
                                // instead of failing the click.
                                AppGlobals.userInfo
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            put("depart_name", userInfo?.secondStDepartName ?: "")
                            put("disease_name", item.nodeName ?: "")
                            putAll(trackParams)
                        }
                    )
                }
            }
        })
        rightAdapter
    }
    
    /**
     * Shared request object of type "disease". Leaf requests overwrite its API name and nodes, so
     * onViewCreated builds a separate object for the root call rather than using this one.
     */
    private val mSearchDrugAndDiseasesInData: SearchDrugAndDiseasesInData by lazy {
        SearchDrugAndDiseasesInData(TYPE).apply {
            API_NAME = ROOT_API_NAME
        }
    }

    private fun initData() {
        viewModel.drugAndDiseasesListData.observe(viewLifecycleOwner){
            dismissLoading()
            // Only the node named DISEASE_NAME is used; other root nodes are ignored.
            val targetItem = it.firstOrNull { item-> item.nodeName == DISEASE_NAME }
            // No disease node, or one without children, shows the empty-state stub instead of the
            // lists.
            if (targetItem != null && !targetItem.children.isNullOrEmpty()){
                lsChar.visibility = View.VISIBLE
                mLeftAdapter.submitList(targetItem.children)
                // The first category's leaves load at once, so the right list is filled without a
                // tap; items[0] is safe here because children was just checked as non-empty.
                viewModel.getDrugAndDiseaseLeaf(mSearchDrugAndDiseasesInData.let {
                    it.API_NAME = LEAF_API_NAME
                    it.firstNode = DISEASE_NAME
                    it.secondNode = mLeftAdapter.items[0].nodeName
                    it
                })
            }else{
                (findViewById(R.id.vs_empty) as ViewStub).inflate()
            }

        }
        // Each leaf result replaces the right list and scrolls it back to position 0.
        viewModel.drugAndDiseaseListLeafData.observe(viewLifecycleOwner){
            dismissLoading()
            mRightAdapter.submitList(it)
            rvListRight.addItemDecoration(StickyItemDecoration())
            viewModel.moveToPosition(rvListRight, 0)
        }

        // Each new letter list resets the sidebar, with index 0 passed as its selection.
        viewModel.charListData.observe(viewLifecycleOwner){
            lsChar.resetLetterChar(it.toMutableList(), 0)
        }

    }

    /**
     * Adds the activity's "source" extra to trackParams, which the right-item click copies into
     * its tracking params, so it must run before any click.
     */
    private fun initUTParams() {
        val rightTrack = trackParams
        val source = activity?.intent?.getStringExtra("source") ?: ""
        rightTrack["source"] = source
    }

    private fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_list_left).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mLeftAdapter
        }

        view.findViewById<RecyclerView>(R.id.rv_list_right).apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(StickyItemDecoration())
            adapter = mRightAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 获取可见范围的第一个item的position
                    val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // 获取第一个可见item的首字母，并更新侧边栏
                    mRightAdapter.items.getOrNull(position)?.firstEnWord?.let { char ->
                        if (char.isNotBlank()){
                            // Blank letters are skipped, so the sidebar keeps its previous
                            // selection while such a row is first.
                            lsChar.selectChar(char)
                        }
                    }
                }
            })
            rvListRight = this
        }


        view.findViewById<LetterSidebar>(R.id.ls_char).apply {
            setOnLetterChangedListener(object : LetterSidebar.OnLetterChangedListener {
                // Searches for the header row, the entry whose firstEnWord equals the letter and
                // whose nodeName is blank, and scrolls to its index. For example, with a "B"
                // header at index 5 it moves to 5; if there is no header, -1 is passed to
                // moveToPosition.
                override fun onChanged(letter: String, position: Int) {
                    // 跳转到该字母对应的标题项（标题项没有nodeName）
                    viewModel.moveToPosition(rvListRight, mRightAdapter.items.firstOrNull{ title-> title.firstEnWord == letter && title.nodeName.isNullOrBlank() }?.let{ item-> mRightAdapter.items.indexOf(item) } ?: -1)
                }

                override fun onTouch(isTouch: Boolean) {
                }
            })
            lsChar = this
        }

    }

    /**
     * initView runs before initData because the observers use the lateinit lsChar and rvListRight.
     * Loading is shown before the root request and is dismissed in the observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContentView = view
        initView(view)
        initData()
        initUTParams()
        showLoading(view)
        viewModel.getDrugAndDiseasesRoot(SearchDrugAndDiseasesInData(TYPE).apply {
            API_NAME = ROOT_API_NAME
        })
    }

    /**
     * Page name used as the first argument of the click tracking call.
     */
    override fun pageName(): String = "/BrireTecMall.ali_dr.disease_tool"

    override fun spmB(): String = "disease_tool"
}
