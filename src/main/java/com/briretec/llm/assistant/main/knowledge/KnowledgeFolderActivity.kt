/*
 * Shows one knowledge folder with filter tabs, a content list fragment and an upload panel, and
 * sends exposure and click tracking events for them. onCreate builds the views and listeners
 * first. It then calls initData, which reads the folder id from the intent and finishes the page
 * if the id is empty; only after that check do initFragment and initUploadFile run. The filter
 * tabs and the upload success path both drive the view model through contentTab and loadFirstPage,
 * and the list fragment shows the result. Upload state is held by KnowledgeUploadManager: this
 * activity binds a listener to it, passes picker results to it, and unbinds in onDestroy.
 */
package com.briretec.llm.assistant.main.knowledge

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.utils.TextUtils
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.component.AicNavBar
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.event.FolderFlag
import com.briretec.llm.assistant.main.knowledge.event.NotifyFolderChangedEvent
import com.briretec.llm.assistant.main.knowledge.event.NotifyRefreshKnowledgeBaseEvent
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import de.greenrobot.event.EventBus

/**
 * The goto handler opens this same route to show another folder, passing the folderId, title and
 * docId extras.
 */
@Route(path = "/knowledge/folder")
class KnowledgeFolderActivity : BaseActivity<KnowledgeFolderRepository, KnowledgeFolderViewModel>() {

    /**
     * Set from the "folderId" extra in initData. An empty value makes the page finish before the
     * fragment or the upload setup runs.
     */
    private var currentFolderId: String = ""
    /**
     * ALL means no filter. Tapping the tab that is already selected switches back to ALL.
     */
    private var currentTab: KnowledgeContentTab = KnowledgeContentTab.ALL
    /**
     * Assigned in onCreate before any upload listener is set and before initUploadFile, which
     * reads it immediately.
     */
    private lateinit var uploadView: KnowledgeUploadViewNew

    /**
     * Read from the "source" extra. It decides which source value is passed when the uploaded
     * document is opened.
     */
    private var source: String = ""

    /**
     * Made visible in initData only when folderFlag matches the SEND_TO_PC type.
     */
    private val llTip: View by lazy { findViewById(R.id.ll_tip) }

    /**
     * A missing extra gives an empty string, so llTip stays hidden.
     */
    private val folderFlag: String by lazy {
        intent.getStringExtra("folderFlag") ?: ""
    }

    /**
     * Gives an empty name when the manager holds no upload item.
     */
    private fun getUploadFileName(): String = KnowledgeUploadManager.getUploadItem()?.title ?: ""

    override fun onCreateNavBar(): AicBaseNavBar {
        return AicNavBar(this).also {
            it.setTitleGravity(Gravity.START)
        }
    }

    override fun getViewModelClass(): Class<KnowledgeFolderViewModel> =
        KnowledgeFolderViewModel::class.java

    override fun pageName(): String = "/BrireTecMall.ali_dr.knowledge_detail"

    override fun spmB(): String = "knowledge_detail"

    // ─── initData ─────────────────────────────────────────────────────────────

    private fun initData() {
        currentFolderId = intent.getStringExtra("folderId") ?: ""
        val title = intent.getStringExtra("title") ?: ""
        source = intent.getStringExtra("source") ?: ""
        // A missing or empty folderId shows a toast and finishes. onCreate checks isFinishing
        // right after this call, so the fragment and upload setup are skipped.
        if (TextUtils.isEmpty(currentFolderId)) {
            toast("参数有误")
            finish()
            return
        }

        // 设置标题
        viewModel.title.postValue(title)

        // 初始化筛选Tab为全部
        viewModel.contentTab = currentTab
        // contentTab is set on the line above so the first page loads with the current filter.
        viewModel.loadFirstPage(folderId = currentFolderId)
        if (folderFlag == FolderFlag.SEND_TO_PC.type) {
            llTip.visibility = View.VISIBLE
        } else {
            llTip.visibility = View.GONE
        }
    }

    // ─── initFilterButtons ────────────────────────────────────────────────────

    private fun initFilterButtons() {
        val tabHasTranscript = findViewById<View>(R.id.tv_filter_has_original)
        val tabNoTranscript = findViewById<View>(R.id.tv_filter_no_original)
        val tabMyUpload = findViewById<View>(R.id.tv_filter_my_upload)

        // Each pair links a filter view to its tab. The same list goes to updateFilterButtonsUI,
        // so the styling always follows currentTab.
        val filterButtons = listOf(
            tabHasTranscript to KnowledgeContentTab.HAS_ORIGINAL,
            tabNoTranscript to KnowledgeContentTab.NO_ORIGINAL,
            tabMyUpload to KnowledgeContentTab.USER_UPLOAD
        )

        filterButtons.forEach { (view, tab) ->
            view.click {
                // A click event is tracked only when switching to a different tab. Tapping the
                // selected tab deselects it and sends no click event.
                when (tab) {
                    KnowledgeContentTab.HAS_ORIGINAL->{
                        if (currentTab != tab){
                            trackClicked(
                                page = pageName(),
                                arg1 = "/BrireTecMall.ali_dr.knowledge_has_orginal_text",
                                spm = "a2jk0e.knowledge.has_orginal_text",
                                paramsBuilder = { putAll(getPageTrackParams()) }
                            )
                        }
                    }
                    KnowledgeContentTab.NO_ORIGINAL-> {
                        if (currentTab != tab){
                            trackClicked(
                                page = pageName(),
                                arg1 = "/BrireTecMall.ali_dr.knowledge_has_no_orginal_text",
                                spm = "a2jk0e.knowledge.has_no_orginal_text",
                                paramsBuilder = { putAll(getPageTrackParams()) }
                            )
                        }
                    }
                    KnowledgeContentTab.USER_UPLOAD -> {
                        if (currentTab != tab){
                            trackClicked(
                                page = pageName(),
                                arg1 = "/BrireTecMall.ali_dr.knowledge_my_upload_text",
                                spm = "a2jk0e.knowledge.my_upload_text",
                                paramsBuilder = { putAll(getPageTrackParams()) }
                            )
                        }
                    }
                    else->{}
                }
                // Toggle rule. With currentTab at HAS_ORIGINAL, tapping HAS_ORIGINAL gives ALL and
                // tapping NO_ORIGINAL gives NO_ORIGINAL.
                currentTab = if (currentTab == tab) KnowledgeContentTab.ALL else tab
                viewModel.contentTab = currentTab
                updateFilterButtonsUI(filterButtons)
                // Every click reloads from the first page, including a switch back to ALL.
                viewModel.loadFirstPage(folderId = currentFolderId)
            }
        }

        // Posted to the view's queue, so the three exposure events run once, after onCreate has
        // finished, not during setup.
        tabHasTranscript.post{
            trackExposure(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.knowledge_has_orginal_text",
                spm = "a2jk0e.knowledge.has_orginal_text",
                paramsBuilder = { putAll(getPageTrackParams()) }
            )
            trackExposure(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.knowledge_has_no_orginal_text",
                spm = "a2jk0e.knowledge.has_no_orginal_text",
                paramsBuilder = { putAll(getPageTrackParams()) }
            )
            trackExposure(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.knowledge_my_upload_text",
                spm = "a2jk0e.knowledge.my_upload_text",
                paramsBuilder = { putAll(getPageTrackParams()) }
            )
        }


    }

    // ─── initFragment ─────────────────────────────────────────────────────────

    internal var contentFragment: KnowledgeContentListFragment? = null

    private fun initFragment() {
        // May be null. It is passed to the fragment together with the folder id and the LIST mode.
        val docId = intent.getStringExtra("docId")
        contentFragment = KnowledgeContentListFragment.newInstance(currentFolderId, KnowledgeListMode.LIST, docId)
        // The fragment is kept in contentFragment so the upload and goto handlers can reach its
        // adapter to highlight a document.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, contentFragment!!)
            .commit()
    }

    private fun initUploadFile() {
        // 初始化文件选择器，绑定监听器，并根据当前状态初始化视图状态
        KnowledgeUploadManager.initFilePicker(this, object : ActivityResultLauncher {
            // The picker opens through startActivityForResult with REQUEST_CODE_PICK_FILE.
            // onActivityResult matches that code before passing the data to onFileSelected.
            override fun launch(intent: Intent) = startActivityForResult(intent, REQUEST_CODE_PICK_FILE)
        })

        // 绑定上传状态监听器，根据状态更新视图并提示用户，上传成功后跳转到文档详情
        KnowledgeUploadManager.bindListener(object : KnowledgeUploadManager.KnowledgeUploadListener {
            // Each status maps to a view state. Success also shows a toast, refreshes the list and
            // opens the new document.
            override fun onStatusChanged(status: KnowledgeUploadManager.UploadStatus) {
                when {
                    status == KnowledgeUploadManager.UploadStatus.NotUploaded -> {
                        uploadView.updateState(KnowledgeUploadState.WaitingUpload)
                    }

                    status is KnowledgeUploadManager.UploadStatus.Uploading -> {
                        uploadView.updateState(KnowledgeUploadState.Uploading(getUploadFileName()))
                    }

                    status is KnowledgeUploadManager.UploadStatus.Success -> {
                        uploadView.updateState(KnowledgeUploadState.UploadSuccess(getUploadFileName()))
                        toast("上传成功")
                        // If there is no upload item, nothing is refreshed or opened, even though
                        // the panel already shows success.
                        val uploadItem = KnowledgeUploadManager.getUploadItem() ?: return
                        EventBus.getDefault().post(NotifyRefreshKnowledgeBaseEvent())
                        // Holds the list as it was before the reload. A newly added LiveData
                        // observer is given the current value at once, so the identity check in
                        // onChanged skips this stale list and waits for the reloaded one.
                        val staleList = viewModel.itemList.value
                        viewModel.loadFirstPage(folderId = currentFolderId)
                        // The observer removes itself on its first callback with the reloaded list,
                        // so each successful upload highlights and opens the document at most once.
                        val observer = object : Observer<List<KnowledgeContentItem>> {
                            override fun onChanged(value: List<KnowledgeContentItem>) {
                                // This is a reference comparison, so any new list instance counts
                                // as reloaded, even if its contents are equal to the old list.
                                if (value === staleList) return
                                // 移除自己，确保只触发一次
                                viewModel.itemList.removeObserver(this)
                                // 调用 Fragment 中的高亮逻辑
                                contentFragment?.adapter?.highlightItem(
                                    docId = uploadItem.docId ?: "",
                                )
                                // Records the opened document as last read in the view model.
                                viewModel.lastReadDocId = uploadItem.docId
                                val safeItem = uploadItem
                                val map = mutableMapOf<String, String>()
                                map["docId"] = safeItem.docId ?: ""
                                // The model code is empty when no model is selected.
                                map["model"] = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
                                // 只有 source == "main_upload" 才加入 map
                                if (source == "main_upload") {
                                    map["source"] = source
                                }
                                // This sets the final value. "main_upload" stays "main_upload",
                                // and any other source, including an empty one, becomes
                                // "knowledge_detail_upload".
                                map["source"] = if (source != "main_upload") "knowledge_detail_upload" else "main_upload"
                                map["type"] = safeItem.type ?: ""
                                AHRouter.open(GlobalConfig.getApplication(), "/article/read", map)
                            }
                        }
                        // The observer is tied to this activity's lifecycle. If the page is
                        // destroyed before the reload arrives, it is removed and nothing is
                        // opened.
                        viewModel.itemList.observe(this@KnowledgeFolderActivity, observer)
                    }

                    status is KnowledgeUploadManager.UploadStatus.Failed -> {
                        // A null errorMessage falls back to the default failure text, both here
                        // and in the toast.
                        uploadView.updateState(KnowledgeUploadState.UploadFailed(getUploadFileName(), status.errorMessage ?: "上传失败"))
                        toast(status.errorMessage ?: "上传失败")
                    }
                }
            }
        })
        // Brings the panel in line with the manager's state at bind time, because an upload may
        // have started before this page opened. Unlike the listener, Success maps to WaitingUpload
        // here, so an upload that finished earlier leaves the panel ready for a new file.
        val status = KnowledgeUploadManager.getStatus()
        when {
            status == KnowledgeUploadManager.UploadStatus.NotUploaded || status is KnowledgeUploadManager.UploadStatus.Success -> {
                uploadView.updateState(KnowledgeUploadState.WaitingUpload)
            }

            status is KnowledgeUploadManager.UploadStatus.Uploading -> {
                uploadView.updateState(KnowledgeUploadState.Uploading(getUploadFileName()))
            }

            status is KnowledgeUploadManager.UploadStatus.Failed -> {
                uploadView.updateState(KnowledgeUploadState.UploadFailed(getUploadFileName(), status.errorMessage ?: "上传失败"))
            }
        }

        val fileUri = intent.getStringExtra("fileUri")
        if (!fileUri.isNullOrEmpty()) {
            // 处理接收到的文件 URI，例如路由传参Uri，保证到达页面才执行uri上传
            uploadView.post {
                // An exception from parsing the URI or starting the upload is logged and
                // swallowed, so the panel keeps whatever state the code above gave it.
                try {
                    val uri = Uri.parse(fileUri)
                    KnowledgeUploadManager.startUpload(this, uri, currentFolderId)
                } catch (e: Exception) {
                    loge("safeCall", e)
                }
            }
        }

    }

    // ─── updateFilterButtonsUI ────────────────────────────────────────────────

    private fun updateFilterButtonsUI(filterButtons: List<Pair<View, KnowledgeContentTab>>) {
        // Only TextView buttons are restyled; views of any other type are left as they are.
        filterButtons.forEach { (view, tab) ->
            val selected = currentTab == tab
            (view as? TextView)?.let {
                it.setBackgroundResource(
                    if (selected) R.drawable.ah_aic_shape_solid00b250_10_corner6
                    else R.drawable.ah_aic_shape_solidf8f8f8_corner6
                )
                val textColor = if (selected) {
                    Color.parseColor("#00B450")
                } else {
                    // getIdentifier returns 0 when the package has no such color resource, and
                    // then the fixed fallback color is used.
                    val defaultTextColorId = resources.getIdentifier(
                        "token_text_primary", "color", packageName
                    )
                    if (defaultTextColorId != 0) {
                        resources.getColor(defaultTextColorId, theme)
                    } else {
                        Color.parseColor("#222222")
                    }
                }
                it.setTextColor(textColor)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy. Registration lets onEventMainThread receive folder change
        // events.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_knowledge_folder)
        StatusBarUtil.setTransparent(this)
        // 设置副标题
        val subtitleTextView = findViewById<TextView>(R.id.tv_tip)
        // Builds the subtitle as three segments, with only the middle segment in bold.
        SpanUtils.with(subtitleTextView)
            .append("您还可以登录")
            .append("PC端知识库").setBold()
            .append("阅读文献")
            .create()
        val llCopy = findViewById<View>(R.id.ll_copy)
        llCopy.click {
            // Copies pcBaseURL with "repository" appended to the clipboard.
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(
                ClipData.newPlainText(
                    "address doc_repository_link",
                    "${AppGlobals.pcBaseURL}repository"
                )
            )
            toast("PC链接已复制")
        }

        // Filter buttons are set up first. uploadView is assigned just below, before its listeners
        // are set and before initUploadFile uses it.
        initFilterButtons()
        uploadView = findViewById(R.id.upload_view)
        uploadView.setOnUploadClickListener{
            trackClicked(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.knowledge_upload_pdf",
                spm = "a2jk0e.knowledge.upload_pdf",
                paramsBuilder = { putAll(getPageTrackParams()) }
            )
            // Reads the same extra that initData stored in currentFolderId.
            val folderId = intent.getStringExtra("folderId") ?: ""
            KnowledgeUploadManager.selectAndUploadFile(this, folderId)
        }
        uploadView.setOnCancelClickListener {
            KnowledgeUploadManager.cancelUpload()
        }
        uploadView.setOnGotoClickListener {
            // Does nothing when there is no upload item. If the item lacks a doc id or folder id,
            // a toast is shown instead.
            val uploadItem = KnowledgeUploadManager.getUploadItem() ?: return@setOnGotoClickListener
            val targetFolderId = uploadItem.folderId
            val docId = uploadItem.docId

            if (docId == null || targetFolderId == null) {
                toast("文件信息不完整")
                return@setOnGotoClickListener
            }

            // For the same folder, the document is highlighted in place. For another folder, a new
            // instance of this page is opened with the docId extra.
            if (targetFolderId == currentFolderId) {
                // 当前页面高亮该docId，无需跳转
                contentFragment?.adapter?.highlightItem(docId)
            } else {
                // 跳转到目标文件夹详情页
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/knowledge/folder",
                    mapOf(
                        "folderId" to targetFolderId,
                        "title" to (uploadItem.title ?: ""),
                        "docId" to docId
                    )
                )
            }
        }

        // Retry starts a new file selection; it does not resend the previous file.
        uploadView.setOnRetryClickListener {
            val folderId = intent.getStringExtra("folderId") ?: ""
            KnowledgeUploadManager.selectAndUploadFile(this, folderId)
        }
        uploadView.post {
            trackExposure(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.knowledge_upload_pdf",
                spm = "a2jk0e.knowledge.upload_pdf",
                paramsBuilder = { putAll(getPageTrackParams()) }
            )
        }
        // initData posts a title that defaults to empty text, never null, so the non-null
        // assertion holds for titles set there.
        viewModel.title.observe(this) {
            val title = it
            if (navBar is AicNavBar) {
                (navBar as AicNavBar).setTitle(title!!)
            }

        }
        // This order matters: initData may finish the page, and the return below then skips the
        // fragment and upload setup.
        initData()
        if (isFinishing) return
        initFragment()
        initUploadFile()

    }

    /**
     * Unbinding stops the manager from sending status changes to this page's views after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        KnowledgeUploadManager.unbindListener()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called through EventBus's onEventMainThread naming convention on the main thread. It only
     * sets needRefresh; no reload starts here.
     */
    fun onEventMainThread(event: NotifyFolderChangedEvent) {
        viewModel.needRefresh = true
    }

    /**
     * Only RESULT_OK with the picker request code is passed on, so a cancelled pick leaves the
     * upload state unchanged.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 处理文件选择结果
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_FILE) {
            KnowledgeUploadManager.onFileSelected(this, data)
        }
    }

    companion object {
        /**
         * Shared by the picker launch in initUploadFile and the check in onActivityResult.
         */
        private const val REQUEST_CODE_PICK_FILE = 1002
    }
}
