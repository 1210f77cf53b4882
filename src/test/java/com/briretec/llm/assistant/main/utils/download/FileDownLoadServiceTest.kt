/*
 * Starts FileDownLoadService against a small HTTP server running on this machine and collects the
 * events it posts through EventBus. download starts the service, then pumps the main looper until
 * a Success or Error event arrives. Before, Progress and the final event are all checked from that
 * list.
 */
package com.briretec.llm.assistant.main.utils.download

import android.content.Intent
import android.os.Looper
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FileDownLoadServiceTest {
    /**
     * EventBus fills this on the main thread, which is also the thread that polls it after each
     * idle.
     */
    private val results = mutableListOf<FileDownLoadServiceResult>()
    /**
     * Port 0 lets the system pick a free port, which goes into the URL.
     */
    private val server = ServerSocket(0)

    /** Receives the service's events from EventBus. */
    @Suppress("unused")
    fun onEventMainThread(event: FileDownLoadServiceResultEvent) {
        results += event.event
    }

    @Before
    fun setUp() {
        EventBus.getDefault().register(this)
        // Serves "/doc.pdf" with a small body and anything else with 404, on this machine.
        thread(isDaemon = true) {
            while (!server.isClosed) {
                // accept throws once the socket is closed in tearDown, which ends the loop.
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    // Only the request line is read, because the path alone picks the reply.
                    val line = it.getInputStream().bufferedReader().readLine() ?: ""
                    val body = "%PDF-1.4 test"
                    // The body is ASCII, so its length in characters equals its byte count (13).
                    val head = if (line.contains("/doc.pdf")) "HTTP/1.1 200 OK\r\nContent-Length: ${body.length}\r\n\r\n$body"
                    else "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                    it.getOutputStream().write(head.toByteArray())
                }
            }
        }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.close()
    }

    private fun download(path: String, dir: File): FileDownLoadServiceResult? {
        val intent = Intent(RuntimeEnvironment.getApplication(), FileDownLoadService::class.java)
            .putExtra("loadPath", "http://127.0.0.1:${server.localPort}$path")
            .putExtra("filePath", dir.path)
            .putExtra("fileName", "doc.pdf")
        // The service is created, then started with flags 0 and start id 1.
        Robolectric.buildService(FileDownLoadService::class.java, intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 5000
        // Returns the latest Success or Error event. If none comes within five seconds it returns
        // null, and the test's cast then fails.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            results.lastOrNull { it is FileDownLoadServiceResult.Success || it is FileDownLoadServiceResult.Error }
                ?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun downloadsTheFileAndPostsProgressAndSuccess() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl")
        val result = download("/doc.pdf", dir) as FileDownLoadServiceResult.Success
        assertEquals("%PDF-1.4 test", result.response.readText())
        assertTrue(results.first() is FileDownLoadServiceResult.Before)
        // The first event must be Before, and some Progress event must reach 1f.
        assertTrue(results.any { it is FileDownLoadServiceResult.Progress && it.progress == 1f })
    }

    @Test
    fun aFailedDownloadPostsErrorAndLeavesNoFile() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl2")
        val result = download("/missing.pdf", dir) as FileDownLoadServiceResult.Error
        // A 404 must give error code 100 and leave no file behind.
        assertEquals(100, result.errorCode)
        assertTrue(!File(dir, "doc.pdf").exists())
    }
}
