/*
 * Calls the core jobs the way screens would and then waits on their visible effects: toasts, the
 * clipboard, content resolver inserts, ViewModel data and started intents. The table and preload
 * jobs finish off the test thread and report back through the main looper, so every check goes
 * through waitFor.
 */
package com.briretec.llm.assistant.main.utils

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.text.style.ForegroundColorSpan
import com.briretec.inspect.task.ARouterTask
import com.briretec.inspect.task.PreLoadTask
import com.briretec.llm.assistant.main.home.MainFragmentViewModel
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs of the app core that screens hand work to: table copy and image, highlight, preload, route open. */
@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each pass moves the virtual clock 50 ms, so delayed posts run too, while the real sleep lets
     * worker threads progress. It fails with a message after ten real seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue("no result in time", done())
    }

    @Test
    fun aCopiedTableIsFormattedByTheServerAndPutOnTheClipboard() {
        // as the chat screen's table copy callback (TableCopyFormatter) hands it on
        TableCopyUtils.formatContent("oss/1", "| 药物 | 剂量 |\n| --- | --- |\n| 氨氯地平 | 5mg[1] |", null)
        // Success shows only as this toast. The clip must then keep the table but drop the "[1]"
        // reference marker, so "5mg[1]" becomes "5mg".
        waitFor { ShadowToast.getTextOfLatestToast() == "表格已复制" }
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("| 药物 | 剂量 |\n| --- | --- |\n| 氨氯地平 | 5mg |", clip.getItemAt(0).text.toString())
    }

    @Test
    fun aDownloadedTableIsRenderedIntoAnImageInTheGallery() {
        TableImageUtils.downloadMarkData(app, "| 药物 | 剂量 |\n| --- | --- |\n| 氨氯地平 | 5mg[1] |", "table")
        // Waits for any toast, so a failure toast shows up as a wrong text in the next assertion
        // rather than as a timeout.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // The latest insert recorded by the content resolver shadow: an external image whose
        // display name is the given name "table" plus ".png".
        val saved = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("table.png", saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    @Test
    fun keywordsAreHighlightedAsWholeEnglishWordsOrAsChineseText() {
        // Returns the text under each ForegroundColorSpan, in the order getSpans gives.
        fun highlighted(name: String, keyword: String, wholeWord: Boolean) =
            TextHeightLight.matcherSearchTitle(name, listOf(keyword), Color.RED, wholeWord, false).let { s ->
                s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { s.substring(s.getSpanStart(it), s.getSpanEnd(it)) }
            }
        // With whole words on, "flu" matches "Flu" without regard to case but not inside
        // "influenza". With whole words off, the substring inside "influenza" is found.
        assertEquals(listOf("Flu"), highlighted("Flu shot guide", "flu", true))
        assertEquals(emptyList<String>(), highlighted("influenza guide", "flu", true))
        assertEquals(listOf("flu"), highlighted("influenza guide", "flu", false))
        // Chinese text has no spaces between words, so the whole-word flag must not block it, and
        // both occurrences get highlighted.
        assertEquals(listOf("高血压", "高血压"), highlighted("高血压与妊娠期高血压", "高血压", true))
    }

    @Test
    fun theBootPreloadHandsTheRemindsToTheHomeViewModel() {
        // The view model is started before the preload runs and is torn down at the end.
        val home = MainFragmentViewModel()
        home.onCreate()
        PreLoadTask(0).run()
        waitFor { home.questionnaire.value != null }
        assertEquals("大家都在问", home.questionnaire.value!!.remindContent)
        home.onDestroy()
    }

    @Test
    fun openStartsTheRoutesScreenWithTheBuiltParams() {
        // The route task runs with the application set before open is called, so the route can
        // resolve.
        ARouterTask(0).apply { setApplication(app) }.run()
        // Keys put into the builder's map must arrive as string extras on the started intent.
        open("/search/drugs_diseases") { it["source"] = "home" }
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity consumes the intent the routed start recorded.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SearchDrugsAndDiseasesActivity::class.java.name, intent.component!!.className)
        assertEquals("home", intent.getStringExtra("source"))
    }
}
