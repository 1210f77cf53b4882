/*
 * Attaches one real PNG and one text file named .png to the input sheet and checks that sending is
 * refused while uploads run. It then waits for the uploads and sends. The cache records SUCCESS
 * for the picture and fail for the text file. Only the picture goes out with the question, stored
 * in the file store, with its width read from the image.
 */
package com.briretec.llm.assistant.component

import android.view.View
import android.widget.EditText
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.server.FileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InputSheetPictureTest : InputSheetTestBase() {
    @Test
    fun pictureIsUploadedAndSentWithTheQuestionWhileAFileThatIsNoPictureFailsAnalysis() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val picture = File(dir, "report.png")
        File("src/main/res/drawable/ah_aic_icon_zhy.png").copyTo(picture, overwrite = true) // a 24 x 24 PNG
        val notPicture = File(dir, "notes.png").apply { writeText("not a picture") }
        val row = find<ChatImageListView>(R.id.chat_img_list)
        row.addFiles(listOf(picture.path to null, notPicture.path to null))
        assertEquals(View.VISIBLE, row.visibility)
        find<EditText>(R.id.et_input_float).setText("这张报告正常吗")

        // still uploading: the send waits
        find<View>(R.id.iv_send).performClick()
        idle(100)
        assertTrue(sent.isEmpty())
        assertEquals("请等待文件文件上传完成后发送", ShadowToast.getTextOfLatestToast())

        waitFor { !row.isLoading() }
        // The statuses are checked in the order the files were added.
        assertEquals(listOf("SUCCESS", "fail"), ChatInfoCache.getAll().map { it.taskStatus })
        Thread.sleep(500) // the send button takes one tap per 500 ms (wall clock): the next tap comes after that
        find<View>(R.id.iv_send).performClick()
        idle(100)

        val info = sent.single().pictures.single()
        assertEquals(picture.path, info.imgLocalPath)
        assertTrue(FileStore.read(info.ossUrl) != null)
        // The copied drawable is 24 pixels wide, so the width comes from the image file itself.
        assertEquals(24, info.width)
    }
}
