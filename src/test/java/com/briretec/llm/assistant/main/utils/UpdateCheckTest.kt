/*
 * Runs the manual update check twice: first with no release published, then after a newer one is
 * published on the local publish service.
 */
package com.briretec.llm.assistant.main.utils

import android.app.Activity
import android.os.Looper
import com.briretec.llm.assistant.xupdate.XUpdate
import com.briretec.server.BootApis
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen's manual update check: XUpdate -> OKHttpUpdateHttpService -> UpdateHelper -> the publish service. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Makes a new activity for each check, starts XUpdate with isManual true, and pumps the main
     * looper until the condition holds or ten seconds pass. It asserts nothing itself.
     */
    private fun manualCheck(until: () -> Boolean) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        XUpdate.newBuild(activity).updateUrl("http").params(mapOf<String, Any>("isManual" to true)).promptWidthRatio(0.8f).update()
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aPublishedNewerVersionIsOfferedAndWithoutOneTheCheckSaysSo() {
        manualCheck { ShadowToast.getTextOfLatestToast() != null }
        // With nothing newer published, the check must say so in a toast.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast())

        // 99.0.0 is higher than the app's version, so the check offers it: the title names the
        // version and the message shows the info text.
        BootApis.publishRelease("main", JSONObject().put("version", "99.0.0").put("info", "修复已知问题")
            .put("packageUrl", "http://localhost/app-99.apk").put("md5", "0").put("size", "2048"))
        manualCheck { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("是否升级到99.0.0版本？", dialog.title.toString())
        assertTrue(dialog.message.toString().contains("修复已知问题"))
    }
}
