/*
 * Builds the share menus and carries out each share channel: a WeChat web-page message with a
 * downloaded, cached and compressed thumbnail, copying text to the clipboard, and the system
 * chooser. The public entry points either build ShareMenuItem lists for ShareBottomDialog,
 * ShareView or ChatBottomShareView, or dispatch on a ShareType directly. handleShareClick and the
 * dialog menus follow each channel action with onShareClick, which first calls the caller's
 * callback and then sends a click-tracking event. WeChat sending is asynchronous: the thumbnail
 * arrives on a callback that may run on a network thread, and the request is posted to the main
 * thread, so its follow-up callback runs after the calling method has returned.
 */
package com.briretec.llm.assistant.main.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.network.model.WechatShareInfo
import com.briretec.llm.assistant.main.views.toast.XToast
import com.briretec.llm.assistant.wxapi.WxApi
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.security.MessageDigest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 分享工具类
 */
object ShareUtils {
    /** Whether a chat share goes through the long image (Orange `enable_show_share`). */
    fun getEnableShare(): Boolean = com.briretec.llm.assistant.main.utils.AppGlobals.enable_show_share

    /**
     * One OkHttpClient shared by every thumbnail download, so its connection pool and threads are
     * reused across shares.
     */
    private val client = OkHttpClient()
    /**
     * Subfolder of the app cache dir that holds downloaded thumbnails, one file per URL, named by
     * the MD5 hex of the URL.
     */
    private const val CACHE_DIR_NAME = "share_thumb_cache"

    /**
     * 构建微信分享的transaction
     *
     * @param type 分享类型
     * @return 微信分享的transaction
     */
    private fun buildTransaction(type: String?): String? {
        // Joins the type with the current epoch millis, so each WeChat request gets a distinct
        // transaction tag unless two are built in the same millisecond.
        return type + System.currentTimeMillis()
    }

    /**
     * 压缩缩略图数据，使其不超过 maxBytes
     * 策略：优先缩小分辨率，再降低 JPEG 质量
     */
    private fun compressThumbData(context: Context, raw: ByteArray?, maxBytes: Int = 32 * 1024): ByteArray? {
        // Null or empty input is returned as is, and so is anything at or under maxBytes (32768
        // bytes by default), so small thumbnails keep their original format.
        if (raw == null || raw.isEmpty()) return raw
        if (raw.size <= maxBytes) return raw

        // 解码原图
        var bmp: android.graphics.Bitmap? = null
        // If decoding throws or yields null, the original bytes are returned unchanged, even when
        // they are over maxBytes.
        try {
            bmp = BitmapFactory.decodeByteArray(raw, 0, raw.size)
        } catch (e: Exception) { }
        if (bmp == null) return raw

        // 先缩小分辨率，再逐步降低质量，直到达到大小要求
        val maxDimension = 200 // 缩略图最大边 200px
        val w = bmp.width
        val h = bmp.height
        // Only shrinks: the longer side becomes 200 px with the ratio kept, e.g. 1000x500 gives
        // scale 0.2 and 200x100, while 150x120 is left alone. coerceAtLeast(1) keeps a thin side
        // from reaching 0, e.g. 4000x10 gives 200x1 instead of 200x0.
        if (w > maxDimension || h > maxDimension) {
            val scale = maxDimension.toFloat() / maxOf(w, h)
            val newW = (w * scale).toInt().coerceAtLeast(1)
            val newH = (h * scale).toInt().coerceAtLeast(1)
            val scaled = android.graphics.Bitmap.createScaledBitmap(bmp, newW, newH, true)
            // createScaledBitmap can return the same object when no change is needed, so the
            // source is recycled only when a new bitmap was made.
            if (scaled !== bmp) {
                bmp.recycle()
                bmp = scaled
            }
        }

        // 逐步降低 JPEG 质量
        var quality = 90
        var baos = java.io.ByteArrayOutputStream()
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, baos)
        // Re-encodes 10 quality points lower each pass, 90 down to 10, so nine encodings at most;
        // the loop stops at 10 even if the result is still over maxBytes, and that last result is
        // returned.
        while (baos.size() > maxBytes && quality > 10) {
            quality -= 10
            baos = java.io.ByteArrayOutputStream()
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, baos)
        }
        // The bitmap is owned by this method and no longer needed once encoded, so it is recycled
        // before the JPEG bytes are returned.
        bmp.recycle()
        return baos.toByteArray()
    }

    /**
     * 复制链接到剪贴板
     *
     * @param text 要复制的文本
     */
    private fun copyLink(context: Context, text: String?) {
        // Replaces the current primary clip with the text, then always shows the confirmation
        // toast.
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("share link", text)
        cmb.setPrimaryClip(clip)
        XToast.create(context)
            .setText("已复制，去粘贴吧")
            .setTextSize(15)
            .setLeftIconFontRes(R.string.ah_aic_iconfont_selected)
            .setGravity(Gravity.CENTER)
            .show()
    }

    /**
     * 将分享内容复制到剪贴板，并弹出微信引导对话框
     * 对话框回调中调用 sendClick 并尝试打开微信
     */
    private fun copyToWechat(
        context: Context,
        content: ShareContent,
        sendClick: (() -> Unit)?,
    ) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // 优先使用 miniAppPath 作为待发送内容，没有则使用 title + desc + url
        val copyText = if (content.miniAppPath.isNullOrBlank()) {
            content.title + "\n" + content.desc + "\n" + content.url
        } else {
            content.miniAppPath
        }

        val clip = ClipData.newPlainText("share content", copyText)
        cmb.setPrimaryClip(clip)
        WechatShareDialog(context, copyText) {
            sendClick?.invoke()
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("weixin://")
                context.startActivity(intent)
            } catch (e: Exception) {
                android.widget.Toast.makeText(context, "无法打开微信，请手动打开去粘贴", android.widget.Toast.LENGTH_SHORT).show()
            }
        }.show()
    }

    /**
     * 下载并缓存图片为byte[]
     *
     * @param context  Context
     * @param imageUrl 图片URL
     * @param callback 回调
     */
    private fun downloadAndCacheImage(context: Context, imageUrl: String?, callback: (ByteArray) -> Unit) {
        // A null or empty URL skips cache and network and answers synchronously with the launcher
        // icon as PNG; the same fallback is sent when the download fails, the response is
        // unsuccessful or the cache file cannot be written.
        if (imageUrl.isNullOrEmpty()) {
            callback(BitmapFactory.decodeResource(context.resources, R.drawable.launch_icon).let { bmp ->
                val baos = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
                baos.toByteArray()
            })
            return
        }
        val cacheDir: File = getCacheDir(context)
        // The cache key is the MD5 hex of the full URL, so a repeated URL hits the same file; a
        // hit is answered synchronously on the calling thread with no expiry check.
        val cachedFile = File(cacheDir, md5(imageUrl))
        if (cachedFile.exists()) {
            callback(cachedFile.readBytes())
            return
        }
        val request: Request = Request.Builder().url(imageUrl).build()
        // enqueue runs the request off the calling thread and OkHttp calls onFailure or onResponse
        // on its own background thread, so callback must not touch views without switching
        // threads, as shareToWechat does by posting to the main looper.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(BitmapFactory.decodeResource(context.resources, R.drawable.launch_icon).let { bmp ->
                    val baos = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    baos.toByteArray()
                })
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read in full before the status is checked; bytes are written to the
                // cache only for a successful response, so an error body is never cached.
                val bytes = response.body?.bytes()
                if (bytes != null && response.isSuccessful) {
                    try {
                        // callback runs only after the file write succeeds; if writing throws, the
                        // downloaded bytes are dropped and the default icon is sent instead.
                        FileOutputStream(cachedFile).use { fos -> fos.write(bytes) }
                        callback(bytes)
                        return
                    } catch (e: IOException) {
                        // fall through to default icon
                    }
                }
                callback(BitmapFactory.decodeResource(context.resources, R.drawable.launch_icon).let { bmp ->
                    val baos = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    baos.toByteArray()
                })
            }
        })
    }

    /**
     * 获取缓存目录
     */
    private fun getCacheDir(context: Context): File {
        val cacheDir = File(context.cacheDir, CACHE_DIR_NAME)
        // Creates the folder on first use so cache files can be written into it.
        if (!cacheDir.exists()) cacheDir.mkdirs()
        return cacheDir
    }

    /**
     * 计算MD5字符串
     */
    private fun md5(str: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(str.toByteArray())
        val sb = StringBuilder()
        for (b in result) {
            // Each digest byte becomes two lowercase hex chars, so the name is always 32 chars;
            // %02x pads small values, e.g. byte 0x0a gives 0a rather than a.
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    /**
     * 分享点击通用处理
     *
     * @param context    Context
     * @param shareType  分享类型
     * @param shareContent 分享内容
     */
    private fun onShareClick(
        context: Context,
        shareType: ShareType,
        shareContent: ShareContent,
        trackParams: Map<String, String>? = null,
        function: ((ShareType, ShareContent) -> Unit)? = null,
    ) {
        // 回调
        function?.invoke(shareType, shareContent)
        // 埋点
        com.briretec.llm.assistant.main.utils.trackClicked(
            "/BrireTecMall.ali_dr.share_panel",
            "/BrireTecMall.ali_dr.share_panel.clk",
            spm = "a2jk0e.share.share_panel.clk",
            params = mutableMapOf<String, String>().apply {
                // The callback has already run before this map is built; type is the enum's string
                // value, e.g. SHARE_LINK_COPY sends url.
                put("type", shareType.value)
                if (!shareContent.originUrl.isNullOrEmpty()) {
                    put("share_url", shareContent.originUrl)
                }
                // The page url is added only when the context is an Activity whose launching
                // intent carries an originUri extra and trackParams does not already supply url.
                if (context is Activity && trackParams?.containsKey("url") != true && context.intent?.getStringExtra("originUri") != null) {
                    put("url", "exampleapp://page.example${context.intent?.getStringExtra("originUri")}")
                }
                // Caller params go in last, so they override type, share_url or url set above when
                // keys match.
                trackParams?.let { putAll(it) }
            }
        )
    }

    /**
     * 分享到系统分享面板
     *
     * @param content 分享内容
     * @param context 上下文
     */
    private fun shareToSystem(context: Context, content: ShareContent) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_TITLE, content.title)
        // copyText wins when it has non-blank text; otherwise title, desc and url are sent on
        // three lines, e.g. title A, desc B and url C give A, B and C each on its own line.
        val textToShare = if (!content.copyText.isNullOrBlank()) {
            content.copyText
        } else {
            content.title + "\n" + content.desc + "\n" + content.url
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
        // Wrapping the intent in createChooser makes the system show its picker every time instead
        // of a remembered default app.
        context.startActivity(Intent.createChooser(shareIntent, "分享到"))
        // Passing 0 and 0 turns off the window transition when the context is an Activity; other
        // contexts skip this step.
        if (context is Activity) context.overridePendingTransition(0, 0)
    }

    /**
     * 微信分享
     *
     * @param content    分享内容
     * @param context    上下文
     * @param isTimeline 是否分享到朋友圈
     */
    private fun shareToWechat(context: Context, content: ShareContent, isTimeline: Boolean, sendClick: (() -> Unit)? = null) {
        // 初始化微信api
        WxApi.init(context)
        // WxApi.init runs on every share before this check; when WeChat is missing, a toast is
        // shown and nothing is downloaded, sent or reported to sendClick.
        if (!WxApi.getApi().isWXAppInstalled) {
            android.widget.Toast.makeText(context, R.string.ah_aic_wechat_not_installed, android.widget.Toast.LENGTH_SHORT).show()
            return
        }

        // 缩略图统一使用微信分享专属字段，未配置则回退到通用字段
        val thumbUrl = content.wxThumbUrl

        // 下载缩略图并压缩，构造WXWebpageObject
        downloadAndCacheImage(context, thumbUrl) { data ->
            val compressed = compressThumbData(context, data)
            // The download callback may arrive on an OkHttp thread or synchronously, so building
            // and sending is always posted to the main thread, which also means sendReq runs after
            // shareToWechat has returned.
            Handler(Looper.getMainLooper()).post {
                // 微信分享
                val webpage = WXWebpageObject()
                // The shared link is originUrl, not url; title and description come from the
                // WeChat getters, which fall back to the general fields when the WeChat ones are
                // null or blank.
                webpage.webpageUrl = content.originUrl
                val msg = WXMediaMessage(webpage)
                msg.title = content.wxTitle
                msg.description = content.wxDesc
                msg.thumbData = compressed

                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                req.message = msg
                // isTimeline picks the Moments feed scene; false sends the page to a chat session.
                req.scene = if (isTimeline) {
                    SendMessageToWX.Req.WXSceneTimeline
                } else {
                    SendMessageToWX.Req.WXSceneSession
                }

                WxApi.getApi().sendReq(req)
                // sendClick runs right after sendReq whether or not sendReq reports success, since
                // its return value is ignored.
                sendClick?.invoke()
            }
        }
    }

    /**
     * 使用自绘分享面板（回传按钮样式）
     *
     * @param view             ChatBottomShareView
     * @param isEnable         按钮是否可用
     * @param onClick          分享点击回调
     * @param onCancelClick    取消回调
     */
    fun bindShareDialogWithScreenshot(
        view : ChatBottomShareView,
        isEnable : Boolean,
        /// 分享点击
        onClick: (shareType: ShareType) -> Unit,
        // 取消
        onCancelClick: () -> Unit,
    ) {
        // Four items in a fixed order, all enabled or disabled together by isEnable; each action
        // only forwards its ShareType to onClick, so the caller does the actual sharing, for
        // instance through handleShareClick.
        val shareItems = mutableListOf(
            ShareMenuItem(
                id = ShareType.SHARE_WX_COPY.id,
                desc = "微信",
                isEnable = isEnable,
                icon = R.string.ah_aic_iconfont_weixin,
                iconColor = R.color.ah_aic_color_wechat,
                action = { onClick(ShareType.SHARE_WX_COPY) }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_LINK_COPY.id,
                desc = "复制链接",
                isEnable = isEnable,
                icon = R.string.ah_aic_iconfont_copy_link,
                action = { onClick(ShareType.SHARE_LINK_COPY) }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_SCREENSHOT.id,
                desc = "分享长图",
                isEnable = isEnable,
                icon = R.string.ah_aic_iconfont_share_long_image,
                action = { onClick(ShareType.SHARE_SCREENSHOT) }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_MORE.id,
                desc = "系统分享",
                isEnable = isEnable,
                icon = R.string.ah_aic_iconfont_more_action,
                action = { onClick(ShareType.SHARE_MORE) }
            )
        )
        view.setCancelClick {
            onCancelClick()
        }

        view.bindData(shareItems)
    }

    /**
     * 使用自绘分享面板（回传按钮样式）
     *
     * @param context          上下文
     * @param parentView       父容器
     * @param function         分享点击回调
     */
    fun bindShareView(
        context: Context,
        parentView: ViewGroup,
        function: ((ShareType) -> Unit)? = null
    ) {

        // Three items whose actions only report a ShareType; with a null function a tap does
        // nothing.
        val shareItems = listOf(
            ShareMenuItem(
                id = 4,
                desc = "微信",
                icon = R.string.ah_aic_iconfont_weixin,
                iconColor = R.color.ah_aic_color_wechat,
                action = { function?.invoke(ShareType.SHARE_WX_COPY) }
            ),
            ShareMenuItem(
                id = 3,
                desc = "复制链接",
                icon = R.string.ah_aic_iconfont_copy_link,
                action = { function?.invoke(ShareType.SHARE_LINK_COPY) }
            ),
            ShareMenuItem(
                id = 5,
                desc = "系统分享",
                icon = R.string.ah_aic_iconfont_more_action,
                action = { function?.invoke(ShareType.SHARE_MORE) }
            )
        )
        // A new ShareView is created on each call, given the items, then handed parentView through
        // bindView.
        ShareView(context)
            .bindData(shareItems)
            .bindView(parentView)
    }

    /**
     * 分享点击处理
     *
     * @param context      上下文
     * @param shareType    分享类型
     * @param shareContent 分享内容
     * @param trackParams  埋点参数
     * @param function     回调
     */
    fun handleShareClick(
        context: Context, shareType: ShareType, shareContent: ShareContent,
        trackParams: Map<String, String>? = null,
        function: ((ShareType, ShareContent) -> Unit)? = null
    ) {
        // Each handled type performs its channel action and then reports through onShareClick;
        // types outside these four are ignored, with no callback and no tracking.
        when (shareType) {
            ShareType.SHARE_WX_COPY -> {
                // WeChat reports twice: SHARE_WX_COPY at once from the next line, and
                // SHARE_URL_WX_SEND later, once the posted send has run, so function sees WX_COPY
                // first. If WeChat is not installed, only WX_COPY is reported.
                shareToWechat(context, shareContent, false) {
                    onShareClick(context, ShareType.SHARE_URL_WX_SEND, shareContent, trackParams, function)
                }
                onShareClick(context, ShareType.SHARE_WX_COPY, shareContent, trackParams, function)
            }

            ShareType.SHARE_LINK_COPY -> {
                // copyText is preferred for the clipboard and url is used only when copyText is
                // null, so an empty copyText still wins.
                copyLink(context, shareContent.copyText ?: shareContent.url)
                onShareClick(context, ShareType.SHARE_LINK_COPY, shareContent, trackParams, function)
            }

            ShareType.SHARE_SCREENSHOT -> {
                // No sharing happens here: the long-image type is only passed to function and
                // tracked.
                onShareClick(context, ShareType.SHARE_SCREENSHOT, shareContent, trackParams, function)
            }

            ShareType.SHARE_MORE -> {
                shareToSystem(context, shareContent)
                onShareClick(context, ShareType.SHARE_MORE, shareContent, trackParams, function)
            }

            else -> {}
        }
    }

    /**
     * 分享点击处理
     *
     * @param shareContent
     * @param shareType
     * @param context
     */
    fun shareClick(shareContent: ShareContent, shareType: ShareType, context: Context, function: ((ShareType, ShareContent) -> Unit)? = null) {
        // Unlike handleShareClick, only the WeChat send triggers onShareClick, with no extra
        // params; link copy, system share and SHARE_WX_FRIENDS run with no callback and no
        // tracking.
        when (shareType) {
            ShareType.SHARE_WX_COPY -> {
                shareToWechat(context, shareContent, false) {
                    onShareClick(context, ShareType.SHARE_URL_WX_SEND, shareContent, null, function)
                }
            }

            ShareType.SHARE_LINK_COPY -> {
                copyLink(context, shareContent.copyText ?: shareContent.url)
            }

            ShareType.SHARE_MORE -> {
                shareToSystem(context, shareContent)
            }

            ShareType.SHARE_WX_FRIENDS -> {
                shareToWechat(context, shareContent, false)
            }

            else -> {}
        }
    }

    /**
     * 显示分享长图弹窗
     *
     * @param context       Context
     * @param bitmap        位图列表
     * @param fm            FragmentManager
     * @param function      分享点击回调
     * @param onLoading     加载状态回调
     */
    fun showScreenshotShareDialog(
        context: Context,
        bitmap: List<Bitmap>,
        fm: FragmentManager,
        function: ((ShareType) -> Unit)?,
        onLoading: ((Boolean) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        // Passes everything straight to ShareScreenshotDialog and shows it; no tracking happens
        // here.
        ShareScreenshotDialog(context, bitmap, fm, function, onLoading, onSuccess).show()
    }

    /**
     * 显示分享弹窗（无截图）
     *
     * @param context        Context
     * @param shareContent   分享内容
     * @param fm             FragmentManager
     * @param trackParams    埋点参数
     * @param function       分享点击回调
     */
    fun showShareDialog(
        context: Context,
        shareContent: ShareContent,
        fm: FragmentManager,
        trackParams: Map<String, String>? = null,
        function: ((ShareType, ShareContent) -> Unit)? = null
    ) {
        // Three items; each action performs its channel and then reports through onShareClick with
        // trackParams, like the matching handleShareClick branch, so the WeChat item reports
        // SHARE_WX_COPY at once and SHARE_URL_WX_SEND after the posted send.
        val shareItems = listOf(
            ShareMenuItem(
                id = ShareType.SHARE_WX_COPY.id,
                desc = "微信",
                icon = R.string.ah_aic_iconfont_weixin,
                iconColor = R.color.ah_aic_color_wechat,
                action = {
                    shareToWechat(context, shareContent, false) {
                        onShareClick(context, ShareType.SHARE_URL_WX_SEND, shareContent, trackParams, function)
                    }
                    onShareClick(context, ShareType.SHARE_WX_COPY, shareContent, trackParams, function)
                }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_LINK_COPY.id,
                desc = "复制链接",
                icon = R.string.ah_aic_iconfont_copy_link,
                action = {
                    copyLink(context, shareContent.copyText ?: shareContent.url)
                    onShareClick(context, ShareType.SHARE_LINK_COPY, shareContent, trackParams, function)
                }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_MORE.id,
                desc = "系统分享",
                icon = R.string.ah_aic_iconfont_more_action,
                action = {
                    shareToSystem(context, shareContent)
                    onShareClick(context, ShareType.SHARE_MORE, shareContent, trackParams, function)
                }
            )
        )
        // A new ShareBottomDialog is made per call, and it dismisses itself before running the
        // tapped item's action.
        ShareBottomDialog(context, shareItems, fm).show()
    }

    /**
     * 显示带截图选项的分享弹窗
     *
     * @param context        Context
     * @param shareContent   分享内容
     * @param fm             FragmentManager
     * @param trackParams    埋点参数
     * @param function       分享点击回调
     */
    fun showShareDialogWithScreenshot(
        context: Context,
        shareContent: ShareContent,
        fm: FragmentManager,
        trackParams: Map<String, String>? = null,
        function: ((ShareType, ShareContent) -> Unit)? = null
    ) {
        // Same items as showShareDialog plus the long-image item, which only reports
        // SHARE_SCREENSHOT and leaves producing the image to function.
        val shareItems = listOf(
            ShareMenuItem(
                id = ShareType.SHARE_WX_COPY.id,
                desc = "微信",
                icon = R.string.ah_aic_iconfont_weixin,
                iconColor = R.color.ah_aic_color_wechat,
                action = {
                    shareToWechat(context, shareContent, false) {
                        onShareClick(context, ShareType.SHARE_URL_WX_SEND, shareContent, trackParams, function)
                    }
                    onShareClick(context, ShareType.SHARE_WX_COPY, shareContent, trackParams, function)
                }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_LINK_COPY.id,
                desc = "复制链接",
                icon = R.string.ah_aic_iconfont_copy_link,
                action = {
                    copyLink(context, shareContent.copyText ?: shareContent.url)
                    onShareClick(context, ShareType.SHARE_LINK_COPY, shareContent, trackParams, function)
                }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_SCREENSHOT.id,
                desc = "分享长图",
                icon = R.string.ah_aic_iconfont_share_long_image,
                action = {
                    onShareClick(context, ShareType.SHARE_SCREENSHOT, shareContent, trackParams, function)
                }
            ),
            ShareMenuItem(
                id = ShareType.SHARE_MORE.id,
                desc = "系统分享",
                icon = R.string.ah_aic_iconfont_more_action,
                action = {
                    shareToSystem(context, shareContent)
                    onShareClick(context, ShareType.SHARE_MORE, shareContent, trackParams, function)
                }
            )
        )
        ShareBottomDialog(context, shareItems, fm).show()
    }

    /**
     * 分享内容实体
     *
     * @property title    title
     * @property desc     desc
     * @property url      url
     * @property thumbUrl thumbUrl
     * @property copyText copyText
     * @property picUrl   picUrl
     * @property originUrl originUrl
     */
    data class ShareContent(
        val title: String, // 标题
        val desc: String, // 描述
        val url: String, // 链接
        val thumbUrl: String? = null, // 缩略图
        val copyText: String? = null, // 复制文本
        val picUrl: String? = null, // 图片URL
        val originUrl: String? = null, // 原始URL
        val miniAppPath: String? = null, // 微信小程序路径
        val wechatShareInfo: WechatShareInfo? = null, // 微信分享专属字段
    ) : Serializable {
        /**
         * 微信分享标题：优先使用微信专属字段，回退到通用字段
         */
        val wxTitle: String get() = wechatShareInfo?.title?.takeIf { it.isNotBlank() } ?: title

        /**
         * 微信分享描述：优先使用微信专属字段，回退到通用字段
         */
        val wxDesc: String get() = wechatShareInfo?.desc?.takeIf { it.isNotBlank() } ?: desc

        /**
         * 微信分享缩略图：优先使用微信专属字段，回退到通用字段
         */
        val wxThumbUrl: String? get() = wechatShareInfo?.thumbUrl?.takeIf { it.isNotBlank() } ?: thumbUrl
    }

}

/**
 * Each missing text field except copyText becomes an empty string; copyText stays null so that
 * link copying falls back to the url. wechatShareInfo is passed through as is,
 * without a default.
 */
fun ShareInfoOutData.toShareContent(): ShareUtils.ShareContent {
    // Because thumbUrl becomes empty rather than null, wxThumbUrl can return an empty string,
    // which downloadAndCacheImage treats like null and answers with the launcher icon.
    return ShareUtils.ShareContent(
        title = this.title ?: "",
        desc = this.desc ?: "",
        url = this.url ?: "",
        thumbUrl = this.thumbUrl ?: "",
        copyText = this.copyText,
        picUrl = this.picUrl ?: "",
        originUrl = this.originUrl ?: "",
        miniAppPath = this.miniAppPath ?: "",
        wechatShareInfo = this.wechatShareInfo
    )
}
