package com.briretec.llm.assistant.main.utils

import android.content.Context
import app.util.ContentUtils
import com.dramelor.sdk.admin.DramelorManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The reader's style files are copied from the app's assets into the reader's content folder. */
@RunWith(RobolectricTestRunner::class)
class DramelorUtilTest {
    @Test
    fun anAssetIsCopiedIntoTheReaderFolderAndAMissingOneIsReported() {
        val context: Context = RuntimeEnvironment.getApplication()
        // the reader SDK is set up first, as the boot task's AppGlobals.iniDramelor does before copying
        DramelorManager.init(context, "YOUR_DRAMELOR_APP_ID", null)
        assertTrue(DramelorUtil.copyFile("mobile_content.css", "mobile_content.css"))
        val copy = File(ContentUtils.getZipDir(), "mobile_content.css")
        assertArrayEquals(context.assets.open("mobile_content.css").readBytes(), copy.readBytes())

        assertFalse(DramelorUtil.copyFile("no_such_asset.css", "no_such_asset.css"))
    }
}
