/*
 * Runs one PDF export at a time into a folder the user granted through the system document-tree
 * picker. The export is either the original document or its server-side translation.
 * openFolderPicker refuses to start while this helper or PdfFileLayoutTranslationHelper has a task
 * running; otherwise it reuses the stored folder or opens the picker. openDownLoad records the
 * task in the object's shared fields and then copies a local file, polls the translation endpoint,
 * or starts FileDownLoadService. Service results arrive as EventBus events on the main thread and
 * drive FloatingWindowHelper, whose buttons call back into onClick, and init must run first so
 * these events reach the object.
 */
package com.briretec.llm.assistant.main.utils.download

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadCancelInData
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadCancelOutData
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadInData
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object holds an activity in mContext; the lifecycle callback below clears it when that
 * activity is destroyed.
 */
@SuppressLint("StaticFieldLeak")
object PdfFileDownLoadHelper {
    /**
     * With the limit at 0, the check currentErrorCount >= maxErrCount is true on the first failed
     * or empty poll, so one bad response ends a translation download.
     */
    private const val maxErrCount = 0

    /**
     * Schedules the 3 s auto-dismiss of the floating window after a Stop event.
     */
    private val delayTaskManager by lazy {
        DelayTaskManager()
    }
    /**
     * Registered by init; of these callbacks, only onActivityDestroyed does anything.
     */
    private val appListener by lazy {
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // 页面销毁时释放持有的上下文
                if (mContext === activity) {
                    mContext = null
                }
            }
        }
    }

    /**
     * Background work runs here; with a SupervisorJob, a failing child coroutine does not cancel
     * the others or the scope.
     */
    private val scope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
    /**
     * Used for the translation cancel request and for the error UI in errorCancelDown.
     */
    private val mainScope by lazy {
        MainScope()
    }

    /**
     * True from the moment openDownLoad accepts a task until it finishes, fails or is cancelled;
     * openFolderPicker and openDownLoad read it through isDowning to allow one task at a time.
     */
    internal var sRunning = false
    /** When the running download started; a translation's tip waits 3 s after it. */
    internal var sStartTime = 0L
    val isDowning: Boolean
        get() = sRunning
    /**
     * MIME type passed to createFile for the output document; openDownLoad sets it per task, with
     * application/pdf as its default.
     */
    internal var sMimeType = ""
    /**
     * Document of the running task; the translation poll and cancel requests use it, and
     * articleDocId exposes it.
     */
    private var mDocId = ""
    val articleDocId: String
        get() = mDocId
    private var mDocType = ""
    val articleDocType: String
        get() = mDocType
    private var mSource = ""
    private val mtop by lazy {
        MtopBusiness()
    }


    /**
     * Set in openFolderPicker before openDownLoad runs, and read by openDownLoad, the polling loop
     * and the event handlers, so openDownLoad relies on the value left by the last
     * openFolderPicker call.
     */
    private var mDownLoadType = DownLoadType.ORIGINAL_TEXT
    /**
     * Source of the last file fetch, kept so a retry from the floating window can restart the same
     * fetch.
     */
    private var mLoadPath = ""
    private var mFileName = ""
    private var mContext: Context? = null
    /**
     * Set once the floating window has been shown for an original download; only then does a Stop
     * event schedule the auto-dismiss.
     */
    private var sShowToast = false
    /**
     * Translation progress on the 0..90 part of the bar; successful polls only raise it, and
     * errorCancelDown resets it to 0.
     */
    private var mPdfFileGenerationProgress = 0
    /**
     * Counts consecutive failed polls; it is reset on each successful response and at the start of
     * each task.
     */
    private var currentErrorCount = 0

    /**
     * The bar splits 90/10: server-side generation fills 0..90, and the file fetch fills the last
     * 10 points.
     */
    private var transProportion = 0.9f
    private var downProportion = 1 - transProportion
    /**
     * There is a single callback slot: each startService call replaces it and stopService clears
     * it, so a Success arriving after a cancel copies nothing.
     */
    private var mCallFileBack: ((File) -> Unit)? = null
    /**
     * Tree Uri string of the folder the user granted, or empty when there is none; stored through
     * SpDelegate under the given key.
     */
    private var externalDownLoadPdfPath by SpDelegate(
        AppGlobals.application,
        "external_down_load_pdf_path",
        ""
    )

    /**
     * Pending auto-dismiss of the floating window; a non-null value means one is already
     * scheduled.
     */
    private var currentStatusJob: Job? = null
    private var mUri: Uri? = null
    /**
     * Folder of the last written file, handed to the file browser by onClick action 2.
     */
    private var mLocalUri: Uri? = null

    /**
     * The polling loop in downloadTranslation continues only while this is true; cancelDown and
     * errorCancelDown clear it so the loop ends after the current request.
     */
    private var mTransLoop = false

    /**
     * Asks the server to drop the translation export for mDocId; the result is ignored.
     */
    private suspend fun cancelDownloadTranslation() {
        mtop.request<DocTranslationDownloadCancelInData, DocTranslationDownloadCancelOutData>(
            DocTranslationDownloadCancelInData(mDocId),
        )
    }

    /**
     * Opens a conflict dialog instead of a new task when a download or a layout translation is
     * running. Otherwise it reuses the stored folder if it is still writable and persistently
     * granted, or opens the tree picker with requestCode.
     */
    fun openFolderPicker(
        context: AppCompatActivity,
        requestCode: Int,
        downLoadType: DownLoadType,
        loadPath: String,
        fileName: String,
        docId: String,
        docType: String,
        originalLocalFile: File? = null,
        fileNameTrans: String = "",
        source: String
    ) {
        if (isDowning) {
            // Captured now so the dialog's view action targets the document that was downloading
            // when the dialog opened, even if mDocId changes later.
            val currentDocId = mDocId
            val currentDocType = mDocType
            DownLoadingTipDialog(
                context,
                context.supportFragmentManager,
                1,
                {
                    trackClickInDialog(currentDocId, currentDocType)
                },
                {
                    // The second callback re-enters this method with the same arguments, so both
                    // conflict checks run again.
                    openFolderPicker(
                        context,
                        requestCode,
                        downLoadType,
                        loadPath,
                        fileName,
                        docId,
                        docType,
                        originalLocalFile,
                        fileNameTrans,
                        source
                    )
                }
            ).show()
            trackExposure(
                "/BrireTecMall.ali_dr.pdf_readtranslation",
                "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_exp",
                spm = "a2jk0e.pdf_readtranslation.task_confict_pop.exp"
            ) { }
        } else {
            // A layout translation running in the other helper also blocks a new download; the
            // dialog is shown with type 2 and its view action opens the translation.
            if (PdfFileLayoutTranslationHelper.isTranslation()) {
                val layoutDocId = PdfFileLayoutTranslationHelper.articleDocId
                val layoutDocType = PdfFileLayoutTranslationHelper.articleDocType
                DownLoadingTipDialog(
                    context,
                    context.supportFragmentManager,
                    2,
                    {
                        trackClickInLayoutDialog(
                            layoutDocId,
                            layoutDocType
                        )
                    },
                    {
                        openFolderPicker(
                            context,
                            requestCode,
                            downLoadType,
                            loadPath,
                            fileName,
                            docId,
                            docType,
                            originalLocalFile,
                            fileNameTrans,
                            source
                        )
                    }
                ).show()
                trackExposure(
                    "/BrireTecMall.ali_dr.pdf_readtranslation",
                    "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_exp",
                    spm = "a2jk0e.pdf_readtranslation.task_confict_pop.exp"
                ) { }
            } else {
                // Set only on the no-conflict path, because openDownLoad reads this field rather
                // than taking the type as a parameter.
                mDownLoadType = downLoadType
                // 判断有没有权限
                if (isGrantAndroidData(context)) {
                    openDownLoad(
                        context,
                        Uri.parse(externalDownLoadPdfPath),
                        loadPath,
                        fileName,
                        docId,
                        docType,
                        originalLocalFile,
                        fileNameTrans,
                        source = source
                    )
                } else {
                    // No usable folder, so the user is asked to pick one.
                    startOpen(context, requestCode)
                }
            }
        }
    }

    /** "查看" in the running-download dialog: opens that document unless it is on top, and tracks the click. */
    private fun trackClickInDialog(docId: String, docType: String) {
        // Navigates only when the top activity is not already showing this document; the key joins
        // id and type with a dash, so docId d1 and docType pdf give d1-pdf.
        val top = PageStack.getInstance().topActivity
        if (top !is ReadArticleActivity || top.getArticleInfo() != "$docId-$docType") {
            openConflictArticle(docId, docType, null)
        }
        trackConflictLook("download")
    }

    /** "查看" in the running-translation dialog: shows that document's translation, and tracks the click. */
    private fun trackClickInLayoutDialog(docId: String, docType: String) {
        val top = PageStack.getInstance().topActivity
        // If that document is already on top, it switches to the translation in place instead of
        // opening a second reader.
        if (top is ReadArticleActivity && top.getArticleInfo() == "$docId-$docType") {
            top.switchToTranslation()
        } else {
            openConflictArticle(docId, docType, "translate")
        }
        trackConflictLook("translation")
    }

    private fun openConflictArticle(docId: String, docType: String, openPage: String?) {
        // The model code falls back to an empty string when no model is selected; OPEN_PAGE is
        // added only when a page is requested, as the translation dialog does with translate.
        val params = mutableMapOf(
            ReadArticleActivity.DOC_ID to docId,
            ReadArticleActivity.DOC_TYPE to docType,
            ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
            "source" to "overview"
        )
        openPage?.let { params[ReadArticleActivity.OPEN_PAGE] = it }
        AHRouter.open(GlobalConfig.getApplication(), "/article/read", params)
    }

    private fun trackConflictLook(originTaskType: String) {
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_to_look_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_to_look.clk"
        ) {
            this["origin_task_type"] = originTaskType
            // The new task is always a download, because only openFolderPicker opens these
            // dialogs.
            this["new_task_type"] = "download"
        }
    }

    internal fun startOpen(context: AppCompatActivity, requestCode: Int) {
        // The stored folder is cleared first, so isGrantAndroidData returns false until
        // openDownLoad saves a new one.
        externalDownLoadPdfPath = ""
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // Starts the picker in the Downloads folder of primary external storage.
        val uri = DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "primary:${Environment.DIRECTORY_DOWNLOADS}"
        )
        // The persistable flag is what lets openDownLoad later call takePersistableUriPermission
        // on the returned tree.
        openIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION

        openIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        context.startActivityForResult(
            openIntent,
            requestCode
        )
    }

    /**
     * A stored folder counts as usable only if it is non-blank, resolves to a writable directory,
     * and still appears among the app's persisted Uri permissions with exactly the same string.
     */
    internal fun isGrantAndroidData(context: Context): Boolean {
        if (externalDownLoadPdfPath.isBlank()) {
            return false
        }
        // 判断文件是否可写
        val documentTree = DocumentFile.fromTreeUri(
            AppGlobals.application,
            Uri.parse(externalDownLoadPdfPath)
        )

        if (documentTree == null || !documentTree.isDirectory || !documentTree.canWrite()) {
            return false
        }
        // 判断该目录是否已持久化授权
        return context.contentResolver.persistedUriPermissions.any {
            it.uri.toString() == externalDownLoadPdfPath
        }
    }

    /**
     * Starts a task into the folder uri and does nothing while another task runs. A blank loadPath
     * is refused for ORIGINAL_TEXT and LAYOUT_TRANSLATION_TEXT but accepted for TRANSLATION_TEXT,
     * and a blank fileName is always refused.
     */
    fun openDownLoad(
        context: Context,
        uri: Uri,
        loadPath: String,
        fileName: String,
        docId: String,
        docType: String,
        originalLocalFile: File? = null,
        fileNameTrans: String = "",
        mimeType: String = "application/pdf",
        source: String
    ) {
        if (mDownLoadType == DownLoadType.ORIGINAL_TEXT && loadPath.isBlank()) {
            return
        }
        if (mDownLoadType == DownLoadType.LAYOUT_TRANSLATION_TEXT && loadPath.isBlank()) {
            return
        }
        if (fileName.isBlank()) {
            return
        }
        mLoadPath = ""
        mFileName = ""
        currentErrorCount = 0
        if (!isDowning) {
            // Keeps read and write access to the folder, then stores it so the next
            // openFolderPicker call can skip the picker.
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            externalDownLoadPdfPath = uri.toString()
            // sRunning is set before the coroutine starts; the rest of the state is assigned
            // inside it.
            sRunning = true
            scope.launch {
                mDocId = docId
                mContext = context
                mDocType = docType
                mSource = source
                mUri = uri
                sMimeType = mimeType
                sStartTime = System.currentTimeMillis()
                when {
                    mDownLoadType == DownLoadType.TRANSLATION_TEXT || mDownLoadType == DownLoadType.LAYOUT_TRANSLATION_TEXT -> {
                        // Translated files use fileNameTrans, falling back to fileName when it is
                        // blank.
                        mFileName = fileNameTrans.ifBlank { fileName }
                        mTransLoop = true
                        mPdfFileGenerationProgress = 0
                        downloadTranslation(docId)
                    }

                    // An existing local file is written out directly, and isDelete false leaves
                    // the source in place; no service runs here, so sRunning is cleared right
                    // after the copy coroutine is launched.
                    originalLocalFile != null && originalLocalFile.exists() -> {
                        mFileName = fileName
                        copyToUserSelect(originalLocalFile, false)
                        sRunning = false
                    }

                    else -> {
                        mFileName = fileName
                        mLoadPath = loadPath
                        // The service saves into the cache dir; the callback then copies the
                        // result to the user's folder and deletes the cached file.
                        startService(loadPath, fileName) { outFile ->
                            copyToUserSelect(outFile)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies priFile into a new document in the picked folder on the IO scope; when isDelete is
     * true, priFile is deleted afterwards whether or not the write worked.
     */
    private fun copyToUserSelect(
        priFile: File,
        isDelete: Boolean = true
    ) {
        scope.launch {
            // 将缓存文件写入用户选择的目录
            val output = createLocalFile()
            if (output != null) {
                // A failed write shows a toast and puts the window into the error state.
                val written = runCatching {
                    // The write counts as failed both when it throws and when openOutputStream
                    // returns null, because either way the chain yields null.
                    AppGlobals.application.contentResolver.openOutputStream(output.uri)?.use { out ->
                        priFile.inputStream().use { it.copyTo(out) }
                    }
                }.getOrNull() != null
                if (!written) {
                    withContext(Dispatchers.Main) {
                        toast("文件保存失败")
                        FloatingWindowHelper.setDownLoadState(3)
                        FloatingWindowHelper.setState(0)
                    }
                }
            }
            if (isDelete) {
                priFile.delete()
            }
        }
    }

    /**
     * Creates the output document named mFileName with sMimeType inside mUri; each failure shows
     * its own toast and returns null, which makes copyToUserSelect skip the write.
     */
    private fun createLocalFile(): DocumentFile? {
        // 未选择下载目录
        if (mUri == null) {
            toast("下载目录不可用")
            return null
        }
        val outDir = DocumentFile.fromTreeUri(AppGlobals.application, mUri!!)
        if (outDir == null || !outDir.isDirectory || !outDir.canWrite()) {
            toast("下载目录不可写或无权限")
            return null
        }
        val output = outDir.createFile(
            sMimeType,
            mFileName
        )
        if (output == null) {
            toast("创建文件失败")
            return null
        }
        // Remembers the containing folder for the view action.
        mLocalUri = output?.parentFile?.uri
        return output
    }

    /**
     * Polls the export status once per second, raising progress to 90% of the server value each
     * time, so 50 becomes 45. When the server reports completion with a download URL, the service
     * fetches the file and the loop ends; failures and empty responses hold the bar and count
     * toward maxErrCount.
     */
    private suspend fun downloadTranslation(
        docId: String,
    ) {
        while (true) {
            val result = mtop.request<DocTranslationDownloadInData, DocTranslationDownloadOutData>(
                DocTranslationDownloadInData(
                    docId,
                    mDocType,
                    when (mDownLoadType) {
                        DownLoadType.TRANSLATION_TEXT -> "NORMAL"
                        DownLoadType.LAYOUT_TRANSLATION_TEXT -> "LAYOUT_RESTORED"
                        else -> null
                    } // NORMAL LAYOUT_RESTORED
                )
            )
            if (!result.isApiSuccess) {
                // A loop already cancelled ends quietly, without showing the error state.
                if (!mTransLoop) {
                    break
                }
                withContext(Dispatchers.Main) {
                    FloatingWindowHelper.setState(mPdfFileGenerationProgress)
                }
                // Limit reached: errorCancelDown marks the window as failed and cancels the server
                // task, then the loop stops.
                if (currentErrorCount >= maxErrCount) {
                    errorCancelDown()
                    break
                }
                currentErrorCount++
                delay(1000L)
                continue
            }
            val data = result.getOrNull()
            if (data == null) {
                if (!mTransLoop) {
                    break
                }
                withContext(Dispatchers.Main) {
                    FloatingWindowHelper.setState(mPdfFileGenerationProgress)
                }
                if (currentErrorCount >= maxErrCount) {
                    errorCancelDown()
                    break
                }
                currentErrorCount++
                delay(1000L)
                continue
            }

            currentErrorCount = 0
            // Keeps a lower server value from pulling the bar back: with 45 stored, a server value
            // of 40 gives 36, which is ignored.
            if (mPdfFileGenerationProgress <= (data.pdfFileGenerationProgress * transProportion).toInt()) {
                mPdfFileGenerationProgress =
                    (data.pdfFileGenerationProgress * transProportion).toInt()
            }

            withContext(Dispatchers.Main) {
                FloatingWindowHelper.setDownLoadState(1)
                FloatingWindowHelper.setState(mPdfFileGenerationProgress)
            }

            if (data.transComplete && !data.fileDownloadUrl.isNullOrBlank()) {
                mLoadPath = data.fileDownloadUrl
                // mLoadPath is set to the URL so a retry from the floating window can fetch it
                // again directly.
                startService(data.fileDownloadUrl, mFileName) { copyToUserSelect(it) }
                break
            }
            if (!mTransLoop) {
                break
            }
            delay(1000L)
        }
    }

    /**
     * Resets the counters and frees the slot; for translation types it also stops the polling,
     * shows error state 3 at 0 and cancels the server task.
     */
    private fun errorCancelDown() {
        mPdfFileGenerationProgress = 0
        currentErrorCount = 0
        sRunning = false
        if (mDownLoadType == DownLoadType.TRANSLATION_TEXT || mDownLoadType == DownLoadType.LAYOUT_TRANSLATION_TEXT) {
            mTransLoop = false
            mainScope.launch {
                FloatingWindowHelper.setDownLoadState(3)
                FloatingWindowHelper.setState(0)
                cancelDownloadTranslation()
            }
        }
    }

    /**
     * Hands the fetch to FileDownLoadService with the cache directory as the target; results come
     * back through FileDownLoadServiceResultEvent.
     */
    internal fun startService(loadPath:String, fileName:String, callFileBack: (File) -> Unit) {
        mCallFileBack = callFileBack
        AppGlobals.application.startService(
            Intent(
                AppGlobals.application,
                FileDownLoadService::class.java
            ).apply {
                putExtra("loadPath", loadPath)
                putExtra("filePath", AppGlobals.application.cacheDir.path)
                putExtra("fileName", fileName)
            }
        )
    }

    // 取消下载时 停止服务
    private fun stopService() {
        // Acts only while a task runs; clearing the callback keeps a later Success from writing a
        // file.
        if (isDowning) {
            mCallFileBack = null
            sRunning = false
            AppGlobals.application.stopService(
                Intent(
                    AppGlobals.application,
                    FileDownLoadService::class.java
                )
            )
        }
    }

    /**
     * User cancel: drops any pending auto-dismiss and hides the window, then, for translation
     * types, stops polling and cancels on the server before stopping the service.
     */
    fun cancelDown() {
        sShowToast = false
        currentStatusJob?.cancel()
        currentStatusJob = null
        mLocalUri = null
        FloatingWindowHelper.dismiss()
        if (mDownLoadType == DownLoadType.TRANSLATION_TEXT || mDownLoadType == DownLoadType.LAYOUT_TRANSLATION_TEXT) {
            mTransLoop = false
            mainScope.launch {
                cancelDownloadTranslation()
            }
        }
        stopService()
    }

    /**
     * Must run before any task so service events and activity teardown reach this object; the
     * EventBus check avoids registering twice.
     */
    fun init(app: Application) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        app.registerActivityLifecycleCallbacks(appListener)
    }

    /**
     * EventBus delivers each service result here on the main thread. For original downloads,
     * Before shows the window and Progress maps straight to 0..100, so 0.5 gives 50. Translations
     * map 0.5 to 90 + 5 = 95. Success runs the copy callback and Error shows state 3, and both
     * stop the service; Stop schedules one 3 s auto-dismiss once the window has been shown.
     */
    fun onEventMainThread(fileDownLoadServiceResultEvent: FileDownLoadServiceResultEvent) {
        fileDownLoadServiceResultEvent.event.run {
            if (this is FileDownLoadServiceResult.Before) {
                if (mDownLoadType == DownLoadType.ORIGINAL_TEXT && mContext != null) {
                    FloatingWindowHelper.run {
                        setDownLoadState(1)
                        show(mContext!!, mDownLoadType) { onClick(it) }
                        setShowType(1)
                        setDelayShowStyle()
                    }
                    sShowToast = true
                }
            } else if (this is FileDownLoadServiceResult.Progress) {
                if (mDownLoadType == DownLoadType.ORIGINAL_TEXT) {
                    FloatingWindowHelper.run {
                        setDownLoadState(1)
                        setState((progress * 100).toInt())
                    }
                } else {
                    FloatingWindowHelper.run {
                        setDownLoadState(1)
                        setState(
                            (transProportion * 100).toInt() + ((progress * 100).toInt() * downProportion).toInt()
                        )
                    }
                }
            } else if (this is FileDownLoadServiceResult.Success) {
                mCallFileBack?.let { it(response) }
                FloatingWindowHelper.run {
                    setDownLoadState(2)
                    setState(100)
                }
                stopService()
            } else if (this is FileDownLoadServiceResult.Error) {
                FloatingWindowHelper.run {
                    setDownLoadState(3)
                    setState(0)
                }
                stopService()
            } else if (this is FileDownLoadServiceResult.Stop) {
                if (currentStatusJob == null && sShowToast) {
                    currentStatusJob = delayTaskManager.cancellableDelayTask(3000L) {
                        FloatingWindowHelper.dismiss()
                        currentStatusJob = null
                    }
                }
            }
        }
    }

    fun onEventMainThread(loginDispatchEvent: LoginDispatchEvent) {
        // Any login action other than a successful login cancels a running task.
        if (loginDispatchEvent.loginAction != LoginAction.NOTIFY_LOGIN_SUCCESS && isDowning) {
            cancelDown()
        }
    }
    /**
     * ORIGINAL_TEXT fetches the source file; the two translation types poll the server in NORMAL
     * or LAYOUT_RESTORED mode.
     */
    enum class DownLoadType {
        ORIGINAL_TEXT,  TRANSLATION_TEXT, LAYOUT_TRANSLATION_TEXT
    }

    /**
     * Floating window buttons: 1 cancels, 2 opens a file browser at the saved folder, 3 retries
     * the last task.
     */
    private fun onClick(action:Int) {
        when (action) {
            1 -> {
                cancelDown()
            }
            2 -> {
                sShowToast = false
                currentStatusJob?.cancel()
                currentStatusJob = null
                FloatingWindowHelper.dismiss()
                // 打开手机的文件管理器查看并可以 选择分享到其他so
                try {
                    // Started from the application context; if no app handles the intent, the
                    // catch shows a toast.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    // Intent.FLAG_ACTIVITY_NEW_TASK 启动一个没有实例的activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setType("*/*")
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, mLocalUri)
                    AppGlobals.application.startActivity(intent)
                } catch (e: Exception) {
                    toast("文件查看失败，请选择文件管理查看")
                }
            }
            3 -> {
                currentStatusJob?.cancel()
                currentStatusJob = null
                mLocalUri = null
                // A retry reuses mDocId, mLoadPath and mFileName left by the previous task, and
                // sets sShowToast so a later Stop schedules the auto-dismiss.
                sRunning = true
                sShowToast = true
                scope.launch {
                    // 重新开始下载
                    if (mDownLoadType == DownLoadType.TRANSLATION_TEXT || mDownLoadType == DownLoadType.LAYOUT_TRANSLATION_TEXT) {
                        mTransLoop = true
                        downloadTranslation(mDocId)
                    } else {
                        startService(mLoadPath, mFileName) { copyToUserSelect(it) }
                    }
                }
            }
        }
    }
}
