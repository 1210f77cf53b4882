/*
 * Shows a downloaded PDF inside a reading host activity and keeps that activity informed of
 * progress, outline, taps and toolbar state. Arguments read in onCreate set up the view model and
 * can carry highlight boxes, which wait in pendingHighlightBlocks until the document has loaded. A
 * URL passed to setFileUrl starts a download through the pdfUrl observer, and the resulting file
 * is drawn by loadPdfToView. The onLoad callback then parses the outline, applies the waiting
 * highlights and reports entry. Afterwards highlightBlocks is redrawn on every draw pass, while
 * isTipsShown, lastYOffset and the main-thread handler coordinate the first-use tip and the
 * toolbar between scroll, tap and zoom callbacks.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.event.NotifyFileEvent
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.views.CateData
import com.briretec.llm.assistant.main.views.HealthPDFView
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.llm.assistant.view.PdfReadScrollBar
import com.shockwave.pdfium.PdfDocument
import com.taobao.selvodor.statistics.JKSpmUtil
import com.ut.mini.UTAnalytics
import de.greenrobot.event.EventBus
import java.io.File
import kotlin.math.abs

/**
 * 原生PDF阅读器Fragment
 */
class NativePdfReaderFragment : BaseFragment<PdfReaderRepository, NativePdfReaderViewModel>() {

    /**
     * Holds the preference file and key behind the once-per-install first-use tip, plus the
     * factory that builds the argument bundle.
     */
    companion object {
        private const val PREFS_FILE_NAME = "native_pdf_reader_prefs"
        private const val KEY_FIRST_ENTER_SHOWN = "pdf_first_enter_shown"

        /**
         * Puts only docId, docType and model. The "source" and "highlightBox" keys read in
         * onCreate therefore fall back to "" unless a caller adds them to the bundle itself.
         */
        fun newInstance(docId: String, docType: String, model: String): NativePdfReaderFragment {
            val fragment = NativePdfReaderFragment()
            val args = Bundle()
            args.putString("docId", docId)
            args.putString("docType", docType)
            args.putString("model", model)
            fragment.arguments = args
            return fragment
        }

    }

    private lateinit var pdfView: HealthPDFView
    private lateinit var errorView: View
    private lateinit var errorText: TextView
    private lateinit var firstTipsView: View
    private lateinit var loadAnimation: LottieAnimationView
    private lateinit var scaleGestureDetector: android.view.ScaleGestureDetector

    /**
     * Read only once, in initViews, as the PDF view's top offset, so it must be assigned before
     * onCreateView runs to have any effect.
     */
    var titleBarHeight = 0

    /**
     * Main-looper handler that runs the tip auto-hide; onDestroyView clears every pending callback
     * on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Captured when the fragment is constructed; onLoadResult reports the elapsed milliseconds
     * from this point as load_duration.
     */
    private val startTime = System.currentTimeMillis()

    private var isZooming = false
    private var firstTipsRunnable: Runnable? = null
    private var zoomEndRunnable: Runnable? = null
    private var isTipsShown = false
    /**
     * Filled in onCreate, before any document exists. applyPendingHighlights consumes it once from
     * onLoad and then sets it to null.
     */
    private var pendingHighlightBlocks: List<PdfHighlightBlock>? = null
    /**
     * The blocks drawn on each onDrawAll pass. highlightBlocksAndJumpTo replaces them and
     * clearHighlightBlocks empties them.
     */
    private val highlightBlocks = mutableListOf<PdfHighlightBlock>()

    // 高亮框绘制用的 Paint
    private val highlightFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The eight-digit form is ARGB, so the fill is a translucent variant of the border's
        // green.
        color = Color.parseColor("#1A00B450")
        style = Paint.Style.FILL
    }
    private val highlightBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#00B450")
        style = Paint.Style.STROKE
        // Stroke width is in canvas pixels and is not scaled with zoom, unlike the corner radius
        // used in drawHighlightBlocks.
        strokeWidth = 1f
    }

    /**
     * Y offset at the last toolbar toggle. Scroll deltas are measured from here rather than from
     * the previous frame, so slow scrolling adds up until it crosses 8dp.
     */
    private var lastYOffset = 0f

    /**
     * One-shot flags, so the zoom and slide events are each tracked at most once per fragment
     * instance.
     */
    private var hasRecordedZoomExp = false
    private var hasRecordedScrollExp = false

    override val viewModelClass: Class<NativePdfReaderViewModel>
        get() = NativePdfReaderViewModel::class.java

    override val layoutId: Int = R.layout.fragment_native_pdf_reader

    /**
     * When hidden, pushes the current trackParams and reports the page as gone. When shown again,
     * it re-registers the page name, rebuilds spm-cnt from spmB and forwards it as spm-url for the
     * next page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (!TextUtils.isEmpty(pageName())) {
                UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(getActivity(), trackParams)
                UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(getActivity())
            }
        } else {
            if (!TextUtils.isEmpty(pageName())) {
                UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(getActivity())
                UTAnalytics.getInstance().getDefaultTracker().updatePageName(getActivity(), pageName())
                trackParams.put("spm-cnt", JKSpmUtil.createSpmCnt(spmB()))
                UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(getActivity(), trackParams)
                UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(mutableMapOf("spm-url" to trackParams["spm-cnt"]))
            }
        }
    }

    override fun pageName(): String {
        // Uses the fragment tag. Because tag.toString() on a null tag gives "null", an untagged
        // fragment gets the default read page name.
        return if (tag.toString() == "layout_translate") "/BrireTecMall.ali_dr.pdf_layout_readtranslation" else "/BrireTecMall.ali_dr.pdf_read"
    }

    override fun spmB(): String {
        return if (tag.toString() == "layout_translate") "pdf_layout_readtranslation" else "pdf_read"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys read as "", so initParams and the tracking params always receive non-null
        // strings.
        arguments?.let { bundle ->
            val docId = bundle.getString("docId", "")
            val docType = bundle.getString("docType", "")
            val model = bundle.getString("model", "")
            val source = bundle.getString("source", "")
            viewModel.initParams(docId, docType, model)

            trackParams.put("docid", docId)
            trackParams.put("source", source)
            trackParams.put("doc_type", docType)

            val highlightDataJson = bundle.getString("highlightBox", "")
            // An unparsable payload makes parseHighlightBox return null, which leaves nothing
            // pending.
            if (highlightDataJson.isNullOrEmpty().not()) {
                pendingHighlightBlocks = parseHighlightBox(highlightDataJson)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews has already run inside onCreateView, so pdfView and the other views are bound
        // before these setup steps use them.
        super.onViewCreated(view, savedInstanceState)
        initPdfViewer()
        setupGestureListeners()
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The non-null assertion throws if the base class returns no root view; the views are
        // bound here so they exist before onViewCreated.
        return super.onCreateView(inflater, container, savedInstanceState)!!.also { v ->
            initViews(v)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the downloaded file only when the fragment itself is destroyed, not when just
        // its view is, so a recreated view can reload the same file from pdfFile.
        viewModel.pdfFile.value?.delete()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Flushes reading progress first, then drops the pending tip and zoom callbacks so none of
        // them touches views that no longer exist.
        viewModel.reportProgressNow()
        handler.removeCallbacksAndMessages(null)
        zoomEndRunnable = null
        firstTipsRunnable = null
    }

    private fun initViews(view: View) {
        pdfView = view.findViewById<HealthPDFView>(R.id.pdf_view).apply {
            topOffset = titleBarHeight
        }
        errorView = view.findViewById(R.id.error_view)
        errorText = view.findViewById(R.id.error_text)
        firstTipsView = view.findViewById(R.id.first_tips_view)
        loadAnimation = view.findViewById<LottieAnimationView>(R.id.lav_read_article).apply {
            // The loading animation starts at inflation, before isLoading has reported anything.
            playAnimation()
        }// 立即开始动画
    }

    private fun initPdfViewer() {
        // 初始化PDFView
        pdfView.enableSwipe(true)
        pdfView.enableDoubletap(true)
    }

    private fun setupGestureListeners() {
        setupZoomGesture()
        setupScrollListener()
        setupClickGesture()
    }

    private fun setupClickGesture() {

    }

    private fun setupZoomGesture() {

        // 设置缩放手势监听
        scaleGestureDetector = android.view.ScaleGestureDetector(
            requireContext(),
            object : android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Returning true keeps the detector delivering events for this gesture. Any
                // pending zoom-end task is cancelled and the tip is dismissed.
                override fun onScaleBegin(detector: android.view.ScaleGestureDetector): Boolean {
                    isZooming = true
                    // 隐藏页面工具栏
                    hidePageToolbar()
                    // 取消任何待执行的缩放结束任务
                    zoomEndRunnable?.let { handler.removeCallbacks(it) }
                    // 触发缩放时隐藏提示
                    if (isTipsShown) {
                        hideTipsView()
                    }
                    return true
                }

                override fun onScaleEnd(detector: android.view.ScaleGestureDetector) {
                    isZooming = false
                }
            }
        )


    }

    private fun setupScrollListener() {

    }

    private fun observeViewModel() {
        // true marks load_result as LOADING and shows the animation. false hides the animation and
        // shows the tip only if the preference flag is still unset.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                trackParams.put("load_result", "LOADING")
                showLoading()
            }
            else {
                hideLoading()
                // 加载完成后展示首次进入提示
                if (!isFirstEnterShown()) {
                    showFirstEnterTip()
                }
            }
        }

        // Null messages are ignored. A non-null message marks FAIL and goes through onLoadResult,
        // which shows the error view and reports the duration.
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            errorMessage?.let {
                trackParams.put("load_result", "FAIL")
                onLoadResult(it)
            }
        }

        viewModel.pdfFile.observe(viewLifecycleOwner) { pdfFile ->
            pdfFile?.let {
                trackParams.put("load_result", "SUCCESS")
                // Tells listeners which file belongs to this fragment's tag; the tag!! throws if
                // the fragment was added without a tag.
                EventBus.getDefault().post(NotifyFileEvent(it, tag!!))
                loadPdfToView(it)
            }
        }

        viewModel.pdfUrl.observe(viewLifecycleOwner) {
            // Each new URL value starts a download; setFileUrl filters out repeats of the same
            // URL.
            viewModel.downloadPdfFile(it)
        }

        viewModel.currentPageInfo.observe(viewLifecycleOwner) {
            setPageNo(it)
        }
    }

    private fun showLoading() {
        loadAnimation.playAnimation()
        loadAnimation.visibility = View.VISIBLE
        pdfView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    private fun hideLoading() {
        loadAnimation.cancelAnimation() // 停止动画
        loadAnimation.visibility = View.GONE
        pdfView.visibility = View.VISIBLE
    }

    private fun showError(errorMsg: String?) {
        errorView.visibility = View.VISIBLE
        pdfView.visibility = View.GONE
        loadAnimation.cancelAnimation() // 停止动画
        loadAnimation.visibility = View.GONE
        errorText.text = errorMsg ?: "页面出错了~"
    }


    /**
     * Configures all callbacks on the builder before load(). onDrawAll runs for each page drawn,
     * so highlight drawing and zoom tracking happen there.
     */
    private fun loadPdfToView(pdfFile: File) {
        pdfView
            .fromFile(pdfFile)
            .enableSwipe(true)
            .onPageChange { page, pageCount ->
                viewModel.onPageChanged(page, pageCount)
            }
            .onRender { nbPages, pageWidth, pageHeight ->
                viewModel.onPdfRendered(nbPages)
            }
            .onLoad { nbPages ->
                viewModel.onPdfLoadComplete(nbPages)
                // Runs in this order: the outline is parsed from the now-loaded document, then the
                // highlight jump is posted, then reportEnter is posted. Because posts run in queue
                // order, a pending highlight on zero-based page 4 is reported as page 5.
                onLoadResult(null)
                applyPendingHighlights()
                pdfView.post {
                    viewModel.reportEnter(pdfView.currentPage + 1)
                }
            }
            .scrollHandle(
                PdfReadScrollBar(requireActivity())
            )
            .onPageScroll { current, offset ->
                if (!hasRecordedScrollExp && offset>0) {
                    hasRecordedScrollExp = true
                    trackClicked("/BrireTecMall.ali_dr.pdf_read", "/BrireTecMall.ali_dr.pdf_read_slide_clk", null, null, "a2jk0e.pdf_read.slide.clk"){
                        putAll(trackParams)
                    }
                }
                // 页面滑动时，隐藏首次提示
                handlePdfScrollChange()


            }
            .onTap {
                // While the tip is visible, a tap only dismisses it; otherwise the tap goes to the
                // host activity. Returning true marks the tap as consumed.
                if (isTipsShown) {
                    hideTipsView()
                }else {
                    pageTouched()
                }
                true
            }
            .onError {
                // Load failures use the same path as view-model errors, with a fixed message.
                onLoadResult("文件加载异常~")
            }

            .onDrawAll { canvas, pageWidth, pageHeight, displayedPage ->
                drawHighlightBlocks(canvas, pageWidth, pageHeight, displayedPage)
                // A rendered page wider than the view is taken as a sign of zooming in.
                if (!hasRecordedZoomExp && pageWidth > pdfView.width) {
                    hasRecordedZoomExp = true
                    trackClicked("/BrireTecMall.ali_dr.pdf_read","/BrireTecMall.ali_dr.pdf_read_zoom_clk", null, null, "a2jk0e.pdf_read.zoom.clk"){
                        putAll(trackParams)
                    }
                }
            }

            .spacing(0) // 页面间距
            .load()

    }

    /**
     * On success this parses the outline; in both cases it writes load_duration and load_result to
     * the host. The cast throws if the fragment is detached or the host is not a BaseActivity.
     */
    private fun onLoadResult(errorMsg: String?) {
        if (errorMsg != null) {
            showError(errorMsg)
        } else {
            // 解析PDF目录
            processPdfFileOutline()

        }
        val baseActivity = activity as BaseActivity<*, *>
        baseActivity.addTrackParam("load_duration", (System.currentTimeMillis() - startTime).toString())
        baseActivity.addTrackParam("load_result", if(errorMsg == null) "SUCCESS" else "FAIL")
    }

    private fun setPageNo(pageNo: String) {
        // 更新工具栏页码信息
        val activity = requireActivity()
        // Only a ReadArticleActivity host receives the page text, which it shows for 3000 ms;
        // other hosts ignore it.
        if (activity is ReadArticleActivity) {
            activity.showPageNo(pageNo, 3000)
        }

    }

    //递归解析PDF目录及其子节点
    private fun parseOutline(result: MutableList<CateData>, children: List<PdfDocument.Bookmark>, level: Int) {
        // Adds entries depth-first in pre-order and converts zero-based pages to one-based. For
        // example, a top-level bookmark at pageIdx 4 becomes CateData(title, 1, 5), and its
        // children follow it at level 2.
        children.forEach { child ->
            // 添加当前目录项到列表
            result.add(CateData(child.title, level, child.pageIdx.toInt() + 1))
            if (!child.children.isNullOrEmpty()) {
                parseOutline(result, child.children, level + 1)
            }
        }
    }

    private fun processPdfFileOutline() {
        val outlines = ArrayList<CateData>()
        // The outline is read from pdfView, so this is valid only after onLoad; earlier there is
        // no loaded document to read from.
        parseOutline(outlines, pdfView.tableOfContents, 1)
        log("outlines: ${JSON.toJSONString(outlines)}", "PdfRead")
        val activity = requireActivity()
        if (activity is ReadArticleActivity) {
            activity.onPdfOutlineResult(outlines)
        }
    }

    private fun pageTouched() {
        val activity = requireActivity()
        if (activity is ReadArticleActivity) {
            activity.onPageTouched()
        }
    }

    private fun showPageToolbar() {
        val activity = requireActivity()
        if (activity is ReadArticleActivity) {
            activity.setToolbarVisible(true)
        }
    }

    private fun hidePageToolbar() {
        val activity = requireActivity()
        if (activity is ReadArticleActivity) {
            activity.setToolbarVisible(false)
        }
    }

    private fun handlePdfScrollChange() {
        // The delta is measured from the last toggle. With lastYOffset 0, a move to +10dp shows
        // the toolbar and resets the baseline, a move to -10dp hides it, and anything within ±8dp
        // changes nothing.
        val offset = pdfView.getCurrentYOffset() - lastYOffset
        // 滚动距离超过阈值时隐藏首次提示
        if (abs(offset) > dp2px(8) && isTipsShown) {
            hideTipsView()
        }
        if (offset >= dp2px(8)) {
            showPageToolbar()
            lastYOffset = pdfView.getCurrentYOffset()
        } else if (offset <= dp2px(-8)) {
            hidePageToolbar()
            lastYOffset = pdfView.getCurrentYOffset()
        }
    }

    private fun isFirstEnterShown(): Boolean {
        // One flag per app install, checked each time loading finishes.
        val prefs = requireContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_FIRST_ENTER_SHOWN, false)
    }

    private fun setFirstEnterShown() {
        val prefs = requireContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_FIRST_ENTER_SHOWN, true).apply()
    }

    private fun showFirstEnterTip() {
        isTipsShown = true
        firstTipsView.visibility = View.VISIBLE
        // The flag is written as soon as the tip appears, so leaving within the 3 seconds still
        // counts as shown.
        setFirstEnterShown() // 记录已展示
        // 3s 后自动隐藏
        firstTipsRunnable = Runnable { hideTipsView() }
        // Auto-hides after 3000 ms. hideTipsView cancels this callback if the tip is dismissed
        // earlier.
        handler.postDelayed(firstTipsRunnable!!, 3000)
    }

    private fun hideTipsView() {
        // Guarded by isTipsShown, so repeated calls from taps, scrolls, zooms and the timer are
        // harmless.
        if (isTipsShown) {
            isTipsShown = false
            firstTipsView.visibility = View.GONE
            firstTipsRunnable?.let { handler.removeCallbacks(it) }
            firstTipsRunnable = null
        }
    }


    /**
     * 解析服务器返回的PDF高亮框数据
     * @param json 服务器返回的json字符串
     * @return 高亮框数据列表
     */
    private fun parseHighlightBox(json: String): List<PdfHighlightBlock>? {
        // Accepts either an array of objects or a single object, each with a bbox array and a
        // bboxPageIndex. Bbox items are turned into strings for PdfHighlightBlock.fromServerData.
        // Any exception, such as a missing bbox, makes the whole result null rather than partial.
        return try {
            val trimmedJson = json.trim()
            if (trimmedJson.startsWith("[")) {
                // JSON数组格式
                val jsonArray = JSON.parseArray(trimmedJson)
                val blocks = ArrayList<PdfHighlightBlock>(jsonArray.size)
                for (item in jsonArray) {
                    // A non-object array entry throws here and is caught below, discarding every
                    // block.
                    val jsonObject = item as JSONObject
                    val bboxJsonArray = jsonObject.getJSONArray("bbox")
                    val bboxList = ArrayList<String>(bboxJsonArray.size)
                    for (bboxItem in bboxJsonArray) {
                        bboxList.add(bboxItem.toString())
                    }
                    val bboxPageIndex = jsonObject.getString("bboxPageIndex")
                    blocks.add(PdfHighlightBlock.fromServerData(bboxList, bboxPageIndex))
                }
                blocks
            } else {
                // JSON对象格式，兼容单个对象
                val jsonObject = JSON.parseObject(trimmedJson)
                val bboxJsonArray = jsonObject.getJSONArray("bbox")
                val bboxList = ArrayList<String>(bboxJsonArray.size)
                for (bboxItem in bboxJsonArray) {
                    bboxList.add(bboxItem.toString())
                }
                val bboxPageIndex = jsonObject.getString("bboxPageIndex")
                listOf(PdfHighlightBlock.fromServerData(bboxList, bboxPageIndex))
            }
        } catch (e: Exception) {
            log("parsehighlightBox error: ${e.message}", "PdfRead")
            null
        }
    }

    /**
     * 高亮框跳转：@param blocks json转化后的高亮框数据
     * 跳转到目标高亮框位置
     */
    private fun highlightBlocksAndJumpTo(blocks: List<PdfHighlightBlock>, needJump: Boolean=true) {
        // 1. 保存高亮框数据
        highlightBlocks.clear()
        // Replaces any earlier blocks instead of appending to them.
        highlightBlocks.addAll(blocks)
        // 2. 【确保在UI线程执行】延迟绘制，等View完成布局
        pdfView.post {
            // Runs after layout. An empty list returns before both the jump and the redraw.
            if (!::pdfView.isInitialized || blocks.isEmpty()) return@post
            if (needJump){
                // 3. 跳转到第一个高亮框所在页
                val firstPage = blocks.first().pageIdx
                // Jumps without animation to the page of the first block only.
                pdfView.jumpTo(firstPage, false)
            }
            // 4. 手动触发重绘，立即显示高亮框
            pdfView.invalidate()
        }
    }

    /**
     * 绘制高亮框的实现
     * 在页面绘制时被调用，根据页码和缩放比例绘制高亮框
     */
    private fun drawHighlightBlocks(canvas: Canvas, pageWidth: Float, pageHeight: Float, displayedPage: Int) {
        // 1. 筛选出当前页需要绘制的高亮框
        val pageBlocks = highlightBlocks.filter { it.pageIdx == displayedPage }
        if (pageBlocks.isEmpty()) return

        // 2. 获取PDF原始页面尺寸
        val pageSize = pdfView.getOriginalPageSize(displayedPage) ?: return
        val originalWidth = pageSize.width
        val originalHeight = pageSize.height

        // 3. 计算缩放比例
        val scaleFactor = 1.3333334f // 1.0 / 0.75f
        val scaleX = pageWidth / (originalWidth * scaleFactor)
        // A block coordinate of originalWidth × 4/3 lands on the page's right edge. For example,
        // with originalWidth 600 and pageWidth 1200, scaleX = 1200/800 = 1.5, so left 400 draws at
        // 600px.
        val scaleY = pageHeight / (originalHeight * scaleFactor)

        // 4. 遍历并绘制每个高亮框
        pageBlocks.forEach { block ->
            val drawRect = RectF(
                block.left * scaleX,
                block.top * scaleY,
                block.right * scaleX,
                block.bottom * scaleY
            )
            // 按样式绘制
            when (block.style) {
                // FILL draws the translucent rectangle. BORDER draws a rounded outline whose
                // 8-unit radius scales with scaleX, so corners grow with zoom. Other styles are
                // not drawn.
                PdfHighlightStyle.FILL -> {
                    canvas.drawRect(
                        drawRect,
                        highlightFillPaint
                    )
                }
                PdfHighlightStyle.BORDER -> {
                    canvas.drawRoundRect(
                        drawRect,
                        8f * scaleX,
                        8f * scaleX,
                        highlightBorderPaint
                    )
                }
                else -> {}
            }
        }

    }

    /**
     * 【清空逻辑】清除所有高亮框
     */
    fun clearHighlightBlocks() {
        highlightBlocks.clear()
        // Public and callable before the view exists, hence the initialization check before
        // redrawing.
        if (::pdfView.isInitialized) {
            pdfView.invalidate()
        }
    }

    private fun applyPendingHighlights() {
        // Consumes the pending list exactly once. An empty list is dropped without clearing the
        // blocks already shown.
        pendingHighlightBlocks?.let { items ->
            if (items.isNotEmpty()) {
                highlightBlocksAndJumpTo(items)
            }
            pendingHighlightBlocks = null
        }
    }

    fun setFileUrl(url: String?) {
        // Skips a URL equal to the current one; any other value triggers a download through the
        // pdfUrl observer.
        if (viewModel.pdfUrl.value == url) return
        viewModel.pdfUrl.value = url
    }

    fun setError(errMsg: String?) {
        // Goes through the errorMessage observer, so a null message is ignored and a non-null one
        // shows the error view.
        viewModel.errorMessage.value = errMsg
    }

    fun jumpTo(index: Int) {
        // Animated jump. It throws if pdfView has not been bound yet, since the property is
        // lateinit.
        pdfView.jumpTo(index, true)
    }

}
