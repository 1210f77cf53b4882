/*
 * Shows suggestion strings in a list, with each row's text styled against the current keyword.
 * Binding runs the item through setupSpan, which colors each case-insensitive keyword match and
 * bolds the text between and after the matches. submitList replaces the data and records the
 * search flag. updateMode rebinds all rows only when that flag changes.
 */
package com.briretec.llm.assistant.main.qa

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.chad.library.adapter4.BaseQuickAdapter

import java.util.Locale
import java.util.regex.Pattern

class AIAnswerSuggestionsAdapter(dataList: List<String>, keyword: String) :
    BaseQuickAdapter<String, AIAnswerSuggestionsAdapter.ItemSearchTipViewHolder>(dataList) {

    private var isSearch: Boolean = false

    /**
     * Read on every bind, so assigning it refreshes no rows by itself and a new value shows only
     * after a rebind.
     */
    var keyword: String = keyword


    /**
     * Example: text "abcab" with keyword "ab" matches 0–2 and 3–5. Both matches get the color
     * span, and the bold ranges are 0–0, 2–3 and the tail 5–5, so only "c" ends up bold.
     */
    private fun setupSpan(text: String?, keyword: String?, color: Int): SpannableString {
        val str = text ?: ""
        val spannable = SpannableString(text)
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            val pattenText: String = TextHeightLight.escapeExprSpecialWord(keyword)
            val longText: String = TextHeightLight.escapeExprSpecialWord(text)
            // A quick containment check on the escaped, lowercased forms; with no hit, the text
            // comes back without spans.
            if (!longText.lowercase(Locale.getDefault()).contains(pattenText.lowercase(Locale.getDefault()))) {
                return spannable
            }
            // Any exception while compiling or matching is swallowed, leaving whatever spans were
            // already set.
            try {
                val pattern = Pattern.compile(pattenText, Pattern.CASE_INSENSITIVE)
                val matcher = pattern.matcher(spannable)
                var start: Int
                var end: Int
                var lastStart = 0
                while (matcher.find()) {
                    start = matcher.start()
                    end = matcher.end()
                    val colorSpan = ForegroundColorSpan(color)
                    spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Bolds the gap from the previous match end to this match start; the gap is
                    // empty when matches touch.
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        lastStart,
                        start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    lastStart = end;
                }
                // Bolds the remainder after the last match, or the whole text if the loop found
                // nothing.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    lastStart,
                    str.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
            }
        }
        return spannable
    }

    fun submitList(latest: List<String>?, isSearch: Boolean) {
        this.isSearch = isSearch
        super.submitList(latest)
    }

    /**
     * Skips notifyDataSetChanged when the mode is unchanged, which avoids a full rebind of every
     * row.
     */
    fun updateMode(mode: Boolean) {
        if (isSearch != mode) {
            isSearch = mode
            notifyDataSetChanged()
        }
    }


    override fun onBindViewHolder(
        holder: ItemSearchTipViewHolder,
        position: Int,
        item: String?
    ) {
        val context = holder.itemView.context
        // Looks the color up by name at runtime; getIdentifier returns 0 when the resource is
        // absent, and that selects the fixed fallback color.
        val secondaryRes = context.resources.getIdentifier(
            "token_text_secondary",
            "color",
            context.packageName
        )
        val secondary =
            if (secondaryRes != 0) ContextCompat.getColor(context, secondaryRes) else Color.parseColor(
                "#666666"
            )
        holder.tvSearchTip.text = setupSpan(item, keyword, secondary)
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemSearchTipViewHolder {
        // Inflates without attaching, since the RecyclerView adds the row itself.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_answer_suggestion, parent, false)
        return ItemSearchTipViewHolder(view)
    }


    /**
     * The text view is found once, when the holder is created, through the default argument.
     */
    class ItemSearchTipViewHolder(
        view: View,
        val tvSearchTip: TextView = view.findViewById(R.id.tv_answer_history_content)
    ) : RecyclerView.ViewHolder(view)
}
