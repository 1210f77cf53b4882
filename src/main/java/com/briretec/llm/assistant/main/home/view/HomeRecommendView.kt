/*
 * A vertical block with a title and three reusable question rows, fed by a LiveData of RemindItem.
 * setData parses the question list, hides the block when there is nothing to remind, and otherwise
 * shows the first page. The turnPage runnable then moves pageStart forward by PAGE_SIZE and posts
 * itself again. Turning runs only while resumed is true and there are more questions than one page
 * holds, so the host page has to call onPageResume and onPagePause.
 */
package com.briretec.llm.assistant.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.RemindItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import org.json.JSONArray

/**
 * The home page's "everyone is asking" block: the remind's title and up to [PAGE_SIZE] of the
 * questions it carries (attribute.config_question, a JSON array). While the page is resumed the
 * questions turn over every [TURN_MS] ms; a tap asks the question on the QA page.
 */
class HomeRecommendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle = TextView(context)
    private val questionViews = List(PAGE_SIZE) { TextView(context) }
    private var questions: List<String> = emptyList()
    /**
     * The index in questions of the first shown row. It is only ever 0 or a sum of PAGE_SIZE
     * steps, so it stays a multiple of 3.
     */
    private var pageStart = 0
    private var resumed = false

    private val turnPage = object : Runnable {
        override fun run() {
            pageStart += PAGE_SIZE
            // Wraps back to the first page. With 7 questions, pages start at 0, 3 and 6, and then
            // 9 >= 7 resets to 0. The page at 6 shows one row.
            if (pageStart >= questions.size) pageStart = 0
            showPage()
            // Re-posts itself every time. Only removeCallbacks, in onPagePause or restartTurning,
            // ends the loop.
            postDelayed(this, TURN_MS)
        }
    }

    init {
        orientation = VERTICAL
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.token_text_secondary))
        addView(tvTitle)
        questionViews.forEach { tv ->
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv.setTextColor(ContextCompat.getColor(context, R.color.token_text_primary))
            tv.setPadding(0, dp2px(8), 0, dp2px(8))
            tv.isSingleLine = true
            // The row's text is read at tap time, so one listener serves whichever question the
            // row shows on the current page.
            tv.click { ask(tv.text.toString()) }
            addView(tv)
        }
        visibility = View.GONE
    }

    /** Shows each remind the fragment's view receives. */
    fun init(fragment: Fragment, questionnaire: LiveData<RemindItem>) {
        // Observed with the view lifecycle, so updates stop when the fragment's view is destroyed.
        questionnaire.observe(fragment.viewLifecycleOwner) { setData(it) }
    }

    private fun setData(item: RemindItem?) {
        // A null item or a missing attribute gives an empty list. pageStart is reset before the
        // visibility check, so every new remind starts at its first page.
        questions = parseQuestions(item?.attribute?.config_question)
        pageStart = 0
        // Hidden unless shouldRemind is exactly true. A null flag counts as false.
        if (item?.shouldRemind != true || questions.isEmpty()) {
            visibility = View.GONE
            return
        }
        tvTitle.text = item.remindContent ?: ""
        visibility = View.VISIBLE
        showPage()
        // Cancels any pending turn, so a new list gets a full TURN_MS on its first page.
        restartTurning()
    }

    private fun showPage() {
        questionViews.forEachIndexed { i, tv ->
            val question = questions.getOrNull(pageStart + i)
            tv.text = question ?: ""
            // Rows past the end of the list are hidden. For example, 4 questions leave the second
            // page with one shown row and two hidden ones.
            tv.visibility = if (question == null) View.GONE else View.VISIBLE
        }
    }

    private fun ask(question: String) {
        // A row with blank text opens nothing.
        if (question.isBlank()) return
        AHRouter.open(
            GlobalConfig.getApplication(), "/main/qa",
            hashMapOf("keyword" to question, "source" to "recommend", "asrUsed" to "0", "isVoiceOpen" to "false")
        )
    }

    private fun restartTurning() {
        removeCallbacks(turnPage)
        // Three questions or fewer fit on one page, so nothing is posted.
        if (resumed && questions.size > PAGE_SIZE) postDelayed(turnPage, TURN_MS)
    }

    fun onPageResume() {
        resumed = true
        restartTurning()
    }

    fun onPagePause() {
        resumed = false
        removeCallbacks(turnPage)
    }

    private fun parseQuestions(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        // Anything that does not parse as a JSON array gives an empty list instead of an error,
        // and blank entries are dropped.
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { array.getString(it) }.filter { it.isNotBlank() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        private const val PAGE_SIZE = 3
        private const val TURN_MS = 5000L
    }
}
