/*
 * Shows a bottom-sheet picker of knowledge folders and then joins, moves or copies a document into
 * the selected folders, or edits which folders already hold it. show() first displays a page
 * loading dialog and runs loadData(), which fills the adapter from the repository. Only when that
 * load succeeds is the BaseDialog shown, and its build callback assigns the lateinit views and
 * wires the buttons. The confirm button calls executeOperation(), which picks a repository call by
 * currentDialogType, posts EventBus events, reports the chosen folders through the success
 * callback and dismisses. All work runs in one MainScope, and view helpers check isInitialized
 * because data can arrive before the views exist.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.content.Context
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.component.InputCenterDialog
import com.briretec.llm.assistant.component.LoadingDialog
import com.briretec.llm.assistant.component.LoadingView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.KnowledgeBaseRepository
import com.briretec.llm.assistant.main.knowledge.KnowledgeFolderRepository
import com.briretec.llm.assistant.main.knowledge.event.NotifyFolderChangedEvent
import com.briretec.llm.assistant.main.knowledge.event.NotifyRefreshKnowledgeBaseEvent
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

import de.greenrobot.event.EventBus

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件夹选择底部对话框
 */
class FolderSelectBottomDialog(
    val context: Context,
    val dialogType: DialogType,
    val id: Long = 0,
    val docId: String = "",
    val type: String = "",
    val fromFolderId: String = "",
    val fm: FragmentManager,
    val desc: String = "当前文档需要通过以下url下载并上传文档",
    val link: String = ""
) {
    /**
     * Chooses the title, the confirm label, the backend call and the success message.
     * TYPE_DOWN_JOIN also shows the description and link rows and checks a download limit before
     * saving.
     */
    enum class DialogType {
        TYPE_JOIN,
        TYPE_MOVE,
        TYPE_COPY,
        TYPE_DOWN_JOIN,
        TYPE_EDIT
    }

    /**
     * `repository` lists folders and creates new ones, while `folderRepository` performs the save,
     * move and copy calls and reads the download list.
     */
    private val repository = KnowledgeBaseRepository()
    private val folderRepository = KnowledgeFolderRepository()

    /**
     * Invoked from the dialog's dismiss method unless mOperationSuccess has been set, so closing
     * without completing an operation reports a cancel.
     */
    private var mCancelMethod: (() -> Unit)? = null
    /**
     * Receives one map per selected folder, with "folderName" and "folderId" keys, after a
     * successful operation.
     */
    private var mSuccessMethod: ((List<ArrayMap<String, String>>) -> Unit)? = null
    /**
     * Set only after a successful operation, just before dialog.dismiss(), so the dismiss method
     * skips the cancel callback.
     */
    private var mOperationSuccess = false
    /**
     * Cancelled by dismiss() or by cancelling the page loading dialog, and coroutines launched on
     * a cancelled scope do not run their bodies.
     */
    private val scope = MainScope()
    /**
     * Starts as dialogType but switches from TYPE_JOIN to TYPE_EDIT in loadData() when the
     * document is already in some folder. The adapter's select mode and the link rows still read
     * the constructor's dialogType.
     */
    private var currentDialogType: DialogType = dialogType

    // RecyclerView 适配器
    private val adapter: FolderSelectAdapter by lazy {
        FolderSelectAdapter().apply {
            // 设置单选模式
            if (dialogType == DialogType.TYPE_MOVE) {
                // Moving targets a single folder, so only TYPE_MOVE restricts the selection; copy
                // and the join modes allow several folders.
                singleSelectMode = true
            }
        }
    }

    // 视图
    private lateinit var loadingView: LoadingView
    private lateinit var rvFolderList: RecyclerView
    private lateinit var llEmpty: View

    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView

    /**
     * Recomputed on each read, so reading it again after the switch to TYPE_EDIT yields "确定"
     * instead of "加入".
     */
    private val confirmText: String
        get() = when (currentDialogType) {
            DialogType.TYPE_JOIN, DialogType.TYPE_DOWN_JOIN -> "加入"
            DialogType.TYPE_MOVE -> "移动到此"
            DialogType.TYPE_COPY -> "复制到此"
            DialogType.TYPE_EDIT -> "确定"
        }

    private val titleText: String
        get() = when (currentDialogType) {
            DialogType.TYPE_JOIN, DialogType.TYPE_DOWN_JOIN -> "加入知识库"
            DialogType.TYPE_MOVE -> "移动到"
            DialogType.TYPE_COPY -> "复制到"
            DialogType.TYPE_EDIT -> "修改知识库"
        }

    // 创建文件夹加载对话框
    private val createFolderLoading by lazy { LoadingDialog(context) }

    // 加载数据加载对话框
    private val pageLoading by lazy {
        LoadingDialog(context, true, true)
    }

    /**
     * Shows its own loading dialog, creates a folder of kind "FOLDER_CONVENIENT" off the main
     * thread, and passes the new folderId (possibly null) to onSuccess. On a failed result or an
     * exception it only shows a toast, so onSuccess does not run and the caller's input dialog
     * stays open.
     */
    private fun createFolder(folderName: String, onSuccess: ((String?) -> Unit)? = null) {
        createFolderLoading.show()
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    repository.createKnowledgeFolder(
                        folderName,
                        "FOLDER_CONVENIENT"
                    )
                }

                if (result.isApiSuccess()) {
                    onSuccess?.invoke(result.data?.folderId)
                } else {
                    toast(result.retMsg ?: "创建失败")
                }
            } catch (e: Exception) {
                toast("创建失败")
            } finally {
                // Runs on success, failure and exception alike, so the loading dialog never stays
                // on screen.
                createFolderLoading.dismiss()
            }
        }
    }

    /**
     * Created lazily on first use, which happens in show() after a successful load or in
     * dismiss(). The build callback assigns every lateinit view.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_folder_select_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setImmersive(true)
            .setGravity(Gravity.BOTTOM)
            .setTag("FOLDER_SELECT_DIALOG")
            .setDismissMethod {
                // Any dismissal other than the one after a successful operation, such as the close
                // button or a touch outside, counts as a cancel.
                if (!mOperationSuccess) {
                    mCancelMethod?.invoke()
                }
            }
            .setBuildMethod { mDialog, rootView ->
                rootView?.let { rootView ->
                    val screenHeight = DisplayMetrics.getheightPixels(rootView.context.resources.displayMetrics)
                    // The list's height is bounded to 40%–90% of the screen height; on a 2000 px
                    // screen these bounds are 800 and 1800 px before the surrounding chrome is
                    // subtracted.
                    val minHeight = (screenHeight * 0.4).toInt()
                    val maxHeight = (screenHeight * 0.9).toInt()

                    // 标题
                    tvTitle = rootView.findViewById(R.id.tv_title)
                    tvTitle.text = titleText

                    // 关闭按钮
                    rootView.findViewById<View>(R.id.iv_close).click {
                        mDialog?.dismiss()
                    }

                    val tvDesc = rootView.findViewById<TextView>(R.id.tv_desc)
                    val tvLink = rootView.findViewById<TextView>(R.id.tv_link)
                    val llLink = rootView.findViewById<LinearLayout>(R.id.ll_link)
                    // The description and the clickable link appear only in TYPE_DOWN_JOIN;
                    // tapping the link opens it.
                    if (dialogType == DialogType.TYPE_DOWN_JOIN) {
                        llLink.visibility = View.VISIBLE
                        tvDesc.visibility = View.VISIBLE
                        tvDesc.text = desc
                        tvLink.visibility = View.VISIBLE
                        tvLink.text = link
                        tvLink.click {
                            open(link, tvLink.context)
                        }
                    } else {
                        llLink.visibility = View.GONE
                        tvLink.visibility = View.GONE
                        tvDesc.visibility = View.GONE
                    }

                    val llBottom = rootView.findViewById<View>(R.id.ll_bottom)
                    // 适配器
                    rvFolderList =  rootView.findViewById(R.id.rv_folder_list)
                    rvFolderList.layoutManager = LinearLayoutManager(rvFolderList.context)
                    rvFolderList.adapter = adapter
                    // The link block's height is not known yet, so it is measured with its layout
                    // width if positive, else the screen width, and an unspecified height to get
                    // its natural height.
                    if (llLink.visibility == View.VISIBLE) {
                        val width = llLink.layoutParams.width
                        llLink.measure(
                            View.MeasureSpec.makeMeasureSpec(width.takeIf { it > 0 }
                                ?: DisplayMetrics.getwidthPixels(rvFolderList.context.resources.displayMetrics), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                        )
                        // Subtracts the fixed parts so that the whole sheet, not just the list,
                        // falls within the bounds. For example, a 2000 px screen with 300 px of
                        // padding gives a list min of 500 and a max of 1500.
                        val padding =
                            llBottom.paddingTop + llBottom.paddingBottom + tvTitle.layoutParams.height + llLink.measuredHeight
                        val layoutParams =
                            rvFolderList.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.matchConstraintMinHeight = minHeight - padding
                        layoutParams.matchConstraintMaxHeight = maxHeight - padding
                        rvFolderList.layoutParams = layoutParams
                    } else {
                        val padding =
                            llBottom.paddingTop + llBottom.paddingBottom + tvTitle.layoutParams.height
                        val layoutParams =
                            rvFolderList.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.matchConstraintMinHeight = minHeight - padding
                        layoutParams.matchConstraintMaxHeight = maxHeight - padding
                        rvFolderList.layoutParams = layoutParams
                    }

                    llEmpty = rootView.findViewById(R.id.ll_empty)
                    loadingView = rootView.findViewById(R.id.loading_view)

                    // 底部按钮
                    tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
                    tvConfirm.text = confirmText
                    tvConfirm.click {
                        val selectedItems = adapter.getSelectedItems()
                        // An empty selection is ignored except in TYPE_EDIT, where confirming with
                        // nothing selected removes the document from every folder.
                        if (selectedItems.isEmpty() && currentDialogType != DialogType.TYPE_EDIT) {
                            return@click
                        }
                        executeOperation(selectedItems)
                    }

                    // After a folder is created, the input dialog closes and loadData() reloads
                    // the list, passing the new folderId so it is selected automatically.
                    rootView.findViewById<View>(R.id.tv_new).click {
                        InputCenterDialog(
                            "新建知识库",
                            "请输入知识库名称",
                            maxLength = 20,
                            validationHint = "* 名称只能包含中文，数字，英文",
                            fm = fm
                        ).setSureMethod { text, d ->
                            createFolder(text) { folderId ->
                                d?.dismiss()
                                // 创建成功后刷新列表
                                loadData(folderId)
                            }
                        }.show()
                    }


                    // 更新确认按钮状态
                    adapter.onSelectionChanged = { selected ->
                        updateConfirmButton(selected.isNotEmpty())
                    }

                    // 初始化空状态
                    updateEmptyState(adapter.itemCount == 0)
                    // In show(), loadData() filled the adapter before these views existed, so its
                    // own updateEmptyState call returned early; these two calls bring the views up
                    // to date.
                    updateConfirmButton(adapter.getSelectedItems().isNotEmpty())
                }
            }
    }

    /**
     * Shows the inline loading view, runs the chosen call off the main thread, and reduces each
     * result to a (success, retMsg) pair.
     */
    private fun executeOperation(selectedItems: List<KnowledgeFolderItem>) {
        loadingView.visibility = View.VISIBLE
        // Remains -1 unless the download list reports a limit; a positive value selects the
        // "already downloading" message instead of retMsg.
        var downSize = -1
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    when (currentDialogType) {
                        // Both modes save the document with the full list of selected folders; in
                        // TYPE_EDIT that list may be empty.
                        DialogType.TYPE_JOIN,DialogType.TYPE_EDIT -> {
                            val targetFolderIds = selectedItems.map { it.folderId }
                            folderRepository.saveKnowledgeContent(docId, type, targetFolderIds).let {
                                Pair(it.isApiSuccess(), it.retMsg)
                            }
                        }
                        DialogType.TYPE_DOWN_JOIN -> {
                            // When the download list says the limit is reached, nothing is saved
                            // and the queued count is recorded; for example, 3 queued items gives
                            // the toast "3篇已在下载，请等待...". A null list keeps -1 and falls back to
                            // the generic message.
                            val downRet = folderRepository.downLoadingList()
                            if (downRet != null && downRet.whetherLimit == true) {
                                downSize = downRet.knowledgeList?.size ?: -1
                                Pair(false, null)
                            } else {
                                val targetFolderIds = selectedItems.map { it.folderId }
                                folderRepository.saveKnowledgeContent(docId, type, targetFolderIds).let {
                                    Pair(it.isApiSuccess(), it.retMsg)
                                }
                            }
                        }
                        DialogType.TYPE_MOVE ->{
                            val targetFolderIds = selectedItems.map { it.folderId }
                            // The single content id is sent as a one-element string list together
                            // with the source folder and the targets.
                            val dataList:List<String> = listOf(id.toString())
                            folderRepository.moveKnowledgeContent(dataList, fromFolderId, targetFolderIds).let {
                                Pair(it.isApiSuccess(), it.retMsg)
                            }
                        }

                        DialogType.TYPE_COPY -> {
                            val targetFolderIds = selectedItems.map { it.folderId }
                            val dataList:MutableList<String> = mutableListOf(id.toString())
                            folderRepository.moveKnowledgeContents(dataList, fromFolderId, targetFolderIds).let {
                                Pair(it.isApiSuccess(), it.retMsg)
                            }
                        }
                    }
                }

                val success = result.first
                val retMsg = result.second
                if (success) {
                    // The folder-changed event is posted before the callback and dismissal, and
                    // the knowledge-base refresh event is posted after them.
                    EventBus.getDefault().post(NotifyFolderChangedEvent())
                    // Joins folder names with a full-width comma; for example, folders A and B
                    // give "成功加入：A，B".
                    val folderNames = selectedItems.joinToString("，") { it.folderName }
                    val successMsg = when (currentDialogType) {
                        DialogType.TYPE_JOIN -> "成功加入：$folderNames"
                        DialogType.TYPE_MOVE -> "已移动到：$folderNames"
                        DialogType.TYPE_COPY -> "已复制到：$folderNames"
                        DialogType.TYPE_DOWN_JOIN -> "成功加入：$folderNames"
                        DialogType.TYPE_EDIT -> {
                            if (selectedItems.isEmpty()) "已取消加入知识库" else "成功加入：$folderNames"
                        }
                    }
                    toast(successMsg)
                    // Must precede dialog.dismiss() below, because the dismiss method reads this
                    // flag to decide whether to call the cancel callback.
                    mOperationSuccess = true

                    // 回调成功数据
                    mSuccessMethod?.invoke(
                        selectedItems.map { folder ->
                            ArrayMap<String, String>().apply {
                                put("folderName", folder.folderName)
                                put("folderId", folder.folderId)
                            }
                        }
                    )
                    dialog.dismiss()
                    EventBus.getDefault().post(NotifyRefreshKnowledgeBaseEvent())
                } else {

                    // A positive downSize only occurs on the download-limit path, so other
                    // failures show the server's retMsg or a generic retry message.
                    val message = if (downSize > 0) {
                        "${downSize}篇已在下载，请等待..."
                    } else {
                        retMsg ?: "操作失败，请重试！"
                    }
                    toast(message)
                }
            } catch (e: Exception) {
                toast("操作失败，请重试！")
            } finally {
                // Hides the inline loading view after success, failure or exception.
                loadingView.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches the folders for docId, places already-added folders first, and preselects them in
     * the join modes. It optionally selects autoSelectFolderId and reports success through the
     * callback, which show() uses to decide whether to open the sheet.
     */
    private fun loadData(autoSelectFolderId: String? = null, callback: ((Boolean) -> Unit)? = null) {
        scope.launch {
            // Set inside the IO block when the API reports failure; that block then returns empty
            // collections and the check after it stops the load.
            var errMsg = ""
            // Evaluated once from currentDialogType at the start of the call, so a load that
            // switches JOIN to EDIT still treats itself as join mode.
            val isJoinMode = currentDialogType == DialogType.TYPE_JOIN ||  currentDialogType == DialogType.TYPE_DOWN_JOIN ||  currentDialogType == DialogType.TYPE_EDIT
            try {
                val (allFolderItems, selectedFolderIds) = withContext(Dispatchers.IO) {
                    val result = repository.getConvenientFolderList2(docId)

                    if (!result.isApiSuccess()) {
                        errMsg = result.retMsg ?: context.getString(R.string.ah_aic_error_server_busy)
                        return@withContext Pair(
                            emptyList<FolderSelectAdapter.FolderSelectItem>(),
                            emptySet()
                        )
                    }

                    val data = result.data
                    val folderList = data?.folderList ?: emptyList()
                    val hadAddFolderList = data?.hadAddFolderList ?: emptyList()
                    val selectedFolderIds = hadAddFolderList.map { it.folderId }.toSet()


                    // The second argument is true only in move and copy modes. In join modes,
                    // folders that already hold the document stay selectable so they can be
                    // deselected.
                    val addItems = hadAddFolderList.map {
                        FolderSelectAdapter.FolderSelectItem(
                            it,
                            !isJoinMode
                        )
                    }
                    val normalItems =
                        folderList.map { FolderSelectAdapter.FolderSelectItem(it, false) } // 其他非加入项

                    Pair(addItems + normalItems, selectedFolderIds)

                }

                // A failed load reports false, so show() dismisses its loading dialog and never
                // opens the sheet.
                if (errMsg.isNotBlank()) {
                    callback?.invoke(false)
                    toast(errMsg)
                    return@launch
                }

                // 设置数据并更新状态
                adapter.setData(allFolderItems)
                updateEmptyState(allFolderItems.isEmpty())

                // Checks the constructor's type, so only a dialog opened as TYPE_JOIN becomes
                // TYPE_EDIT. If the views do not exist yet, the build callback reads the updated
                // titleText and confirmText later.
                if (dialogType == DialogType.TYPE_JOIN && selectedFolderIds.isNotEmpty()) {
                    currentDialogType = DialogType.TYPE_EDIT
                    if (::tvTitle.isInitialized) {
                        tvTitle.text = titleText
                    }
                    if (::tvConfirm.isInitialized) {
                        tvConfirm.text = confirmText
                    }
                }
                // 如果是加入模式且有已加入的文件夹，预选这些文件夹
                if (isJoinMode && selectedFolderIds.isNotEmpty()) {
                    selectedFolderIds.forEach { folderId ->
                        adapter.selectByFolderId(folderId)
                    }
                }

                // 自动选中新创建的文件夹
                if (autoSelectFolderId != null) {
                    // The new folder is selected only if it is present and not disabled.
                    val targetItem = allFolderItems.find {
                        it.folderItem.folderId == autoSelectFolderId && it.disabled == false
                    }
                    if (targetItem != null) {
                        adapter.selectByFolderId(targetItem.folderItem.folderId)
                    }
                }
                callback?.invoke(true)
            } catch (e: Exception) {
                // An exception shows the empty state (when the views exist) and reports failure to
                // the caller.
                updateEmptyState(true)
                callback?.invoke(false)
            }
        }
    }

    /**
     * 更新确认按钮状态
     */
    private fun updateConfirmButton(hasSelection: Boolean) {
        if (!::tvConfirm.isInitialized) {
            return
        }
        // 编辑模式下，取消选择也可以操作（取消加入）
        val canOperate = hasSelection || currentDialogType == DialogType.TYPE_EDIT
        tvConfirm.isEnabled = canOperate
        // A disabled button is dimmed to half opacity, and the click handler's own empty check
        // also stops the action.
        tvConfirm.alpha = if (canOperate) 1f else 0.5f
    }

    /**
     * 更新空数据状态
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        // 视图尚未创建时不处理
        if (!::rvFolderList.isInitialized || !::llEmpty.isInitialized) {
            return
        }
        rvFolderList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        llEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // 重置确认按钮状态
        updateConfirmButton(false)
    }

    fun dismiss() {
        // Cancelling first stops any in-flight load or operation before the sheet closes.
        scope.cancel()
        dialog.dismiss()
    }

    /**
     * Returns this so the caller can chain the setters before show().
     */
    fun setCancelMethod(cancelMethod: (() -> Unit)): FolderSelectBottomDialog {
        this.mCancelMethod = cancelMethod
        return this
    }

    fun setSuccessMethod(successMethod: ((List<ArrayMap<String, String>>) -> Unit)): FolderSelectBottomDialog {
        this.mSuccessMethod = successMethod
        return this
    }


    /**
     * Cancelling the page loading dialog cancels the scope, which abandons the load so the sheet
     * never opens. The sheet is shown only when the load succeeded and the FragmentManager is not
     * destroyed.
     */
    fun show() {
        pageLoading.show()
        pageLoading.setOnCancelListener {
            scope.cancel()
        }
        // 加载文件夹数据（异步处理）
        loadData { isSuccess ->
            pageLoading.dismiss()
            if (isSuccess && !fm.isDestroyed) {
                dialog.show()
            }
        }
    }
}
