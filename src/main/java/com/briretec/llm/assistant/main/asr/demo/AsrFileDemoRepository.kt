/*
 * Turns a user-picked audio URI into a readable local file, inspects it, and keeps it as the
 * current prepared file for the chosen recognition engine. A typical flow is prepareAudioFile on
 * an IO thread, then commitPreparedAudioFile, then startRecognition; selectEngine swaps the engine
 * and drops the prepared file. Non-file URIs are copied into a per-instance session directory
 * under the app cache, and a process-wide set of active session paths keeps stale-cache cleanup
 * away from live sessions. Mutable state is guarded by fileLock, while deletions and engine
 * releases run after the lock is left. After release, commits and engine switches are refused and
 * new cache directories cannot be created.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import com.briretec.llm.assistant.main.asr.AsrEngine
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.diandian.util.AHLog

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class AsrFileDemoRepository : BaseRepository {
    /**
     * Guards preparedAudioFile, sessionCacheDirectory, engineType, asrManager and the isDestroyed
     * writes; slow work such as deleting files or releasing an engine is done outside it.
     */
    private val fileLock = Any()

    @Volatile
    private var isDestroyed = false
    /**
     * Only a committed file lands here; replacing or clearing it deletes the old file's temporary
     * copy.
     */
    private var preparedAudioFile: PreparedAsrAudioFile? = null
    /**
     * Created lazily on the first copy and reused by every later copy of this instance until
     * release.
     */
    private var sessionCacheDirectory: File? = null

    /**
     * Changed only in selectEngine, together with asrManager, so the two always describe the same
     * engine.
     */
    var engineType: AsrFileDemoEngineType = AsrFileDemoEngineType.resolveDefault()
        private set
        get() = synchronized(fileLock) { field }
    private var asrManager: AsrFileDemoRecognitionEngine = createAsrFileDemoRecognitionEngine(engineType)

    /**
     * Does not commit the result; the caller passes it to commitPreparedAudioFile.
     * InvalidAsrAudioFileException passes through unchanged, cancellation is rethrown, and any
     * other exception is logged and mapped to a generic invalid-file error.
     */
    suspend fun prepareAudioFile(context: Context, uri: Uri): PreparedAsrAudioFile {
        var temporaryCacheFile: File? = null
        return try {
            withContext(Dispatchers.IO) {
                val contentResolver = context.applicationContext.contentResolver
                // File URIs are read in place and marked as not temporary, so no copy is made.
                if (uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
                    return@withContext prepareDirectAudioFile(uri)
                }

                val displayName = queryDisplayName(contentResolver, uri)
                // The suffix is resolved before copying, so unsupported types are rejected before
                // any bytes are read.
                val suffix = resolveFileSuffix(displayName, contentResolver.getType(uri))
                val cachedFile = copyToCache(context.applicationContext, contentResolver, uri, suffix)
                // Recorded so the cancellation handler below can remove the copy.
                temporaryCacheFile = cachedFile
                try {
                    val audioInfo = AsrFileAudioReader.inspect(cachedFile)
                    PreparedAsrAudioFile(
                        displayName = displayName,
                        localFile = cachedFile,
                        sourceBytes = cachedFile.length(),
                        audioInfo = audioInfo,
                        isTemporaryCopy = true
                    )
                } catch (error: Throwable) {
                    // Clearing the variable keeps the outer handlers from deleting the same file
                    // again.
                    cachedFile.delete()
                    temporaryCacheFile = null
                    throw error
                }
            }
        } catch (error: CancellationException) {
            // withContext can still throw on cancellation after its block has finished; the
            // finished copy would then be orphaned, so it is deleted here.
            temporaryCacheFile?.delete()
            throw error
        } catch (error: InvalidAsrAudioFileException) {
            throw error
        } catch (error: Exception) {
            // Only the exception class name is logged, not its message.
            AHLog.Loge(TAG, "Prepare local ASR audio failed: ${error.javaClass.simpleName}")
            throw InvalidAsrAudioFileException("无法读取所选音频文件")
        }
    }

    fun preloadEngine() = synchronized(fileLock) { asrManager }.preloadEngine()

    /**
     * Returns false only when nothing is committed. A validation message is reported through the
     * callback with code -1 and still returns true; otherwise the engine's own start result is
     * returned.
     */
    fun startRecognition(callback: AsrEngine.Callback): Boolean {
        val (preparedFile, manager) = synchronized(fileLock) {
            val currentPreparedFile = preparedAudioFile ?: return false
            currentPreparedFile to asrManager
        }
        manager.validateAudioFile(preparedFile.audioInfo)?.let { errorMessage ->
            callback.onError(-1, errorMessage)
            return true
        }
        return manager.startFromFile(preparedFile.localFile, callback)
    }

    /**
     * Stop and cancel differ only in the flag passed to stop.
     */
    fun stopRecognition() = synchronized(fileLock) { asrManager }.stop(true)

    fun cancelRecognition() = synchronized(fileLock) { asrManager }.stop(false)

    /**
     * Returns false after release without touching preparedFile, which stays with the caller.
     */
    fun commitPreparedAudioFile(preparedFile: PreparedAsrAudioFile): Boolean {
        val previousFile = synchronized(fileLock) {
            if (isDestroyed) return false
            val existingFile = preparedAudioFile
            preparedAudioFile = preparedFile
            existingFile
        }
        previousFile?.deleteTemporaryCopy()
        return true
    }

    fun clearPreparedFile() {
        val previousFile = synchronized(fileLock) {
            val existingFile = preparedAudioFile
            preparedAudioFile = null
            existingFile
        }
        previousFile?.deleteTemporaryCopy()
    }

    /**
     * Selecting the current type returns true without changes. Otherwise the prepared file is
     * dropped, the old engine is released, and the new one is preloaded.
     */
    fun selectEngine(type: AsrFileDemoEngineType): Boolean {
        val (previousManager, previousFile) = synchronized(fileLock) {
            if (isDestroyed) return false
            if (engineType == type) return true
            val existingManager = asrManager
            val existingFile = preparedAudioFile
            engineType = type
            asrManager = createAsrFileDemoRecognitionEngine(type)
            preparedAudioFile = null
            existingManager to existingFile
        }
        previousManager.release()
        previousFile?.deleteTemporaryCopy()
        preloadEngine()
        return true
    }

    /**
     * No cleanup happens here; it lives in release.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Deleting the session directory also removes every copy made inside it, so the prepared file
     * goes through deleteTemporaryCopy only when no session directory exists.
     */
    fun release() {
        val (fileToDelete, cacheDirectory, manager) = synchronized(fileLock) {
            isDestroyed = true
            val preparedFile = preparedAudioFile
            preparedAudioFile = null
            val existingCacheDirectory = sessionCacheDirectory
            sessionCacheDirectory = null
            Triple(preparedFile, existingCacheDirectory, asrManager)
        }
        manager.release()
        when {
            cacheDirectory != null -> {
                // Unregistering lets a later cleanup in another instance treat any leftovers as
                // stale.
                synchronized(cacheCleanupLock) { activeSessionPaths.remove(cacheDirectory.absolutePath) }
                cacheDirectory.deleteRecursively()
            }
            fileToDelete != null -> fileToDelete.deleteTemporaryCopy()
        }
    }

    /**
     * canonicalFile resolves symlinks and ".." segments before the existence, readability and size
     * checks.
     */
    private fun prepareDirectAudioFile(uri: Uri): PreparedAsrAudioFile {
        val path = uri.path?.takeIf { it.isNotBlank() }
            ?: throw InvalidAsrAudioFileException("音频文件路径为空")
        val file = File(path).canonicalFile
        if (!file.isFile || !file.canRead()) {
            throw InvalidAsrAudioFileException("音频文件不存在或不可读取")
        }
        if (file.length() > MAX_AUDIO_FILE_BYTES) {
            throw InvalidAsrAudioFileException("音频文件不能超过 100 MB")
        }
        // The result is unused; the call only throws for an unsupported extension, since no MIME
        // type is given.
        resolveFileSuffix(file.name, null)
        return PreparedAsrAudioFile(
            displayName = file.name,
            localFile = file,
            sourceBytes = file.length(),
            audioInfo = AsrFileAudioReader.inspect(file),
            isTemporaryCopy = false
        )
    }

    /**
     * The size limit is enforced while streaming because the source length may be unknown.
     * Example: a 104,857,600-byte source passes, and one more byte throws. Any failure, including
     * a null stream, deletes the partial file.
     */
    private suspend fun copyToCache(
        context: Context,
        contentResolver: ContentResolver,
        uri: Uri,
        suffix: String
    ): File {
        val sessionDirectory = getOrCreateSessionCacheDirectory(context)
        val targetFile = File.createTempFile("audio_", suffix, sessionDirectory)
        try {
            contentResolver.openInputStream(uri)?.buffered()?.use { input ->
                targetFile.outputStream().buffered().use { output ->
                    val buffer = ByteArray(COPY_BUFFER_BYTES)
                    var totalBytes = 0L
                    while (true) {
                        // Checked before every 16 KiB chunk, so cancellation stops a long copy
                        // promptly.
                        coroutineContext.ensureActive()
                        val bytesRead = input.read(buffer)
                        if (bytesRead < 0) break
                        if (bytesRead != 0) {
                            totalBytes += bytesRead
                            if (totalBytes > MAX_AUDIO_FILE_BYTES) {
                                throw InvalidAsrAudioFileException("音频文件不能超过 100 MB")
                            }
                            output.write(buffer, 0, bytesRead)
                        }
                    }
                }
            } ?: throw IOException("无法打开所选音频文件")
        } catch (error: Throwable) {
            targetFile.delete()
            throw error
        }
        return targetFile
    }

    /**
     * The fast path returns an existing directory under the lock, creates a candidate outside it,
     * then re-checks under the lock. The losing candidate is deleted, and release during creation
     * deletes it and throws.
     */
    private fun getOrCreateSessionCacheDirectory(context: Context): File {
        synchronized(fileLock) {
            sessionCacheDirectory?.let { return it }
            if (isDestroyed) throw IOException("页面已关闭")
        }

        val rootDirectory = File(context.cacheDir, "asr_file_demo")
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            throw IOException("无法创建音频缓存目录")
        }
        // Stale cleanup runs once per new session, serialized with all other instances.
        synchronized(cacheCleanupLock) {
            cleanupStaleCache(rootDirectory)
        }
        val candidate = File(rootDirectory, "session_${UUID.randomUUID()}")
        if (!candidate.mkdirs()) {
            throw IOException("无法创建音频缓存目录")
        }
        // Another caller may have set up a session directory while this one was being created.
        val selected = synchronized(fileLock) {
            if (isDestroyed) {
                candidate.deleteRecursively()
                throw IOException("页面已关闭")
            }
            val existing = sessionCacheDirectory
            if (existing == null) {
                sessionCacheDirectory = candidate
                synchronized(cacheCleanupLock) { activeSessionPaths.add(candidate.absolutePath) }
                candidate
            } else {
                candidate.deleteRecursively()
                existing
            }
        }
        return selected
    }

    /**
     * Deletes root entries older than 24 hours that are not active sessions. lastModified 0 means
     * the time could not be read, so those entries are kept. The caller holds cacheCleanupLock,
     * which also guards activeSessionPaths.
     */
    private fun cleanupStaleCache(rootDirectory: File) {
        val staleBefore = System.currentTimeMillis() - STALE_CACHE_MAX_AGE_MS
        val staleFiles = rootDirectory.listFiles()?.filter { file ->
            val lastModified = file.lastModified()
            file.absolutePath !in activeSessionPaths && lastModified > 0L && lastModified < staleBefore
        }
        staleFiles?.forEach { file ->
            if (file.isDirectory) file.deleteRecursively() else file.delete()
        }
    }

    /**
     * Falls back to the text after the last '/' in the last path segment, for example
     * "Music/a.wav" gives "a.wav", and finally to "audio".
     */
    private fun queryDisplayName(contentResolver: ContentResolver, uri: Uri): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    cursor.getString(columnIndex)?.takeIf(String::isNotBlank)?.let { return it }
                }
            }
        return uri.lastPathSegment?.substringAfterLast('/')?.takeIf(String::isNotBlank) ?: "audio"
    }

    /**
     * The extension is checked first and the MIME type only as a fallback. "clip.WAV" gives
     * ".wav", "clip" with "audio/x-wav" gives ".wav", and "clip.mp3" with "audio/mpeg" throws. A
     * name without a dot is compared whole.
     */
    private fun resolveFileSuffix(displayName: String, mimeType: String?): String {
        return when (displayName.substringAfterLast('.').lowercase(Locale.US)) {
            "wav" -> ".wav"
            "pcm" -> ".pcm"
            "wave" -> ".wave"
            "raw" -> ".raw"
            else -> when (mimeType?.lowercase(Locale.US)) {
                "audio/wav", "audio/x-wav", "audio/wave", "audio/vnd.wave" -> ".wav"
                else -> throw InvalidAsrAudioFileException("仅支持 WAV、PCM 或 RAW 文件")
            }
        }
    }

    /**
     * Shared by every instance in the process.
     */
    companion object {
        private const val TAG = "AsrFileDemoRepository"
        /**
         * 104,857,600 bytes.
         */
        private const val MAX_AUDIO_FILE_BYTES = 100L * 1024L * 1024L
        private const val COPY_BUFFER_BYTES = 16 * 1024
        /**
         * 86,400,000 ms.
         */
        private const val STALE_CACHE_MAX_AGE_MS = 24L * 60L * 60L * 1000L

        private val cacheCleanupLock = Any()
        private val activeSessionPaths = mutableSetOf<String>()
    }
}
