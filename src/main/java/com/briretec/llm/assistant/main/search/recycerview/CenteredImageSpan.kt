/*
 * Draws an inline image in text, centered vertically on its line, from either a resource or a URL.
 * The URL constructor installs a transparent size-by-size placeholder, then loadImage either
 * reuses a RefImgCache entry or downloads and decodes the bitmap on an IO coroutine. applyBitmap
 * swaps in the result and posts an invalidate to the TextView so draw picks it up. In night mode,
 * draw paints darkOverlayPaint over the image.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.widget.TextView

import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.utils.AppGlobals

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlin.io.use

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class CenteredImageSpan : ImageSpan {

    /**
     * Read once from the construction Context, so later theme changes do not update it.
     */
    private var isNightMode: Boolean
    private lateinit var darkOverlayPaint: Paint

    constructor(context: Context, resourceId: Int) : super(context, resourceId) {
        darkOverlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        darkOverlayPaint.color = 0x26000000
        darkOverlayPaint.style = Paint.Style.FILL
        isNightMode = isNight(context)
    }

    /**
     * Side length in pixels for the URL form; it stays 0 for the resource form, so getSize defers
     * to ImageSpan.
     */
    private var size: Int = 0
    private var loadedDrawable: Drawable? = null
    private var textViewRef: WeakReference<TextView>? = null

    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO)
    }

    constructor(context: Context, url: String, size: Int, textView: TextView) : super(
        ColorDrawable(
            Color.TRANSPARENT
        )
    ) {
        darkOverlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        darkOverlayPaint.color = 0x26000000
        darkOverlayPaint.style = Paint.Style.FILL
        this.size = size
        textViewRef = WeakReference(textView)

        this.isNightMode = isNight(context)

        // The placeholder gets the same bounds as the loaded image, so the vertical centering in
        // draw does not shift when the bitmap arrives.
        drawable.setBounds(0, 0, size, size)
        loadImage(url)
    }

    internal fun applyBitmap(bitmap: Bitmap) {
        val drawable = BitmapDrawable(AppGlobals.application.resources, bitmap)
        drawable.setBounds(0, 0, size, size)
        this.loadedDrawable = drawable
        val textView = textViewRef?.get()
        textView?.run {
            // Posting runs invalidate on the view's thread, and the weak reference is read again
            // there in case the view has been collected.
            post {
                textViewRef?.get()?.invalidate()
            }
        }
    }

    private fun isNight(context: Context): Boolean {
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    private fun loadImage(url: String) {
        // Any cache hit ends the method, but only a bitmap that is not recycled is applied.
        RefImgCache.get(url)?.let {
            if (!it.isRecycled) {
                applyBitmap(it)
            }
            return
        }
        scope.launch {
            try {
                val client = httpClient
                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()
                // A non-2xx response is closed here and leaves the placeholder in place.
                if (!response.isSuccessful) {
                    response.close()
                    return@launch
                }
                val bitmap = response.body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
                bitmap?.let { bm ->
                    val drawable = BitmapDrawable(AppGlobals.application.resources, bm)
                    RefImgCache.put(url, drawable)
                    // applyBitmap replaces the drawable that draw reads, so it runs on the main
                    // thread.
                    withContext(Dispatchers.Main) { applyBitmap(bm) }
                }
            } catch (e: Exception) {
                // on failure the placeholder drawable stays
            }
        }
    }

    fun cancel() {
        // After cancellation, withContext no longer hands a downloaded bitmap to applyBitmap.
        scope.cancel()
    }

    companion object {
        /**
         * One client is shared by every instance, so downloads reuse its connection pool.
         */
        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val d = loadedDrawable ?: drawable
        canvas.save()
        // Centers the drawable in the line box: with top 0, bottom 60 and a 40 px tall drawable,
        // transY is (60 - 40) / 2 + 0 = 10.
        val transY = ((bottom - top) - d.bounds.bottom) / 2f + top
        canvas.translate(x, transY)
        d.draw(canvas)
        if (isNightMode) {
            canvas.drawRect(
                d.bounds.left.toFloat(),
                d.bounds.top.toFloat(),
                d.bounds.right.toFloat(),
                d.bounds.bottom.toFloat(),
                darkOverlayPaint
            )
        }
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // The URL form reports its fixed size as the width and leaves the font metrics untouched.
        return if (size <= 0) super.getSize(paint, text, start, end, fm) else size
    }

}
