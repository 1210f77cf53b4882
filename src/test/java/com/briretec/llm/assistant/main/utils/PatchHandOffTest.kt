package com.briretec.llm.assistant.main.utils

import android.content.Intent
import android.os.Looper
import com.briretec.llm.assistant.main.home.MainActivity
import com.briretec.llm.assistant.main.home.MainActivityTest
import com.briretec.server.BootApis
import com.briretec.server.FileStore
import com.taobao.mobile.dipei.JKApplicationLike
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.uc.platform.base.TestPlatform
import com.uc.tinker.upgrade.TinkerManager
import com.uc.tinker.upgrade.TinkerUpgradeConfig
import com.uc.tinker.upgrade.util.SharedPreferencesUtil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A patch published on the server, found by the update check the home screen starts:
 * ActionPointController -> UpdateHelper -> TinkerManager.onUpdate -> TinkerPatchDownloader -> Tinker's install call.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class PatchHandOffTest {

    @Test
    fun aPublishedPatchIsDownloadedAndHandedToTinkerWhenHomeOpens() {
        val app = RuntimeEnvironment.getApplication()
        TestPlatform.init(app)
        // Tinker may start once per process: another test class in this JVM may have started it already.
        if (runCatching { TinkerManager.getInstance() }.isFailure) {
            TinkerManager.init(JKApplicationLike(app, ShareConstants.TINKER_ENABLE_ALL, false, 0, 0, Intent()),
                TinkerUpgradeConfig.Builder().setAppVer("1.2.54").setChildVer("1").build())
        }
        // No patch applied on this device yet (a rollback in an earlier class may have left the version blank).
        SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", "0")
        val patch = "patch-bytes-v7".toByteArray()
        FileStore.serve()
        FileStore.put("instantpatch", "patch_7.ipatch", patch)
        BootApis.publishRelease("instantpatch", JSONObject().put("version", "7").put("patchVersion", "7")
            .put("patchUrl", FileStore.url("instantpatch", "patch_7.ipatch")))
        val installed = CopyOnWriteArrayList<String>()
        TinkerManager.getInstance().attachPatchListener { path -> installed += path; 0 }
        try {
            Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            val end = System.currentTimeMillis() + 30_000
            while (installed.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals(1, installed.size)
            assertArrayEquals(patch, File(installed[0]).readBytes())
        } finally {
            TinkerManager.getInstance().detachPatchListener()
        }
    }
}
