/*
 * Shows the user's knowledge-base folders in a paged list and lets them create, rename and delete
 * folders through dialogs that call the view model. Pull-to-refresh and load-more gestures on the
 * SmartRefreshLayout ask the view model for pages. LiveData observers then fill the adapter,
 * switch between the empty, error and content views, and stop the refresh indicators. The itemList
 * observer reads the view model's currentPage to decide whether to replace or append. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.briretec.llm.assistant.main.knowledge

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AhEmptyView
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.component.AicNavBar
import com.briretec.llm.assistant.component.InputCenterDialog
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.event.NotifyRefreshKnowledgeBaseEvent
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import de.greenrobot.event.EventBus

@Route(path = "/knowledge/base")
class KnowledgeBaseActivity : BaseActivity<KnowledgeBaseRepository, KnowledgeBaseViewModel>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: KnowledgeBaseAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var emptyView: AhEmptyView
    private lateinit var llCreateNewFolder: LinearLayout

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.knowledge"
    }

    override fun spmB(): String {
        return "knowledge"
    }

    override fun getViewModelClass() = KnowledgeBaseViewModel::class.java

    override fun onCreateNavBar(): AicBaseNavBar {
        return AicNavBar(this).apply {
            setTitle("我的知识库")
        }
    }

    override fun initNavBar(navBar: AicBaseNavBar) {
        navBar.addRightIconAction(getString(R.string.ah_aic_iconfont_smart_search)){
            open("/knowledge/search", this)
            // Passing 0 for both animations opens the search screen with no window transition.
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_base)
        StatusBarUtil.setTransparent(this)
        // Old greenrobot EventBus finds handlers by the onEvent method-name convention, so
        // onEventMainThread below is where this subscription delivers
        // NotifyRefreshKnowledgeBaseEvent.
        EventBus.getDefault().register(this)
        // The empty/error view is attached inside the list container and hidden at once, so
        // nothing shows until the first result or error arrives.
        emptyView = AhEmptyView(findViewById<FrameLayout>(R.id.fl_list_container))
        setEmptyView(emptyView)
        hideAllExceptionView()
        llCreateNewFolder = findViewById(R.id.ll_create_new_folder)
        llCreateNewFolder.click {
            val dialog = InputCenterDialog(
                "新建知识库",
                "请输入知识库名称",
                maxLength = 20,
                validationHint = "* 名称只能包含中文，数字，英文",
                fm = supportFragmentManager,
            )
            // The dialog is dismissed only on success; on failure it stays open with the typed
            // name and the error is toasted, so the user can correct it.
            dialog.setSureMethod { folderName, dialog ->
                viewModel.createKnowledgeFolder(folderName, onSuccess = {
                    toast("创建成功")
                    dialog?.dismiss()
                }){msg->
                    toast(msg)
                }
            }
            dialog.show()
        }

        // find views
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)

        // setup recycler
        adapter = KnowledgeBaseAdapter(
            mutableListOf(),
        { folderId ->
            SureCenterInquireDialog(
                supportFragmentManager,
                "删除知识库",
                "确认删除所选知识库吗？",
                submitMethod = {
                    viewModel.deleteKnowledgeFolder(folderId, onSuccess = {
                        toast("删除成功")
                    }){msg->
                        toast(msg)
                    }
                }
            ).show()
        },
        { folderId, folderName ->
            val dialog = InputCenterDialog(
                "重命名知识库",
                "请输入知识库名称",
                folderName,
                20,
                "* 名称只能包含中文，数字，英文",
                fm = supportFragmentManager,
            )
            // The rename dialog is prefilled with the current folderName and keeps the same
            // 20-character limit as creation.
            dialog.setSureMethod { newName, dialog ->
                viewModel.renameKnowledgeFolder(folderId, newName, onSuccess = {
                    toast("重命名成功")
                    dialog?.dismiss()
                }){msg->
                    toast(msg)
                }
            }
            dialog.show()
        }
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // SmartRefresh setup
        refreshLayout.setEnableRefresh(true)
        // This footer is the indicator that load-more drives; finishLoadMoreWithNoMoreData later
        // switches it to its no-more-data state.
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        refreshLayout.setOnRefreshListener {
            // pull down to refresh -> load first page
            viewModel.loadFirstPage(isShowLoading = false)
        }
        refreshLayout.setOnLoadMoreListener {
            // load more when footer appears
            viewModel.loadMore()
        }

        // observe data
        viewModel.itemList.observe(this) { list ->
            if (viewModel.currentPage == 1) {
                // Page 1 replaces the adapter contents. Any other currentPage appends the emitted
                // list, so that list is treated as only the new page; for example, 10 loaded items
                // plus a 10-item later page show 20.
                adapter.submitList(list)
            } else {
                adapter.addAll(list)
            }
            // Emptiness is checked on the adapter, not the incoming list, so an empty later page
            // leaves already-shown folders visible.
            if (adapter.items.isEmpty()) {
                showEmptyView("暂无知识库", "点击上方按钮即可新建")
            } else {
                hideAllExceptionView()
            }
            // Both indicators are stopped because the list may come from either a refresh or a
            // load-more.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        }
        // When hasMore is false, load-more is disabled and the footer shows that no more data
        // exists, so the load-more listener stops firing.
        viewModel.hasMore.observe(this) { hasMore ->
            refreshLayout.setEnableLoadMore(hasMore)
            if (!hasMore) {
                // mark that there is no more data
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        // Stopping both indicators here covers load cycles that end without emitting a list, so
        // the spinners do not stay on.
        viewModel.isLoadingMore.observe(this) { isLoadingMore ->
            if (!isLoadingMore) {
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
            }
        }
        viewModel.errorMsg.observe(this) { msg ->
            if (!msg.isNullOrEmpty()) {
                // On page 1 there is nothing worth keeping, so the error replaces the list. On
                // later pages the loaded items stay visible and only a toast is shown.
                if (viewModel.currentPage == 1) {
                    // RESPONSE EXCEPTION VIEW
                    showErrorView(msg)
                } else {
                    // TOAST
                    toast(msg)
                    hideAllExceptionView()
                }
            } else {
                // A null or empty message counts as no error and clears any exception view.
                hideAllExceptionView()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called on the main thread for each posted NotifyRefreshKnowledgeBaseEvent while the activity
     * is registered.
     */
    fun onEventMainThread(event: NotifyRefreshKnowledgeBaseEvent) {
    }

    /**
     * The base class handles showing the view, then both texts are written onto this activity's
     * own emptyView.
     */
    override fun showEmptyView(message: String, subMessage: String) {
        super.showEmptyView(message, subMessage)
        emptyView.setMessageText(message)
        emptyView.setSubMessageText(subMessage)
    }
}
