package com.briretec.llm.assistant.main.splash

import android.content.Context
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData
import com.taobao.diandian.util.AHLog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest

/**
 * Disk cache of the splash promo's GIF: one file per URL under cacheDir/splash_promo_gif, so the
 * promo can show at the next start without waiting for the network.
 */
object SplashPromoGifCache {
    private const val TAG = "SplashPromoGifCache"
    private val client by lazy { OkHttpClient() }

    /** The cached file of [url], or null when it is not on disk yet. */
    @JvmStatic
    fun getCachedGifFile(context: Context, url: String?): File? {
        if (url.isNullOrBlank()) return null
        val file = fileFor(context, url)
        return if (file.isFile && file.length() > 0) file else null
    }

    /** The cached file of [url], downloaded first when missing; null when the download fails. Blocks: call off the main thread. */
    @JvmStatic
    fun ensureGifCached(context: Context, url: String?): File? {
        if (url.isNullOrBlank()) return null
        getCachedGifFile(context, url)?.let { return it }
        val file = fileFor(context, url)
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return null
                file.parentFile?.mkdirs()
                val part = File(file.path + ".part")
                part.outputStream().use { out -> body.byteStream().copyTo(out) }
                if (part.renameTo(file)) file else null
            }
        } catch (e: Exception) {
            AHLog.Logd(TAG, "download failed: ${e.message}")
            null
        }
    }

    /** Starts caching the GIF of a "gif" promo in the background. */
    @JvmStatic
    fun prefetch(context: Context, data: SplashPromoOutData) {
        if ("gif" != data.type || data.imageUrl.isNullOrBlank()) return
        val appContext = context.applicationContext
        Thread { ensureGifCached(appContext, data.imageUrl) }.start()
    }

    private fun fileFor(context: Context, url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        return File(File(context.cacheDir, "splash_promo_gif"), "$name.gif")
    }
}
