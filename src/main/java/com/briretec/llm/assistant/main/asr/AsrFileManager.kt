/*
 * Keeps a list of recorded audio clips, each tied to its recognized text and an upload key. A
 * recording starts with onRecordStart and ends with onRecordStop, and setAsrText can arrive at any
 * point. onRecordStart picks a new folder name (folder layout) or notes which files already exist
 * (flat layout). onRecordStop finds the new .wav file and stores a record with a pre-generated
 * ossKey. report later uploads each file, deletes it locally, sends one tracking event listing
 * key, text and timestamp, and removes the handled records. configureForEngine sets the directory,
 * prefix and layout that every file lookup reads, so it should run before recording starts.
 */
package com.briretec.llm.assistant.main.asr

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.briretec.client.usertrack.UserTrackHelper
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.utils.FileUploader
import com.taobao.diandian.util.AHLog
import com.taobao.login4android.Login
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ASR 录音文件管理器
 * 管理录音文件夹路径、ASR 文本关联、本地归档和删除、OSS 上传
 */
class AsrFileManager {

    companion object {
        private const val TAG = "AsrFileManager"
        private const val ASR_DIR = "asr"
        private const val ORIGIN_PREFIX = "origin_"
        /**
         * The pattern gives 15-character folder names of digits around one underscore, with a
         * resolution of one second.
         */
        private val FOLDER_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        private const val FILE_EXT = "wav"
        private const val WAV_SUFFIX = ".$FILE_EXT"
        private const val SCENE = "asr"
    }

    /**
     * These four fields are changed only together by configureForEngine, and every path lookup
     * below reads them.
     */
    private var engineBaseDir: String = ASR_DIR
    private var engineFilePrefix: String = ORIGIN_PREFIX
    private var isFolderMode: Boolean = true
    private var engineName: String = "volcengine"

    /**
     * folderName holds the record key: the folder name in folder layout, or the file name without
     * ".wav" in flat layout. asrText is mutable so that text arriving after stop can still be
     * attached.
     */
    data class AsrRecord(
        val folderName: String,   // 录音文件夹名
        val fileName: String,     // 原始录音文件名
        var asrText: String,       // ASR 识别结果
        val t: Long = 0L,          // 音频文件时间戳
        val ossKey: String,

    )

    // 已记录的录音
    private val records = CopyOnWriteArrayList<AsrRecord>()

    // 当前录音文件夹名
    private var currentFolderName: String? = null

    // 临时 ASR 文本（录音期间积累）
    private var currentAsrText: String = ""

    // 录音开始前已存在的录音文件名（flat mode 去重用）
    private var existingFileNames: Set<String> = emptySet()

    // 最近一次 record 的 key（folderName 或文件名），用于在 record 回调完成前关联 ASR 文本
    private var lastRecordKey: String? = null

    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the scope for later reports,
     * and IO suits the file and upload work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 返回 ASR 录音根目录（File 路径字符串）
     */
    private val asrBaseDir: String get() = FileUtils.getCacheDir(GlobalConfig.getApplication(), engineBaseDir)

    /** 获取所有 ossKey 列表 */
    fun getAsrOssKeyList(): List<String> = records.map { it.ossKey }.filter { it.isNotEmpty() }

    /**
     * 切换 ASR 引擎：FunASR → asr/ + origin_*.wav;  Volcengine → volc_asr/ + rec_*.wav
     */
    fun configureForEngine(engine: AsrEngine) {
        // Only a VolcengineAsrManager selects the flat volc_asr/rec_ layout. Every other engine
        // gets the folder-based asr/origin_ layout.
        when (engine) {
            is VolcengineAsrManager -> {
                engineBaseDir = "volc_asr"
                engineFilePrefix = "rec_"
                isFolderMode = false
                engineName = "volcengine"
            }
            else -> {
                engineBaseDir = ASR_DIR
                engineFilePrefix = ORIGIN_PREFIX
                isFolderMode = true
                engineName = "funasr"
            }
        }
    }

    /** 获取已记录的录音数量 */
    fun getRecordCount(): Int = records.size

    /** 获取已记录的录音列表（副本） */
    fun getRecords(): List<AsrRecord> = records.toList()

    /** 是否有录音记录 */
    fun hasRecords(): Boolean = records.isNotEmpty()

    /** 录音开始时调用 */
    fun onRecordStart(): String {
        currentAsrText = ""
        lastRecordKey = null
        if (isFolderMode) {
            // The caller receives this name, and onRecordStop later looks for the audio inside
            // this folder.
            val folderName = FOLDER_FORMAT.format(Date())
            currentFolderName = folderName
            AHLog.Logi(TAG, "Recording started, folder: $folderName")
            return folderName
        } else {
            // 单文件模式：记录录音开始前的文件列表，用于停止后去重
            currentFolderName = null
            val baseDir = File(asrBaseDir)
            // These names are excluded when onRecordStop picks the newest file, so an older
            // recording is not taken as the new one.
            existingFileNames = if (baseDir.exists()) {
                baseDir.listFiles()
                    ?.filter { it.name.startsWith(engineFilePrefix) && it.name.endsWith(WAV_SUFFIX) }
                    ?.map { it.name }
                    ?.toSet() ?: emptySet()
            } else emptySet()
            AHLog.Logi(TAG, "Recording started (flat mode), existingFiles: ${existingFileNames.size}")
            return ""
        }
    }

    /** 录音停止后调用 */
    fun onRecordStop(status:String="0") {
        val audioFile = if (isFolderMode) {
            val folderName = currentFolderName
            // A stop with no matching start in folder layout returns here and leaves all state
            // unchanged.
            if (folderName.isNullOrEmpty()) return
            queryOriginFile(folderName)
        } else {
            queryNewestRecordingFile()
        }
        if (audioFile != null) {
            // For example, a flat file rec_abc.wav gives the key rec_abc. A folder recording uses
            // the folder name as its key.
            val key = if (isFolderMode) currentFolderName ?: "" else audioFile.nameWithoutExtension
            // 防止重复添加：如果已存在相同 key 的记录，跳过
            val existing = records.firstOrNull { it.folderName == key }
            if (existing != null) {
                AHLog.Logw(TAG, "Duplicate onRecordStop ignored: $key")
                return
            }
            // The upload key is fixed here at stop time, using the given status and the current
            // user id. commit later uploads to this exact key.
            val ossKey = AsrOssKeyGenerator.generate(engineName, status,Login.getUserId() )
            records.add(AsrRecord(key, audioFile.name, currentAsrText,audioFile.lastModified(),ossKey))
            // setAsrText uses this key to update the record when recognition text arrives after
            // the stop.
            lastRecordKey = key
            AHLog.Logi(TAG, "ASR record saved: key=$key, file=${audioFile.name}, text=$currentAsrText, ossKey=$ossKey")
        } else {
            AHLog.Logw(TAG, "Skip record: file=null, hasText=${currentAsrText.isNotEmpty()}")
            lastRecordKey = null
        }
        // Reset so that the next start begins clean and a repeated stop in folder layout hits the
        // early return.
        currentFolderName = null
        currentAsrText = ""
        existingFileNames = emptySet()
    }

    /** 上报所有录音结果，并清理本地文件 */
    fun report(lastQuery:String) {
        scope.launch {
            // commit runs about one second after report returns. Text set within that window is
            // part of the snapshot.
            delay(1000)
            commit(lastQuery)
        }
    }

    /** 在录音期间接收 ASR 文本（积累，不立即上报） */
    fun setAsrText(displayText: String) {
        currentAsrText = displayText
        // In folder layout the current folder matches while recording. In flat layout
        // currentFolderName is null, and onRecordStart clears lastRecordKey, so during a flat
        // recording only currentAsrText changes.
        val matchKey = currentFolderName ?: lastRecordKey
        AHLog.Logd(TAG, "setAsrText: $displayText matchKey:$matchKey")
        if (matchKey!=null) {
            // 同时更新已记录的录音
            val rec = records.firstOrNull { it.folderName == matchKey }
            rec?.asrText = displayText
        }
        AHLog.Logd(TAG, records.toJsonString())
    }

    /** 清空所有记录 */
    fun clear() {
        records.clear()
        currentFolderName = null
        currentAsrText = ""
        lastRecordKey = null
        AHLog.Logi(TAG, "All ASR records cleared")
    }

    private suspend fun commit(lastQuery: String) {
        // With an empty lastQuery this returns before the records are removed, so the records and
        // their local files are kept for a later report.
        val snapshot = records.toList()
        // Working on a copy lets records added during the upload stay in the list for the next
        // report.
        if (snapshot.isEmpty() || lastQuery.isEmpty()) {
            AHLog.Logw(TAG, "No records to report")
            return
        }
        // 异步上传：录音文件上传至 OSS，使用预生成的 ossKey
        for (record in snapshot) {
            // Records without an ossKey are neither uploaded nor included in the payload.
            if (record.ossKey.isEmpty()) continue
            val audioFile = queryRecordFile(record.folderName)
            if (audioFile == null) {
                AHLog.Logw(TAG, "Upload skip, file not found: ${record.folderName}")
                continue
            }
            // Because the delete is in finally, the local file is removed whether the upload
            // succeeds or throws.
            try {
                val result = FileUploader.uploadFileWithKey(audioFile, FILE_EXT, SCENE, ossKey = record.ossKey)
                AHLog.Logi(TAG, "ASR upload success: ${result.objectKey}")
            } catch (e: Exception) {
                AHLog.Loge(TAG, "ASR upload failed: ${record.ossKey}, ${e.message}")
                // 上传失败不阻塞上报和主流程
            } finally {
                // 上传完成后删除本地录音文件
                deleteRecordingFile(audioFile)
            }
        }
        // 构造上报数据
        val audioList = com.alibaba.fastjson.JSONArray()
        // Each entry has the form {ossKey: {"asr": text, "t": lastModified}}. Records missing text
        // or key are only logged.
        snapshot.forEach { record ->
            if (record.ossKey.isNotEmpty() && record.asrText.isNotEmpty()) {
                val json = JSONObject()
                val jsonObj = JSONObject()
                jsonObj["asr"] = record.asrText
                jsonObj["t"] = record.t
                json[record.ossKey] = jsonObj
                audioList.add(json)
            } else {
                AHLog.Logi(TAG, "skip record:" + record.toJsonString())
            }
        }

        if (!audioList.isEmpty()) {
            val params: MutableMap<String, String> = java.util.LinkedHashMap()
            params["keyword"] = lastQuery
            // The JSON array is sent URL-encoded as UTF-8 inside a single string parameter.
            params["audio_list"] = java.net.URLEncoder.encode(audioList.toJSONString(), "UTF-8")
            UserTrackHelper.custom(
                "/BrireTecMall.ali_dr.asr",
                "/BrireTecMall.ali_dr.asr_result",
                "",
                "",
                params
            )
        }
        // This drops every record handled here, including ones skipped because their file was missing.
        records.removeAll(snapshot)
        AHLog.Logi(TAG, "Reported ASR records removed: ${snapshot.size}")
    }

    /** 删除本地录音文件及空目录 */
    private fun deleteRecordingFile(audioFile: File) {
        // The parent folder is removed only when it is a per-recording folder that is now empty.
        // For example, deleting asr/<folder>/origin_x.wav removes <folder>, while
        // volc_asr/rec_x.wav keeps volc_asr.
        if (audioFile.exists() && audioFile.delete()) {
            val parentDir = audioFile.parentFile
            if (parentDir != null && parentDir.name != engineBaseDir) {
                val remaining = parentDir.listFiles()
                if (remaining != null && remaining.size == 0) {
                    parentDir.delete()
                }
            }
            AHLog.Logi(TAG, "Deleted ASR recording file: ${audioFile.name}")
        }
    }

    /**
     * Returns the most recently modified prefix-matching .wav that was not present at start. It
     * returns null if the directory is missing or there is no new file.
     */
    private fun queryNewestRecordingFile(): File? {
        val baseDir = File(asrBaseDir)
        if (!baseDir.exists()) return null
        val allFlat = baseDir.listFiles()
            ?.filter { it.name.startsWith(engineFilePrefix) && it.name.endsWith(WAV_SUFFIX) }
            ?: return null
        val newFiles = allFlat.filter { it.name !in existingFileNames }
        return newFiles.maxByOrNull { it.lastModified() }
    }

    /**
     * Tries the folder layout first and then the flat layout, so a record key resolves under
     * whichever layout is currently configured.
     */
    private fun queryRecordFile(recordKey: String): File? {
        // 先尝试 FunASR 文件夹模式
        queryOriginFile(recordKey)?.let { return it }
        // 再尝试 VolcEngine 单文件模式
        val flatFile = File(asrBaseDir, recordKey + WAV_SUFFIX)
        if (flatFile.exists()) return flatFile
        return null
    }

    /**
     * 从指定录音文件夹下找到当前引擎前缀的 .wav 文件
     */
    fun queryOriginFile(folderName: String): File? {
        // When several files match, the first in listing order is returned, and File.listFiles
        // gives no particular order.
        val folderPath = File(asrBaseDir, folderName)
        if (!folderPath.exists() || !folderPath.isDirectory) return null

        val files = folderPath.listFiles() ?: return null
        return files.firstOrNull {
            it.name.startsWith(engineFilePrefix) && it.name.endsWith(WAV_SUFFIX)
        }
    }

    /**
     * Serializes the current record list, including the keys and texts not yet reported.
     */
    fun toJsonString(): String {
        return JSON.toJSONString(records)
    }
}
