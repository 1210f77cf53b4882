/*
 * Keeps a process-wide flag for whether the splash guidance is on screen, and holds finish
 * callbacks until it ends; it also persists the app version recorded by saveVersion. Callers set
 * the flag with markPromoStart and clear it with markPromoFinish. While the flag is true,
 * addOnFinishListener queues the callback; otherwise it posts the callback to the main thread at
 * once.
 */
package com.briretec.llm.assistant.main.splash

import android.os.Handler
import android.os.Looper
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import kotlin.jvm.JvmStatic

/**
 * 开屏引导管理器
 *
 * 记录引导展示版本号，并管理引导展示状态与结束监听。
 */
object SplashGuidanceManager {

    private const val TAG = "SplashGuidanceManager"
    private const val PREF_FILE = "splash_guidance_pref"

    private const val KEY_PROMO_DATA = "splash_guidance_data"

    private const val KEY_PROMO_DATA_KEY = "splash_guidance_data_KEY"

    private val mainHandler = Handler(Looper.getMainLooper())
    private val onFinishListeners = mutableListOf<Runnable>()

    @Volatile
    private var isShowingGuidance = false

    private val sp by lazy {
        GlobalConfig.getApplication().getSharedPreferences(PREF_FILE, android.content.Context.MODE_PRIVATE)
    }

    /**
     * 添加引导结束监听
     * 如果当前没有正在展示引导，则立即执行
     */
    @JvmStatic
    fun addOnFinishListener(listener: Runnable) {
        if (!isShowingGuidance) {
            mainHandler.post { listener.run() }
        } else {
            onFinishListeners.add(listener)
        }
    }

    @JvmStatic
    fun getVersion(): String {
        // Returns an empty string when saveVersion has never succeeded or after clear has run.
        val str = sp.getString(KEY_PROMO_DATA_KEY, "")
        return str ?: ""
    }

    fun clear() {
        sp.edit().remove(KEY_PROMO_DATA).remove(KEY_PROMO_DATA_KEY).apply()
    }

    @JvmStatic
    fun isShowingGuidance(): Boolean {
        return isShowingGuidance
    }

    /**
     * 标记引导结束，通知所有监听者
     */
    @JvmStatic
    fun markPromoFinish() {
        isShowingGuidance = false
        mainHandler.post {
            // The flag is already false here, so listeners added meanwhile are posted behind this
            // batch and run after it; copying before clearing keeps the batch fixed while it runs.
            val listeners = ArrayList(onFinishListeners)
            onFinishListeners.clear()
            listeners.forEach { it.run() }
        }
    }

    /**
     * 标记引导开始
     */
    @JvmStatic
    fun markPromoStart() {
        isShowingGuidance = true
    }

    /**
     * 记录引导展示版本号
     */
    @JvmStatic
    fun  saveVersion() {
        try {
            sp.edit().putString(KEY_PROMO_DATA_KEY, GlobalConfig.getVersion()).apply()
        } catch (e: Exception) {
            AHLog.Logd(TAG, "save error: ${e.message}")
        }
    }
}
