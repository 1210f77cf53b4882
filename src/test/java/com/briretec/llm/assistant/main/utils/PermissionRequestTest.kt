/*
 * Checks requestPermission in its call forms. When permission is already granted, the callbacks
 * run at once. When it is not, a request screen opens, and answerNextRequest plays the user's
 * reply. A denial runs onNotGranted when given, and otherwise shows a toast.
 */
package com.briretec.llm.assistant.main.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.briretec.ahpermission.AhPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the request screen from the recorded intent, reads the request it made, and answers
     * it. intArrayOf holds one result, which fits the single permission each test asks for.
     */
    private fun answerNextRequest(result: Int) {
        val ask = shadowOf(app).nextStartedActivity
        val asking = Robolectric.buildActivity(AhPermissionActivity::class.java, ask).setup().get()
        val request = shadowOf(asking).lastRequestedPermission
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun grantedRunsTheGrantedCallbackInEachForm() {
        // Granted beforehand, so no request screen is needed and the callbacks must run before the
        // assertion with no idling.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ran = mutableListOf<String>()
        // In the positional form the third argument is the denied callback and the fourth the
        // granted one.
        requestPermission(page, arrayOf(Manifest.permission.CAMERA), { ran += "denied" }, { ran += "positional" })
        requestPermission(page, permissions = arrayOf(Manifest.permission.CAMERA), onAllGranted = { ran += "named" })
        page.requestPermission(arrayOf(Manifest.permission.CAMERA), null) { _, allGranted -> ran += "two-args:$allGranted" }
        assertEquals(listOf("positional", "named", "two-args:true"), ran)
    }

    @Test
    fun aDenialRunsTheDeniedCallbackOrTellsTheUser() {
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ran = mutableListOf<String>()
        // No denied callback is given here, so a denial must fall back to the toast.
        page.requestPermission(arrayOf(Manifest.permission.CAMERA)) { ran += "granted" }
        answerNextRequest(PackageManager.PERMISSION_DENIED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("权限被拒绝，请授权后使用该功能", ShadowToast.getTextOfLatestToast())

        requestPermission(page, arrayOf(Manifest.permission.RECORD_AUDIO), onNotGranted = { ran += "denied" }, onAllGranted = { ran += "granted" })
        answerNextRequest(PackageManager.PERMISSION_DENIED)
        // Only "denied" is in the list, so neither denial ran a granted callback.
        assertEquals(listOf("denied"), ran)
    }
}
