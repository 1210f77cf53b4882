/*
 * Holds the state of a PDF article reader screen that switches between an original page, a
 * translated page and a layout-translated page. loadDocumentData is the entry point: it queries
 * document info through the repository, picks currentPage and fileUrl from openPage, derives file
 * names, then loads the top navigation buttons and polls the file process status, which finally
 * rebuilds the bottom toolbar through resetBottomButtons. docId and docType are lateinit, and
 * source is read when downloading, so each must be assigned before the methods that read it run,
 * or reading throws. Results reach the screen through MutableLiveData fields, while the slide
 * animations and the page number label act on views passed in or on a main-looper Handler.
 */
package com.briretec.llm.assistant.main.article

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.component.LayoutTranslationTipView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ButtonData
import com.briretec.llm.assistant.main.network.model.DocInfoQueryOutData
import com.briretec.llm.assistant.main.search.DocShowStatusEnum
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.share.toShareContent
import com.briretec.llm.assistant.main.utils.TextHelper
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper
import com.briretec.llm.assistant.main.views.CateData
import com.briretec.llm.assistant.main.views.SureCenterDialog
import com.briretec.llm.assistant.main.views.toast.XToast
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.uc.util.base.endecode.Md5Utils

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ReadArticleViewModel : BaseViewModel<PdfReaderRepository>(PdfReaderRepository()) {

    /**
     * Values compared against openPage and stored in currentPage; any other openPage value,
     * including the default empty string, makes loadDocumentData fall back to the original page.
     */
    companion object {
        const val PAGE_ORIGINAL = "original"
        const val PAGE_TRANSLATE = "translate"
        const val PAGE_LAYOUT_TRANSLATE = "layout_translate"
    }

    lateinit var docId: String // 文档ID
    lateinit var docType: String // 文档类型
    lateinit var source: String // 来源渠道
    lateinit var model: String //文章来源渠道

    val currentPage by lazy { MutableLiveData<String>() } // pdf 当前页面
    /**
     * Only the original and layout pages make loadDocumentData set fileUrl; with the translate
     * page or an empty value, fileUrl keeps whatever it held before.
     */
    var openPage = "" // 直接打开的页面

    val bottomButtons = MutableLiveData<List<JsButton>>() // 底部工具栏按钮数据
    val navigationButtons = MutableLiveData<List<JsButton>?>() //顶部小结/收藏栏按钮数据
    val isShowToolbar = MutableLiveData<Boolean>() // 顶部小结/收藏栏按钮是否展示

    var originalFileUrl = "" // 原文文件地址
    var layoutTranslationFileUrl = "" // 版式地址
    var layoutTranslationLocalFile: File? = null // 版式本地文件地址
    var originalLocalFile: File? = null // 原文本地文件地址
    /**
     * While false, resetBottomButtons does nothing on the original page, so the bottom toolbar
     * stays as it was until this is set to true.
     */
    var fileLoadState = false//文件加载是否成功

    val errorMessage = MutableLiveData<String>() // 错误消息
    val fileUrl = MutableLiveData<String>() // 当前显示的文件URL

    var fileName: String = "" // 原文pdf文件名
    var fileNameTrans: String = "" //译文pdf文件名
    /**
     * A null value counts as not English in isEnglishPdf, so no translation button is offered.
     */
    private var isEnglishFile: Boolean? = null // 是否要显示查看译文按钮
    var ossKey: String? = null //通过ossKey查询文档信息

    var remoteOutline: List<CateData>? = null // 后端返回的文档目录
    var pdfOutline: List<CateData>? = null //js端回调的pdf原始目录
    var docInfo: DocInfoQueryOutData? = null


    /**
     * Any exception, cancellation included, is turned into an empty list, so the collect and
     * send-to-PC buttons are still published.
     */
    private suspend fun fetchButtonData() {
        try {
            val buttonResponse = repository.fetchButtonData(docId, docType)
            updateNavigationButtons(buttonResponse.data)
        } catch (e: Exception) {
            updateNavigationButtons(emptyList())
        }
    }

    /**
     * Once the status is SUCCESS, document info is queried again to refresh docInfo, the English
     * flag and the outline. Only when the translate page was requested does it then choose the
     * shown page: translate for English files, original otherwise.
     */
    private suspend fun fetchProcessData() {
        try {
            val result = repository.queryFileProcess(docId, docType)
            // A failed API call or a status other than SUCCESS falls through to the delayed retry
            // below.
            if (result.isApiSuccess()) {
                if (result.data?.processStatus == "SUCCESS") {
                    val docInfo = repository.queryDocInfo(docId, docType, ossKey)
                    if (docInfo.isSuccess()) {
                        this.docInfo = docInfo.data
                        isEnglishFile = docInfo.data?.isEndPdf
                        remoteOutline = docInfo.data?.outline
                        if (openPage == PAGE_TRANSLATE) {
                            if (isEnglishPdf()) {
                                currentPage.value = PAGE_TRANSLATE
                            } else {
                                currentPage.value = PAGE_ORIGINAL
                            }
                        }
                        resetBottomButtons()
                    }
                    // Returning here ends polling even when the second docInfo query failed, in
                    // which case the bottom buttons are not rebuilt.
                    return
                }
            }
            // 文件尚未处理完成，稍后再次查询
            delay(500)
            // Polls every 500 ms until processStatus is "SUCCESS", with no retry cap. Any
            // exception ends the polling, showing an error when the translate page was requested,
            // and a failed docInfo query after SUCCESS also ends it without retrying.
            fetchProcessData()
        } catch (e: Exception) {
            // Cancellation is not reported. The network error message is shown only for the
            // translate page; other pages get their file URL from loadDocumentData.
            if (e !is CancellationException && openPage == PAGE_TRANSLATE) {
                errorMessage.value = "网络开小差了，请稍后重试"
            }
        }
    }

    private suspend fun handleLayoutTranslation(docId: String, docType: String): String? {
        return repository.handleLayoutTranslation(docId, docType)
    }

    /**
     * The process-timeout code always maps to the fixed refresh message. Other failures show the
     * server retMsg, falling back to that same message when it is null.
     */
    private fun handleMtopError(result: MtopResult<DocInfoQueryOutData>) {
        errorMessage.value = if (result.retCode == "FAIL_BIZ_FILE_PROCESS_TIMEOUT_FAIL") {
            "加载失败，刷新一下重试"
        } else {
            result.retMsg ?: "加载失败，刷新一下重试"
        }
    }

    private fun isEnglishPdf(): Boolean {
        return isEnglishFile?.let { it } ?: false
    }

    /**
     * Ids are fixed by position: 1 summary, 2 collect, 3 send to PC, 4 share. Example: a guideline
     * with no summary button that is not yet collected yields 2 (add icon), 3, 4. A null remote
     * list simply means no summary button.
     */
    private fun updateNavigationButtons(remoteButtonList: List<ButtonData>?) {
        // 是否存在摘要按钮
        val summaryButton = remoteButtonList?.find {
            it?.docShowStatusEnum == DocShowStatusEnum.SHOW_AI_SUMMARY.type
        }

        // 收藏、发送到电脑按钮始终存在
        val buttons = mutableListOf<JsButton>()
        // USER_PDF_STUDY documents always get the summary button, even when the remote list has
        // none.
        if (summaryButton != null || docType == "USER_PDF_STUDY") {
            buttons.add(
                JsButton(
                    "1",
                    null,
                    null,
                    R.drawable.ah_aic_icon_ai_read_in_new,
                    null,
                    iconWidthRatio = 76f / 32
                )
            )
        }
        // docInfo is read when the buttons are built, so refreshData stores fresh info first to
        // update the collected icon.
        if (docInfo?.isCollect == true) {
            buttons.add(JsButton("2", null, null, null, R.string.ah_aic_iconfont_in_knowledge))
        } else {
            buttons.add(JsButton("2", null, null, null, R.string.ah_aic_iconfont_add_to_knowledge))
        }
        buttons.add(JsButton("3", null, null, null, R.string.ah_aic_iconfont_send_to_pc))
        if (isShowShareButton()) {
            buttons.add(JsButton("4", null, null, null, R.string.ah_aic_iconfont_share_new2))
        }

        navigationButtons.value = buttons
    }

    /**
     * English files prefer the English title, others prefer docTitle. Each falls back to the other
     * title, then to an empty string. A null isEndPdf is handled like a non-English file.
     */
    fun docTitle(): String {
        return docInfo?.let {
            if (it.isEndPdf == true) {
                it.docTitleEn ?: it.docTitle ?: ""
            } else {
                it.docTitle ?: it.docTitleEn ?: ""
            }
        } ?: ""
    }

    fun downloadPdf(context: AppCompatActivity, downLoadType: PdfFileDownLoadHelper.DownLoadType) {
        launch {
            // Maps the requested download kind to the type string that checkDownload expects, with
            // every other kind counting as the original file.
            val jsBridgeType = when (downLoadType) {
                PdfFileDownLoadHelper.DownLoadType.TRANSLATION_TEXT -> {
                    "TRANSLATE_TEXT"
                }

                PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT -> {
                    "TRANSLATE_LAYOUT_RESTORED"
                }

                else -> {
                    "ORIGINAL"
                }
            }
            val result = repository.checkDownload(docId, docType, jsBridgeType)
            if (result.isApiSuccess()) {
                if (result.data?.allowed == true) {
                    // fileUrl.value is the URL currently shown, whatever downLoadType is. A local
                    // file is passed only for the original and layout kinds, and null for the
                    // others.
                    PdfFileDownLoadHelper.openFolderPicker(
                        context,
                        ReadArticleActivity.REQUEST_CODE_FOLDER_PICKER,
                        downLoadType,
                        fileUrl.value ?: "",
                        fileName,
                        docId,
                        docType,
                        when (downLoadType) {
                            PdfFileDownLoadHelper.DownLoadType.ORIGINAL_TEXT -> originalLocalFile
                            PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT -> layoutTranslationLocalFile
                            else -> null
                        },
                        fileNameTrans,
                        source
                    )
                    return@launch
                }
            }
            // A denial or an API failure ends here. The download-limit code shows a dialog with
            // the server message; any other failure shows a toast with retMsg or a default text.
            if (result.retCode == "FAIL_BIZ_AUTH_DOWNLOAD_EXCEEDMAX") {
                val dialog = SureCenterDialog(
                    context.supportFragmentManager,
                    "温馨提示",
                    result.retMsg ?: "",
                    "我知道了"
                )
                dialog.show()
            } else {
                toast(result.retMsg ?: "下载失败")
            }
        }
    }

    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * One shared instance clears the page label, so removeCallbacks can cancel a pending hide
     * scheduled by showPageNo.
     */
    private val runnable: Runnable by lazy {
        Runnable {
            tvPageStatusLiveData.value = ""
        }
    }
    val tvPageStatusLiveData by lazy { MutableLiveData<String>() }

    /**
     * Cancels any pending delayed hide before clearing the label right away, so a late runnable
     * cannot fire afterwards.
     */
    fun hidePageNo() {
        mHandler.removeCallbacks(runnable)
        tvPageStatusLiveData.value = ""
    }

    /**
     * 是否有分享按钮：目前只有两类文档：文献、指南中有分享按钮
     */
    fun isShowShareButton() = docType == ArticleType.LITERATURE.value || docType == ArticleType.GUIDELINE.value

    fun loadDocumentData() {
        launch {
            try {
                // Clears the previous error so that a reload starts with no error shown.
                errorMessage.value = null

                val docInfoResponse = repository.queryDocInfo(docId, docType, ossKey)
                if (!docInfoResponse.isApiSuccess()) {
                    handleMtopError(docInfoResponse)
                    return@launch
                }

                val docData = docInfoResponse.data ?: run {
                    errorMessage.value = "出错了，请重试~"
                    return@launch
                }

                // An empty download URL stops loading before currentPage or docInfo change.
                if (docData.fileDownloadUrl.isNullOrEmpty()) {
                    errorMessage.value = "出错了，请重试~"
                    return@launch
                }

                // 根据打开的页面决定当前页面
                when (openPage) {
                    PAGE_LAYOUT_TRANSLATE -> {
                        // The layout URL is fetched only while blank, so reloads reuse it. A null
                        // result leaves it blank, and the page falls back to the original.
                        if (layoutTranslationFileUrl.isBlank()) {
                            layoutTranslationFileUrl = handleLayoutTranslation(docId, docType) ?: ""
                        }
                        currentPage.value = if(layoutTranslationFileUrl.isNotBlank()) PAGE_LAYOUT_TRANSLATE else PAGE_ORIGINAL
                    }
                    // The translate page is left undecided here; fetchProcessData chooses it once
                    // processing succeeds.
                    PAGE_TRANSLATE -> {}
                    else -> {
                        currentPage.value = PAGE_ORIGINAL
                    }
                }

                // 更新文档信息
                this@ReadArticleViewModel.docInfo = docData
                originalFileUrl = docData.fileDownloadUrl?.replace("http://", "https://") ?: run {
                    errorMessage.value = "出错了，请重试~"
                    return@launch
                }

                if(openPage == PAGE_ORIGINAL || openPage == PAGE_LAYOUT_TRANSLATE) {
                    fileUrl.value = when(openPage) {
                        PAGE_ORIGINAL -> originalFileUrl
                        // A blank layout URL falls back to the original file, matching the page
                        // fallback chosen above.
                        PAGE_LAYOUT_TRANSLATE -> layoutTranslationFileUrl.ifBlank { originalFileUrl }
                        else -> originalFileUrl
                    }
                }

                // 设置文件名
                fileName = if (docData.isEndPdf == false) {
                    // docTitle is used only when isEndPdf is exactly false, and true or null use
                    // docTitleEn. A missing title becomes the MD5 of the current fileUrl plus
                    // ".pdf", hashing an empty string when fileUrl was never set.
                    docData.docTitle ?: "${Md5Utils.getMD5(fileUrl.value ?: "")}.pdf"
                } else {
                    docData.docTitleEn ?: "${Md5Utils.getMD5(fileUrl.value ?: "")}.pdf"
                }
                // The translated name always prefers docTitle, whatever the language flag says.
                fileNameTrans = docData.docTitle ?: "${Md5Utils.getMD5(fileUrl.value ?: "")}.pdf"

                // 更新界面状态
                isEnglishFile = docData.isEndPdf
                remoteOutline = docData.outline

                // 获取顶部按钮数据
                fetchButtonData()
                // fetchButtonData catches its own errors, so the toolbar is shown whenever that
                // call returns.
                isShowToolbar.value = true

                // This suspends until polling stops, so the launched coroutine stays alive for the
                // whole wait.
                fetchProcessData()

            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage.value = "网络开小差了，请稍后重试"
            }
        }
    }

    /**
     * Removes the pending hide so the runnable does not write to the LiveData after the view model
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(runnable)
    }

    /**
     * If the query fails or returns no data, the old docInfo is kept; the buttons are rebuilt
     * either way.
     */
    fun refreshData() {
        launch {
            val docInfoResponse = repository.queryDocInfo(docId, docType, ossKey)
            if (docInfoResponse.isSuccess() && docInfoResponse.data != null) {
                docInfo = docInfoResponse.data
            }
            fetchButtonData()
        }
    }

    fun requestShare(context: Context) {
        launch {
            // A null share result shows nothing. The context must be a FragmentActivity, because
            // the cast below is unchecked.
            this@ReadArticleViewModel.repository.queryShareInfo(docType, docId)?.let { result ->
                withContext(Dispatchers.Main) {
                    ShareUtils.showShareDialog(
                        context,
                        result.toShareContent(),
                        (context as FragmentActivity).supportFragmentManager,
                        function = { shareType, shareContent ->
                            log("shareClicked${shareType}", context::class.java.simpleName)
                        }
                    )
                }
            }
        }
    }

    fun resetBottomButtons() {
        // Other pages rebuild their buttons at once, but the original page waits until
        // fileLoadState is true.
        if(!fileLoadState && openPage == PAGE_ORIGINAL) {
            return
        }
        val buttons = mutableListOf<JsButton>()
        if (openPage == PAGE_ORIGINAL) {
            // 目录
            if (remoteOutline?.isNotEmpty() == true || pdfOutline?.isNotEmpty() == true) {
                buttons.add(JsButton("3", "目录", iconFontRes = R.string.ah_aic_iconfont_catalog))
            }
            // 查看译文
            if (isEnglishPdf()) {
                buttons.add(JsButton("1", "查看译文", iconRes = R.drawable.ah_aic_icon_trans))
            }
            // 获取原文
            buttons.add(JsButton("2", "获取原文", iconFontRes = R.string.ah_aic_iconfont_download_original_new, downLoadType = 1))

        } else if (openPage == PAGE_LAYOUT_TRANSLATE) {
            // 返回原文
            buttons.add(JsButton("1", "返回原文", iconRes = R.drawable.ah_aic_icon_original))
            // Both translated pages share ids 1 and 2 and the VIP tag; only downLoadType differs,
            // 3 here and 2 on the plain translate page.
            buttons.add(JsButton("2", "获取译文", iconFontRes = R.string.ah_aic_iconfont_download_original_new, tagRes = R.drawable.briretec_aichat_icon_vip, downLoadType = 3))
        } else {
            // 返回原文
            buttons.add(JsButton("1", "返回原文", iconRes = R.drawable.ah_aic_icon_original))
            buttons.add(JsButton("2", "获取译文", iconFontRes = R.string.ah_aic_iconfont_download_original_new, tagRes = R.drawable.briretec_aichat_icon_vip, downLoadType = 2))
        }
        bottomButtons.value = buttons
    }

    /**
     * A delayHide of zero or less keeps the text until the next call or hidePageNo. Each call
     * cancels the earlier scheduled hide.
     */
    fun showPageNo(text: String, delayHide: Long) {
        tvPageStatusLiveData.value = text
        mHandler.removeCallbacks(runnable)
        if (delayHide > 0) {
            mHandler.postDelayed(runnable, delayHide)
        }
    }

    fun showUploadToast(mContext: Context, folderName: String? = null, folderId: String? = null, docId: String? = null, fileName: String? = null) {

        // Without both a folder id and a folder name, no toast is shown.
        if (folderId.isNullOrBlank() || folderName.isNullOrBlank()) {
            return
        }
        val layoutXToastView = LayoutInflater.from(mContext).inflate(R.layout.lay_ah_aic_xtoast_pdf_upload, null).apply {
            val tvToastFileName = findViewById<TextView>(R.id.tv_toast_file_name)
            val paint: TextPaint = tvToastFileName.paint
            // This is the pixel width left for the file name: screen width minus 92dp of margins
            // minus the fixed template text. Example: a 1080px screen at density 3 loses 276px; if
            // the template measures 400px, 404px remain.
            val widthGotoSee = getScreenWidth() - dp2px(46 * 2) - tvToastFileName.paint.measureText("去查看“...”已上传至 $folderName")
            if (fileName.isNullOrBlank()) {
                tvToastFileName.text = "“该文件”已上传至 $folderName"
            } else {
                val truncateText = TextHelper.truncateTextByWidth(fileName, widthGotoSee, paint)
                // The ellipsis is appended even when the name fits untruncated.
                tvToastFileName.text = "“${truncateText}...”已上传至 $folderName"
            }
            findViewById<LinearLayout>(R.id.ll_goto_see).apply {
                expandTouchView()
                click {
                    GlobalConfig.getApplication().let { application ->
                        AHRouter.open(application, "/knowledge/folder", hashMapOf<String, String>().apply {
                            this["title"] = folderName
                            this["folderId"] = folderId
                            this["docId"] = docId ?: ""
                        })
                    }
                }
            }
        }
        val toast = XToast.create(mContext).setView(layoutXToastView).setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).setDuration(3000)
        toast.show()
    }

    /**
     * These start as hidden and idle, so the first slideTitleIn animates and slideTitleOut is
     * ignored.
     */
    private var slideTitleStatue = 2 //1：展示 2:隐藏
    private var animTitleStatus = 1 //1:空闲 2：动画中
    /**
     * The shown state changes before the animation starts, and the busy flag is set in
     * onAnimationStart and cleared on end or cancel. Calls that arrive while the bar is busy or
     * already shown are dropped, not queued.
     */
    fun slideTitleIn(llAddActionBar: LinearLayout, flAddFragment: FrameLayout) {
        //动画中 不处理
        if (animTitleStatus == 2) return
        //已经展示 不处理
        if (slideTitleStatue == 1) return
        //已经隐藏 展示
        slideTitleStatue = 1
        // The bar slides from its own height above its position down to rest. The height is read
        // at call time, so a bar not yet laid out moves zero pixels.
        val animTitle = ObjectAnimator.ofFloat(
            llAddActionBar, "translationY", -llAddActionBar.height.toFloat(), 0f
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animTitleStatus = 2
                }

                override fun onAnimationEnd(animation: Animator) {
                    animTitleStatus = 1
                }

                override fun onAnimationCancel(animation: Animator) {
                    animTitleStatus = 1
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        animTitle.start()
    }

    /**
     * Mirrors slideTitleIn: it only runs when the title is shown and idle, moving the bar up by
     * its height.
     */
    fun slideTitleOut(llAddActionBar: LinearLayout, flAddFragment: FrameLayout) {
        //动画中 不处理
        if (animTitleStatus == 2) return
        //已经隐藏 不处理
        if (slideTitleStatue == 2) return
        //已经展示，隐藏
        slideTitleStatue = 2
        val animTitle = ObjectAnimator.ofFloat(
            llAddActionBar, "translationY", 0f, -llAddActionBar.height.toFloat()
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animTitleStatus = 2
                }

                override fun onAnimationEnd(animation: Animator) {
                    animTitleStatus = 1
                }

                override fun onAnimationCancel(animation: Animator) {
                    animTitleStatus = 1
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        animTitle.start()
    }


    /**
     * These start as hidden and idle, so slideToolOut has no effect until slideToolIn has run.
     */
    private var slideToolStatue = 2 //1：展示 2:隐藏
    private var animToolStatus = 1 //1:空闲 2：动画中
    fun slideToolIn(
        bottomBar: LinearLayout, tvPageNum: TextView,
        llLayoutTranslation: LayoutTranslationTipView
    ) {
        //动画中 不处理
        if (animToolStatus == 2) return
        //已经展示 不处理
        if (slideToolStatue == 1) return

        //已经隐藏 展示
        slideToolStatue = 1

        // showCircle is called on both slide in and slide out, before the animation.
        llLayoutTranslation.showCircle()
        val animToolBar = ObjectAnimator.ofFloat(
            bottomBar, "translationY", bottomBar.height.toFloat(), 0f
        )

        // The page number moves by the toolbar height so it travels with the bar, while the tip
        // view uses a fixed 159dp offset.
        val animPageNo = ObjectAnimator.ofFloat(
            tvPageNum, "translationY", bottomBar.height.toFloat(), 0f
        )

        val animBannerTip = ObjectAnimator.ofFloat(
            llLayoutTranslation,
            "translationY",
            dp2px(159.0f),
            0f
        )

        // The three animators run as one set, so a single listener sets the busy flag for all of
        // them.
        val animSet = AnimatorSet()
        animSet.playTogether(animPageNo, animToolBar, animBannerTip)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animToolStatus = 2
            }

            override fun onAnimationEnd(animation: Animator) {
                animToolStatus = 1
            }

            override fun onAnimationCancel(animation: Animator) {
                animToolStatus = 1
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animSet.start()
    }

    /**
     * Mirrors slideToolIn, pushing all three views down by the same offsets once the toolbar is
     * shown and idle.
     */
    fun slideToolOut(
        bottomBar: LinearLayout, tvPageNum: TextView,
        llLayoutTranslation: LayoutTranslationTipView
    ) {
        //动画中 不处理
        if (animToolStatus == 2) return
        //已经隐藏 不处理
        if (slideToolStatue == 2) return
        //已经展示，隐藏
        slideToolStatue = 2
        llLayoutTranslation.showCircle()
        val animToolBar = ObjectAnimator.ofFloat(
            bottomBar, "translationY", 0f, bottomBar.height.toFloat()
        )

        val animPageNo = ObjectAnimator.ofFloat(
            tvPageNum, "translationY", 0f, bottomBar.height.toFloat()
        )

        val animBannerTip = ObjectAnimator.ofFloat(
            llLayoutTranslation,
            "translationY",
            0f,
            dp2px(159.0f)
        )

        val animSet = AnimatorSet()
        animSet.playTogether(animPageNo, animToolBar, animBannerTip)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animToolStatus = 2
            }

            override fun onAnimationEnd(animation: Animator) {
                animToolStatus = 1
            }

            override fun onAnimationCancel(animation: Animator) {
                animToolStatus = 1
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animSet.start()
    }
}
