/*
 * Shows the documents of a knowledge folder in a RecyclerView, in LIST or SEARCH mode as stored in
 * the fragment arguments. It shares a KnowledgeFolderViewModel scoped to the host activity. Each
 * per-item action from KnowledgeFolderAdapter (copy, delete, move, rename, pin, email, download,
 * retry) first logs a click event, then opens a dialog or calls the view model. The view model's
 * LiveData streams then update the adapter, the refresh and load-more footer, the total-count
 * label and the empty or error views. Downloading starts from startDownload with
 * REQUEST_CODE_PICK_DIR; onActivityResult takes the chosen directory URI and passes it, with the
 * view model's fileUrl and fileName, to PdfFileDownLoadHelper.
 */
package com.briretec.llm.assistant.main.knowledge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.component.AhEmptyView
import com.briretec.llm.assistant.component.InputCenterDialog
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.SendEmailBottomDialog
import com.briretec.llm.assistant.main.knowledge.view.FolderSelectBottomDialog
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.moveToPosition
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * The repository and view model type parameters are given to BaseFragment, which supplies
 * viewModel, the exception-view helpers and the tracking hooks used below.
 */
class KnowledgeContentListFragment : BaseFragment<KnowledgeFolderRepository, KnowledgeFolderViewModel>() {

    override val layoutId: Int = R.layout.fragment_knowledge_content_list

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var tvTotalCount: TextView
    /**
     * Other code can read this, but only setupAdapter assigns it, so it must not be read before
     * onViewCreated has run.
     */
    lateinit var adapter: KnowledgeFolderAdapter
        private set
    private lateinit var emptyView: AhEmptyView

    /**
     * Uses the host's page tracking params when the host is a BaseActivity; in any other host it
     * falls back to the base fragment's params.
     */
    override val trackParams: MutableMap<String, String>
        get() = (activity as? BaseActivity<*, *>)?.getPageTrackParams() ?: super.trackParams

    override val viewModelClass: Class<KnowledgeFolderViewModel>
        get() = KnowledgeFolderViewModel::class.java

    /**
     * Scoping to the activity means every fragment of this class in the same activity shares one
     * view model, including listMode and currentPage.
     */
    override val viewModelOwner: ViewModelStoreOwner
        get() = requireActivity()

    /**
     * Read from the arguments on every access. A missing argument gives LIST, and a name that
     * matches no enum constant makes valueOf throw.
     */
    private val listMode: KnowledgeListMode
        get() {
            val modeStr = arguments?.getString(ARG_LIST_MODE)
            return if (modeStr != null) KnowledgeListMode.valueOf(modeStr) else KnowledgeListMode.LIST
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) { super.onViewCreated(view, savedInstanceState)

        // Casts the root view, so the layout root must be a ViewGroup or this line throws
        // ClassCastException.
        emptyView = AhEmptyView(view as ViewGroup)
        setEmptyView(emptyView)

        // Set before the observers attach, so the view model knows the mode before any list data
        // is handled.
        viewModel.listMode = listMode

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        tvTotalCount = view.findViewById<TextView>(R.id.tv_total_count)

        // Order matters: the observers use adapter, refreshLayout and tvTotalCount, so those must
        // be assigned before observeViewModel runs.
        setupAdapter()
        setupRefreshLayout()
        observeViewModel()
    }

    /**
     * Does a linear search of the current adapter items and returns an empty string when the docId
     * is not shown.
     */
    private fun getDocType(docId: String): String = adapter.items.find { it.docId == docId }?.type ?: ""

    /**
     * Builds the adapter with one callback per item action, then attaches it to the RecyclerView.
     */
    private fun setupAdapter() {
        adapter = KnowledgeFolderAdapter(
            list = mutableListOf(),
            listMode = listMode,
            onCopyMethod = { folderId, docId, id ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_file_copy",
                    spm = "a2jk0e.knowledge_detail.file.copy"
                ) {
                    // trackParams are copied in first, so the docid and doc_type put after them
                    // replace any entries with the same keys.
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                }
                FolderSelectBottomDialog(
                    requireContext(),
                    FolderSelectBottomDialog.DialogType.TYPE_COPY,
                    id.toLong(),
                    docId,
                    fromFolderId = folderId,
                    fm = childFragmentManager
                ).setSuccessMethod {

                }.show()
            },
            onDeleteMethod = { folderId, docId, id ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_file_delete",
                    spm = "a2jk0e.knowledge_detail.file.delete"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                }
                SureCenterInquireDialog(childFragmentManager, "删除原文","确认删除所选原文吗？") {
                    viewModel.deleteKnowledgeContents(
                        ids = mutableListOf(id.toLong()),
                        docIds = mutableListOf(docId),
                        folderId = folderId.toInt(),
                        onSuccess = { },
                        onError = { }
                    )
                }.show()
            },
            onRetryMethod = { pos, fileId ->
               viewModel.downRetryContent(pos,fileId)
            },
            onSendEmailMethod = {docId ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_file_get",
                    spm = "a2jk0e.knowledge_detail.file.get"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                }
                val email = try {
                    AppGlobals.userInfo?.email
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }

                SendEmailBottomDialog(email, childFragmentManager).setOnSureClick {
                    trackClicked(
                        "/BrireTecMall.ali_dr.knowledge_detail",
                        "/BrireTecMall.ali_dr.ordered_send_confrm_clk",
                        spm = "a2jk0e.ordered.send_confrm.clk"
                    ) {
                        putAll(trackParams)
                    }
                    // Sends the docId together with the value the dialog supplies on confirm.
                    viewModel.sendEmail(docId,it)
                }.show()
            },
            onDownloadMethod = {docId,docType ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_download_orginal_clk",
                    spm = "a2jk0e.knowledge_detail.download_orginal.clk"
                ) {
                    putAll(trackParams)
                    put("download_type","download")
                }
                viewModel.startDownload(requireActivity() as AppCompatActivity, REQUEST_CODE_PICK_DIR,docId,docType)
            },
            onRenameMethod = { id, docId, title ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_rename_file",
                    spm = "a2jk0e.knowledge_detail.rename.file"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                }
                InputCenterDialog(
                    "重命名", "请输入新标题", title, -1, "", fm = childFragmentManager
                ).setSureMethod { newName, dialog ->
                    viewModel.renameKnowledgeContent(
                        id, newName, onSuccess = {
                            adapter.renameItem(id.toLong(),it.name?:newName)
                            dialog?.dismiss()
                        }, onError = {
                            toast(it)
                        })
                }.show()
            },
            onMoveMethod = { folderId, docId ,id->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_file_move",
                    spm = "a2jk0e.knowledge_detail.file.move"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                }
                FolderSelectBottomDialog(requireContext(),FolderSelectBottomDialog.DialogType.TYPE_MOVE,id.toLong(),docId, fromFolderId = folderId, fm = childFragmentManager).setSuccessMethod {
                    // After a successful move the list reloads after a 200 ms delay.
                    viewModel.refresh(delayMs = 200)
                }.show()
            },
            onPinTopMethod = { folderId, docId,id,isTop ->
                trackClicked(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_file_pinned",
                    spm = "a2jk0e.knowledge_detail.file.pinned"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", getDocType(docId))
                    put("isPinTop", (if (isTop) 1 else 0).toString())
                }
                viewModel.setTopKnowledgeContent(id,folderId,isTop,{
                    if (listMode == KnowledgeListMode.LIST) {
                        if (isTop && it.isTop == true) {
                            toast("置顶成功")
                            adapter.topItem(id.toLong())
                        } else if (!isTop && it.isTop == false) {
                            toast("取消置顶成功")
                            viewModel.refresh(delayMs = 200)
                        }
                    } else {
                        toast(if (!isTop) "取消置顶成功" else "置顶成功")
                        viewModel.refreshItem(folderId,docId)
                    }

                },{
                    toast(it)
                })
            },
            onMenuShowMethod = { docId, docType ->
                trackExposure(
                    "/BrireTecMall.ali_dr.knowledge_detail",
                    "/BrireTecMall.ali_dr.knowledge_detail_menu",
                    spm = "a2jk0e.knowledge_detail.menu.0"
                ) {
                    putAll(trackParams)
                    put("docid", docId)
                    put("doc_type", docType)
                }
            },
            onItemClickMethod = {
                viewModel.lastReadDocId = it
            }
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // In SEARCH mode, starting a drag clears whatever view in the activity holds focus.
        if (listMode == KnowledgeListMode.SEARCH) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        activity?.currentFocus?.clearFocus()
                    }
                }
            })
        }
    }

    private fun setupRefreshLayout() {
        // Pull-to-refresh works only in LIST mode. Load-more starts disabled and is later turned
        // on by the hasMore observer.
        refreshLayout.setEnableRefresh(listMode == KnowledgeListMode.LIST)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setRefreshFooter(ClassicsFooter(requireContext()))

        refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.loadMoreByMode()
        }
    }

    private fun observeViewModel() {
        // Page 1 replaces the adapter contents and later pages are appended. The empty check below
        // looks at the delivered batch, not at the adapter as a whole.
        viewModel.itemList.observe(viewLifecycleOwner) { list ->
            if (viewModel.currentPage == 1) {
                adapter.submitList(list)
            } else {
                adapter.addAll(list)
            }
            if(list.isEmpty()){
                when (listMode) {
                    KnowledgeListMode.LIST -> {
                        showEmptyView("暂无文档")
                    }
                    KnowledgeListMode.SEARCH -> {
                        // An empty search with a blank keyword hides the exception views instead
                        // of showing the no-result message.
                        if (!viewModel.currentKeyword.isNullOrBlank()) {
                            showEmptyView("未搜索到任何内容")
                        } else {
                            hideAllExceptionView()
                        }
                    }
                    else -> {}
                }
            }else{
                hideAllExceptionView()
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()

            // This runs on every emission until the target is found. For example, if the
            // highlighted docId is the third item, the list scrolls to index 2 and highlights it.
            // The argument is then removed so later emissions do not scroll again.
            val highlightId = arguments?.getString(ARG_HIGHLIGHT_DOC_ID)
            val highlightIndex = adapter.items.indexOfFirst { it.docId == highlightId }
            if (!highlightId.isNullOrEmpty() && highlightIndex >= 0) {
                    moveToPosition(recyclerView, highlightIndex)
                    adapter.highlightItem(highlightId)
                    arguments?.remove(ARG_HIGHLIGHT_DOC_ID)
            }
        }

        // In SEARCH mode with no items, load-more stays off whatever hasMore says. When hasMore is
        // false, the footer is set to no-more-data and the count label shows only if the total is
        // above 0.
        viewModel.hasMore.observe(viewLifecycleOwner) { hasMore ->
            if (listMode == KnowledgeListMode.SEARCH && adapter.items.isEmpty()) {
                refreshLayout.setEnableLoadMore(false)
            } else {
                refreshLayout.setEnableLoadMore(hasMore)
            }
            if (!hasMore) {
                refreshLayout.finishLoadMoreWithNoMoreData()
                // For example, a total of 12 sets the label text with 12 and makes it visible,
                // while a total of 0 or null hides it.
                val total = viewModel.totalCount.value ?: 0
                if (total > 0) {
                    tvTotalCount.text = "共${total}篇"
                    tvTotalCount.visibility = View.VISIBLE
                } else {
                    tvTotalCount.visibility = View.GONE
                }
            } else {
                tvTotalCount.visibility = View.GONE
            }
        }

        // The label changes here only once hasMore is false, so whichever of hasMore and
        // totalCount arrives last sets it.
        viewModel.totalCount.observe(viewLifecycleOwner) { total ->
            if (viewModel.hasMore.value == false) {
                val count = total ?: 0
                tvTotalCount.text = "共${count}篇"
                tvTotalCount.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }

        // Closes the refresh and load-more indicators when loading ends, even if no new list is
        // emitted.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (!isLoading) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        }

        // A page-1 error replaces the list area with the message. A later-page error shows a toast
        // and keeps the items already loaded visible. A null or empty message hides the exception
        // views.
        viewModel.errorMsg.observe(viewLifecycleOwner) { msg ->
            if (!msg.isNullOrEmpty()) {
                if (viewModel.currentPage == 1) {
                    showEmptyView(msg)
                } else {
                    toast(msg)
                    hideAllExceptionView()
                }
            } else {
                hideAllExceptionView()
            }
        }

        // Keys are adapter positions. Only downloadState is copied onto the existing item at that
        // position, and a key outside the list makes get throw.
        viewModel.retryDownLiveData.observe(viewLifecycleOwner) {
            it.entries.forEach { (index, item) ->
                val origin = adapter.items.get(index)
                origin.downloadState = item.downloadState
                adapter.set(index,origin)
            }
        }

        // Matches by docId, copies downloadState onto the matched item and redraws it. Entries
        // with no matching item are ignored.
        viewModel.downSuccessLiveData.observe(viewLifecycleOwner) {
            val originItems = adapter.items
            it.forEach { item ->
                val target = originItems.find { it.docId == item.docId }
                if (target != null) {
                    val index = originItems.indexOf(target)
                    if (index >= 0) {
                        target.downloadState = item.downloadState
                        adapter.set(index, target)
                    }
                }
            }
        }

        // Gives the adapter the docId to refresh; the view model emits it after refreshItem.
        viewModel.refreshItemDocId.observe(viewLifecycleOwner) {docId ->
            adapter.updateItemByDocId(docId)
        }
    }

    /**
     * Public reset that clears the list, hides the exception views, turns load-more off and hides
     * the count label.
     */
    fun showEmptyState() {
        adapter.submitList(emptyList())
        hideAllExceptionView()
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.finishLoadMore()
        tvTotalCount.visibility = View.GONE
    }

    /**
     * Runs the base behaviour, then also puts the message text on this fragment's own empty view.
     */
    override fun showEmptyView(message: String) {
        super.showEmptyView(message)
        emptyView.setMessageText(message)
    }

    /**
     * Runs only on RESULT_OK for REQUEST_CODE_PICK_DIR with non-null data and a non-null URI. Any
     * other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_DIR && data != null) {
            val uri = data.data
            if (uri != null) {
                // Relies on viewModel.fileUrl and fileName having been set earlier in the download
                // flow.
                PdfFileDownLoadHelper.openDownLoad(requireActivity(),
                    uri, viewModel.fileUrl,
                    viewModel.fileName,
                    "", "",
                    source = "knowledge_detail"
                )
            }
        }
    }

    companion object {
        const val ARG_FOLDER_ID = "folderId"
        const val ARG_LIST_MODE = "listMode"
        const val ARG_HIGHLIGHT_DOC_ID = "highlightDocId"
        /**
         * Private. It has to stay equal to the code passed to startDownload for onActivityResult
         * to match it.
         */
        private const val REQUEST_CODE_PICK_DIR = 1005

        /**
         * listMode is stored by its name, so the listMode getter can rebuild it with valueOf. A
         * null or empty highlightDocId is not stored, which leaves the highlight search with
         * nothing to find.
         */
        fun newInstance(folderId: String = "", listMode: KnowledgeListMode = KnowledgeListMode.LIST, highlightDocId: String? = null): KnowledgeContentListFragment {
            val fragment = KnowledgeContentListFragment()
            val args = Bundle().apply {
                putString(ARG_FOLDER_ID, folderId)
                putString(ARG_LIST_MODE, listMode.name)
                if (!highlightDocId.isNullOrEmpty()) {
                    putString(ARG_HIGHLIGHT_DOC_ID, highlightDocId)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }
}
