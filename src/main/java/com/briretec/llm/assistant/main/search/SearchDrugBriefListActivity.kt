/*
 * Lists drug search results for the intent's keyword, page by page. onCreate builds the views,
 * registers the result observer and starts the first search; reaching the footer advances pageNo
 * and searches again. The observer replaces rows while pageNo is 1 and appends otherwise, then
 * shows the empty view or ends or finishes load-more. Tapping a row opens the medicine detail
 * route.
 */
package com.briretec.llm.assistant.main.search

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.recycerview.SearchDrugBriefListAdapter
import com.briretec.llm.assistant.main.search.subpage.DrugSearchResultViewModel
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.taobao.selvodor.GlobalConfig

@Route(path = "/search/leaf_drug_brief")
class SearchDrugBriefListActivity : BaseActivity<SearchResultRepository,
        DrugSearchResultViewModel>() {
    private val pageTitle: String? by lazy {
        getIntent().getStringExtra("pageTitle")
    }
    private val keyWord: String by lazy {
        getIntent().getStringExtra("keyWord") ?: ""
    }
    /**
     * One request object is kept for the activity's life; each search mutates its keyword and
     * pageNo in place, so the paging state lives here.
     */
    private val searchScreenConditionData by lazy {
        DrugSearchInData(
            ""
        )
    }
    private val mAdapter: SearchDrugBriefListAdapter by lazy {
        SearchDrugBriefListAdapter(arrayListOf()).apply {
            // The clicked row is cast to MultiSearchItem; a null docId is sent as an empty string,
            // and source is always drug_class.
            setOnItemClickListener { adapter, view, position ->
                var appContext = GlobalConfig.getApplication()
                AHRouter.open(appContext,
                    "/medicine/detail",
                    hashMapOf<String, String>().apply {
                        put(
                            "docId",
                            (adapter.items[position] as MultiSearchItem).docId ?: ""
                        )
                        put(
                            "source",
                            "drug_class"
                        )
                    })
            }
        }
    }
    private lateinit var srlLay: SmartRefreshLayout

    override fun getViewModelClass(): Class<DrugSearchResultViewModel> {
        return DrugSearchResultViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor =
            ContextCompat.getColor(
                this,
                resources.getIdentifier("token_bg", "color", packageName)
            )
        setContentView(R.layout.activity_search_drug_brief_list)
        setExcptionalViewContainer(findViewById(R.id.fl_list_container))
        // initView must run before initData: the observer touches srlLay, a lateinit field set in
        // initView, and reading it unset would throw.
        initView()
        initData()
        showLoading()
        viewModel.search(
            searchScreenConditionData.apply {
                keyword = keyWord
            }, false
        )
    }

    private fun initData() {
        viewModel.summarySourceList.observe(this) {
            dismissLoading()
            if (searchScreenConditionData.pageNo == 1) {
                mAdapter.submitList(it)
            } else {
                mAdapter.addAll(it)
            }
            // Emptiness is checked on the whole adapter, so an empty later page still leaves the
            // earlier rows visible.
            if (mAdapter.items.isEmpty()) {
                srlLay.setEnableLoadMore(false)
                showEmptyView()
            } else {
                hideAllExceptionView()
                // A short page ends paging: with pageSize 20, a result of 12 items marks no more
                // data, while exactly 20 keeps load-more open.
                if (it.size < searchScreenConditionData.pageSize) {
                    srlLay.finishLoadMoreWithNoMoreData()
                } else {
                    srlLay.finishLoadMore()
                }
            }
        }
    }

    private fun initView() {
        val ivBack: View = findViewById(R.id.iv_back)
        ivBack.click {
            finish()
        }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = pageTitle
        srlLay = findViewById(R.id.srl_lay)
        srlLay.setEnableRefresh(false)
        srlLay.setEnableLoadMore(true)
        val ff = ClassicsFooter(getActivity())
        // A zero finish duration hides the footer's finished state with no delay.
        ff.setFinishDuration(0)
        srlLay.setRefreshFooter(ff)
        srlLay.setOnLoadMoreListener {
            viewModel.search(searchScreenConditionData.apply {
                // Each load-more request advances pageNo by one on the shared request object,
                // which the observer later reads to choose append over replace.
                pageNo += 1
            }, false)
        }
        val rvList: RecyclerView = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(getActivity())
        rvList.adapter = mAdapter
    }
}
