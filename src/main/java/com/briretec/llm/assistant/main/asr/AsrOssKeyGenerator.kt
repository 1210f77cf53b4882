/*
 * Builds object storage keys for recorded ASR audio. generate stamps one UTC time into both an
 * hourly directory path and a millisecond file-name prefix. It then joins the user hash, OS
 * release, engine with its version, fixed language and audio format, and status with underscores.
 * Values from callers and the device pass through sanitize, so slashes or underscores in them
 * cannot add path levels or name fields.
 */
package com.briretec.llm.assistant.main.asr

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build
import com.taobao.selvodor.GlobalConfig
import com.ut.device.UTDevice
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AsrOssKeyGenerator {

    const val ENGINE_VOLCENGINE = "volcengine"
    const val ENGINE_FUNASR = "funasr"

    /** 状态码：正常 */
    const val STATUS_OK = "0"
    private const val ROOT_DIR = "asr-records"
    private const val LANG = "zh-CN"
    private const val AUDIO_FORMAT = "16k-mono-pcm"
    private const val FILE_EXT = "wav"
    private const val PLATFORM = "android"

    /** 各引擎版本号静态映射 */
    private val ENGINE_VERSIONS = mapOf(
        ENGINE_VOLCENGINE to "0.0.14.6.1",
        ENGINE_FUNASR to "2.7.4"
    )

    /**
     * A new instance per call avoids sharing SimpleDateFormat, which is not thread-safe; Locale.US
     * and UTC keep output independent of device settings.
     */
    private fun createUtcFormat(pattern: String): SimpleDateFormat {
        return SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * 生成 ASR 录音文件完整 OSS key。
     *
     * OSS key 格式：
     * ```
     * asr-records/{engine}/{yyyy}/{MM}/{dd}/{HH}/android/
     *   {yyyyMMdd}T{HHmmssSSS}Z_{uidHash}_android-{系统版本}_{engine}-{version}_zh-CN_16k-mono-pcm_{status}.wav
     * ```
     *
     * @param engine 引擎标识（`ENGINE_VOLCENGINE` / `ENGINE_FUNASR`）
     * @param status 状态码（如 `STATUS_OK`）
     * @return 完整 OSS key（含目录路径 + 扩展名）
     */
    fun generate(engine: String, status: String, userId: String): String {
        // One Date feeds both formats, so the directory hour and the file timestamp always agree.
        val utc = Date()

        val dirTime = createUtcFormat("yyyy/MM/dd/HH").format(utc)
        val nameTime = createUtcFormat("yyyyMMdd'T'HHmmssSSS'Z'").format(utc)

        // An engine missing from ENGINE_VERSIONS gets version "na" instead of failing.
        val name = listOf(
            nameTime,
            sanitize(genUidHash(userId)),
            "android-${sanitize(Build.VERSION.getRELEASE() ?: "0")}",
            "${sanitize(engine)}-${sanitize(ENGINE_VERSIONS[engine] ?: "na")}",
            LANG,
            AUDIO_FORMAT,
            sanitize(status)
        ).joinToString("_") + ".$FILE_EXT"

        return "$ROOT_DIR/${sanitize(engine)}/$dirTime/$PLATFORM/$name"
    }

    private fun sanitize(value: String): String {
        // Any character other than ASCII letters, digits, dot or hyphen becomes a hyphen, so
        // "user_1/a" becomes "user-1-a".
        return value.replace(Regex("[^A-Za-z0-9.-]"), "-")
    }

    fun genUidHash(userId: String?): String {
        // A null or blank id uses the device fallback; otherwise the result is "u-" plus the first
        // 8 lowercase hex characters of the MD5.
        return if (!userId.isNullOrBlank()) "u-${md5Hex(userId).take(8)}" else deviceHashFallback()
    }

    /** 匿名用户兜底：用 UTDID（设备唯一标识）的 MD5 前 8 位 */
    private fun deviceHashFallback(): String {
        // Any failure while reading or hashing the device id yields "u-unknown".
        return runCatching {
            "u-${md5Hex(UTDevice.getUtdid(GlobalConfig.getApplication())).take(8)}"
        }.getOrDefault("u-unknown")
    }

    private fun md5Hex(value: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        // Each byte is formatted as two lowercase hex digits, so the 16-byte digest gives 32
        // characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
