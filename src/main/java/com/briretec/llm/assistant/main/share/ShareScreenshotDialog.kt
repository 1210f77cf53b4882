/*
 * Shows a bottom-sheet dialog that previews one or more chat screenshots and offers WeChat,
 * save-to-gallery and system-share channels for them. show() either renders the given bitmaps
 * directly or first slices a single bitmap taller than MAX_SEGMENT_HEIGHT into strips on
 * Dispatchers.Default. Either way it stores the resulting list in ShareBitmapHolder.segmentList
 * before building the dialog. Every share action runs on shareScope: merging and file encoding
 * move to Default or IO, and results return to the main thread for toasts, intents and the WeChat
 * request. Saving writes one gallery file per stored strip, while WeChat, system share and
 * clipboard merge bitmapList into a single image and expose it as a FileProvider content Uri under
 * cacheDir/share_images.
 */
package com.briretec.llm.assistant.main.share

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager as AHClipboardManager
import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver
import com.alibaba.wireless.security.aopsdk.replace.android.os.Environment as AHEnvironment
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.llm.assistant.main.views.toast.XToast
import com.briretec.llm.assistant.wxapi.WxApi
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 截图分享弹窗工具类。
 * 自动判断：多张直接渲染、单张不需要切分直接渲染、单张需要切分异步渲染。
 * 长图切分在后台线程执行，避免主线程 ANR。
 */
class ShareScreenshotDialog(
    private val context: Context,
    private val bitmapList: List<Bitmap>,
    private val fm: FragmentManager,
    private val onShareClick: ((ShareType) -> Unit)? = null,
    private val onLoading: ((Boolean) -> Unit)? = null,
    private val onSuccess: (() -> Unit)? = null
) {

    private var dialog: BaseDialog? = null
    /**
     * Tallest strip in pixels. A single bitmap taller than this is sliced in show(), and
     * sliceSegments cuts at this height.
     */
    private val MAX_SEGMENT_HEIGHT = 4000
    /**
     * The two scopes are kept apart because the dialog's dismiss handler cancels only sliceScope.
     * Share jobs, which the menu launches right after dismissing the dialog, therefore keep
     * running on shareScope.
     */
    private val sliceScope = MainScope()
    private val shareScope = MainScope()

    /** 缓存已生成的分享 Uri，同一张图只生成一次 */
    @Volatile
    private var cachedShareUri: Uri? = null


    init {
        // Fails construction with IllegalArgumentException on an empty list, so later code can
        // index bitmapList[0] and merge without an emptiness check.
        require(bitmapList.isNotEmpty()) { "bitmapList 不能为空" }
    }

    fun show() {
        // Dialog height is the screen height minus 20 dp. For example, at density 3.0 the margin
        // is 60 px, so a 2400 px screen gives a 2340 px dialog.
        val screenHeight = DisplayMetrics.getheightPixels(context.resources.displayMetrics)
        val margin = (20 * context.resources.displayMetrics.density).toInt()
        val dialogHeight = screenHeight - margin

        // The test is strict. A single bitmap exactly 4000 px tall is shown as is, while one 4001
        // px tall is sliced into strips of 4000 and 1 px. A list of several bitmaps is never
        // sliced, whatever their heights.
        if (bitmapList.size == 1 && bitmapList[0].height > MAX_SEGMENT_HEIGHT) {
            sliceScope.launch {
                val segments = withContext(Dispatchers.Default) {
                    sliceSegments(bitmapList[0])
                }
                // Publishing the strips before building the dialog lets saveImageToGallery, which
                // reads segmentList, write each strip as its own gallery file instead of the
                // unsliced original.
                ShareBitmapHolder.segmentList = segments
                buildAndShowDialog(dialogHeight, segments)
            }
        } else {
            ShareBitmapHolder.segmentList = bitmapList
            buildAndShowDialog(dialogHeight, bitmapList)
        }
    }

    /**
     * Builds and shows the dialog from the given preview list, then reports loading finished and
     * success. In the sliced path this happens only after slicing completes, and the dismiss
     * handler cancels any slicing still in flight.
     */
    private fun buildAndShowDialog(dialogHeight: Int, bitmapList: List<Bitmap>) {
        dialog = BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.dialog_share_screenshot)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setImmersive(true)
            .setHeight(dialogHeight)
            .setBuildMethod(buildContent(bitmapList, this@ShareScreenshotDialog))
            .setDismissMethod { sliceScope.cancel() }
        dialog?.show()
        // These callbacks are invoked right after show() returns and do not wait for the user to
        // pick a channel.
        onLoading?.invoke(false)
        onSuccess?.invoke()
    }

    /** Binds dialog_share_screenshot: the preview (one image per segment), the share channels, close. */
    private fun buildContent(segments: List<Bitmap>, owner: ShareScreenshotDialog): (Dialog?, View?) -> Unit = { dialogView, view ->
        if (view != null) {
            // One ImageView is added per bitmap, stacked vertically at full width.
            // adjustViewBounds lets each view's height follow the bitmap's aspect ratio under
            // WRAP_CONTENT.
            val preview = view.findViewById<LinearLayout>(R.id.ll_screenshot)
            segments.forEach { segment ->
                preview.addView(ImageView(context).apply {
                    adjustViewBounds = true
                    setImageBitmap(segment)
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
            // Each menu item carries a ShareType id, a label, an icon-font string and the action
            // to run. The actions call back into the owning ShareScreenshotDialog rather than this
            // lambda's captured state.
            val items = mutableListOf(
                ShareMenuItem(ShareType.SHARE_IMG_WX.id, "微信", R.string.ah_aic_iconfont_weixin, { owner.shareToWechat() },
                    iconColor = R.color.ah_aic_color_wechat),
                ShareMenuItem(ShareType.SHARE_IMG_SAVE.id, "保存图片", R.string.ah_aic_iconfont_download_original_new, { owner.saveImageToGallery() }),
                ShareMenuItem(ShareType.SHARE_IMG_MORE.id, "系统分享", R.string.ah_aic_iconfont_more_action, { owner.shareToSystem() })
            )
            val channels = view.findViewById<RecyclerView>(R.id.rv_share)
            channels.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The dialog is dismissed before the action runs. This works because actions launch on
            // shareScope, which the dismiss handler does not cancel.
            channels.adapter = ShareAdapter(items) {
                dialogView?.dismiss()
                it.action()
            }
            // Close only dismisses the dialog. Dismissal cancels sliceScope through the dismiss
            // method set in buildAndShowDialog.
            view.findViewById<View>(R.id.iv_close).click { dialogView?.dismiss() }
        }
    }

    // ==================== 截图处理 ====================

    internal fun sliceSegments(source: Bitmap): List<Bitmap> {
        // Cuts the source into full-width strips from top to bottom. Each strip is at most
        // MAX_SEGMENT_HEIGHT tall, and the last strip holds the remainder.
        val segments = mutableListOf<Bitmap>()
        var top = 0
        val totalHeight = source.height
        while (top < totalHeight) {
            // For example, with a height of 9500, top steps through 0, 4000 and 8000, giving
            // heights of 4000, 4000 and 1500. The loop ends once top reaches 9500.
            val segmentHeight = minOf(MAX_SEGMENT_HEIGHT, totalHeight - top)
            try {
                val segment = Bitmap.createBitmap(source, 0, top, source.width, segmentHeight)
                segments.add(segment)
            } catch (e: IllegalArgumentException) {
                loge("截取长图分段失败: ${e.message}", e)
                // On failure the loop stops and the strips made so far are returned. The result
                // can be shorter than the full image, or empty if the first cut fails.
                break
            } catch (e: OutOfMemoryError) {
                loge("截取长图分段OOM: ${e.message}", e)
                break
            }
            top += segmentHeight
        }
        return segments
    }

    private val MAX_COPY_HEIGHT = 12800

    internal fun mergeBitmaps(bitmaps: List<Bitmap>): Bitmap? {
        if (bitmaps.isEmpty()) return null
        // A single bitmap is returned as the same instance, not a copy. Callers must not recycle
        // the result when it may be an input.
        if (bitmaps.size == 1) return bitmaps[0]

        val width = bitmaps[0].width
        // The output width comes from the first bitmap, and the height is the sum of all heights.
        // For example, strips of 1080x4000, 1080x4000 and 1080x1500 merge to 1080x9500 in
        // ARGB_8888, which is about 41 MB of pixels. Sizes like this make OutOfMemoryError a
        // caught case here.
        val totalHeight = bitmaps.sumOf { it.height }

        return try {
            val merged = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(merged)
            var top = 0
            bitmaps.forEach { bitmap ->
                canvas.drawBitmap(bitmap, 0f, top.toFloat(), null)
                top += bitmap.height
            }
            merged
        } catch (e: OutOfMemoryError) {
            loge("合并长图 OOM: ${e.message}", e)
            null
        } catch (e: IllegalArgumentException) {
            loge("合并长图失败: ${e.message}", e)
            null
        }
    }

    // ==================== JPEG 缩略图 ====================

    @WorkerThread
    private fun buildThumbData(source: Bitmap, maxBytes: Int = 32768): ByteArray {
        // Takes the top-left square whose side is the shorter dimension, so a 1080x9500 screenshot
        // yields its top 1080x1080. That square is then scaled to 200x200.
        val size = minOf(source.width, source.height)
        val cropped = try {
            Bitmap.createBitmap(source, 0, 0, size, size)
        } catch (e: Exception) {
            source
        }
        val resized = Bitmap.createScaledBitmap(cropped, 200, 200, true)
        // Bitmap.createBitmap and createScaledBitmap can return their input instead of a new
        // bitmap. The identity checks make sure only a genuinely new intermediate is recycled,
        // never the caller's source.
        if (cropped !== source && cropped !== resized) {
            cropped.recycle()
        }

        var quality = 90
        var baos = ByteArrayOutputStream()
        resized.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        // Quality drops by 10 from 90 while the JPEG exceeds maxBytes, so at most nine encodes run
        // (90 down to 10). If even quality 10 is over the limit, that last output is returned
        // anyway.
        while (baos.size() > maxBytes && quality > 10) {
            quality -= 10
            baos = ByteArrayOutputStream()
            resized.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        }
        if (resized !== source) {
            resized.recycle()
        }
        return baos.toByteArray()
    }

    // ==================== 各分享渠道 ====================

    /**
     * 把所有 Bitmap 合并为一张，写入缓存后复制到剪贴板，不写相册。
     */
    internal fun copyImageToClipboard() {
        // Merging runs on Default and file writing on IO. The clipboard write and toasts happen
        // back on the main thread that MainScope dispatches to.
        shareScope.launch {
            val merged = withContext(Dispatchers.Default) {
                mergeBitmaps(bitmapList)
            }
            if (merged == null) {
                Toast.makeText(context, "复制失败：图片过大", Toast.LENGTH_SHORT).show()
                return@launch
            }

            val uri = withContext(Dispatchers.IO) {
                writeBitmapToCache(merged)
            }

            try {
                if (uri != null) {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip holds a content Uri, not pixels, so pasting reads the PNG from the
                    // cache file through the FileProvider.
                    val clip = ClipData.newUri(context.contentResolver, "长图", uri)
                    AHClipboardManager.setPrimaryClip(clipboard, clip)
                    XToast.create(context)
                        .setText("长图已复制到剪贴板")
                        .setTextSize(15)
                        .setLeftIconFontRes(R.string.ah_aic_iconfont_selected)
                        .setGravity(Gravity.CENTER)
                        .show()
                } else {
                    Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                log("复制图片失败: ${e.message}")
                e.printStackTrace()
                Toast.makeText(context, "复制失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 生成分享用的缓存 Uri，已生成过则直接返回缓存
     */
    @WorkerThread
    private fun getOrCreateShareUri(bitmap: Bitmap): Uri? {
        // The first Uri created is returned on every later call, even when a different bitmap is
        // passed. @Volatile makes a Uri written on one worker thread visible to the next caller on
        // another thread.
        cachedShareUri?.let { return it }

        return try {
            val shareDir = File(context.cacheDir, "share_images")
            if (!shareDir.exists()) shareDir.mkdirs()

            // The millisecond timestamp gives each generated file a new name in the shared
            // share_images cache directory.
            val imageFile = File(shareDir, "share_screenshot_${System.currentTimeMillis()}.png")
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )
            cachedShareUri = uri
            uri
        } catch (e: Exception) {
            log("保存缓存图片失败: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * 保存图片到相册：异步写入 MediaStore
     */
    internal fun saveImageToGallery() {
        // The save event is reported as soon as the user picks save, before the write starts or
        // succeeds.
        onShareClick?.invoke(ShareType.SHARE_IMG_SAVE)

        shareScope.launch {
            val success = withContext(Dispatchers.IO) {
                // After show() runs, segmentList holds the strips actually previewed. A sliced
                // long image is therefore saved as several files, and the constructor list is used
                // only when the holder is null.
                writeBitmapListToGallery(ShareBitmapHolder.segmentList ?: bitmapList)
            }

            Toast.makeText(
                context,
                if (success) "图片已保存到相册" else "保存失败",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 分享到更多：用 FileProvider content:// 方式
     * 不 grantUriPermission，用户选哪个 app 分享就给哪个
     */
    internal fun shareToSystem() {
        shareScope.launch {
            val shareUri = withContext(Dispatchers.IO) {
                // Unlike the clipboard and WeChat paths, both the merge and the PNG write run on
                // IO here. A null from either step leads to the same failure toast.
                mergeBitmaps(bitmapList)?.let { writeBitmapToCache(it) }
            }

            if (shareUri == null) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                return@launch
            }

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, shareUri)
                // The Uri is set both as EXTRA_STREAM and as clipData. With
                // FLAG_GRANT_READ_URI_PERMISSION, the clipData entry is what carries the read
                // grant through the chooser to whichever app is picked.
                clipData = ClipData.newUri(context.contentResolver, "分享图片", shareUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Passing 0 and 0 to overridePendingTransition suppresses the transition animation
            // when the host is an Activity. The SHARE_IMG_MORE event fires only after the chooser
            // has been started.
            context.startActivity(Intent.createChooser(intent, "分享图片"))
            (context as? Activity)?.overridePendingTransition(0, 0)
            onShareClick?.invoke(ShareType.SHARE_IMG_MORE)
        }
    }

    /**
     * 分享到微信：异步生成 Uri；已安装微信时 sendReq，未安装时弹出兜底弹窗
     */
    internal fun shareToWechat() {
        shareScope.launch {
            // The merged image is built on Default, and a null result means the merge failed or
            // ran out of memory.
            val prepared = withContext(Dispatchers.Default) {
                mergeBitmaps(bitmapList)
            }
            if (prepared == null) {
                Toast.makeText(context, "处理图片失败：图片过大", Toast.LENGTH_SHORT).show()
                return@launch
            }

            ShareBitmapHolder.segmentList = bitmapList

            val shareUri = withContext(Dispatchers.IO) {
                // WeChat gets a separate JPEG at quality 80, scaled down beyond MAX_COPY_HEIGHT,
                // rather than the PNG used by the other channels.
                writeWechatImageToCache(prepared)
            }

            if (shareUri == null) {
                Toast.makeText(context, "处理图片失败", Toast.LENGTH_SHORT).show()
                return@launch
            }

            WxApi.init(context)
            // Whether WeChat is installed is checked only after the file is written, because both
            // branches need shareUri.
            val isInstalled = WxApi.getApi().isWXAppInstalled

            if (!isInstalled) {
                try {
                    onShareClick?.invoke(ShareType.SHARE_IMG_WX)
                    // When WeChat is absent, a fallback dialog is shown. Its callback copies the
                    // prepared content Uri to the clipboard, and any exception there ends in a
                    // failure toast.
                    WechatImageShareDialog.create(context) {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        AHClipboardManager.setPrimaryClip(
                            clipboard,
                            ClipData.newUri(context.contentResolver, "长图", shareUri)
                        )
                    }.show()
                } catch (e: Exception) {
                    loge("微信分享失败: ${e.message}", e)
                    Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }

            onShareClick?.invoke(ShareType.SHARE_IMG_WX)

            // The 200x200 thumbnail is encoded on Default before the request is assembled on the
            // main thread.
            val thumbData = withContext(Dispatchers.Default) {
                buildThumbData(prepared)
            }

            try {
                // WeChat receives explicit read access to the content Uri, since the request
                // passes only the Uri string and no intent that could carry a grant.
                context.grantUriPermission("com.tencent.mm", shareUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val fileObj = WXImageObject().apply {
                    imagePath = shareUri.toString()
                }
                val msg = WXMediaMessage(fileObj).apply {
                    this.thumbData = thumbData
                }
                val req = SendMessageToWX.Req().apply {
                    // The transaction string is the prefix plus the current milliseconds, which
                    // distinguishes repeated requests.
                    transaction = "img_${System.currentTimeMillis()}"
                    message = msg
                    // WXSceneSession targets a chat conversation rather than another share scene.
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                WxApi.getApi().sendReq(req)
                // SHARE_IMG_WX_SEND is reported once sendReq returns without throwing.
                // SHARE_IMG_WX was already reported before the thumbnail was built.
                onShareClick?.invoke(ShareType.SHARE_IMG_WX_SEND)
            } catch (e: Exception) {
                loge("微信分享失败: ${e.message}", e)
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ==================== 文件 IO helpers ====================

    /**
     * 多图保存到相册：每张子图独立命名
     * 相册目录：Pictures/氢离子/
     */
    @WorkerThread
    internal fun writeBitmapListToGallery(bitmaps: List<Bitmap>): Boolean {
        return try {
            if (bitmaps.isEmpty()) return false
            // The base name ends in ten digits: month, day, hour, minute and second, each
            // zero-padded to two digits. All files from one call share this base name.
            val baseName = run {
                val c = Calendar.getInstance()
                val month = String.format("%02d", c.get(Calendar.MONTH) + 1)
                val day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
                val hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY))
                val minute = String.format("%02d", c.get(Calendar.MINUTE))
                val second = String.format("%02d", c.get(Calendar.SECOND))
                "qinglizi-chatshare-$month$day$hour$minute$second"
            }

            // The first bitmap gets baseName.png and later ones get baseName-1.png, baseName-2.png
            // and so on, so strips from one save sort together.
            bitmaps.forEachIndexed { index, bitmap ->
                val fileName = if (index == 0) "$baseName.png" else "$baseName-$index.png"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                        put(MediaStore.MediaColumns.RELATIVE_PATH,
                            "${Environment.DIRECTORY_PICTURES}/氢离子")
                    }
                    // On Android Q and later the row is inserted into MediaStore under
                    // Pictures/氢离子. A null insert returns false from the whole method, and strips
                    // already written stay in the gallery.
                    val uri = ContentResolver.insert(
                        context.contentResolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    ) ?: return false
                    context.contentResolver.openOutputStream(uri)?.use { os ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                    }
                } else {
                    // Before Q the PNG is written directly into the public Pictures/氢离子 directory,
                    // creating it if needed.
                    val picturesDir = AHEnvironment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    val qlzDir = File(picturesDir, "氢离子")
                    if (!qlzDir.exists()) qlzDir.mkdirs()
                    val file = File(qlzDir, fileName)
                    FileOutputStream(file).use { os ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                    }
                    // The scan broadcast asks the media scanner to index the new file so it
                    // appears in the gallery.
                    val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                        data = Uri.fromFile(file)
                    }
                    context.sendBroadcast(scanIntent)
                }
            }
            true
        } catch (e: Exception) {
            log("保存图片失败: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    @WorkerThread
    internal fun writeBitmapToCache(bitmap: Bitmap): Uri? {
        return try {
            val shareDir = File(context.cacheDir, "share_images")
            if (!shareDir.exists()) shareDir.mkdirs()

            // The name combines the timestamp and the bitmap's hashCode, so two different bitmaps
            // written in the same millisecond still get distinct files.
            val imageFile = File(shareDir, "share_screenshot_${System.currentTimeMillis()}_${bitmap.hashCode()}.png")
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            // FileProvider.getUriForFile throws unless the authority packageName.fileprovider is a
            // declared provider whose paths cover share_images. The catch then turns that into a
            // null result.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )
        } catch (e: Exception) {
            log("保存缓存图片失败: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    @WorkerThread
    internal fun writeBitmapToGallery(bitmap: Bitmap): Boolean {
        return try {
            // Same naming and storage rules as writeBitmapListToGallery, but for a single file
            // with no index suffix.
            val fileName = run {
                val c = Calendar.getInstance()
                val month = String.format("%02d", c.get(Calendar.MONTH) + 1)
                val day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
                val hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY))
                val minute = String.format("%02d", c.get(Calendar.MINUTE))
                val second = String.format("%02d", c.get(Calendar.SECOND))
                "qinglizi-chatshare-$month$day$hour$minute$second.png"
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH,
                        "${Environment.DIRECTORY_PICTURES}/氢离子")
                }
                val uri = ContentResolver.insert(
                    context.contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                ) ?: return false
                context.contentResolver.openOutputStream(uri)?.use { os ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                }
            } else {
                val picturesDir = AHEnvironment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val qlzDir = File(picturesDir, "氢离子")
                if (!qlzDir.exists()) qlzDir.mkdirs()
                val file = File(qlzDir, fileName)
                FileOutputStream(file).use { os ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                }
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                    data = Uri.fromFile(file)
                }
                context.sendBroadcast(scanIntent)
            }
            true
        } catch (e: Exception) {
            log("保存图片失败: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * 微信 sendReq 使用的缓存文件（JPEG）。
     * 高度超过 MAX_COPY_HEIGHT 时按比例缩小。
     */
    @WorkerThread
    internal fun writeWechatImageToCache(source: Bitmap): Uri? {
        return try {
            val sendDir = File(context.cacheDir, "share_images")
            if (!sendDir.exists()) sendDir.mkdirs()

            // Only the height limits the scale. For example, a 1080x25600 image gives scale 0.5
            // and becomes 540x12800. At 12800 or less the source is used unchanged.
            val scale = if (source.height > MAX_COPY_HEIGHT) {
                MAX_COPY_HEIGHT.toFloat() / source.height
            } else {
                1f
            }
            val bitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(
                    source,
                    (source.width * scale).toInt(),
                    (source.height * scale).toInt(),
                    true
                )
            } else source

            val imageFile = File(sendDir, "share_wechat_${System.currentTimeMillis()}.jpg")
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
            // Only a scaled copy is recycled. When no scaling happened, bitmap is the caller's
            // source and stays intact.
            if (bitmap !== source) {
                bitmap.recycle()
            }
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )
        } catch (e: Exception) {
            log("保存微信图片失败: ${e.message}")
            e.printStackTrace()
            null
        }
    }
}
