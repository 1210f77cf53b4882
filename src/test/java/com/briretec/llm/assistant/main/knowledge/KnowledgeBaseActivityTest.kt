/*
 * Signs in, opens the knowledge base list, and calls the view model directly to create a folder.
 * It then checks the first row's title and its zero-document count. A blank name must come back
 * through onError with the length message and add no row.
 */
package com.briretec.llm.assistant.main.knowledge

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseActivityTest {

    /**
     * Idles the main looper every 10 ms until the condition holds or ten seconds pass, without
     * failing on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aCreatedKnowledgeBaseIsListedAndAnEmptyNameIsRefused() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(KnowledgeBaseActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        var created = false
        activity.viewModel.createKnowledgeFolder("心内科文献", onSuccess = { created = true }, onError = {})
        waitFor { created && (list.adapter?.itemCount ?: 0) > 0 }
        // Robolectric does not lay out the list by itself. Measuring it and laying it out at 1080
        // by 1920 creates the view holder that position 0 needs.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("心内科文献", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("共0篇", row.findViewById<TextView>(R.id.tv_file_count).text.toString())

        var error: String? = null
        // Two spaces count as empty, so the length rule rejects the name.
        activity.viewModel.createKnowledgeFolder("  ", onSuccess = {}, onError = { error = it })
        waitFor { error != null }
        assertEquals("名称需为1-20个字", error)
        // Exactly one item shows that the blank name added nothing beside the folder created
        // above.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
