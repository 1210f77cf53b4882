/*
 * Downloads a PDF for native reading and reports which pages the reader has seen. Downloads go
 * through the repository and publish the file, the loading flag and errors as LiveData. Page
 * callbacks collect one-based page numbers and throttle PAGE reports to one per five seconds on
 * the main looper. initParams must run, and onPdfLoadComplete or onPdfRendered must set a positive
 * page count, before any report is sent; until then reports are dropped silently.
 */
package com.briretec.llm.assistant.main.article

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.article.event.NotifyFileLoadEvent
import com.briretec.llm.assistant.main.network.model.ReadProgressAction
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.mvvm.BaseViewModel
import de.greenrobot.event.EventBus
import java.io.File

class NativePdfReaderViewModel : BaseViewModel<PdfReaderRepository>(PdfReaderRepository()) {

    // 参数
    lateinit var docId: String
    lateinit var docType: String
    lateinit var model: String

    var pdfUrl: MutableLiveData<String> = MutableLiveData()

    // 状态
    val pdfFile = MutableLiveData<File?>()
    val isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val currentPageInfo = MutableLiveData<String>()

    // 上报相关
    private var totalPageCount = 0
    private val readPageSet = mutableSetOf<Int>()
    private var reportScheduled = false
    private val reportHandler = Handler(Looper.getMainLooper())
    private val REPORT_INTERVAL_MS = 5000L
    private val lastReportedPages = mutableSetOf<Int>()

    /**
     * Clearing the flag after reporting lets the next page change schedule a new delayed report.
     */
    private val reportRunnable = Runnable {
        doReport()
        reportScheduled = false
    }

    fun initParams(docId: String, docType: String, model: String) {
        this.docId = docId
        this.docType = docType
        this.model = model
    }

    /**
     * A null or empty url sets the error without ever showing loading; any exception from the
     * download sets the error the same way.
     */
    fun downloadPdfFile(url: String?) {
        launch {
            try {
                if (url == null || url.isEmpty()) {
                    errorMessage.value = "文档下载失败!"
                    isLoading.value = false
                    return@launch
                }
                isLoading.value = true
                // 下载 PDF
                val file = repository.downloadPdfFile(url)
                pdfFile.value = file
                isLoading.value = false
            } catch (e: Exception) {
                errorMessage.value = "文档下载失败"
                isLoading.value = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed report so it cannot fire after the view model is destroyed.
        reportHandler.removeCallbacksAndMessages(null)
    }

    // --- 页面变化回调 ---
    fun onPageChanged(page: Int, pageCount: Int) {
        // Callbacks pass a zero-based page: page 0 of 10 shows "1/10" and records page 1.
        val oneBasedPage = page + 1
        currentPageInfo.value = "$oneBasedPage/$pageCount"
        readPageSet.add(oneBasedPage)

        // 节流调度上报：每5秒只上报一次
        if (!reportScheduled) {
            reportScheduled = true
            reportHandler.postDelayed(reportRunnable, REPORT_INTERVAL_MS)
        }
    }

    // --- PDF加载完成 ---
    fun onPdfLoadComplete(pageCount: Int) {
        totalPageCount = pageCount
        EventBus.getDefault().post(NotifyFileLoadEvent(true))
    }

    // --- PDF渲染完成 ---
    fun onPdfRendered(pageCount: Int) {
        totalPageCount = pageCount
    }

    // --- 进入：立即上报当前页 ---
    fun reportEnter(page: Int) {
        // The page is sent exactly as passed in, with no one-based shift.
        if (!::docId.isInitialized || docId.isBlank() || totalPageCount <= 0) return
        launch {
            repository.reportReadProgress(
                docId = docId,
                totalPageCount = totalPageCount,
                readPageNum = listOf(page),
                action = ReadProgressAction.ENTER.value
            )
        }
    }

    // --- 立即补发已阅读页码 ---
    fun reportProgressNow() {
        reportHandler.removeCallbacks(reportRunnable)
        // Resetting the flag lets later page changes schedule again after the LEAVE report.
        reportScheduled = false
        doReport(action = ReadProgressAction.LEAVE.value)
    }

    private fun doReport(action: String = ReadProgressAction.PAGE.value) {
        if (!::docId.isInitialized || docId.isBlank() || totalPageCount <= 0 || readPageSet.isEmpty()) return
        // A timed PAGE report is skipped when no new page was read since the last report, for
        // example {1,2} again; LEAVE is not subject to this check.
        if (action == ReadProgressAction.PAGE.value && readPageSet == lastReportedPages) return
        // The sorted copy is taken now, so pages added while the request runs do not change this
        // payload.
        val pages = readPageSet.toList().sorted()
        // The record is updated before the request result is known, so a failed request is not
        // resent by a PAGE report unless new pages arrive.
        lastReportedPages.clear()
        lastReportedPages.addAll(readPageSet)
        launch {
            val ok = repository.reportReadProgress(
                docId = docId,
                totalPageCount = totalPageCount,
                readPageNum = pages,
                action = action
            )
            log("readProgress report: action=$action success=$ok pages=$pages", "PdfRead")
        }
    }
}
