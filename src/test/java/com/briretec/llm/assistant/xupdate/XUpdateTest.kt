/*
 * Runs an XUpdate check end to end with a fake HTTP service. The service answers every check with
 * fixed JSON and records download requests instead of fetching anything. check configures the
 * shared XUpdate instance, builds an update keyed "u1" and drains the main looper. The tests then
 * read the dialog shown and the downloads recorded.
 */
package com.briretec.llm.assistant.xupdate

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class XUpdateTest {
    /** Answers the check with the given JSON and records downloads. */
    class Service(private val json: String) : IUpdateHttpService {
        val downloads = mutableListOf<String>()
        /**
         * Both request kinds answer at once with the same JSON, so the test does not depend on
         * which one the check uses.
         */
        override fun asyncGet(url: String, params: MutableMap<String, Any>, callBack: IUpdateHttpService.Callback) = callBack.onSuccess(json)
        override fun asyncPost(url: String, params: MutableMap<String, Any>, callBack: IUpdateHttpService.Callback) = callBack.onSuccess(json)
        override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
            // Recorded as "url -> path/fileName", so the test can check the url without knowing
            // the cache path.
            downloads += "$url -> $path/$fileName"
        }
        override fun cancelDownload(url: String) {}
    }

    /**
     * UpdateStatus 1 asks for an update and 0 reports none; a VersionCode of Long.MAX_VALUE is
     * above any installed version code.
     */
    private fun json(versionCode: Long, status: Int) =
        """{"Code":0,"UpdateStatus":$status,"VersionCode":$versionCode,"VersionName":"9.9","ModifyContent":"fixes","DownloadUrl":"http://127.0.0.1/app.apk"}"""

    private fun check(service: Service): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Global settings: the check is not limited to Wi-Fi, and APKs are cached in an "apk"
        // folder under the activity's cache dir.
        XUpdate.get().isWifiOnly(false).setApkCacheDir(File(activity.cacheDir, "apk").path)
        XUpdate.newBuild(activity).updateUrl("u1").updateHttpService(service).promptWidthRatio(0.8f).update()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun aNewerVersionIsPromptedAndDownloadedOnConfirm() {
        val service = Service(json(Long.MAX_VALUE, 1))
        check(service)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(_XUpdate.isPrompterShow("u1"))
        // Confirming the prompt passes the DownloadUrl and a cache path to the service's download,
        // recorded once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, service.downloads.size)
        assertTrue(service.downloads[0].startsWith("http://127.0.0.1/app.apk -> "))
    }

    @Test
    fun noPromptWhenTheServerSaysNoUpdate() {
        val service = Service(json(Long.MAX_VALUE, 0))
        check(service)
        // With no update, no dialog is ever shown and nothing is downloaded.
        assertNull(ShadowAlertDialog.getLatestDialog())
        assertTrue(service.downloads.isEmpty())
    }
}
