/*
 * Backs a full-screen image browser: it reads a start position and URL array from an Intent,
 * tracks the selected page, and publishes an "n/total" indicator through LiveData. It also saves
 * the image shown in an ImageView to the device gallery. initFromIntent has to run first, since
 * the save path and the indicator both wrap curPos by total. The bitmap is taken from the view on
 * the launching context, written as JPEG on Dispatchers.IO, and the outcome is reported with a
 * toast.
 */
package com.briretec.llm.assistant.component

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.SimpleViewModel

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ImageBrowserViewModel : SimpleViewModel() {

    /**
     * Can hold any non-negative page position; reads that index picUrls reduce it modulo total.
     */
    var curPos: Int = 0
        private set
    var total: Int = 0
        private set
    var picUrls: Array<String>? = null
        private set

    private val _indicatorText = MutableLiveData<String>()
    val indicatorText: LiveData<String> get() = _indicatorText

    private var saveJob: Job? = null

    fun initFromIntent(intent: Intent?) {
        intent ?: return
        // A negative position extra is clamped to 0.
        curPos = intent.getIntExtra(KEY_IMG_POS, 0).coerceAtLeast(0)
        picUrls = intent.getStringArrayExtra(KEY_IMG_URLS)
        // If the array is missing or empty, total stays 0 and no indicator value is published.
        picUrls?.let { urls ->
            if (urls.isNotEmpty()) {
                total = urls.size
                updateIndicator()
            }
        }
    }

    fun onPageSelected(position: Int) {
        curPos = position
        updateIndicator()
    }

    /**
     * True only while a save coroutine is running; a finished or cancelled job reads as false.
     */
    val isSaving: Boolean get() = saveJob?.isActive == true

    /**
     * Pre-check for saveImage: it shows a toast and returns false while a save is in flight or
     * when the wrapped index falls outside the URL list.
     */
    fun canSave(): Boolean {
        if (isSaving) {
            "图片正在下载，请稍后再试".toast()
            return false
        }
        val urls = picUrls
        if (urls == null || urls.size <= curPos % total) {
            "图片正在下载，请稍后再试".toast()
            return false
        }
        return true
    }

    fun saveImage(imageView: ImageView) {
        val urls = picUrls ?: return
        // The index wraps, e.g. curPos 7 with 5 URLs reads index 2.
        val curUrl = urls.getOrNull(curPos % total) ?: return
        saveJob = launch {
            imageView.isDrawingCacheEnabled = true
            val drawable = imageView.drawable
            val bitmap: Bitmap
            val justCreated: Boolean
            // This bitmap belongs to the drawable, so it is marked as not to be recycled here.
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                bitmap = drawable.bitmap
                justCreated = false
            } else {
                // No bitmap behind the drawable: render the view into a new bitmap instead
                bitmap = Bitmap.createBitmap(
                    imageView.measuredWidth, imageView.measuredHeight,
                    Bitmap.Config.RGB_565
                )
                // Paints the view's current content at its measured size into the new bitmap.
                imageView.draw(Canvas(bitmap))
                justCreated = true
            }
            // Any throwable from the write becomes false, and the finally block recycles only a
            // bitmap made here, after compress is done with it.
            val ok = withContext(Dispatchers.IO) {
                try {
                    savePicToAlbum(bitmap, System.currentTimeMillis().toString(), curUrl)
                } catch (e: Throwable) {
                    false
                } finally {
                    if (justCreated) bitmap.recycle()
                }
            }
            if (ok) "已保存到本地相册".toast() else "保存图片失败".toast()
        }
    }

    @Suppress("DEPRECATION")
    private fun savePicToAlbum(bmap: Bitmap, name: String, url: String): Boolean {
        if (bmap.isRecycled) return false
        // The name is a millisecond count, so a value of 123 gives IMG_123.jpg.
        val fileName = "IMG_$name.jpg"
        return try {
            // From API 29 the image goes through a MediaStore insert under the Pictures relative
            // path. Older releases write straight into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = AppGlobals.application.contentResolver
                val uri =
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return false
                resolver.openOutputStream(uri)?.use {
                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                true
            } else {
                val dir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, fileName)
                FileOutputStream(file).use {
                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    it.flush()
                }
                // Asks the media scanner to index the new file so gallery apps list it.
                AppGlobals.application.sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
                )
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun updateIndicator() {
        // With total 5, curPos 6 shows index 1, so the text is "2/5". With total 0 the raw
        // position is used.
        val shown = if (total > 0) curPos % total else curPos
        _indicatorText.value = "${shown + 1}/$total"
    }

    companion object {
        /**
         * Extra keys read by initFromIntent: an Int position and a String array of URLs.
         */
        const val KEY_IMG_POS = "img_pic_pos"
        const val KEY_IMG_URLS = "img_pic_urls"
    }
}
