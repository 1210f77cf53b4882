/*
 * Caches one splash promotion as JSON in private preferences and hands it back only while it is
 * still usable. It also tracks whether the promotion is being shown, so other code can wait for it
 * to end. save serializes the data and starts GIF prefetching; get deserializes it, drops expired
 * entries and rejects ones without an image URL. The show flag and listener queue follow the same
 * pattern as the guidance manager: markPromoStart, then markPromoFinish, which flushes queued
 * listeners on the main thread.
 */
package com.briretec.llm.assistant.main.splash

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import com.taobao.diandian.util.AHLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 开屏推广数据管理器
 * 持久化接口返回的推广数据
 */
object SplashPromoManager {

    private const val TAG = "SplashPromoManager"
    private const val PREF_FILE = "splash_promo_pref"
    private const val KEY_PROMO_DATA = "splash_promo_data"

    /**
     * 广告展示中标志
     * 当广告正在显示时会被设置为 true，广告结束后设置为 false
     */
    @Volatile
    private var isShowingPromo = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private val onFinishListeners = mutableListOf<Runnable>()

    private val sp by lazy {
        GlobalConfig.getApplication().getSharedPreferences(PREF_FILE, android.content.Context.MODE_PRIVATE)
    }

    /**
     * Parses expireTime in the pattern year-month-day hour:minute:second using the device's
     * default time zone; a value in any other shape throws, and the catch in get turns that into
     * null.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /**
     * 获取缓存的推广数据
     * @return 推广数据，如果不存在或已过期返回 null
     */
    fun get(): SplashPromoOutData? {
        try {
            val promoJson = sp.getString(KEY_PROMO_DATA, null)
            if (TextUtils.isEmpty(promoJson)) {
                return null
            }
            val promoData = GsonHelper.getInstance().fromJson(promoJson, SplashPromoOutData::class.java)
            if (promoData == null) {
                return null
            }

            // 检查是否过期
            if (!TextUtils.isEmpty(promoData.expireTime)) {
                val expireTime = dateFormat.parse(promoData.expireTime)
                if (expireTime != null && expireTime.before(Date())) {
                    AHLog.Logd(TAG, "promo expired: ${promoData.expireTime}")
                    // Only expiry deletes the stored entry; a missing image URL or a parse failure
                    // returns null but leaves the JSON in place, so later calls take the same
                    // path.
                    clear()
                    return null
                }
            }

            // 图片 URL 为空则无效
            if (TextUtils.isEmpty(promoData.imageUrl)) {
                return null
            }

            return promoData
        } catch (e: Exception) {
            AHLog.Logd(TAG, "get error: ${e.message}")
            return null
        }
    }

    /**
     * 保存推广数据
     * @param data 推广数据
     */
    fun save(data: SplashPromoOutData) {
        try {
            val dataJson = GsonHelper.getInstance().toJson(data)
            sp.edit().putString(KEY_PROMO_DATA, dataJson).apply()
            AHLog.Logd(TAG, "save splash promo: $dataJson")
            // 预取 GIF 缓存
            SplashPromoGifCache.prefetch(GlobalConfig.getApplication(), data)
        } catch (e: Exception) {
            AHLog.Logd(TAG, "save error: ${e.message}")
        }
    }

    /**
     * 清除推广数据
     */
    fun clear() {
        sp.edit().remove(KEY_PROMO_DATA).apply()
    }

    /**
     * 检查广告是否正在展示
     */
    @JvmStatic
    fun isShowingPromo(): Boolean {
        return isShowingPromo
    }

    /**
     * 添加广告结束监听
     * 如果当前没有正在展示广告，则立即执行
     */
    @JvmStatic
    fun addOnFinishListener(listener: Runnable) {
        if (!isShowingPromo) {
            mainHandler.post { listener.run() }
        } else {
            onFinishListeners.add(listener)
        }
    }

    /**
     * 标记广告结束，通知所有监听者
     */
    @JvmStatic
    fun markPromoFinish() {
        isShowingPromo = false
        mainHandler.post {
            val listeners = ArrayList(onFinishListeners)
            onFinishListeners.clear()
            listeners.forEach { it.run() }
        }
    }

    /**
     * 标记广告开始展示
     */
    @JvmStatic
    fun markPromoStart() {
        isShowingPromo = true
    }
}
