/*
 * Plays the home screen's intro as a chain of steps read from a JSON array, each step named dudou,
 * ball, search_type or tips. start() loads the cached config and plays the step at playPosition;
 * unless every referenced asset is already on disk, it plays the built-in four-step list instead.
 * Each step's end callback calls playNext(), which advances the index and calls stop() once it
 * passes the last entry. isRunning is the shared gate that the delayed callbacks check, so stop()
 * halts the chain. updateConfig() stores a new config and downloads its assets in the background
 * for a later start(), and a companion-level set keeps one download per URL at a time.
 */
package com.briretec.llm.assistant.main.views

import android.animation.Animator
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.heightScaling
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.nineoldandroids.animation.ValueAnimator
import com.taobao.diandian.util.AHLog
import com.uc.pushbase.SharedPreferencesUtil
import com.uc.util.base.endecode.Md5Utils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * init() must run once the child views exist and before start() or stop(), because both read the
 * lateinit views it fills.
 */
class DudouAnimationConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * The steps being played. Each entry is a JSONObject with a name and, in downloaded configs, a
     * gif or lottie URL, plus the localPath added during checking.
     */
    private var animationList: JSONArray? = null
    /**
     * Index into animationList of the current step; it is -1 before the first start() and ends
     * equal to the list size when a run finishes through playNext().
     */
    private var playPosition = -1

    lateinit var logoView: GifImageView
    private lateinit var logoContainer: ViewGroup

    private lateinit var searchTypeList: HomeSearchTypeView

    /**
     * Set by start() and cleared by stop(). Callbacks scheduled by the steps read it, so nothing
     * advances after stop().
     */
    var isRunning: Boolean = false

    fun init() {
        logoView = findViewById(R.id.main_logo_lottie)
        searchTypeList = findViewById(R.id.search_type_list)
        logoContainer = findViewById(R.id.main_logo_animation_container)
        logoContainer.layoutParams.height = heightScaling(428)
    }

    fun start() {
        // A second start() during a run is ignored, so the position is not reset midway.
        if (isRunning) {
            return
        }
        // Re-reads the cache on each start, so a config saved by updateConfig() is used from the
        // next run, not the current one.
        animationList = checkAndProcessAnimationConfig(JSON.parseArray(loadCache()))
        isRunning = true
        playPosition = 0
        playAnimation()
    }

    /**
     * Resolves each entry's asset, and falls back to DEFAULT_ANIM as a whole. Entries named dudou
     * use their gif URL and all others their lottie URL. When a URL is set, the file from
     * getFilePath must exist, and its path is then written back into the entry as localPath. For
     * example, with three entries whose second file is not yet downloaded, the result is the
     * default four-step list. Entries without a URL are kept without localPath, and a null array
     * also yields the default.
     */
    private fun checkAndProcessAnimationConfig(animArray: JSONArray?): JSONArray {
        var isAllFileExists = true
        animArray?.forEach {
            val info = it as JSONObject
            val url: String? = if (ANIM_DUDOU == info.getString("name")) {
                info.getString("gif")
            } else {
                info.getString("lottie")
            }
            if (!TextUtils.isEmpty(url)) {
                val filePath = getFilePath(url)
                if (!FileUtils.isFileExists(filePath)) {
                    isAllFileExists = false
                    // Only skips to the next entry; the cleared flag already decides the result.
                    return@forEach
                }
                info["localPath"] = filePath
            }
        }
        return if (!isAllFileExists || animArray == null) {
            JSON.parseArray(DEFAULT_ANIM)
        } else {
            animArray
        }
    }

    /**
     * Maps a URL to a file under the app's external h_anim directory, named by the URL's MD5, so
     * download() and the existence check agree on one path per URL. Returns null for an empty URL
     * or when getExternalFilesDir gives null.
     */
    private fun getFilePath(url: String?): String? {
        var filePath: String? = null
        if (!TextUtils.isEmpty(url)) {
            val filesDir = context.getExternalFilesDir("h_anim")
            if (filesDir != null) {
                filePath = filesDir.path + "/" + Md5Utils.getMD5(url)
            }
        }
        return filePath
    }

    /**
     * Clearing isRunning first makes pending tips, GIF-poll and splash callbacks see the run as
     * over. The ball and splash views are found by the ids given at creation and detached; the
     * tips view is left in place.
     */
    fun stop() {
        if (isRunning) {
            isRunning = false
            if (logoView.drawable != null) {
                if (logoView.drawable is GifDrawable) {

                }
            }
            searchTypeList.stop()
            val ball = findViewById<View>(R.id.main_animation_ball)
            if (ball != null) {
                val parent = ball.parent as ViewGroup
                parent.removeView(ball)
            }
            val splashke = findViewById<View>(R.id.main_animation_ball_splash_effect)
            if (splashke != null) {
                val parent = splashke.parent as ViewGroup
                parent.removeView(splashke)
            }
        }
    }

    /**
     * Reads the config under the same key saveCache() writes, defaulting to an empty string when
     * nothing is stored.
     */
    private fun loadCache(): String {
        val cache = SharedPreferencesUtil.getStringValue("main_animation", "")
        AHLog.Logd(TAG, "loadCache:$cache")
        return cache
    }

    /**
     * Called by the steps' end callbacks. For example, with the four default steps, finishing the
     * tips step at index 3 raises playPosition to 4, which equals the size, so stop() ends the
     * run. A null list counts as size 0.
     */
    internal fun playNext() {
        playPosition++
        if (playPosition >= (animationList?.size ?: 0)) {
            stop()
            return
        }
        playAnimation()
    }

    /**
     * Ignores an index outside the list. A name matching none of the four constants starts nothing
     * and calls nothing, so the run stays on that step.
     */
    private fun playAnimation() {
        if (animationList == null || animationList!!.size <= playPosition || playPosition < 0) {
            return
        }
        val info = animationList!![playPosition] as JSONObject
        AHLog.Logi(TAG, "playAnimation:$info")
        when (info.getString("name")) {
            ANIM_DUDOU -> {
                startDudouAnimation(info)
                // The dudou step also shows the one-shot tips animation, which removes itself and
                // does not advance. Posting defers it to a later turn of the main thread's queue.
                // The GIF's frame check is what moves the run on.
                post {
                    startTipsAnimation(false, true)
                }
            }
            ANIM_BALL -> startBallAnimation()
            ANIM_SEARCH_TYPE -> startSearchTypeAnimation()
            // The last default step uses the _always tips asset, keeps its view on screen and
            // advances when it ends.
            ANIM_TIPS -> startTipsAnimation(true, false)
        }
    }

    private fun startSearchTypeAnimation() {
        // The run advances only through the lambda handed to searchTypeList.play.
        searchTypeList.play {
            playNext()
        }
    }

    /**
     * isHideAfterPlay picks the one-shot asset and removes the view when it ends; isContinue
     * decides whether that end calls playNext(). The view is placed in this layout's coordinates
     * by adding searchTypeList's position to ll_search_literature's position within it.
     */
    private fun startTipsAnimation(isContinue: Boolean, isHideAfterPlay: Boolean) {
        // Removes a tips view left by an earlier step without advancing, so only one view holds
        // the main_tips_lottie id.
        clearTips(false)
        val relateView = findViewById<View>(R.id.ll_search_literature)
        val tipsLottie = LottieAnimationView(context)
        if (isHideAfterPlay) {
            tipsLottie.setAnimation(R.raw.lottie_main_search_type_tips)
        } else {
            tipsLottie.setAnimation(R.raw.lottie_main_search_type_tips_always)
        }
        tipsLottie.id = R.id.main_tips_lottie
        val tipsHeight = heightScaling(74)
        // Width follows height at a fixed ratio; for example, a height of 74 px gives 190 px.
        val tipsWidth = (tipsHeight * 2.5675676f).toInt()
        val tipsLayoutParams = ViewGroup.LayoutParams(tipsWidth, tipsHeight)
        tipsLottie.layoutParams = tipsLayoutParams
        // Centred over the related view when that view is wider than the tips: a 300 px view and
        // 190 px tips give a 55 px inset. Otherwise the tips are aligned 3 dp left of the view's
        // left edge.
        if (relateView.width > tipsWidth) {
            tipsLottie.x =
                searchTypeList.x + relateView.x + (relateView.width - tipsWidth) / 2
        } else {
            tipsLottie.x = searchTypeList.x + relateView.x - dp2px(3)
        }
        // Puts the bottom of the tips on the related view's top edge.
        tipsLottie.y =
            searchTypeList.y + relateView.y - tipsLayoutParams.height
        addView(tipsLottie)
        tipsLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (isHideAfterPlay) {
                    removeView(tipsLottie)
                }
                // Checks isRunning so a tips animation that ends after stop() does not restart the
                // chain.
                if (isRunning && isContinue) {
                    playNext()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        tipsLottie.playAnimation()
    }

    /**
     * Schedules playNext after the remaining frames at an assumed 30 fps. For example, maxFrame 60
     * and frame 30 gives 1000 ms. startTipsAnimation only removes the earlier tips view (advance
     * false): its own steps advance the run.
     */
    fun clearTips(advance: Boolean = true) {
        val tips = findViewById<LottieAnimationView>(R.id.main_tips_lottie)
        if (tips != null) {
            var delayed =
                ((tips.maxFrame - tips.frame) * 1000 / 30f).toLong()
            AHLog.Logd(TAG, "${tips.maxFrame} - ${tips.frame} delayed:$delayed")
            if (delayed <= 0) {
                delayed = 0
            }
            tips.postDelayed({
                if (isRunning && advance) {
                    playNext()
                }
            }, delayed)
            val parent = tips.parent as ViewGroup
            parent.removeView(tips)
        }
    }

    /**
     * Moves a small ball from beside the logo to the top edge of searchTypeList, centred on
     * ll_search_literature. It travels a quadratic Bezier curve over 800 ms after a 120 ms
     * fade-in, and the splash effect it starts at the end carries the run forward.
     */
    private fun startBallAnimation() {
        val projectView = createBallView()
        // Start X is inset from the logo's right edge by a fraction of the logo width; the ball's
        // width is then subtracted so its right edge lands on that point.
        val offsetDirectProjectX = -0.1952381f * logoView.layoutParams.width
        val offsetDirectProjectY = 76f
        val projectStartX =
            logoView.x + logoView.layoutParams.width + offsetDirectProjectX - projectView.layoutParams.width
        val projectStartY = logoView.y + heightScaling(offsetDirectProjectY.toInt())
        val relateView = searchTypeList.findViewById<View>(R.id.ll_search_literature)
        // End X centres the ball on ll_search_literature; end Y is searchTypeList's top.
        val projectEndX =
            searchTypeList.x + relateView.x + relateView.width / 2 - projectView.layoutParams.width / 2
        val projectEndY = searchTypeList.y
        val ballCenterY = (projectView.layoutParams.height / 2).toFloat()

        // 贝塞尔曲线控制点
        val controlX = (projectStartX + projectEndX) / 2 - (projectStartX + projectEndX) / 4
        // controlX reduces to (startX + endX) / 4 and controlY to 2·ballCenterY minus the mean of
        // the start and end Y. For example, start (400, 100), end (200, 500) and a 12 px ball give
        // control (150, -288), so at progress 0.5 the ball is at x = 225, y = 0.25·100 +
        // 0.5·(-288) + 0.25·500 = 6.
        val controlY = ballCenterY - ((projectStartY + projectEndY) / 2 - ballCenterY)
        projectView.x = projectStartX
        projectView.y = projectStartY
        projectView.visibility = VISIBLE
        projectView.alpha = 0f
        // The fade lasts as long as the delay before the path animator starts below, so the ball
        // is fully shown before it moves.
        projectView.animate().alpha(1f).setDuration(120).start()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            // Skips frames once stop() has detached the ball.
            if (!animator.isRunning || projectView.parent == null) {
                return@addUpdateListener
            }
            // 获取动画进度
            val progress = it.animatedValue as Float
            // 计算B点的位置
            val bx =
                (1 - progress) * (1 - progress) * projectStartX + 2 * progress * (1 - progress) * controlX + progress * progress * projectEndX
            // B(t) = (1−t)²·start + 2t(1−t)·control + t²·end, and the linear interpolator makes t
            // follow elapsed time evenly.
            val by =
                (1 - progress) * (1 - progress) * projectStartY + 2 * progress * (1 - progress) * controlY + progress * progress * projectEndY
            projectView.x = bx
            projectView.y = by
        }
        animator.addListener(object : com.nineoldandroids.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: com.nineoldandroids.animation.Animator) {}
            // Advancing is left to the splash effect's end listener rather than done here.
            override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator) {
                if (!animator.isRunning || projectView.parent == null) {
                    return
                }
                val parent = projectView.parent as ViewGroup
                parent.removeView(projectView)
                startBallSplashEffectAnimation(relateView)
            }

            override fun onAnimationCancel(animation: com.nineoldandroids.animation.Animator) {}
            override fun onAnimationRepeat(animation: com.nineoldandroids.animation.Animator) {}
        })

        // 创建一个延迟的runnable，确保动画在120ms后启动
        val delayedRunnable = Runnable {
            animator.start()
        }
        // 在120ms后执行runnable
        postDelayed(delayedRunnable, 120)
    }

    /**
     * The ball starts GONE until startBallAnimation positions it. It is inserted at index 0 of the
     * logo container, so the container's other children draw over it. Its id is how stop() finds
     * it.
     */
    private fun createBallView(): View {
        val ball = ImageView(context)
        ball.setImageResource(R.drawable.ah_aic_main_anim_ball)
        ball.visibility = GONE
        ball.id = R.id.main_animation_ball
        logoContainer.addView(
            ball,
            0,
            ViewGroup.LayoutParams(dp2px(12), dp2px(12))
        )
        return ball
    }

    /**
     * The splash spans the related view's width, is 25 dp tall, overlaps searchTypeList's top by 5
     * dp and sits at child index 1 of this layout. On end it detaches itself and advances, but
     * only while running and still attached, so a splash finishing after stop() does nothing.
     */
    internal fun startBallSplashEffectAnimation(relateView: View) {
        val ballSplashEffect = LottieAnimationView(context)
        ballSplashEffect.id = R.id.main_animation_ball_splash_effect
        val ballSplashEffectWidth = relateView.width
        val ballSplashEffectHeight = dp2px(25)
        val ballSplashEffectLayoutParams = ViewGroup.LayoutParams(
            ballSplashEffectWidth,
            ballSplashEffectHeight
        )
        ballSplashEffect.layoutParams = ballSplashEffectLayoutParams
        ballSplashEffect.x = searchTypeList.x
        ballSplashEffect.y =
            searchTypeList.y - ballSplashEffectLayoutParams.height + dp2px(5)
        addView(ballSplashEffect, 1)

        ballSplashEffect.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (!isRunning || ballSplashEffect.parent == null) {
                    return
                }
                val parent = ballSplashEffect.parent as ViewGroup
                parent.removeView(ballSplashEffect)
                playNext()
            }

            override fun onAnimationStart(animation: Animator) {}
        })

        ballSplashEffect.playAnimation()
    }

    /**
     * Loads the configured GIF into logoView when the entry has a localPath; otherwise the
     * drawable logoView already holds is played. Only a GifDrawable gets the frame check, so with
     * any other drawable this step does not call playNext().
     */
    private fun startDudouAnimation(info: JSONObject) {
        val localPath = info.getString("localPath")
        if (TextUtils.isEmpty(localPath)) {
            AHLog.Logi(TAG, "play dudou use res")
        } else {
            AHLog.Logi(TAG, "play dudou use local file:$localPath")
            logoView.setImageURI(Uri.fromFile(File(localPath)))
        }
        val gifDrawable = logoView.drawable as? GifDrawable
        gifDrawable?.apply {
            // Plays once and advances about four frames before the end. For example, with 50
            // frames the next step starts when frame 46 is reached, polled every 41 ms. With fewer
            // than four frames, targetFrame is negative and the first check advances at once.
            // A GIF an earlier run left stopped on its last frame starts over.
            if (!gifDrawable.isRunning) {
                gifDrawable.reset()
                gifDrawable.start()
            }
            loopCount = 1
            val totalFrames = numberOfFrames
            val targetFrame = totalFrames - 4
            val duration = 41
            
            // 使用标记防止重复触发
            var hasTriggeredNext = false
            
            // 创建一个轮询检查任务
            val progressChecker = object : Runnable {
                override fun run() {
                    // The checker stops polling without advancing once the run is stopped or the
                    // GIF is no longer running.
                    if (!hasTriggeredNext && this@DudouAnimationConstraintLayout.isRunning && gifDrawable.isRunning) {
                        val currentFrame = getCurrentFrameIndex()
                        if (currentFrame >= targetFrame) {
                            hasTriggeredNext = true
                            playNext()
                        } else {
                            // 继续检查
                            logoView.postDelayed(this, duration.toLong())
                        }
                    }
                }
            }
            
            logoView.post(progressChecker)

            addAnimationListener {
                // 播放结束后锁定在最后一帧
                gifDrawable.stop()
                gifDrawable.seekToFrame(gifDrawable.numberOfFrames - 1)
            }
        }
    }

    companion object {
        const val TAG = "MainAnim"
        private val downloadingFiles: MutableSet<String> = mutableSetOf()

        @Synchronized
        private fun isDownloading(url: String): Boolean {
            return downloadingFiles.contains(url)
        }

        @Synchronized
        private fun addDownloadingFile(url: String) {
            downloadingFiles.add(url)
        }

        @Synchronized
        private fun removeDownloadingFile(url: String) {
            downloadingFiles.remove(url)
        }
        /**
         * Fallback sequence with no URLs: the dudou step plays the logo's existing drawable,
         * followed by the ball, search type and tips steps.
         */
        const val DEFAULT_ANIM =
            "[{\"name\":\"dudou\"},{\"name\":\"ball\"},{\"name\":\"search_type\"},{\"name\":\"tips\"}]"
        const val ANIM_DUDOU = "dudou"
        const val ANIM_BALL = "ball"
        const val ANIM_SEARCH_TYPE = "search_type"
        const val ANIM_TIPS = "tips"
    }

    /**
     * Returns the local path for url, or an empty string when the URL is empty, already
     * downloading or yields no path, or when the request fails. An existing file is returned
     * without a request. The callback is given the .temp sibling's directory and name, and the
     * file it reports is renamed to the final name. The final path therefore appears only when the
     * transfer completes, and that path is what checkAndProcessAnimationConfig tests.
     */
    internal suspend fun download(url: String?): String {
        if (url.isNullOrEmpty()) return ""

        if (isDownloading(url)) return ""
        val dstPath = getFilePath(url) ?: return ""
        val dstFile = File(dstPath)

        // 如果文件已经存在，直接返回路径
        if (dstFile.exists()) {
            AHLog.Logd(TAG, "File already exists: $url")
            return dstFile.path
        }

        val tempFile = File("$dstPath.temp")
        // Suspends until one of the callbacks or the catch block resumes the continuation with a
        // path or an empty string.
        return suspendCoroutine { continuation ->
            try {
                // 将URL添加到下载中的文件集合
                addDownloadingFile(url)

                OkHttpUtils.get().url(url).tag(url).build().execute(object : FileCallBack(tempFile.parentFile?.path, tempFile.name) {
                    override fun onBefore(request: Request?, id: Int) {
                        AHLog.Logi(TAG, "Start downloading: $url")
                    }

                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        AHLog.Logi(TAG, "Download progress: $url, $progress")
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        AHLog.Loge(TAG, "Download failed: $url, error: ${e?.message}")
                        tempFile.delete()
                        removeDownloadingFile(url)
                        continuation.resume("")
                    }

                    // Whatever the outcome, the URL leaves the downloading set, so a later
                    // updateConfig() can fetch it again.
                    override fun onResponse(response: File?, id: Int) {
                        if (response != null && response.exists()) {
                            if (response.renameTo(dstFile)) {
                                AHLog.Logi(TAG, "Download completed: $url")
                                continuation.resume(dstFile.path)
                            } else {
                                AHLog.Loge(TAG, "Failed to rename temp file: $url")
                                response.delete()
                                continuation.resume("")
                            }
                        } else {
                            AHLog.Loge(TAG, "Download response is null or file doesn't exist: $url")
                            continuation.resume("")
                        }
                        // 下载完成后移除URL
                        removeDownloadingFile(url)
                    }
                })
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Download exception: $url, error: ${e.message}")
                tempFile.delete()
                // 发生异常时也要移除URL
                removeDownloadingFile(url)
                continuation.resume("")
            }
        }
    }

    /**
     * Saves the config first, even when it is null or empty, so the next start() reads it.
     * Downloads then run on the IO dispatcher one after another, because each download() call
     * suspends until its request finishes. Results are not returned; the next start() finds the
     * files on disk.
     */
    fun updateConfig(config: String?) {
        AHLog.Logi(TAG, "updateConfig:$config")
        saveCache(config)
        if (TextUtils.isEmpty(config)) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val parseArray = JSON.parseArray(config) ?: return@launch
            // Same field choice as checkAndProcessAnimationConfig (gif for dudou entries, lottie
            // for the rest), so the files downloaded are the ones that check looks for.
            parseArray.forEach {
                val info = it as JSONObject
                if (ANIM_DUDOU == info.getString("name")) {
                    val url = info.getString("gif")
                    if (!TextUtils.isEmpty(url)) {
                        download(url)
                    }
                } else {
                    val url = info.getString("lottie")
                    if (!TextUtils.isEmpty(url)) {
                        download(url)
                    }
                }
            }
        }
    }

    /**
     * Null is stored as an empty string under the key loadCache() reads.
     */
    private fun saveCache(config: String?) {
        AHLog.Logd(TAG, "saveCache:$config")
        SharedPreferencesUtil.putStringValue("main_animation", config ?: "")
    }
}
