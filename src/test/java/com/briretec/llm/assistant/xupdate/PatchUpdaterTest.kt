/*
 * Checks that PatchUpdater.receivePathByQRCode returns false for scanned text it does not take as
 * patch info: a plain URL, and a JSON object with only a url field.
 */
package com.briretec.llm.assistant.xupdate

import com.briretec.llm.assistant.xupdate.hotpatch.PatchUpdater
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PatchUpdaterTest {
    @Test
    fun scannedTextThatIsNoPatchInfoIsLeftToTheCaller() {
        assertFalse(PatchUpdater.receivePathByQRCode("https://example.org/page"))
        assertFalse(PatchUpdater.receivePathByQRCode("{\"url\":\"https://example.org\"}"))
    }
}
