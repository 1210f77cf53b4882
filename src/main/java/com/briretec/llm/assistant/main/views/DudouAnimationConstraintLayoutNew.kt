/*
 * Shows a home-screen logo, either a bundled drawable or a downloaded remote animation (GIF, image
 * or Lottie). updateConfig stores the remote config as JSON in shared preferences and downloads
 * its file in the background; a later start reads that stored config, looks for the downloaded
 * file and picks the view to show. init must run before start because both child views are
 * lateinit. A companion set of URLs stops duplicate downloads across instances, and a stored
 * "day_path" key lets each file play fully once per day, after which it jumps straight to the last
 * frame.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack
import com.briretec.llm.assistant.http.request.RequestCall
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.RemindMediaItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.taobao.selvodor.business.GsonHelper
import com.taobao.diandian.util.AHLog
import com.uc.pushbase.SharedPreferencesUtil
import com.uc.util.base.endecode.Md5Utils
import okhttp3.Call
import okhttp3.Request
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DudouAnimationConstraintLayoutNew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var lottieView: LottieAnimationView
    private lateinit var logoView: GifImageView

    /**
     * Set by start to the downloaded file's path, or null when none exists or the remote doodle is
     * skipped; null or empty makes startDudouAnimation show the bundled drawable.
     */
    private var localPath: String? = null
    /**
     * True only while a gif/img or lottie branch is on screen; startDudouAnimation resets it to
     * false on every call.
     */
    var isShowRemoteLogo: Boolean = false
    /**
     * Config given to startDudouAnimation: its type picks the display branch and its router is the
     * click target.
     */
    private var animationData: RemindMediaItem? = null

    companion object {
        const val TAG = "MainAnim"
        const val CACHE_KEY = "main_dudou"
        const val PLAYED_DATE_KEY = "main_dudou_played_date"
        /**
         * URLs with a download in progress, shared by every instance in the process; it is touched
         * only through the synchronized helpers below, which lock the companion object.
         */
        private val downloadingFiles = mutableSetOf<String>()

        @Synchronized
        private fun addDownloadingFile(url: String): Boolean {
            return downloadingFiles.add(url)
        }

        @Synchronized
        private fun isDownloading(url: String): Boolean {
            return downloadingFiles.contains(url)
        }

        @Synchronized
        fun removeDownloadingFile(url: String) {
            downloadingFiles.remove(url)
        }
    }

    /**
     * Resumes with the final file path, or "" when the URL is empty, already downloading, has no
     * external storage path, or fails. An existing file is returned with no network call. Data
     * goes to "<path>.temp" and is renamed only on success, so the final path never holds a
     * partial file.
     */
    private suspend fun download(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        if (isDownloading(url)) return ""

        val path = getFilePath(url)
        if (TextUtils.isEmpty(path)) return ""

        val file = File(path!!)
        if (file.exists()) {
            AHLog.Logd(TAG, "File already exists: $url")
            return file.path
        }

        val tmpFile = File(path + ".temp")
        // The marker added here is removed in every outcome below (onError, onResponse and the
        // catch), so a failed URL can be retried by a later updateConfig.
        if (!addDownloadingFile(url)) return ""
        return suspendCoroutine { continuation ->
            try {
                val call: RequestCall = OkHttpUtils.get().url(url).tag(url).build()
                val callBack = object : FileCallBack(tmpFile.parentFile?.path, tmpFile.name) {
                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        AHLog.Logi(TAG, "Download progress: $url, $progress")
                    }

                    override fun onBefore(request: Request?, id: Int) {
                        AHLog.Logi(TAG, "Start downloading: $url")
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        AHLog.Loge(TAG, "Download failed: $url, error: ${e?.message}")
                        // The partial temp file is deleted so a retry starts from an empty file.
                        tmpFile.delete()
                        removeDownloadingFile(url)
                        continuation.resume("")
                    }

                    override fun onResponse(response: File?, id: Int) {
                        if (response != null && response.exists()) {
                            // The rename is what makes the file visible to
                            // checkAndProcessAnimationConfig; if it fails the temp file is deleted
                            // and "" is returned.
                            if (response.renameTo(file)) {
                                AHLog.Logi(TAG, "Download completed: $url")
                                continuation.resume(file.path)
                            } else {
                                AHLog.Loge(TAG, "Failed to rename temp file: $url")
                                response.delete()
                                continuation.resume("")
                            }
                        } else {
                            AHLog.Loge(TAG, "Download response is null or file doesn't exist: $url")
                            continuation.resume("")
                        }
                        removeDownloadingFile(url)
                    }

                }
                call.execute(callBack)
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Download exception: $url, error: ${e.message}")
                tmpFile.delete()
                removeDownloadingFile(url)
                continuation.resume("")
            }
        }
    }

    /**
     * Maps a URL to "<external files dir>/h_anim/<MD5 of url>", so download and the lookup in
     * start agree on one file per URL. Returns null for an empty URL or when getExternalFilesDir
     * returns null.
     */
    private fun getFilePath(url: String?): String? {
        return if (!TextUtils.isEmpty(url)) {
            FileUtils.getCacheDir(context, "h_anim")
            context.getExternalFilesDir("h_anim")?.let {
                "${it.path}/${Md5Utils.getMD5(url)}"
            }
        } else null
    }

    /**
     * Returns a path only when the file has already been downloaded. A config saved by
     * updateConfig is therefore shown only after its download finishes and start runs again.
     */
    private fun checkAndProcessAnimationConfig(tempData: RemindMediaItem?): String? {
        val url = tempData?.url ?: return null

        var realPath: String? = null
        val path = getFilePath(url) ?: return null
        if (FileUtils.isFileExists(path)) {
            realPath = path
        }
        return realPath
    }

    /**
     * True only when the single stored key equals today's yyyyMMdd string, an underscore and this
     * exact path. Because only one key is kept, playing a different file overwrites it and the
     * earlier file plays in full again.
     */
    private fun isTodayPlayed(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) return false
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val today = date.format(Date())
        val playedKey = SharedPreferencesUtil.getStringValue(PLAYED_DATE_KEY, "")
        return playedKey == "${today}_$filePath"
    }

    /**
     * Overwrites the single played-date key, so a second file played on the same day replaces the
     * first file's record.
     */
    private fun todayPlayed(filePath: String?) {
        if (filePath.isNullOrEmpty()) return
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val today = date.format(Date())
        SharedPreferencesUtil.putStringValue(PLAYED_DATE_KEY, "${today}_$filePath")
    }

    /**
     * Must be called after the children exist and before start; startDudouAnimation reads both
     * lateinit views and throws if they were never set.
     */
    fun init() {
        logoView = findViewById<GifImageView>(R.id.main_logo_img)
        lottieView = findViewById<LottieAnimationView>(R.id.main_logo_lottie)
    }

    /**
     * When the theme policy skips the remote doodle, the state is cleared so the bundled drawable
     * is shown even though a downloaded file may exist.
     */
    fun start() {
        if (shouldSkipRemoteDoodle()) {
            AHLog.Logi(TAG, "skip cached remote dudou in night mode");
            localPath = null
            animationData = null
            playAnim()
            return
        }
        val cacheConfig = loadCache()
        localPath = checkAndProcessAnimationConfig(cacheConfig)
        animationData = cacheConfig
        playAnim()
    }

    private fun playAnim() {
        AHLog.Logi(TAG, "playAnimation:$animationData")
        startDudouAnimation(animationData)
    }

    /**
     * 加载缓存数据
     */
    private fun loadCache(): RemindMediaItem? {
        val configStr = SharedPreferencesUtil.getStringValue(CACHE_KEY, "")
        AHLog.Logd(TAG, "loadCache:$configStr")
        // Malformed JSON throws, is logged and gives null, which leads to the bundled drawable.
        return try {
            GsonHelper.getInstance().fromJson(configStr, RemindMediaItem::class.java)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
    }

    /**
     * 保存缓存数据
     */
    private fun saveCache(configStr: String?) {
        AHLog.Logd(TAG, "saveCache:$configStr")
        // A null config is stored as an empty string.
        SharedPreferencesUtil.putStringValue(CACHE_KEY, configStr ?: "")
    }

    private fun shouldSkipRemoteDoodle(): Boolean {
        return MainDoodleThemePolicy.shouldSkipRemoteDoodle(
            resources.configuration.uiMode
        )
    }

    /**
     * Does not change what is on screen; it only saves the config and fetches its file for the
     * next start. The download runs in a new IO scope that is not tied to the view's lifecycle,
     * and its result is ignored.
     */
    fun updateConfig(config: RemindMediaItem?) {
        if (shouldSkipRemoteDoodle()) {
            AHLog.Logi(TAG, "skip remote dudou config in night mode");
            return
        }
        AHLog.Logi(TAG, "updateConfig:$config")
        // 保存数据到缓存
        saveCache(config?.toJsonString())
        // 异步下载动画文件
        CoroutineScope(Dispatchers.IO).launch {
            download(config?.url)
        }
    }

    private fun startDudouAnimation(animConfig: RemindMediaItem?) {
        isShowRemoteLogo = false
        // The property is copied to a local so the null-or-empty check below smart-casts it to
        // String.
        val localPath = localPath
        // Clears the logo's old click handler so the bundled drawable is not clickable.
        logoView.setOnClickListener(null)

        if (localPath.isNullOrEmpty()) {
            AHLog.Logi(TAG, "play dudou use res")
            logoView.visibility = View.VISIBLE
            lottieView.visibility = View.GONE
            logoView.setImageResource(R.drawable.ah_aic_main_logo)
            return
        }

        // 检查 type 字段，按类型显示
        when (animConfig?.type) {
            "gif", "img" -> {
                // Both "gif" and "img" go through GifDrawable first; files it cannot decode as GIF
                // reach the catch below.
                isShowRemoteLogo = true
                AHLog.Logi(TAG, "play dudou use img local file:$localPath")
                logoView.visibility = View.VISIBLE
                lottieView.visibility = View.GONE
                try {
                    // GifDrawable throws for files that are not GIFs, so a static image ends up in
                    // setImageURI.
                    val gifDrawable = GifDrawable(File(localPath))
                    if (isTodayPlayed(localPath)) {
                        AHLog.Logi(TAG, "gif already played today, skip to last frame")
                        gifDrawable.stop()
                        // Index numberOfFrames - 1 is the last frame; for a 10-frame GIF that is
                        // frame 9.
                        gifDrawable.seekToFrame(gifDrawable.numberOfFrames - 1)
                    } else {
                        // With one loop, the listener runs when that pass ends and pins the last
                        // frame, so the GIF does not restart.
                        gifDrawable.setLoopCount(1)
                        gifDrawable.addAnimationListener {
                            gifDrawable.stop()
                            gifDrawable.seekToFrame(gifDrawable.numberOfFrames - 1)
                        }
                        // The file is marked as played when playback starts, so if start runs
                        // again today it shows the last frame.
                        todayPlayed(localPath)
                    }
                    logoView.setImageDrawable(gifDrawable)
                } catch (e: Exception) {
                    AHLog.Logi(TAG, "not a gif, fallback to setImageURI")
                    logoView.setImageURI(Uri.fromFile(File(localPath)))
                }
                // A click opens the config's router only if it is non-null.
                logoView.click {
                    animConfig?.router?.let { open(it) }
                }
                trackExposure("/BrireTecMall.ali_dr.home", "/BrireTecMall.ali_dr.home_doodle_exp", spm = "a2jk0e.home.doodle.exp")
            }

            "lottie" -> {
                isShowRemoteLogo = true
                AHLog.Logi(TAG, "play dudou use lottie local file:$localPath")
                logoView.visibility = View.GONE
                lottieView.visibility = View.VISIBLE
                val inputStream = File(localPath).inputStream()
                // localPath is passed as the cache key, so each downloaded file is cached under
                // its own path.
                lottieView.setAnimation(inputStream, localPath)
                if (isTodayPlayed(localPath)) {
                    AHLog.Logi(TAG, "lottie already played today, skip to last frame")
                    // Progress 1f shows the Lottie animation's final frame without playing it.
                    lottieView.progress = 1f
                } else {
                    lottieView.playAnimation()
                    todayPlayed(localPath)
                }
                lottieView.click {
                    animConfig?.router?.let { open(it) }
                }
                trackExposure("/BrireTecMall.ali_dr.home", "/BrireTecMall.ali_dr.home_doodle_exp", spm = "a2jk0e.home.doodle.exp")
            }

            else -> {
                // An unknown or null type falls back to the bundled drawable even when a file
                // exists, and isShowRemoteLogo stays false.
                logoView.visibility = View.VISIBLE
                lottieView.visibility = View.GONE
                logoView.setImageResource(R.drawable.ah_aic_main_logo)
            }
        }
    }
}
