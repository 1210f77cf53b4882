/*
 * Calls FileUploader's suspend upload functions from blocking JUnit tests. await starts the block
 * undispatched on the test thread and idles the main looper in 5 ms steps. It stops when the
 * deferred completes or ten seconds pass, then returns the outcome as a Result. The tests cover
 * three cases. Uploaded bytes are read back from the server's file store by the returned link. A
 * batch containing a missing file reports that item's index. Without a session the credential
 * request fails.
 */
package com.taobao.selvodor

import android.os.Looper
import com.briretec.server.FileStore
import com.taobao.mobile.dipei.login.LoginUtil
import com.taobao.selvodor.utils.FileUploader
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.taobao.mobile.dipei.login.SignIn

/** FileUploader: STS credentials from the server, the put to storage, then the file's link. */
@RunWith(RobolectricTestRunner::class)
class FileUploaderTest {

    @After
    fun logout() {
        LoginUtil().setWeedOut(null)
    }

    private fun <T> await(block: suspend () -> T): Result<T> {
        // Unconfined with UNDISPATCHED runs the block on the test thread up to its first
        // suspension, then resumes it on whichever thread completes each step. runCatching keeps
        // any failure inside the Result.
        val call = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { runCatching { block() } }
        val deadline = System.currentTimeMillis() + 10_000
        while (!call.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("upload did not finish", call.isCompleted)
        // The call is already complete here, so runBlocking only unwraps the result without
        // waiting.
        return runBlocking { call.await() }
    }

    private fun tempFile(text: String) = File.createTempFile("card", ".jpg").apply { writeText(text) }

    @Test
    fun uploadedFileGetsAKeyAndALinkThatReadsItBack() {
        SignIn.asTheDoctor()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val result = await { FileUploader.uploadFileSuspend(tempFile("identity-card"), "jpg", "IDENTITY_AUTH", true) }.getOrThrow()
        assertTrue(result.objectKey.endsWith(".jpg"))
        assertArrayEquals("identity-card".toByteArray(), FileStore.read(result.ossUrl))
    }

    @Test
    fun uploadWithKeyKeepsTheKeyAndBatchReportsTheFailedItem() {
        SignIn.asTheDoctor()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val keyed = await { FileUploader.uploadFileWithKey(tempFile("audio"), "m4a", "ASR", ossKey = "asr/rec-1.m4a") }.getOrThrow()
        assertEquals("asr/rec-1.m4a", keyed.objectKey)

        val missing = File(tempFile("x").parentFile, "does-not-exist.png")
        // The second pair points at a file that was never written, so index 1 is the only failure
        // and one result succeeds.
        val batch = await { FileUploader.uploadFilesBatch(listOf(tempFile("a") to "png", missing to "png"), "QA") }.getOrThrow()
        assertEquals(listOf(1), batch.failedIndexes)
        assertEquals(1, batch.successResults.size)
    }

    @Test
    fun uploadWithoutSessionFailsForWantOfCredentials() {
        val failure = await { FileUploader.uploadFileSuspend(tempFile("x"), "png", "QA") }.exceptionOrNull()
        // No sign-in happens in this test, so the token request fails and its message is what
        // surfaces.
        assertEquals("获取token失败", failure?.message)
    }
}
