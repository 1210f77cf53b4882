/*
 * Keeps a process-wide map from URL string to a bitmap built from the drawable stored under it.
 * put converts the drawable into a bitmap of its own and skips the entry when conversion fails.
 * clear recycles every cached bitmap before emptying the map, so bitmaps obtained earlier from get
 * or getAll must not be drawn after it.
 */
package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object RefImgCache {
    private val cache = mutableMapOf<String, Bitmap>()

    fun clear() {
        cache.values.forEach {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        cache.clear()
    }

    fun get(url: String): Bitmap? {
        return cache[url]
    }

    fun getAll(): Map<String, Bitmap> {
        // The map is copied, but the bitmaps in it are the same objects that clear recycles.
        return cache.toMap()
    }

    fun put(url: String, drawable: Drawable) {
        drawableToBitmap(drawable)?.let {
            cache[url] = it
        }

    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
            // A copy is cached so that recycling it in clear leaves the drawable's own bitmap
            // untouched.
            return drawable.bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }

        // Otherwise render the drawable at its intrinsic size
        val width = drawable.intrinsicWidth.takeIf { it > 0 }
        val height = drawable.intrinsicHeight.takeIf { it > 0 }
        // Drawables without a positive intrinsic size, such as color drawables reporting -1, yield
        // null and are not cached.
        return if (width != null && height != null) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            bitmap
        } else {
            null
        }
    }
}
