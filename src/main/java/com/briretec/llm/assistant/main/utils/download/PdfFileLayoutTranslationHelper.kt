/*
 * Runs one PDF layout-translation job at a time, keyed by document id and type, and reports it to
 * registered callbacks and to a bottom tip popup. createLayoutTranslationTask first checks whether
 * a translation or a PdfFileDownLoadHelper download is already running, and if so asks through a
 * dialog before starting. Otherwise startCreateTask sends the create request on an IO coroutine,
 * and queryLayoutTranslationTask then polls once a second until a final status arrives. All
 * progress lives in shared fields that clearTask resets. mTransLoop and pollingJob let
 * pausePolling stop the loop when the app goes to the background, and resumePolling restart
 * querying when it returns. Finished URLs are kept in memory per document.
 */
package com.briretec.llm.assistant.main.utils.download

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.LayoutTranslationCreateInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationCreateOutData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryOutData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationRetryInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationRetryOutData
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.trackClick
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.toast.XToast
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum

/**
 * Being an object, every field below is process-wide state shared by all screens and by the IO
 * coroutine.
 */
object PdfFileLayoutTranslationHelper {

    /**
     * When sent from the polling coroutine, callbacks arrive on Dispatchers.Main. The progress and
     * estimateMinutes strings stay empty until the server sends values.
     */
    interface LayoutTranslationCallback {
        fun onStart(docId: String, docType: String)
        fun onProgress(progress: String, estimateMinutes: String, docId: String, docType: String)
        fun onSuccess(fileDownloadUrl: String, docId: String, docType: String)
        fun onFailed(docId: String, docType: String)
        fun onCancel(docId: String, docType: String)
    }

    /** Hears PageStack's foreground changes, with the page on top when the app comes back. */
    abstract class AppForegroundListener : PageStack.OnAppForegroundChangeListener {
        open fun onAppForeground(activity: Activity) {}

        /**
         * Forwards to the Activity overload only when PageStack has a top activity; with none,
         * nothing is called.
         */
        override fun onAppForeground() {
            PageStack.getInstance().topActivity?.let { onAppForeground(it) }
        }
    }

    /**
     * Keys are "docId-docType", for example docId "42" and type "pdf" give "42-pdf", mapped to the
     * download URL. Entries are held in memory only and nothing here removes them.
     */
    private val layoutTranslationMap: MutableMap<String, String> by lazy {
        mutableMapOf()
    }
    /**
     * A copy-on-write list lets a callback unregister while forEach is running, since each
     * iteration walks a snapshot.
     */
    internal val mCallbacks = CopyOnWriteArrayList<LayoutTranslationCallback>()

    /**
     * All network calls and the polling loop run in this IO scope; UI work switches to Main with
     * withContext.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO)
    }
    private val mtop: MtopBusiness by lazy {
        MtopBusiness()
    }
    /**
     * The one live coroutine, whether it is creating, polling or retrying. Each start cancels the
     * previous job before assigning a new one.
     */
    private var pollingJob: Job? = null
    /**
     * With 3, the loop survives three failed calls in a row; the fourth ends the task (see
     * handleRetryOrFail).
     */
    private val maxRetryCount = 3

    private var retryCount: Int = 0
    private var mXToast: XToast? = null
    internal var isFirstLoop: Boolean = true
    internal var initDocId: String = ""
    internal var initDocType: String = ""
    internal var initSource: String = ""

    /**
     * Decides both the polling branch taken and the text shown by showTip; empty means no task.
     */
    internal var currentStatus: String = ""//QUEUED 排队中 PROCESSING 进行中 SUCCESS 成功 FAILED 失败
    private var currentEstimateMinutes: String = ""//预估完成时间，分钟级别
    private var currentProgressPercent: String = ""//进度百分比
    private var currentFileDownloadUrl: String = ""//下载文件url
    /**
     * Set when the app went to the background during a task, so the next foreground or page change
     * shows the tip again.
     */
    internal var isPaused: Boolean = false
    /**
     * The loop's go flag: it is checked after each request and before each retry, and cleared by
     * pausePolling and clearTask so that an answer arriving late is dropped.
     */
    internal var mTransLoop: Boolean = false
    /**
     * True from the moment a create or retry starts until clearTask; isTranslation reports it.
     */
    internal var sRunning: Boolean = false


    private val appForegroundListener by lazy {
        object : AppForegroundListener() {
            /**
             * Shows the tip again on each page switch while a paused task is still running.
             */
            override fun onTopPageChanged(activity: Activity) {
                if (isPaused && sRunning) {
                    showTip(initDocId, initDocType, initSource)
                }
            }

            /**
             * Shows the tip first, then restarts polling with a query; the create request is not
             * sent again.
             */
            override fun onAppForeground(activity: Activity) {
                if (isPaused && sRunning) {
                    showTip(initDocId, initDocType, initSource)
                }
                resumePolling()
            }

            /**
             * Going to the background hides the current tip, stops polling and pushes the last
             * known progress to callbacks so screens can show it while nothing is being polled.
             */
            override fun onAppBackground() {
                mXToast?.let {
                    it.hidePopWindow()
                }
                pausePolling()
                // Only a task with a document id is marked paused; with no task the flag stays
                // false and coming back shows nothing.
                if (initDocId.isNotEmpty()) {
                    mCallbacks.forEach {
                        it.onProgress(currentProgress, estimateMinutes, initDocId, initDocType)
                    }
                    isPaused = true
                }
            }

        }
    }

    private fun addAppForeground() {
        PageStack.getInstance()
            .addOnAppForegroundChangeListener(appForegroundListener)
    }

    private fun removeAppForeground() {
        PageStack.getInstance()
            .removeOnAppForegroundChangeListener(appForegroundListener)
    }

    /**
     * Cancels the job and drops the foreground listener, then puts every task field back to its
     * idle value. The success map is not touched, so finished URLs survive a reset. It is also
     * called from inside the polling coroutine when a task ends.
     */
    internal fun clearTask() {
        pollingJob?.cancel()
        pollingJob = null
        removeAppForeground()
        initDocId = ""
        initDocType = ""
        sRunning = false
        isPaused = false
        mTransLoop = false
        currentStatus = ""
        currentEstimateMinutes = ""
        currentProgressPercent = ""
        currentFileDownloadUrl = ""
        retryCount = 0
        initSource = ""
    }

    /**
     * Callbacks receive onCancel while the ids are still set; clearing first would pass them empty
     * strings.
     */
    fun cancelTask() {
        if (isTranslation()) {
            mCallbacks.forEach {
                it.onCancel(initDocId, initDocType)
            }
            clearTask()
        }
    }

    /**
     * A duplicate registration is ignored, so each callback gets each event once.
     */
    fun registerListener(callback: LayoutTranslationCallback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback)
        }
    }

    fun unRegisterListener(callback: LayoutTranslationCallback) {
        mCallbacks.remove(callback)
    }

    val articleDocId: String
        get() = initDocId

    val articleDocType: String
        get() = initDocType

    val estimateMinutes: String
        get() = currentEstimateMinutes

    val currentProgress: String
        get() = currentProgressPercent

    /**
     * Also true while paused in the background, since pausing leaves sRunning set.
     */
    fun isTranslation(): Boolean {
        return sRunning
    }

    fun hasLayoutTranslationSuccess(docId: String, docType: String): Boolean {
        return layoutTranslationMap.containsKey("$docId-$docType")
    }

    fun addLayoutTranslationSuccess(docId: String, docType: String, fileUrl: String) {
        layoutTranslationMap["$docId-$docType"] = fileUrl
    }

    /**
     * Matches only the current or paused task; a finished task no longer matches because clearTask
     * empties the ids.
     */
    fun hasLayoutTranslationProgress(docId: String, docType: String): Boolean {
        return initDocId == docId && initDocType == docType
    }

    /**
     * Returns null when the pair has no finished translation in this process.
     */
    fun getLayoutTranslationSuccessUrl(docId: String, docType: String): String? {
        if (layoutTranslationMap.containsKey("$docId-$docType"))
            return layoutTranslationMap["$docId-$docType"]
        return null
    }

    /**
     * Three cases: a translation already running, a plain PDF download running, or neither, which
     * starts at once. The first two show a DownLoadingTipDialog on the top activity, which must be
     * an AppCompatActivity for the cast to succeed. They also send click and exposure tracking.
     */
    fun createLayoutTranslationTask(docId: String, docType: String, source: String) {
        //版式翻译中，先弹窗提示
        if (isTranslation()) {
            // The running task's ids are captured now, so the cancel button only cancels that task
            // and not one started after the dialog opened.
            val taskDocId = initDocId
            val taskDocType = initDocType
            DownLoadingTipDialog(
                PageStack.getInstance().topActivity,
                (PageStack.getInstance().topActivity as AppCompatActivity).supportFragmentManager,
                2,
                {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_clk",
                        "a2jk0e.pdf_readtranslation.task_confict_pop.clk",
                        mapOf("task" to "new", "popup_content" to "cancel")
                    )
                    if (initDocId == taskDocId && initDocType == taskDocType) {
                        cancelTask()
                    }
                },
                {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_clk",
                        "a2jk0e.pdf_readtranslation.task_confict_pop.clk",
                        mapOf("task" to "new", "popup_content" to "retry")
                    )
                    // Retry here means replace: the running task is cancelled, with onCancel sent
                    // to callbacks, and the new document starts.
                    cancelTask()
                    startCreateTask(docId, docType, source)
                }
            ).show()
            trackExposure(
                "/BrireTecMall.ali_dr.pdf_readtranslation",
                "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_exp",
                spm = "a2jk0e.pdf_readtranslation.task_confict_pop.exp"
            ) {
                mapOf(
                    "task" to "new",
                    "article_id" to initDocId,
                )
            }
        }
        //PDF原文下载中，先弹窗提示
        else if (PdfFileDownLoadHelper.isDowning) {
            val articleId = PdfFileDownLoadHelper.articleDocId
            val articleType = PdfFileDownLoadHelper.articleDocType
            DownLoadingTipDialog(
                PageStack.getInstance().topActivity,
                (PageStack.getInstance().topActivity as AppCompatActivity).supportFragmentManager,
                1,
                {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_clk",
                        "a2jk0e.pdf_readtranslation.task_confict_pop.clk",
                        mapOf("task" to "else", "popup_content" to "cancel")
                    )
                    // Only the download is cancelled here; this button does not start a
                    // translation.
                    PdfFileDownLoadHelper.cancelDown()
                },
                {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_clk",
                        "a2jk0e.pdf_readtranslation.task_confict_pop.clk",
                        mapOf("task" to "else", "popup_content" to "retry")
                    )

                    // Cancels a translation only if one for the same document is current when the
                    // button is pressed; otherwise this button leaves tasks alone.
                    if (initDocId == docId && initDocType == docType) {
                        cancelTask()
                    }
                }
            ).show()

            trackExposure(
                "/BrireTecMall.ali_dr.pdf_readtranslation",
                "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_exp",
                spm = "a2jk0e.pdf_readtranslation.task_confict_pop.exp"
            ) {
                mapOf(
                    "task" to "else",
                    "article_id" to PdfFileDownLoadHelper.articleDocId,
                )
            }
        } else {
            // No conflict, so the create request goes out right away.
            startCreateTask(docId, docType, source)
        }
    }

    /**
     * The task fields are set on the calling thread before launching, so isTranslation is true as
     * soon as this returns, even before the request is sent.
     */
    private fun startCreateTask(docId: String, docType: String, source: String) {
        initDocId = docId
        initDocType = docType
        initSource = source
        sRunning = true
        isPaused = false
        retryCount = 0
        // A leftover job is cancelled so the older loop stops before the new one writes the same
        // fields.
        pollingJob?.cancel()
        addAppForeground()
        pollingJob = scope.launch {
            try {
                isFirstLoop = true
                sRunning = true
                // onStart goes out on the main thread with the ids just set.
                withContext(Dispatchers.Main) {
                    mCallbacks.forEach {
                        it.onStart(initDocId, initDocType)
                    }
                }
                currentStatus = "QUEUED"
                mTransLoop = true
                val requestData = LayoutTranslationCreateInData(initDocId, initDocType)
                val result = mtop.request(
                    requestData,
                    LayoutTranslationCreateOutData::class.java,
                    method = MethodEnum.GET,
                    requestType = 10000
                )
                // If pausePolling or clearTask ran while the request was in flight, the answer is
                // discarded and polling does not begin.
                if (!mTransLoop) return@launch
                if (result.isApiSuccess() && result.data != null) {
                    val result = result.data!!
                    // A missing status counts as QUEUED and a missing estimate as empty text.
                    currentStatus = result.status ?: "QUEUED"
                    currentEstimateMinutes = result.estimatedMinutes ?: ""
                } else {
                    // An API error or empty body on create ends the task at once; unlike polling,
                    // it is not retried.
                    isFirstLoop = false
                    currentStatus = "FAILED"
                    withContext(Dispatchers.Main) {
                        XToastUtils.error("任务提交失败，请稍后重试")
                        showTip(initDocId, initDocType, initSource)
                    }
                    // A failed create shows the toast and tip first and then resets all state;
                    // showTip still reads currentStatus, which is "FAILED" at that point.
                    clearTask()
                    return@launch
                }
                // Polling starts right after a successful create, in the same coroutine.
                queryLayoutTranslationTask()
            } catch (e: Exception) {
                // Any thrown error lands here, including the cancellation caused by pausePolling
                // or clearTask. handleRetryOrFail returns at once if mTransLoop has been cleared;
                // otherwise it counts one try and goes on to polling.
                handleRetryOrFail()
            }
        }
    }

    /**
     * Builds a fresh tip view on each call and shows it for 5000 ms at the bottom, with text and
     * button action chosen by currentStatus, so callers must set the status first. Any status
     * other than FAILED, QUEUED or PROCESSING, including an empty one, gets the finished layout
     * that opens the article.
     */
    @SuppressLint("SetTextI18n")
    internal fun showTip(docId: String = "", docType: String = "", source: String) {
        val view = LayoutInflater.from(PageStack.getInstance().topActivity)
            .inflate(R.layout.lay_ah_aic_layout_translation_tip, null)
        val tvState = view.findViewById<TextView>(R.id.tv_down_load_state)
        val tvOperation = view.findViewById<TextView>(R.id.tv_down_load_operation)
        when (currentStatus) {
            "FAILED" -> {
                tvState.text = "翻译失败请重试"
                tvOperation.text = "重试"
                tvOperation.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation1)
                tvOperation.click {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_failed_clk",
                        "a2jk0e.pdf_readtranslation.task_failed.clk",
                        mapOf("task" to "new", "article_id" to docId, "failed_type" to "retry")
                    )
                    // Retry uses the ids passed in rather than the fields, because clearTask has
                    // usually emptied the fields by the time a failed tip is tapped.
                    retryTranslationTask(docId, docType, source)
                }
            }
            "QUEUED" -> {
                tvState.text = "加载中 约${currentEstimateMinutes}分钟"
                tvOperation.text = "取消"
                tvOperation.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation1)
                tvOperation.click {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_waiting_clk",
                        "a2jk0e.pdf_readtranslation.task_waiting.clk",
                        mapOf("task" to "new", "article_id" to initDocId, "waiting_type" to "cancel")
                    )
                    // Cancel from the tip reports onCancel and resets, but only if a task is still
                    // running when tapped.
                    cancelTask()
                }
            }
            "PROCESSING" -> {
                tvState.text = "版式翻译中${currentProgressPercent}%"
                tvOperation.text = "取消"
                tvOperation.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation1)
                tvOperation.click {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_doing_clk",
                        "a2jk0e.pdf_readtranslation.task_doing.clk",
                        mapOf("task" to "new", "article_id" to initDocId, "doing_type" to "cancel")
                    )
                    cancelTask()
                }
            }
            else -> {
                tvState.text = "翻译已完成"
                tvOperation.text = "去查看"
                tvOperation.setBackgroundResource(R.drawable.ah_aic_back_down_load_operation2)
                tvOperation.click {
                    trackClick(
                        "/BrireTecMall.ali_dr.pdf_readtranslation",
                        "/BrireTecMall.ali_dr.pdf_readtranslation_task_success_clk",
                        "a2jk0e.pdf_readtranslation.task_success.clk",
                        mapOf("task" to "new", "article_id" to docId, "success_type" to "jump")
                    )
                    // Opens the article with the ids and source that were passed to showTip.
                    ArticleRouterHelper.openArticle(
                        ArticleInfo()
                            .withArticleId(docId)
                            .withArticleType(docType)
                            .withSource(source)
                    )
                }
            }
        }

        // The toast is kept so going to the background can hide it; if create returns null, the
        // chained calls are skipped and nothing is shown.
        val toast = XToast.create(PageStack.getInstance().topActivity)
        mXToast = toast
        toast?.setView(view)?.setBottomMargin(dp2px(100))
            ?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)?.setDuration(5000)
            ?.show()
    }

    /**
     * Each call makes one poll: it sends the query, updates the fields from the answer, and
     * informs callbacks and the tip on Main. For QUEUED or PROCESSING it waits a second and calls
     * itself again. The chain ends on FAILED, on any other status, or when mTransLoop turns false.
     */
    private suspend fun queryLayoutTranslationTask() {
        if (!mTransLoop) return
        // A thrown error counts as one failed try, the same as an API error below.
        val result = try {
            val requestData = LayoutTranslationQueryInData(initDocId, initDocType)

            mtop.request(
                requestData,
                LayoutTranslationQueryOutData::class.java,
                method = MethodEnum.GET,
                requestType = 10000
            )
        } catch (e: Exception) {
            handleRetryOrFail()
            return
        }
        if (!mTransLoop) return
        if (result.isApiSuccess() && result.data != null) {
            // Any good answer resets the error count, so only failures in a row reach the limit.
            retryCount = 0
            val result = result.data as LayoutTranslationQueryOutData

            when (result.status) {
                "QUEUED" -> {
                    currentStatus = result.status
                    currentEstimateMinutes = result.estimatedMinutes ?: ""
                    withContext(Dispatchers.Main) {
                        mCallbacks.forEach {
                            it.onProgress(
                                currentProgress,
                                estimateMinutes,
                                initDocId,
                                initDocType
                            )
                        }
                        showTip(initDocId, initDocType, initSource)
                    }
                    delay(1000L)
                    // The next poll runs as a nested call in the same suspend chain; each answer
                    // adds one level until a final status stops it.
                    queryLayoutTranslationTask()
                }
                "PROCESSING" -> {
                    currentStatus = result.status
                    currentProgressPercent = result.progressPercent ?: ""
                    isFirstLoop = false
                    withContext(Dispatchers.Main) {
                        mCallbacks.forEach {
                            it.onProgress(
                                currentProgress,
                                estimateMinutes,
                                initDocId,
                                initDocType
                            )
                        }
                        showTip(initDocId, initDocType, initSource)
                    }
                    delay(1000L)
                    queryLayoutTranslationTask()//PROCESSING

                }
                "FAILED" -> {
                    currentStatus = result.status
                    currentProgressPercent = result.progressPercent ?: ""
                    isFirstLoop = false
                    withContext(Dispatchers.Main) {
                        mCallbacks.forEach {
                            it.onFailed(initDocId, initDocType)
                        }
                        // The failure tip shows only when more than 3000 ms have passed since
                        // PdfFileDownLoadHelper.sStartTime. For example, a value set 2 s ago
                        // suppresses the tip and one set 4 s ago lets it show.
                        if (System.currentTimeMillis() - PdfFileDownLoadHelper.sStartTime > 3000L) {
                            showTip(initDocId, initDocType, initSource)
                        }
                        // The reset comes after the callbacks and tip, which read the ids and
                        // status first.
                        clearTask()
                    }
                }
                else -> {
                    // A final answer without a URL is treated as a failure. For example, "SUCCESS"
                    // with a blank fileDownloadUrl gives "FAILED", a URL with a null status gives
                    // "SUCCESS", and a URL with status "DONE" keeps "DONE", which showTip still
                    // shows as finished.
                    currentStatus = if (result.fileDownloadUrl.isNullOrBlank()) "FAILED" else result.status ?: "SUCCESS"
                    currentProgressPercent = result.progressPercent ?: ""
                    currentFileDownloadUrl = result.fileDownloadUrl ?: ""
                    isFirstLoop = false
                    withContext(Dispatchers.Main) {
                        mCallbacks.forEach {
                            if (currentStatus == "FAILED") it.onFailed(initDocId, initDocType)
                            else it.onSuccess(currentFileDownloadUrl, initDocId, initDocType)
                        }
                        if (currentStatus != "FAILED") {
                            // Only a result that did not fail is remembered, which makes
                            // hasLayoutTranslationSuccess true for this document.
                            addLayoutTranslationSuccess(initDocId, initDocType, currentFileDownloadUrl)
                        }
                        if (System.currentTimeMillis() - PdfFileDownLoadHelper.sStartTime > 3000L) {
                            showTip(initDocId, initDocType, initSource)
                        }
                        clearTask()
                    }
                }

            }
            return
        } else {
            // An API error or empty body is counted the same way as a thrown error.
            handleRetryOrFail()
            return
        }
    }

    /**
     * Counts one failed call. Up to maxRetryCount it waits 2 s and queries again; past that the
     * task ends as FAILED. With 3, failures one to three each retry after 2 s, and the fourth
     * shows the error toast and resets. It does nothing once the loop has been stopped.
     */
    private suspend fun handleRetryOrFail() {
        if (!mTransLoop) return
        retryCount++
        if (retryCount > maxRetryCount) {
            currentStatus = "FAILED"
            withContext(Dispatchers.Main) {
                XToastUtils.error("翻译失败，请重试")
                if (System.currentTimeMillis() - PdfFileDownLoadHelper.sStartTime > 3000L) {
                    showTip(initDocId, initDocType, initSource)
                }
                clearTask()
            }
        } else {
            delay(2000L)
            // Checked again after the wait because the app may have gone to the background during
            // it.
            if (!mTransLoop) return
            queryLayoutTranslationTask()
        }
    }

    /** 暂停轮询 */
    internal fun pausePolling() {
        // Only the loop stops; sRunning and the ids stay, so resumePolling can pick the task up
        // again.
        mTransLoop = false
        pollingJob?.cancel()
        pollingJob = null
    }

    /** 恢复轮询 */
    internal fun resumePolling() {
        // There is nothing to resume without a running task and both ids.
        if (!sRunning || initDocId.isBlank() || initDocType.isBlank()) return
        mTransLoop = true
        retryCount = 0
        pollingJob?.cancel()
        // Resuming goes straight to querying; the create request is not sent again.
        pollingJob = scope.launch { queryLayoutTranslationTask() }
    }

    /**
     * Called from the failure tip. It sends the retry request, and on success runs the full
     * create-and-poll flow again through startCreateTask. It is ignored while any task runs or
     * when an id is blank.
     */
    private fun retryTranslationTask(docId: String, docType: String, source: String) {
        if (docId.isBlank() || docType.isBlank()) return
        if (isTranslation()) {
            return
        }
        // The task is marked running right away, so a second tap before the request returns is
        // stopped by the check above.
        sRunning = true
        initDocId = docId
        initDocType = docType
        retryCount = 0
        isPaused = false
        addAppForeground()
        pollingJob?.cancel()
        // 协程中启动
        pollingJob = scope.launch {
            val requestData = LayoutTranslationRetryInData(initDocId, initDocType)
            val result = try {
                mtop.request(
                    requestData,
                    LayoutTranslationRetryOutData::class.java,
                    method = MethodEnum.GET,
                    requestType = 10000
                )
            } catch (e: Exception) {
                // A thrown retry request only resets state, with no toast.
                withContext(Dispatchers.Main) { clearTask() }
                return@launch
            }
            if (result.isApiSuccess()) {
                startCreateTask(docId, docType, source)
            } else {
                // On a refused retry the server's message is shown, or a fixed text when it sends
                // none.
                val errMsg = result.retMsg ?: "提交翻译失败"
                withContext(Dispatchers.Main) {
                    XToast.normal(PageStack.getInstance().topActivity, errMsg)?.show()
                    clearTask()
                }
            }
        }
    }
}
