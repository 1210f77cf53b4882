/*
 * Turns a list of AI chat messages into one or more tall share images and then opens a share
 * dialog for them. execute drives the flow on the main thread: convertToBitmap inflates one answer
 * view per message into an off-screen vertical layout, fills in reference images from the cache or
 * by download, and draws the layout. createHeaderBitmap and createFooterBitmap then render a title
 * bar and a QR-code footer at the same width. composeBitmap stacks the three pieces and cuts them
 * into slices at most 4000 px tall. All drawing uses the same background color, so gaps and
 * transparent areas look the same across the pieces.
 */
package com.briretec.llm.assistant.main.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.qa.plugin.QuoteTagSpan
import com.briretec.llm.assistant.main.utils.QrCodeUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.views.IconFlowTextView
import com.taobao.selvodor.view.widget.JKUrlImageView
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 长图截图分享辅助类
 *
 * 流程（全部基于 View）：
 * 1. 通过 ContentProvider 获取需要截图的消息
 * 2. 为每条消息创建 ChatAnswerView 并调用 hideTableOperation()
 * 3. 创建顶部标题栏和底部二维码 View
 * 4. 绘制生成 Bitmap，合成长图后展示分享弹窗
 */
class ScreenshotShareHelper(
    internal val context: Context,
    private val contentWidth: Int,
    /** 注入协程作用域，默认使用 MainScope */
    private val scope: CoroutineScope = MainScope(),
) {

    /**
     * One client per helper, used only by downloadBitmap, with 60-second connect and read timeouts
     * so slow image hosts are waited on rather than dropped early.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * 将消息渲染为 View 并绘制成 Bitmap，引用图片通过内存缓存 + 网络补充
     * 失败返回 null
     */
    internal suspend fun convertToBitmap(
        contentProvider: ContentProvider,
    ): Bitmap? {
        try {
            // The message list is read once; an empty list ends the run with null before any view
            // is built.
            val messages = contentProvider.getScreenshotMessages()
            if (messages.isEmpty()) {
                log("没有可截图的消息")
                return null
            }
            val selectMessageCount = contentProvider.getSelectMessageCount()

            // 创建 根信息流布局
            val bitmapLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(getScreenshotBackgroundColor())
                layoutParams = ViewGroup.LayoutParams(
                    contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            val inflater = LayoutInflater.from(context)
            // Each message gets its own inflated item, attached to bitmapLayout only after it is
            // bound and prepared, so views are added in message order.
            messages.forEachIndexed { index, message ->
                val params = inflater.inflate(R.layout.item_chat_ai_message, bitmapLayout, false)
                val chatAnswerView: ChatAnswerView = params.findViewById(R.id.chat_answer_view)
                // 禁用所有 TableView 操作按钮（导出/分析/放大/关闭）
                chatAnswerView.hideTableOperation()
                // Only the first item is bound with isFirstPosition true.
                chatAnswerView.bindMessage(message, isFirstPosition = index == 0)
                // Only the last item can get true, and only when the user selected more messages
                // than the provider returned. For example, 5 selected but 3 returned gives the
                // third item true and the first two false.
                if (index == messages.size-1) {
                    chatAnswerView.prepareForScreenshot(selectMessageCount > messages.size)
                } else {
                    chatAnswerView.prepareForScreenshot(false)
                }
                bitmapLayout.addView(params)
            }

            // The width is fixed to contentWidth and the height is UNSPECIFIED, so the layout
            // grows to the full height of all messages instead of being clipped to a screen.
            bitmapLayout.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The layout pass is needed before the tree walks below and before draw; a view that
            // is never laid out draws at zero size.
            bitmapLayout.layout(0, 0, bitmapLayout.measuredWidth, bitmapLayout.measuredHeight)

            val width = bitmapLayout.measuredWidth
            val height = bitmapLayout.measuredHeight
            // A zero size, for example when every item measures to nothing, would make
            // Bitmap.createBitmap throw, so it is turned into a null result here.
            if (width <= 0 || height <= 0) {
                log("截图尺寸无效: 宽度=$width, 高度=$height")
                return null
            }

            // 用内存缓存 + 网络补充下载引用图片，替换占位图
            val bitmapList = RefImgCache.getAll()
            // The snapshot is taken once, so the collect and inject walks see the same set of
            // cached URLs.
            val drawableMap = downloadMissingImages(bitmapLayout, bitmapList)
            injectDrawables(bitmapLayout, drawableMap)

            // 生成截图
            log("开始生成截图: 宽度=$width, 高度=$height")
            // ARGB_8888 costs 4 bytes per pixel. A 1080×20000 layout therefore needs about 86 MB,
            // and any allocation failure that surfaces as an Exception ends in the catch below.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The background is painted first so that transparent areas of the views show the
            // screenshot color instead of transparent pixels.
            canvas.drawColor(getScreenshotBackgroundColor())
            bitmapLayout.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            log("截图生成失败: ${e.message}")
            return null
        }
    }

    // ========== 内部实现 ==========

    /**
     * 创建截图标题栏 View，测量并生成 Bitmap
     */
    internal fun createHeaderBitmap(width: Int): Bitmap {
        val inflater = LayoutInflater.from(context)
        // With a null parent, the root's XML layout params are not applied; the size comes only
        // from the explicit measure call below.
        val headerView = inflater.inflate(R.layout.layout_screenshot_header, null)

        headerView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)

        // The bitmap height is whatever the header measured to at this width.
        val bitmap = Bitmap.createBitmap(width, headerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(getScreenshotBackgroundColor())
        headerView.draw(canvas)
        return bitmap
    }

    /**
     * 创建截图页脚 View（logo + 二维码），测量并生成 Bitmap
     *
     * @param qrCodeUrl 二维码 URL，null 或空字符串时跳过二维码生成
     * @return 二维码生成失败时返回 null
     */
    internal fun createFooterBitmap(width: Int, qrCodeUrl: String? = null): Bitmap? {
        val inflater = LayoutInflater.from(context)
        val footerView = inflater.inflate(R.layout.layout_screenshot_footer, null)

        // 二维码生成
        val qrCodeSize = dp2px(150f).toInt()
        val qrLogo: Drawable? = ContextCompat.getDrawable(
            context,
            R.drawable.briretec_aichat_icon_qrcode_logo
        )
        val qrUrl = qrCodeUrl ?: ""
        // A null or empty URL skips generation entirely, and the footer is still produced without
        // the QR image.
        val qrBitmap: Bitmap? = if (qrUrl.isNotEmpty()) {
            QrCodeUtils.generateQrCode(
                qrUrl,
                qrCodeSize,
                qrLogo,
                Color.BLACK,
                Color.WHITE
            ).also { bitmap ->
                if (bitmap == null) {
                    log("二维码生成失败，URL过长: ${qrUrl.length}字符")
                    // This return leaves createFooterBitmap itself, not just the also block, so a
                    // failed QR generation yields no footer at all, and execute treats that as a
                    // failure.
                    return null
                }
            }
        } else null
        val qrCodeView = footerView.findViewById<ImageView>(R.id.iv_footer_qrcode)
        if (qrBitmap != null) {
            qrCodeView.setImageBitmap(qrBitmap)
        } else {
            // GONE rather than INVISIBLE, so the footer measures shorter without the QR code.
            qrCodeView.visibility = View.GONE
        }

        footerView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        footerView.layout(0, 0, footerView.measuredWidth, footerView.measuredHeight)

        // The footer is drawn at the same width as the header, so composeBitmap can place both
        // with a single width.
        val bitmap = Bitmap.createBitmap(width, footerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(getScreenshotBackgroundColor())
        footerView.draw(canvas)
        return bitmap
    }

    /**
     * 从网络下载位图
     */
    internal fun downloadBitmap(url: String): Bitmap? {
        // The call is blocking, so it must run off the main thread. downloadMissingImages runs it
        // on Dispatchers.IO.
        return try {
            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).execute()
            // A non-2xx status gives null, and the caller skips that URL.
            if (!response.isSuccessful) {
                log("图片下载失败: $url, code=${response.code}")
                response.close()
                return null
            }
            val body = response.body ?: return null
            val bodyStream = body.byteStream() ?: return null
            // decodeStream returns null for data it cannot decode, so an undecodable body also
            // yields null.
            bodyStream.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            log("图片下载异常: $url, ${e.message}")
            null
        }
    }

    /**
     * 收集 View 树中尚未缓存的图片 URL，在 IO 线程并行下载，
     * 与缓存快照合并后返回
     */
    private suspend fun downloadMissingImages(
        bitmapLayout: ViewGroup,
        cacheSnapshot: Map<String, Bitmap>,
    ): Map<String, Bitmap> {
        // Only URLs missing from the snapshot are fetched; cached ones are reused as they are.
        val urls = collectMissingUrls(bitmapLayout, cacheSnapshot)

        if (urls.isEmpty()) {
            log("无缺失图片，跳过下载")
            // The snapshot itself is returned unchanged, with no copy.
            return cacheSnapshot
        }

        log("需要下载 ${urls.size} 张缺失图片")

        // 并行下载，用 Dispatchers.IO 切换线程
        val downloadedBitmaps: List<Pair<String, Bitmap?>> =
            withContext(Dispatchers.IO) {
                // Each URL gets its own async job and awaitAll waits for all of them.
                // downloadBitmap catches its own exceptions, so one failed image gives a null pair
                // rather than cancelling the others.
                urls.map { url -> async { url to downloadBitmap(url) } }.awaitAll()
            }

        // Successful downloads are added on top of a copy of the snapshot; failed ones are left
        // out. For example, 3 URLs with one 404 gives "成功 2/3", and that view keeps its
        // placeholder.
        val result = cacheSnapshot.toMutableMap()
        var successCount = 0
        downloadedBitmaps.forEach { (url, bitmap) ->
            if (bitmap != null) {
                result[url] = bitmap
                successCount++
            }
        }
        log("图片下载完成: 成功 $successCount/${urls.size}")
        return result
    }

    /**
     * 遍历 View 树，收集所有未在缓存中命中的图片 URL
     * 支持：refImg JKUrlImageView、IconFlowTextView、QuoteTagSpan
     */
    private fun collectMissingUrls(
        root: ViewGroup,
        cacheSnapshot: Map<String, Bitmap>,
    ): List<String> {
        // A set, so a URL used by several views is downloaded once.
        val urls = mutableSetOf<String>()
        fun traverse(view: View) {
            // Only the first matching branch runs. Recursion into children happens only for a
            // ViewGroup that matches none of the image cases above it.
            when {
                // The tag must equal the string "refImg"; image views with other tags are left
                // alone.
                view is JKUrlImageView && view.tag == "refImg" -> {
                    val url = (view as? JKUrlImageView)?.imageUrl
                    if (!url.isNullOrBlank() && !cacheSnapshot.containsKey(url)) {
                        urls.add(url)
                    }
                }
                view is IconFlowTextView -> {
                    // Which icons count as pending is decided by IconFlowTextView from the
                    // snapshot it is given; their URLs are added here without a second cache
                    // check.
                    view.collectPendingIconViews(cacheSnapshot)?.forEach { iconView ->
                        iconView.imageUrl?.let { urls.add(it) }
                    }
                }
                // Only Spannable text is scanned, so plain strings with no spans are skipped.
                view is TextView && view.text is Spannable -> {
                    val textContent = view.text as Spannable
                    textContent.getSpans(0, textContent.length, QuoteTagSpan::class.java)
                        .forEach { span ->
                            val iconUrl = span.iconUrl
                            if (!iconUrl.isNullOrBlank() && !cacheSnapshot.containsKey(iconUrl)) {
                                urls.add(iconUrl)
                            }
                        }
                }
                view is ViewGroup -> {
                    // Depth-first in child index order; the set removes duplicates, so the order
                    // does not matter.
                    for (i in 0 until view.childCount) traverse(view.getChildAt(i))
                }
            }
        }
        traverse(root)
        return urls.toList()
    }

    /**
     * 获取截图背景颜色
     */
    private fun getScreenshotBackgroundColor(): Int {
        // The same color is used for the content, header, footer and every slice in composeBitmap.
        return ContextCompat.getColor(context, R.color.token_bg)
    }

    /**
     * 将已下载的 Bitmap 注入到 View 树中的占位图
     * 处理 refImg JKUrlImageView、IconFlowTextView 与 QuoteTagSpan 三类占位图
     */
    private fun injectDrawables(bitmapLayout: ViewGroup, drawableMap: Map<String, Bitmap>) {
        // This walk has the same branch order as collectMissingUrls, so the views that reported a
        // missing URL are the ones that receive its bitmap here.
        fun traverse(view: View) {
            when {
                view is JKUrlImageView && view.tag == "refImg" -> {
                    val url = (view as? JKUrlImageView)?.imageUrl
                    if (!url.isNullOrBlank()) {
                        val bitmap = drawableMap[url]
                        // A URL whose download failed has no entry, so the view keeps whatever
                        // drawable it already had.
                        if (bitmap != null) {
                            view.setImageDrawable(BitmapDrawable(context.resources, bitmap))
                        }
                    }
                }
                view is IconFlowTextView -> {
                    // Matching URLs to icons is left to IconFlowTextView, which gets the whole
                    // map.
                    view.injectIconDrawables(drawableMap)
                }
                view is TextView && view.text is Spannable -> {
                    val textContent = view.text as Spannable
                    textContent.getSpans(0, textContent.length, QuoteTagSpan::class.java).forEach { span ->
                        val iconUrl = span.iconUrl ?: return@forEach
                        val bitmap = drawableMap[iconUrl] ?: return@forEach
                        // Attached again, the span takes its icon from the cache, as its own download does.
                        if (RefImgCache.get(iconUrl) == null) RefImgCache.put(iconUrl, BitmapDrawable(context.resources, bitmap))
                        span.attach(view)
                    }
                }
                view is ViewGroup -> {
                    for (i in 0 until view.childCount) traverse(view.getChildAt(i))
                }
            }
        }
        traverse(bitmapLayout)
    }

    /**
     * 保存截图到缓存目录，返回文件路径，失败返回 null
     */
    private fun saveBitmapToCache(bitmap: Bitmap): String? {
        return try {
            // 优先使用外部缓存目录，不可用时回退到内部缓存目录
            val cacheDir = context.externalCacheDir ?: context.cacheDir
            // The millisecond timestamp gives each save its own file name.
            val fileName = "chat_screenshot_${System.currentTimeMillis()}.png"
            val file = File(cacheDir, fileName)
            file.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            log("截图保存成功: ${file.absolutePath}")
            file.absolutePath
        } catch (e: Exception) {
            log("保存截图失败: ${e.message}")
            null
        }
    }

    /**
     * 执行截图生成并展示分享弹窗
     *
     * 在 Main 线程启动协程生成内容截图，长图合成切换到 Dispatchers.Default，
     * 结果通过回调传递，分享弹窗由 ShareUtils 展示。
     *
     * @param shareContent 分享内容，其 picUrl 用作二维码 URL
     * @param contentProvider 截图内容提供者
     * @param fm FragmentManager
     * @param onLoading 加载状态回调
     * @param onError 失败回调
     * @param onSuccess 成功回调
     * @param onShareClick 分享按钮点击回调
     */
    fun execute(
        shareContent: ShareUtils.ShareContent,
        contentProvider: ContentProvider,
        fm: FragmentManager,
        onLoading: (Boolean) -> Unit,
        onError: ((String) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onShareClick: (ShareType) -> Unit,
    ) {
        // Loading is reported at once. Each failure path below reports false before calling
        // onError.
        onLoading(true)
        log("开始生成长图截图... qrCodeUrl=${shareContent.picUrl}")
        // Work only starts when context is an Activity, because the job is posted through its
        // window's decor view.
        val activity = context as? Activity
        // Posting waits until the current main-thread work has finished before the views are
        // inflated and measured.
        activity?.window?.decorView?.post {
            scope.launch(Dispatchers.Main) {
                // Phase 1: 生成内容截图
                val orig = convertToBitmap(contentProvider)
                if (orig == null) {
                    onLoading(false)
                    onError?.invoke("截图生成失败")
                    return@launch
                }

                // This shadows the constructor's contentWidth with the measured width, so header
                // and footer match the content bitmap exactly.
                val contentWidth = orig.width

                // 2. 创建顶部标题栏和底部二维码 Bitmap
                val headerBitmap = createHeaderBitmap(contentWidth)
                // The share content's picUrl is passed as the QR-code URL.
                val footerBitmap = createFooterBitmap(contentWidth, shareContent.picUrl)
                if (footerBitmap == null) {
                    onLoading(false)
                    onError?.invoke("截图生成失败")
                    // Bitmaps made so far are recycled on each failure exit so that their pixel
                    // memory is freed.
                    orig.recycle()
                    headerBitmap.recycle()
                    return@launch
                }
                // Phase 2: 合成长图（CPU 密集，迁移到工作线程）
                val bitmaps: List<Bitmap>? = try {
                    withContext(Dispatchers.Default) {
                        // The inputs are recycled only after composeBitmap returns. That is safe
                        // because each slice is a new bitmap that already holds copied pixels.
                        composeBitmap(headerBitmap, orig, footerBitmap).also {
                            headerBitmap.recycle()
                            footerBitmap.recycle()
                            orig.recycle()
                            // 切换到 IO 线程后立即返回，不做额外工作
                            withContext(Dispatchers.IO) {}
                        }
                    }
                } catch (e: Exception) {
                    log("合成或保存截图失败: ${e.message}")
                    null
                }
                // A null result covers both an exception during composition and any failure inside
                // the withContext block.
                if (bitmaps == null) {
                    onLoading(false)
                    onError?.invoke("截图生成失败")
                }
                // Phase 3: 展示分享弹窗
                else ShareUtils.showScreenshotShareDialog(
                    context,
                    bitmaps,
                    fm,
                    onShareClick,
                    onLoading,
                    onSuccess
                )
            }
        }
    }

    /**
     * 内容提供接口，提供截图所需的消息数据
     */
    interface ContentProvider {
        /** 获取需要截图的消息列表 */
        suspend fun getScreenshotMessages(): List<ChatMessage.AIMessage>

        /**
         * 获取用户选中的消息条数 [getScreenshotMessages]有可能被截断成创建回调时的消息数
         */
        fun getSelectMessageCount(): Int

        /**
         * 当前已经生成的消息数
         */
        fun getFinishedMessageCount(): Int
    }

    /**
     * 将标题、内容、二维码三部分按顺序拼接成长图，
     * 按每段最多 4000 像素高度切分为多张 Bitmap
     */
    internal fun composeBitmap(
        headerBitmap: Bitmap,
        contentBitmap: Bitmap,
        footerBitmap: Bitmap,
    ): List<Bitmap> {
        // The content width is used for every stage, which matches how execute builds the header
        // and footer at orig.width.
        val finalWidth = contentBitmap.width
        // 构建 (图片, 顶部偏移) 列表
        val stages = mutableListOf<Pair<Bitmap, Int>>()
        stages.add(headerBitmap to 0)
        stages.add(contentBitmap to headerBitmap.height)
        stages.add(footerBitmap to headerBitmap.height + contentBitmap.height)

        val finalHeight = headerBitmap.height + contentBitmap.height + footerBitmap.height
        val results = mutableListOf<Bitmap>()
        // The slice height limit is 4000 px; only the final slice can be shorter.
        val oneBitmapHeight = 4 * 1000
        // 生成长图
        var currentTop = 0
        while (currentTop < finalHeight) {
            // The name bottom actually holds this slice's height. For example, with header 200,
            // content 9000 and footer 800, the total is 10000, which gives slices of 4000, 4000
            // and 2000.
            val bottom = min(oneBitmapHeight, finalHeight - currentTop)
            val partBitmap = Bitmap.createBitmap(finalWidth, bottom, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(partBitmap)
            canvas.drawColor(getScreenshotBackgroundColor())
            stages.forEach { (stage, offset) ->
                if (stage.height + offset > currentTop && offset < currentTop + bottom) {
                    // srcTop is how far into the stage the slice starts, and dstTop is where the
                    // stage begins inside the slice. In slice 3 (currentTop 8000), content uses
                    // srcTop 7800 and dstTop 0 with 1200 rows, and the footer uses srcTop 0 and
                    // dstTop 1200 with 800 rows.
                    val srcTop = (currentTop - offset).coerceAtLeast(0)
                    val dstTop = (offset - currentTop).coerceAtLeast(0)
                    val drawHeight = min(stage.height - srcTop, bottom - dstTop)
                    canvas.drawBitmap(
                        stage, Rect(0, srcTop, finalWidth, srcTop + drawHeight),
                        RectF(0f, dstTop.toFloat(), finalWidth.toFloat(), (dstTop + drawHeight).toFloat()), null
                    )
                }
            }
            results.add(partBitmap)
            // The loop ends once the slices cover finalHeight. A total height of 0 gives an empty
            // list.
            currentTop += bottom
        }
        return results
    }
}
