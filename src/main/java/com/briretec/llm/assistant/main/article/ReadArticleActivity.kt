/*
 * Hosts a document reader that switches among three views of one document: the original PDF and a
 * layout-preserving translation, each in its own native reader fragment, and a full-text
 * translation in a web fragment. onCreate copies the intent extras into the view model. After
 * that, the view model's currentPage LiveData drives the screen: every change hides each added
 * fragment, shows or creates the fragment for the new page, refreshes the floating translation tip
 * and resets the bottom buttons. The bottom bar and the title-bar buttons are rebuilt from
 * JsButton lists that the view model publishes, and their clicks go to the category, translation,
 * download, share or JS navigation handlers. EventBus events bring in local files, load
 * completion, and callbacks that are passed on to the web page. Load completion also feeds a count
 * of distinct finished documents, kept in shared preferences, that shows a one-time share tip.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Base64
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.component.LayoutTranslationTipView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.event.NotifyFileEvent
import com.briretec.llm.assistant.main.article.event.NotifyFileLoadEvent
import com.briretec.llm.assistant.main.feedback.FeedbackEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.appendParam2Url
import com.briretec.llm.assistant.main.utils.bundleToUrlParams
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper
import com.briretec.llm.assistant.main.views.CateData
import com.briretec.llm.assistant.main.views.CategoryListBottomDialog
import com.briretec.llm.assistant.main.views.ReadBottomBarButtonView
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.taobao.diandian.util.AHLog
import com.taobao.mobile.dipei.util.AicUTHelper
import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView

import de.greenrobot.event.EventBus

import java.io.File

/**
 * Registered under this route path, so other screens open it by path and pass docId, type, model,
 * ossKey, source, openPage and the layout translation URL as intent extras.
 */
@Route(path = "/article/read")
class ReadArticleActivity : BaseActivity<PdfReaderRepository, ReadArticleViewModel>(),
    INavBar, IBottomBar, IPageNo {

    /**
     * Set in onCreate after setContentView; all of these lateinit views are used from LiveData
     * observers, so they must be assigned before the first observe call.
     */
    private lateinit var pageContainer: ConstraintLayout
    private lateinit var nativeFragmentContainer: ViewGroup
    private lateinit var webFragmentContainer: ViewGroup
    private lateinit var bottomBar: LinearLayout
    /**
     * Created lazily by showWebFragment, either when currentPage leaves the native pages or when
     * the bottom bar first contains button "1"; setBottomBar treats null as "web page not built
     * yet".
     */
    private var translateFragment: AiReadBrowserFragment? = null
    /**
     * Created on the first visit to "original" and then reused; another page only hides it, so it
     * stays added.
     */
    private var originalFragment: NativePdfReaderFragment? = null
    /**
     * Same lifecycle as originalFragment but for "layout_translate"; it is a separate instance, so
     * each page keeps its own file and error state.
     */
    private var layoutTranslationFragment: NativePdfReaderFragment? = null
    /**
     * Used by the save-to-knowledge and send-to-PC handlers to call bridge methods without a
     * loaded web page.
     */
    private val ahJSBridge = AlidoctorJavaScriptBridge()
    /**
     * Turned true once per activity instance by checkAndMarkReadCompleted, so repeated load events
     * on this screen count the document at most once.
     */
    private var isCurrentReadCompleted: Boolean = false // 当前页面是否已认为看完
    
    /**
     * Floating tip view; its callbacks are wired in onCreate, and it is refreshed on every page
     * change and dismissed in onDestroy.
     */
    private lateinit var vLayoutTranslation: LayoutTranslationTipView
    
    /**
     * These lazy lookups are only valid after setContentView, because findViewById returns nothing
     * before the layout is set.
     */
    private val llAddActionBar: LinearLayout by lazy {
        findViewById(R.id.ll_add_action_bar)
    }
    private val flAddFragment: FrameLayout by lazy {
        findViewById(R.id.fl_add_fragment)
    }
    private val tvPageNum: TextView by lazy {
        findViewById(R.id.tv_page_num)
    }


    /**
     * Mostly intent extra keys that callers and createNativeReaderFragment share; a mismatch in
     * any key silently yields a missing extra.
     */
    companion object {
        /**
         * onActivityResult only acts on a result carrying this code with RESULT_OK.
         */
        val REQUEST_CODE_FOLDER_PICKER = 1
        val DOC_ID = "docId"
        val DOC_TYPE = "type"
        val MODEL = "model"
        val OSS_KEY = "ossKey"
        val LAYOUT_TRANSLATION_FILE_URL = "layoutTranslationFileUrl"
        val OPEN_PAGE = "openPage"

        // 分享提示功能相关常量
        private const val KEY_COMPLETED_DOC_IDS = "read_completed_doc_ids"
        private const val KEY_SHARE_TIPS_SHOWN = "read_share_tips_shown"
        /**
         * The check in incrementCompletedCountAndCheckTips uses strictly greater, so the tip fires
         * when the sixth distinct document is finished, not the fifth.
         */
        private const val SHARE_TIPS_TRIGGER_COUNT = 5 // 看完超过5篇后触发
        private const val SHARE_TIPS_DURATION_MS = 30 * 1000L // 30s
    }

    // 分享提示功能相关SP
    private val shareTipsPrefs: SharedPreferences by lazy {
        // A dedicated preferences file holding the set of finished docIds and the tip-shown flag;
        // both persist across launches, so the tip can appear at most once per install data.
        getSharedPreferences("share_tips_prefs", Context.MODE_PRIVATE)
    }
    
    // 分享提示View（标题栏分享按钮）
    private var shareTipsView: View? = null

    /**
     * Built only on first use in showShareTips, so screens that never reach the tip never inflate
     * the popup layout.
     */
    private val toastDialog: BasePopupWindow by lazy {
        BasePopupWindow(
            context = this,
            layId = R.layout.lay_ah_aic_share_tip,
        ).apply {
            // Wrap-content width lets the popup size to the tip text, and the focusable flag lets
            // it take touches.
            setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            setViewFocusable(true)
            rootView.findViewById<TextView>(R.id.tv_share_tips)
                .text = "原文PDF，一键分享给同事!"
        }
    }

    /**
     * The base class uses this class to create the view model that every observer in onCreate
     * reads.
     */
    override fun getViewModelClass() = ReadArticleViewModel::class.java

    override fun initCustomActionBar() {
        // The bar created here is later inserted into llAddActionBar in onCreate, so this must run
        // before that step.
        mCustomActionBar = getCustomActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_ariticle)

        StatusBarUtil.setTransparent(this)
        EventBus.getDefault().register(this)

        // 1. 提取并初始化参数到ViewModel
        val docId = intent.getStringExtra(DOC_ID) ?: ""
        // A missing docId becomes an empty string; incrementCompletedCountAndCheckTips later skips
        // blank ids, so such documents are never counted.
        viewModel.docId = docId
        viewModel.ossKey = intent.getStringExtra(OSS_KEY)

        // 文档类型
        val type = intent.getStringExtra(DOC_TYPE) ?: ""
        // Only "USER_PDF" is remapped, e.g. "USER_PDF" becomes "USER_PDF_STUDY"; any other value,
        // including empty, passes through unchanged.
        viewModel.docType = if (type == "USER_PDF") "USER_PDF_STUDY" else type

        // 模型
        val model = intent.getStringExtra(MODEL) ?: ""
        // Model and source also default to empty strings, which the fragment arguments and URLs
        // then carry as-is.
        viewModel.model = model
        // pdf文档来源
        viewModel.source = intent.getStringExtra("source") ?: ""

        // 带布局翻译文件的地址
        val layoutTranslationFileUrl = intent.getStringExtra(LAYOUT_TRANSLATION_FILE_URL)
        // Stored as empty when absent; a later TRANSLATION_SUCCESS_STATE callback overwrites it
        // with the URL the tip view reports.
        viewModel.layoutTranslationFileUrl = layoutTranslationFileUrl ?: ""

        // Must run after docId and docType are set on the view model, because it copies them into
        // trackParams.
        initTrackParams()

        // 2. 初始化布局视图
        llAddActionBar.addView(mCustomActionBar.view)
        // The title is hidden because the action bar is used here only as a container for the
        // right-side menu items set by setNaviBarRights.
        hideActionBarTitle()

        // 3. 初始化视图和组件
        pageContainer = findViewById(R.id.page_container)
        nativeFragmentContainer = findViewById(R.id.read_article_native_container)
        webFragmentContainer = findViewById(R.id.read_article_web_container)
        bottomBar = findViewById(R.id.read_article_bottom_bar)
        
        // 初始化帶布局翻譯文件浮窗
        vLayoutTranslation = findViewById(R.id.view_layout_translation)
        
        // 取消按钮点击埋点
        vLayoutTranslation.onCancelClick = {
            trackClicked(
                "/BrireTecMall.ali_dr.pdf_readtranslation",
                "/BrireTecMall.ali_dr.readtranslation_layout_restore_cancel_clk",
                spm = "a2jk0e.pdf_readtranslation.layout_restore_cancel.clk",
                paramsBuilder = {
                    putAll(getPageTrackParams())
                }
            )
        }
        
        // 圆形按钮点击埋点
        vLayoutTranslation.onCircleButtonClick = { state ->
            trackClicked(
                "/BrireTecMall.ali_dr.pdf_readtranslation",
                "/BrireTecMall.ali_dr.readtranslation_layout_restore_button_clk",
                spm = "a2jk0e.pdf_readtranslation.layout_restore_button.clk",
                paramsBuilder = {
                    putAll(getPageTrackParams())
                    this["layout_state"] = state.name
                }
            )
        }
        
        // 配置浮窗结果回调：根据翻译结果自动切换页面和更新文件地址
        vLayoutTranslation.onViewResult = { fileUrl, state ->
            when (state) {
                // 已经是保留格式翻译
                LayoutTranslationTipView.LayoutTranslationEnum.TRANSLATION_SUCCESS_STATE -> {
                    // The order matters: currentPage is set before fileUrl, because the fileUrl
                    // observer routes by currentPage. Reversed, the URL would go to the previous
                    // page's fragment.
                    viewModel.layoutTranslationFileUrl = fileUrl
                    viewModel.currentPage.value = "layout_translate"
                    viewModel.fileUrl.value = viewModel.layoutTranslationFileUrl
                }
                // 请求翻译
                LayoutTranslationTipView.LayoutTranslationEnum.LAYOUT_TRANSLATION_STATE -> {
                    // Switching to "translate" lets the currentPage observer show the web
                    // fragment; no URL is pushed because that page loads its own content.
                    viewModel.currentPage.value = "translate"
                }
                else -> {
                }
            }
        }

        AHLog.Logi(TAG, "add original fragment")
        // 4. 设置 LiveData 观察
        // 监听当前页面状态变化
        viewModel.currentPage.observe(this) { page ->
            viewModel.openPage = page!!
            // Everything is hidden first, so after the show step exactly one reader fragment is
            // visible.
            hideFragment()
            if ("original" == page || "layout_translate" == page) {
                nativeFragmentContainer.visibility = View.VISIBLE
                webFragmentContainer.visibility = View.INVISIBLE
                // Runs after the container visibility change; showNativeFragment picks the
                // fragment by reading currentPage again.
                showNativeFragment()
            } else {
                nativeFragmentContainer.visibility = View.INVISIBLE
                webFragmentContainer.visibility = View.VISIBLE
                // The page counter belongs only to the native readers, so it is hidden whenever
                // the web page is active.
                tvPageNum.visibility = View.INVISIBLE
                showWebFragment()
            }
            // The tip is refreshed on every page change with the new page name, so its state
            // follows the visible view.
            vLayoutTranslation.show(
                viewModel.docId,
                viewModel.docType,
                viewModel.currentPage.value.toString(),
                viewModel.source,
                false,
                LayoutRestoreExposureAction(this)
            )
            // 切换页面时重置按钮选中状态
            viewModel.resetBottomButtons()
        }

        // 监听底部按钮变化
        viewModel.bottomButtons.observe(this) { setBottomBar(it) }
        // Each new button list rebuilds the title-bar menu, which also reassigns shareTipsView.
        viewModel.navigationButtons.observe(this) { setNaviBarRights(it) }

        // 监听页码变化
        viewModel.tvPageStatusLiveData.observe(this) {
            // The observer throws on a null value; blank strings are handled inside showPageNum.
            showPageNum(it!!)
        }

        // 5. 显示上传提示
        viewModel.showUploadToast(this,
            intent.getStringExtra("folderName"),
            intent.getStringExtra("folderId"),
            intent.getStringExtra("docId"),
            intent.getStringExtra("fileName"))
        // 监听文件 URL 变化
        viewModel.fileUrl.observe(this) { url ->
            if (viewModel.currentPage.value == "original") {
                // A URL is delivered only to an already added fragment; before the fragment is
                // attached the value is dropped here.
                originalFragment?.takeIf { it.isAdded }?.setFileUrl(url)
            } else if (viewModel.currentPage.value == "layout_translate") {
                layoutTranslationFragment?.takeIf { it.isAdded }?.setFileUrl(url)
            }
        }

        // 监听工具栏显示状态
        viewModel.isShowToolbar.observe(this) { isShowToolbar ->
            if (isShowToolbar == null) return@observe
            // A null value is ignored above, so only an explicit true or false moves the bars.
            if (isShowToolbar) {
                showNaviBar()
                showBottomBar()
            } else {
                hideNaviBar()
                hideBottomBar()
            }
        }
        
        // 监听错误信息
        viewModel.errorMessage.observe(this) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                if (viewModel.currentPage.value == "original") {
                    // Native pages show the error inside their reader fragment; any other page,
                    // meaning translate, falls to the activity-level error view.
                    originalFragment?.setError(errorMessage)
                } else if (viewModel.currentPage.value == "layout_translate") {
                    layoutTranslationFragment?.setError(errorMessage)
                } else {
                    showErrorView(errorMessage)
                }
            }
        }
        
        // 使用外部指定的初始页面，默认为原文
        viewModel.openPage = intent.getStringExtra(OPEN_PAGE) ?: "original"

        // 6. 加载文档数据
        viewModel.loadDocumentData()
    }

    // 文档信息：docId-docType
    fun getArticleInfo(): String {
        // Produces, for example, "123-USER_PDF_STUDY" when docId is "123" and the type extra was
        // "USER_PDF".
        return "${viewModel.docId}-${viewModel.docType}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from delivering onEventMainThread calls to a destroyed
        // activity, and the tip view is dismissed so it does not outlive the window.
        EventBus.getDefault().unregister(this)
        vLayoutTranslation.dismiss()
    }

    /**
     * Collects hides for every fragment that is both added and visible into one transaction;
     * fragments never created are skipped.
     */
    private fun hideFragment() {
        val lastFragmentTransaction = supportFragmentManager.beginTransaction()
        translateFragment?.let {
            if (it.isAdded && !it.isHidden) lastFragmentTransaction.hide(it)
        }
        originalFragment?.let {
            if (it.isAdded && !it.isHidden) lastFragmentTransaction.hide(it)
        }
        layoutTranslationFragment?.let {
            if (it.isAdded && !it.isHidden) lastFragmentTransaction.hide(it)
        }
        // commitNow applies the hides at once, so the show transaction that follows in the
        // observer runs against settled state.
        lastFragmentTransaction.commitNow()
    }

    /**
     * Creates the fragment for the current native page on first use, adds it under a tag equal to
     * the page name, and shows it.
     */
    private fun showNativeFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        
        when (viewModel.currentPage.value) {
            "original" -> {
                // 显示或创建原文Fragment
                val fragment = originalFragment ?: createNativeReaderFragment().also {
                    originalFragment = it
                }
                if (!fragment.isAdded) {
                    // A fragment that is already added is only shown again, which avoids adding
                    // the same instance twice.
                    fragmentTransaction.add(R.id.read_article_native, fragment, "original")
                }
                fragmentTransaction.show(fragment)
            }
            "layout_translate" -> {
                // 显示或创建带格式翻译Fragment
                val fragment = layoutTranslationFragment ?: createNativeReaderFragment().also {
                    layoutTranslationFragment = it
                }
                if (!fragment.isAdded) {
                    fragmentTransaction.add(R.id.read_article_native, fragment, "layout_translate")
                }
                fragmentTransaction.show(fragment)
            }
            else -> {
                // Translate 使用Web Fragment，不应该进入这里
            }
        }
        // Committed synchronously, so the fileUrl and error observers can find the fragment added
        // right after a page switch.
        fragmentTransaction.commitNow()
    }
    
    /**
     * Builds a reader fragment from the current view model values plus the highlightBox and ossKey
     * extras read straight from the intent.
     */
    private fun createNativeReaderFragment(): NativePdfReaderFragment {
        val fragment = NativePdfReaderFragment()
        // Passes the title container's layout-params height so the reader can allow for the
        // overlaying title bar.
        fragment.titleBarHeight = llAddActionBar.layoutParams.height
        val args = Bundle().apply {
            putString("docId", viewModel.docId)
            putString("docType", viewModel.docType)
            putString("model", viewModel.model)
            putString("source", viewModel.source)
            putString("highlightBox", intent.getStringExtra("highlightBox"))
            putString("ossKey", intent.getStringExtra("ossKey"))
        }
        fragment.arguments = args
        return fragment
    }

    /**
     * Builds the web fragment once with a URL from buildUrl, adds it under the tag "translate",
     * and shows it only when currentPage is "translate".
     */
    private fun showWebFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        run {
            // Arguments are fixed at creation, so later changes to docType or model do not reach
            // an existing web fragment.
            translateFragment = translateFragment ?: AiReadBrowserFragment().apply {
                val args = Bundle()
                args.putString("url", buildUrl(intent, "readtranslation"))
                args.putString("docId", viewModel.docId)
                args.putString("docType", viewModel.docType)
                args.putString("model", viewModel.model)
                args.putString("source", viewModel.source)
                arguments = args
            }
            if (!translateFragment!!.isAdded) {
                fragmentTransaction.add(R.id.read_article_web, translateFragment!!, "translate")
            }
            if (viewModel.currentPage.value == "translate") {
                fragmentTransaction.show(translateFragment!!)
            } else {
                fragmentTransaction.hide(translateFragment!!)
            }
        }
        // When the current page is not "translate", the fragment is still created and added, but
        // kept hidden.
        fragmentTransaction.commitNow()
    }

    /**
     * Builds the web URL from the base URL, the path, every intent extra as a query string, the
     * current spm value, and the status-bar, title-bar and bottom-bar heights.
     */
    private fun buildUrl(intent: Intent, path: String): String {
        val docId = intent.getStringExtra(DOC_ID)
        // A missing docId shows a toast and finishes the activity.
        if (docId == null) {
            toast("缺少打开详情的参数")
            finish()
        }
        val rawUrlParams = bundleToUrlParams(intent.extras)
        var urlParams =
            if (rawUrlParams.contains("?")) rawUrlParams else "?$rawUrlParams"
        urlParams = appendParam2Url(
            urlParams,
            "spm",
            AicUTHelper.spmUrl ?: ""
        )
        // The heights come from layout params and the status-bar helper, so the page can lay out
        // its content around the native bars.
        return AppGlobals.webBaseUrl + path +
                urlParams + "&statusBarHeight=" + StatusBarUtil.getStatusBarHeight(this) +
                "&navi_h=" + llAddActionBar.layoutParams.height +
                "&bottombar_h=" + bottomBar.layoutParams.height
    }

    /**
     * Ignored on the translate page, so a late page-number update from a native reader cannot show
     * the counter over the web view.
     */
    private fun showPageNum(num: String) {
        // 仅原文和带格式翻译页面显示页码
        if (viewModel.currentPage.value == "original" || viewModel.currentPage.value == "layout_translate") {
            // A blank string hides the counter rather than showing an empty label.
            if (num.isBlank()) {
                tvPageNum.visibility = View.INVISIBLE
            } else {
                tvPageNum.apply {
                    visibility = View.VISIBLE
                    text = num
                }
            }
        }
    }

    /**
     * Used as the page name in every trackClicked call on this screen.
     */
    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.pdf_read"
    }

    override fun spmB(): String {
        return "pdf_read"
    }

    override fun showNaviBar() {
        // The title slides via the view model, which also moves flAddFragment.
        viewModel.slideTitleIn(llAddActionBar, flAddFragment)
    }

    override fun hideNaviBar() {
        viewModel.slideTitleOut(llAddActionBar, flAddFragment)
    }

    override fun showBottomBar() {
        // With no buttons the bar is not slid in, so an empty bar never appears; hiding below has
        // no such check.
        if (bottomBar.childCount > 0) {
            viewModel.slideToolIn(bottomBar, tvPageNum, vLayoutTranslation)
        }
    }

    override fun hideBottomBar() {
        viewModel.slideToolOut(bottomBar, tvPageNum, vLayoutTranslation)
    }

    /**
     * Both page-number methods only pass the work on to the view model.
     */
    override fun showPageNo(text: String, delayHide: Long) {
        viewModel.showPageNo(text, delayHide)
    }

    override fun hidePageNo() {
        viewModel.hidePageNo()
    }

    /**
     * Rebuilds the bottom bar from the button list; a null list clears the bar.
     */
    override fun setBottomBar(buttons: List<JsButton>?) {
        // 1. 首先，检测是否存在 id=1 (即“全文翻译”按钮)
        val hasTranslationButton = buttons?.any { it.id == "1" } ?: false
        
        // 2. 存在翻译按钮且翻译页面尚未创建时，预加载Web Fragment并显示浮窗
        if (hasTranslationButton && translateFragment == null) {
            // Preloads the web fragment once when the translation button first appears; it stays
            // hidden unless currentPage is already "translate".
            showWebFragment()
            
            // 设置浮窗为显示全文翻译样式
            trackParams["has_translate"] = "1"
            // Unlike the page observer, this call passes true and no exposure action, putting the
            // tip into full-translation style.
            vLayoutTranslation.show(
                viewModel.docId,
                viewModel.docType,
                viewModel.currentPage.value.toString(),
                viewModel.source,
                true
            )
        }

        // 再刷新底部工具拦
        bottomBar.removeAllViews()
        // Buttons with a null or empty id are skipped, so they produce no view.
        buttons?.forEach { button ->
            if (button.id.isNullOrEmpty()) return@forEach
            val buttonView = ReadBottomBarButtonView(this)
            // Zero width with weight 1 gives each remaining button an equal share of the bar.
            buttonView.layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
            )
            buttonView.setIconText(
                button.icon,
                button.title,
                button.tag,
                button.iconRes,
                button.tagRes,
                button.iconFontRes
            )
            // Ids "1", "2" and "3" are handled natively; every other id is passed to the web page
            // through the JS bridge.
            buttonView.click {
                when (button.id.orEmpty()) {
                    "3" -> { // 目录
                        handleCategoryClick()
                    }
                    "1" -> { // 翻译
                        handleBottomTranslationClick()
                    }
                    "2" -> { // 下载
                        handleDownloadClick(button.downLoadType)
                    }
                    else -> {
                        // 使用第三方JS导航的常规处理
                        button.id?.let { id ->
                            SecureTaskHelper.secureExecute(this@ReadArticleActivity) {
                                // Runs inside SecureTaskHelper.secureExecute and uses the web
                                // fragment's webView, which is null if that fragment was never
                                // built.
                                AlidoctorJavaScriptBridge.performJsNavigationWithId(
                                    this@ReadArticleActivity,
                                    translateFragment?.webView,
                                    id
                                )
                            }
                        }
                    }
                }
            }
            bottomBar.addView(buttonView)
        }
        
        // 工具栏可见时显示底部栏
        if (viewModel.isShowToolbar.value == true) {
            // Slides the rebuilt bar in only while the toolbar is meant to be visible; otherwise
            // it waits for the next toggle.
            showBottomBar()
        }
    }

    internal fun handleAiClick() {
        // Tracks the click, then opens the AI chat deep link with docId, type and model as query
        // parameters.
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_ai_clk",
            spm = "a2jk0e.pdf_read.ai.clk",
            paramsBuilder = {
                putAll(getPageTrackParams())
            })

        val url = "alidoctor://page.alidoctor/main/aichat" + "?docId=${viewModel.docId}&type=${viewModel.docType}&model=${viewModel.model}"
        open(url)
    }

    /**
     * Toggles between original and translated views: from either translated page it returns to
     * "original", and from any other page it goes to "translate".
     */
    private fun handleBottomTranslationClick() {
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_translate_clk",
            spm = "a2jk0e.pdf_read.translate.clk",
            paramsBuilder = {
                putAll(getPageTrackParams())
            })

        // 切换展示样式：全文翻译，原文翻译
        val currentPage = viewModel.currentPage.value
        if (currentPage == "translate" || currentPage == "layout_translate") {
            // 当前展示翻译的分页，点击按钮切换回原文
            viewModel.currentPage.value = "original"
            // Restoring originalFileUrl after the page change makes the fileUrl observer hand that
            // URL to the original fragment.
            viewModel.fileUrl.value = viewModel.originalFileUrl
        } else {
             // 其它分页，切换至全文翻译
             viewModel.currentPage.value = "translate"
        }
    }

    /**
     * Rebuilds the title-bar menu; mutableSetOf keeps insertion order, so items appear in button
     * order.
     */
    override fun setNaviBarRights(buttons: List<JsButton>?) {
        val rightMenuItems = mutableSetOf<View>()
        buttons?.forEach { button ->
            // 创建按钮View并添加到rightMenuItems
            val view = createRightMenuItem(button)
            if (view != null) {
                rightMenuItems.add(view)
            }
            
            // 记录分享按钮View，用于显示分享提示
            if (button.id == "4") {
                // The share button's view is kept even when it is null, which clears any anchor
                // left from an earlier list.
                shareTipsView = view
            }
        }
        // Replaces the whole right menu with the new items; a null or empty list leaves it empty.
        setOptionMenus(*rightMenuItems.toTypedArray())
    }

    /**
     * Returns null when the button has no icon, icon resource, icon font or title, so it gets no
     * menu item.
     */
    private fun createRightMenuItem(jsButton: JsButton): View? {
        // 检查是否有任何内容要显示
        if (jsButton.icon.isNullOrEmpty() && jsButton.iconRes == null && jsButton.iconFontRes == null && jsButton.title.isNullOrEmpty()) {
            return null
        }

        // 2.创建菜单项View
        val menuItemView =
            LayoutInflater.from(this).inflate(R.layout.ah_aic_webview_right_item, null, false)
                .apply {
                    // Wrap-content width and full bar height, with a 19dp right margin between
                    // items.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply { rightMargin = dp2px(19) }
                }

        // 3.设置标题文本
        if (!jsButton.title.isNullOrEmpty()) {
            // Only a non-empty title makes the text view visible.
            val textView = menuItemView.findViewById<TextView>(R.id.ah_aic_web_right_btn_text)
            textView.text = jsButton.title
            textView.visibility = View.VISIBLE
        }

        // 4.设置图标字体
        if (jsButton.iconFontRes != null) {
            val iconFont = menuItemView.findViewById<IconFont>(R.id.ah_aic_web_right_btn_iconfont)
            iconFont.setText(jsButton.iconFontRes!!)
            iconFont.visibility = View.VISIBLE
            // Icons are 24dp on their own and 22dp next to a title, to leave room for the text.
            val businessIconHeight = if (jsButton.title.isNullOrEmpty()) dp2px(24) else dp2px(22)
            iconFont.layoutParams.width = businessIconHeight
            iconFont.layoutParams.height = businessIconHeight
            // The text size in pixels equals the box size, so the glyph fills the square.
            iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, businessIconHeight.toFloat())
        }
        // 设置图标
        else if (!jsButton.icon.isNullOrEmpty() || jsButton.iconRes != null) {
            val iconView = menuItemView.findViewById<ImageView>(R.id.ah_aic_web_right_btn_icon)
            // A resource id takes priority over the Base64 icon string.
            if (jsButton.iconRes != null) {
                iconView.setImageResource(jsButton.iconRes!!)
                iconView.visibility = View.VISIBLE
            } else {
                try {
                    // Decode failures are caught and logged, leaving the icon hidden; bytes that
                    // are not an image give a null bitmap.
                    val decodedString = Base64.decode(jsButton.icon, Base64.DEFAULT)
                    val bitmap =
                        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    iconView.setImageBitmap(bitmap)
                    iconView.visibility = View.VISIBLE
                } catch (e: Exception) {
                    loge("safeCall", e)
                }
            }

            // Height uses the same 24dp/22dp rule as the icon font.
            iconView.layoutParams.height =
                if (jsButton.title.isNullOrEmpty()) dp2px(24) else dp2px(22)
            // Width is ratio times height, e.g. ratio 1.5 at 24dp gives 36dp; a missing or
            // non-positive ratio keeps the icon square.
            iconView.layoutParams.width = if (jsButton.iconWidthRatio != null && jsButton.iconWidthRatio!! > 0) (jsButton.iconWidthRatio!! * iconView.layoutParams.height).toInt() else iconView.layoutParams.height
        }

        // 5.处理点击事件
        menuItemView.click {
            // Every menu item routes through handleNavigationButtonClick with the button's id.
            handleNavigationButtonClick(jsButton.id)
        }

        return menuItemView
    }

    private fun handleNavigationButtonClick(buttonId: String?) {
        // Empty or null ids do nothing; any other id runs NavigationButtonClickAction through
        // SecureTaskHelper.
        if (buttonId.isNullOrEmpty()) return
        SecureTaskHelper.secureExecute(
            this,
            action = NavigationButtonClickAction(buttonId, this)
        )
    }

    private fun initTrackParams() {
        // Seeds every tracking key once at start; has_translate is raised to "1" by setBottomBar
        // when the translation button appears.
        trackParams["load_result"] = "LOADING"
        trackParams["load_duration"] = "0" // ms
        trackParams["has_translate"] = "0"
        trackParams["doc_type"] = viewModel.docType
        trackParams["docid"] = viewModel.docId
        trackParams["doc_id"] = viewModel.docId
        trackParams["source"] = intent.getStringExtra("source")
    }

    /**
     * Stores the PDF outline and rebuilds the buttons, so the category button can reflect that an
     * outline now exists.
     */
    fun onPdfOutlineResult(categoryList: List<CateData>) {
        // 1. 保存PDF大纲数据到 ViewModel
        viewModel.pdfOutline = categoryList
        // 2. 重新设置底部工具栏，更新目录按钮状态
        viewModel.resetBottomButtons()
    }

    // 解析和展示 PDF 目录信息
    private fun handleCategoryClick() {
        // 优先使用远程目录数据，如果没有则使用 PDF 解析出的目录
        val outlineList = viewModel.remoteOutline ?: viewModel.pdfOutline
        
        // With no remote outline and no PDF outline, the category click does nothing.
        if (outlineList.isNullOrEmpty()) return

        // Missing levels default to 1; entries without a title or outside levels 1–3 are then
        // dropped, e.g. a level-4 heading is left out.
        val outline = ArrayList<CateData>(outlineList.size).apply {
            for (jsonObject in outlineList) {
                val title = jsonObject.title
                val level = jsonObject.level ?: 1
                val pageIdx = jsonObject.pageIdx
                add(CateData(title, level, pageIdx))
            }
        }.filter {
            // 验证目录数据有效性
            !it.title.isNullOrEmpty() && (it.level ?: 0) in 1..3
        }

        // Passes -1 as the selected index, so no entry starts highlighted.
        CategoryListBottomDialog(
            viewModel.docTitle(),
            outline,
            -1,
            this,
            supportFragmentManager
        ).setOnItemClick { position ->
                // 根据目录项的页面索引跳转到指定页面
                // 如果页码有效（非 -1），则跳转到具体页面
                val pageIdx = outline[position].pageIdx
                // pageIdx is one-based, so an entry with pageIdx 5 jumps to index 4; on the
                // translate page the click does nothing.
                if (pageIdx != null && pageIdx != -1) {
                    when (viewModel.currentPage.value) {
                        "original" -> originalFragment?.jumpTo(pageIdx - 1)
                        "layout_translate" -> layoutTranslationFragment?.jumpTo(pageIdx - 1)
                    }
                }
        }.show()

        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_category_clk",
            spm = "a2jk0e.pdf_read.category.clk",
            paramsBuilder = {
                putAll(getPageTrackParams())
            },
        )

    }

    fun getCurrentPage(): String {
        // Returns the string "null" when no page has been set yet.
        return viewModel.currentPage.value.toString()
    }
    
    /**
     * 切换到带格式翻译页面
     */
    fun switchToLayoutTranslation(fileUrl: String) {
        // The guard avoids re-firing the page observer, which would hide and show the fragments
        // and reset the buttons for nothing.
        if (viewModel.currentPage.value != "layout_translate") {
            viewModel.layoutTranslationFileUrl = fileUrl
            viewModel.currentPage.value = "layout_translate"
            viewModel.fileUrl.value = fileUrl
        }
    }
    
    /**
     * 切换到全文翻译页面
     */
    fun switchToTranslation() {
        if (viewModel.currentPage.value != "translate") {
            viewModel.currentPage.value = "translate"
        }
    }

    fun onEventMainThread(feedbackEvent: FeedbackEvent) {
        // 添加 page 的判断，确保只响应本页面发出的事件
        if (feedbackEvent.page == hashCode()) {
            log("ReadArticleActivity feedbackEvent, event=$feedbackEvent")
            // The JS guard calls the callback only if the web page defines it; with no web
            // fragment nothing happens.
            translateFragment?.webView?.evaluateJavascript("window.feedbackCallBack && window.feedbackCallBack()")
        }
    }

    fun onEventMainThread(event: MemberPaySuccessEvent) {
        log("ReadArticleActivity onMemberPaySuccess")
        // Reacts to every payment success with no page check, telling the web page to refresh its
        // VIP state.
        translateFragment?.webView?.evaluateJavascript("window.vipPayCallBack && window.vipPayCallBack()")
    }

    fun onEventMainThread(notifyFileEvent: NotifyFileEvent) {
        // Stores the downloaded local file per page tag; onActivityResult later picks the file for
        // the current page.
        if (notifyFileEvent.tag == "original") {
            viewModel.originalLocalFile = notifyFileEvent.file
        } else if (notifyFileEvent.tag == "layout_translate") {
            viewModel.layoutTranslationLocalFile = notifyFileEvent.file
        }
    }

    fun onPageTouched() {
        // Toggles visibility; a null value counts as hidden, so the first touch shows the bars.
        viewModel.isShowToolbar.value = viewModel.isShowToolbar.value != true
    }

    // 页面加载状态变化
    fun onEventMainThread(event: NotifyFileLoadEvent) {
        // 文档完全加载完成时，标记为看完全文
        if (event.loadState) {
            // Only a successful load is handled; the view model is updated and the buttons rebuilt
            // before the completion check.
            viewModel.fileLoadState = event.loadState
            viewModel.resetBottomButtons()
            checkAndMarkReadCompleted()
        }
    }

    fun setToolbarVisible(visible: Boolean) {
        viewModel.isShowToolbar.value = visible
    }
    
    /**
     * 检查并标记文档为已看完状态，考虑是否显示分享提示
     */
    private fun checkAndMarkReadCompleted() {
        // 未登录不需要记录和弹分享提示
        if(!DoctorInfoCacheManager.getInstance().isLogin()) {
            // Users who are not logged in are neither counted nor shown the tip.
            return
        }
        // 不显示分享按钮时不需要弹出分享提示
        if(!viewModel.isShowShareButton()) {
            // Without a visible share button the tip would have no anchor, so counting is skipped
            // too.
            return
        }

        val isCompleted = isCurrentReadCompleted
        // The in-memory flag stops repeated load events on this screen from recounting; the
        // persisted set stops recounting across screens.
        if (!isCompleted) {
            isCurrentReadCompleted = true
            incrementCompletedCountAndCheckTips()
        }
    }

    // 登录&未展示过分享提示&看完超过5篇不同docId的文章时弹出分享提示
    private fun incrementCompletedCountAndCheckTips() {
        val docId = viewModel.docId
        // Blank docIds are never stored, so they cannot inflate the count.
        if(docId.isBlank()) return
        // 获取已看完的docId列表
        val completedDocIds: MutableSet<String> = shareTipsPrefs.getStringSet(
            KEY_COMPLETED_DOC_IDS, mutableSetOf()
        )?.toMutableSet() ?: mutableSetOf()
        // 检查docId是否已经记录过
        if (completedDocIds.contains(docId)) {
            log("docId已记录过，不重复计数: $docId")
            return
        }
        // 添加新的docId并保存
        completedDocIds.add(docId)
        // apply writes in the background; the count below reads the local copy, so it does not
        // wait for the write.
        shareTipsPrefs.edit().putStringSet(KEY_COMPLETED_DOC_IDS, completedDocIds).apply()

        val docIdNum = completedDocIds.size
        log("看完不同docId计数: $docIdNum")
        
        val shareTipsShown = shareTipsPrefs.getBoolean(KEY_SHARE_TIPS_SHOWN, false)

        // Example: with five ids already stored, the sixth new docId makes the size 6, which
        // exceeds 5, and the tip shows if it never has before. The shown flag is written before
        // the anchor is checked, so the tip is attempted once only.
        if (docIdNum > SHARE_TIPS_TRIGGER_COUNT && !shareTipsShown) {
            showShareTips()
        }
    }

    /**
     * 显示分享提示
     */
    private fun showShareTips() {
        // 标记已显示
        shareTipsPrefs.edit().putBoolean(KEY_SHARE_TIPS_SHOWN, true).apply()
        
        // 显示分享提示
        shareTipsView?.let { view ->
            toastDialog.showOffset(view)
        }
        
    }

    internal fun handleShareClick() {
        // The view model handles the share; tracking runs after it.
        viewModel.requestShare(this)
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_share_clk",
            spm = "a2jk0e.pdf_read.share.clk",
            paramsBuilder = { putAll(getPageTrackParams()) },
        )
    }

    /**
     * Sends docId, docType and saveType 2 to the bridge's saveToKnowledge method; only a success
     * callback refreshes the view model data.
     */
    internal fun handleSaveKnowledgeClick() {
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_add2knowledge_clk",
            spm = "a2jk0e.pdf_read.add2knowledge.clk",
            paramsBuilder = { putAll(getPageTrackParams()) },
        )
        // 添加到知识库
        val params = mapOf(
            "docId" to viewModel.docId,
            "docType" to viewModel.docType,
            "saveType" to 2
        )
        val paramsJson = params.toJsonString()
        // The callback is bound to a new web view created only to satisfy the callback context.
        val wvCallBackContext =  object : WVCallBackContext(CommonWVUCWebView(this)) {
            override fun success(result: String?) {
                // 刷新数据
                viewModel.refreshData()
            }
        }
        ahJSBridge.executeSafe("saveToKnowledge", paramsJson, wvCallBackContext)
    }

    internal fun handleSendToPcClick() {
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.pdf_read_send2pc_clk",
            spm = "a2jk0e.pdf_read.send2pc.clk",
            paramsBuilder = { putAll(getPageTrackParams()) },
        )
        // 发送到电脑端
        val title = viewModel.docInfo?.docTitle ?: ""
        // The link passed to the PC carries docId, docType and model and always requests the
        // original read mode.
        val linkUrl = "https://reader.example/detail?docId=${viewModel.docId}&docType=${viewModel.docType}&readMode=original&model=${viewModel.model}&forceLogin=true"
        
        val params = mapOf(
            "docId" to viewModel.docId,
            "docType" to viewModel.docType,
            "title" to title,
            "link" to linkUrl
        )
        val paramsJson = params.toJsonString()
        // The send-to-PC result is ignored, because the callback overrides nothing.
        ahJSBridge.executeSafe("sendToPC", paramsJson, object : WVCallBackContext(CommonWVUCWebView(this)) {})
    }

    private fun handleDownloadClick(downLoadType: Int) {
        // Type 1 downloads the original for anyone; type 2 downloads the translation and any other
        // value the layout translation. Both of those need VIP, and other users are sent to the
        // checkout page.
        if (downLoadType == 1){
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.pdf_read_download_orginal_clk",
                spm = "a2jk0e.pdf_read.download_orginal.clk",
                paramsBuilder = { putAll(getPageTrackParams()) },
            )
            // Type 1 tracks before downloading, while types 2 and others track after the VIP
            // check, whichever way it went.
            SecureTaskHelper.secureExecute(this@ReadArticleActivity) { _ ->
                viewModel.downloadPdf(this@ReadArticleActivity, PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT)
            }
        }else if (downLoadType == 2){
            if (DoctorInfoCacheManager.getInstance().isVip) {
                SecureTaskHelper.secureExecute(this@ReadArticleActivity) { _ ->
                    viewModel.downloadPdf(this@ReadArticleActivity, PdfFileDownLoadHelper.DownLoadType.TRANSLATION_TEXT)
                }
            } else {
                open("/vip/checkoutPage")
            }
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.pdf_read_download_translate_clk",
                spm = "a2jk0e.pdf_read.download_translate.clk",
                paramsBuilder = {
                    putAll(getPageTrackParams())
                    this["layout_type"] = "translation"
                },
            )
        }else{
            if (DoctorInfoCacheManager.getInstance().isVip) {
                SecureTaskHelper.secureExecute(this@ReadArticleActivity) { _ ->
                    viewModel.downloadPdf(this@ReadArticleActivity, PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT)
                }
            } else {
                open("/vip/checkoutPage")
            }
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.pdf_read_download_translate_clk",
                spm = "a2jk0e.pdf_read.download_translate.clk",
                paramsBuilder = {
                    putAll(getPageTrackParams())
                    this["layout_type"] = "layout_translation"
                },
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked folder URI is handed to the download helper with the current file URL, names,
        // ids and the page's local file.
        if (requestCode == REQUEST_CODE_FOLDER_PICKER && resultCode == RESULT_OK) {
            val uri = data?.data
            if (null != uri) {
                // Uses the currently displayed URL, or empty if none has been set.
                val originalFileUrl = viewModel.fileUrl.value ?: ""
                val fileName = viewModel.fileName
                val docId = viewModel.docId
                val docType = viewModel.docType
                var localFile: File? = null
                // Only native pages have a local file; on the translate page localFile stays null.
                when (viewModel.currentPage.value) {
                    "original" -> localFile = viewModel.originalLocalFile
                    "layout_translate" -> localFile = viewModel.layoutTranslationLocalFile
                }
                // The source is passed by name, and the translated file name comes from the view
                // model.
                PdfFileDownLoadHelper.openDownLoad(this, uri, originalFileUrl, fileName, docId, docType, localFile, viewModel.fileNameTrans, source = viewModel.source)
            }
        }
    }
}
