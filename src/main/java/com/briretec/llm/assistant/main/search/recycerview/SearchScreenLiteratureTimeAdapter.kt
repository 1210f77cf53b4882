/*
 * Builds a single-item year-range filter for a search screen and keeps the chosen range as
 * startYear/endYear key-value pairs. bingView inflates the layout and wires two year-picker fields
 * and three quick-pick tabs for the past 1, 3 and 5 years. Every click rewrites selectList and
 * then calls selectTab, which reads the list back, highlights the tab whose tag matches and fills
 * the two fields with years or placeholder texts. A host reads the choice with selectData, resets
 * it with clearSelectData and asks isHasChoice, which checks realSelectList, a separate list
 * filled by setRealSelect. bingView must run before selectTab or clearSelectData, because those
 * touch the lateinit fields.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter
import java.util.Calendar

class SearchScreenLiteratureTimeAdapter(
    val context: Context,
    val fm: FragmentManager,
    startYear: Int = 0,
    endYear: Int = 0
) :
    BaseDialogOrPopupAdapter {

    /**
     * Working selection returned by selectData, seeded with both constructor years, where 0 stands
     * for no year chosen. After edits it can hold zero, one or two entries.
     */
    val selectList = mutableListOf(
        KeyValueItemData("startYear", startYear.toString()),
        KeyValueItemData("endYear", endYear.toString())
    )

    private lateinit var tvSearchScreenStartTime: TextView
    private lateinit var tvSearchScreenEndTime: TextView

    /**
     * Quick-pick tabs, cleared on each bingView so a reinflated view does not keep tabs from the
     * previous one.
     */
    private val mViewList = ArrayList<TextView>()

    /**
     * Independent of selectList: it is seeded lazily from the constructor years, replaced by
     * setRealSelect and read only by isHasChoice.
     */
    private val realSelectList by lazy {
        val list = arrayListOf<KeyValueItemData>()
        list.add(KeyValueItemData("startYear", startYear.toString()))
        list.add(KeyValueItemData("endYear", endYear.toString()))
        list
    }

    override fun bingView(position: Int): View {

        val view = LayoutInflater.from(context).inflate(R.layout.item_search_screen_lierature_time_lay, null)

        mViewList.clear()

        tvSearchScreenStartTime = view.findViewById<TextView>(R.id.tv_search_screen_start_time).apply {
            setOnClickListener {
                com.briretec.llm.assistant.main.views.YearSelectDialog(context, fm) {
                    // The end year is compared only when the end field shows a number rather than
                    // blank or its placeholder. A start year later than it shows a toast and
                    // returns, leaving the field and the selection unchanged.
                    if (tvSearchScreenEndTime.text.isNullOrBlank().not() && "结束年份" != tvSearchScreenEndTime.text) {
                        if (it > tvSearchScreenEndTime.text.toString().toInt()) {
                            "开始年份不能大于结束年份".toast();
                            return@YearSelectDialog
                        }
                    }
                    this.text = it.toString()
                    // Rebuilds the selection from scratch. The start year is always added and the
                    // end year only when its field holds a number, so a one-sided range has a
                    // single entry.
                    selectList.clear()
                    selectList.add(KeyValueItemData("startYear", text.toString()))
                    if (tvSearchScreenEndTime.text.isNullOrBlank().not() && "结束年份" != tvSearchScreenEndTime.text) {
                        selectList.add(KeyValueItemData("endYear", tvSearchScreenEndTime.text.toString()))
                    }
                    selectTab()
                }.show()
            }
        }

        tvSearchScreenEndTime = view.findViewById<TextView>(R.id.tv_search_screen_end_time).apply {
            setOnClickListener {
                com.briretec.llm.assistant.main.views.YearSelectDialog(context, fm) {
                    // Mirror of the start-field check: an end year earlier than the shown start
                    // year shows a toast and is rejected.
                    if (tvSearchScreenStartTime.text.isNullOrBlank().not() && "开始年份" != tvSearchScreenStartTime.text) {
                        if (it < tvSearchScreenStartTime.text.toString().toInt()) {
                            "结束年份不能大于开始年份".toast();
                            return@YearSelectDialog
                        }
                    }
                    this.text = it.toString()
                    // The start year is kept only when its field holds a number, and the new end
                    // year is always added.
                    selectList.clear()
                    if (tvSearchScreenStartTime.text.isNullOrBlank().not() && "开始年份" != tvSearchScreenStartTime.text) {
                        selectList.add(KeyValueItemData("startYear", tvSearchScreenStartTime.text.toString()))
                    }
                    selectList.add(KeyValueItemData("endYear", text.toString()))
                    selectTab()
                }.show()
            }
        }

        // Read once per bingView, so the tab ranges stay fixed for the life of this view.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // Each quick-pick tab keeps its year range as "start-end" in its tag, read back in selectTab()
        view.findViewById<TextView>(R.id.tv_search_screen_past_year).apply {
            mViewList.add(this)
            // If the current year is N, this tag is "(N-1)-N", and clicking the tab stores exactly
            // those two years.
            tag = "${currentYear - 1}-${currentYear}"
            setOnClickListener {
                selectList.clear()
                selectList.add(KeyValueItemData("startYear", (currentYear - 1).toString()))
                selectList.add(KeyValueItemData("endYear", currentYear.toString()))
                selectTab()
            }
        }

        view.findViewById<TextView>(R.id.tv_search_screen_past_three_year).apply {
            mViewList.add(this)
            tag = "${currentYear - 3}-${currentYear}"
            setOnClickListener {
                selectList.clear()
                selectList.add(KeyValueItemData("startYear", (currentYear - 3).toString()))
                selectList.add(KeyValueItemData("endYear", currentYear.toString()))
                selectTab()
            }
        }

        view.findViewById<TextView>(R.id.tv_search_screen_past_five_year).apply {
            mViewList.add(this)
            tag = "${currentYear - 5}-${currentYear}"
            setOnClickListener {
                selectList.clear()
                selectList.add(KeyValueItemData("startYear", (currentYear - 5).toString()))
                selectList.add(KeyValueItemData("endYear", currentYear.toString()))
                selectTab()
            }
        }

        // Paints the initial state from the constructor years. With the 0/0 defaults no tab is
        // highlighted.
        selectTab()

        return view
    }

    fun selectTab() {
        if (selectList.isNotEmpty()) {
            // A missing key yields null, which matches no tab and is shown as the placeholder.
            val startYear = selectList.find {
                it.name == "startYear"
            }?.value?.toInt()

            val endYear = selectList.find {
                it.name == "endYear"
            }?.value?.toInt()

            // Both years 0 means nothing is chosen. All tabs get the plain style and the method
            // returns before the field texts are written.
            if (startYear == 0 && endYear == 0) {
                mViewList.forEach {
                    it.setTextColor(
                        ContextCompat.getColor(
                            context,
                            context.resources.getIdentifier(
                                "token_text_primary",
                                "color",
                                context.packageName
                            )
                        )
                    )
                    it.setBackgroundResource(
                        R.drawable.briretec_aichat_shape_solidf7f7fa_corner6
                    )
                }
                return
            }

            mViewList.forEach {
                // The tag is split on "-" into two ints. This relies on every tab tag being
                // "start-end" with non-negative years.
                val currentStartYear = it.tag.toString().split("-")[0].toInt()
                val currentEndYear = it.tag.toString().split("-")[1].toInt()

                // Only a tab whose range equals both years exactly is painted with the brand color
                // and highlight background. The placeholder texts set here are replaced after the
                // loop, so the fields end up showing those years.
                if (startYear == currentStartYear && endYear == currentEndYear) {
                    tvSearchScreenStartTime.text = "开始年份"
                    tvSearchScreenEndTime.text = "结束年份"

                    it.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.token_brand
                        )
                    )
                    it.setBackgroundResource(
                        R.drawable.ah_aic_shape_solideefcf4_corner6
                    )
                } else {
                    it.setTextColor(
                        ContextCompat.getColor(
                            context,
                            context.resources.getIdentifier(
                                "token_text_primary",
                                "color",
                                context.packageName
                            )
                        )
                    )
                    it.setBackgroundResource(
                        R.drawable.briretec_aichat_shape_solidf7f7fa_corner6
                    )
                }
            }

            // Null (key missing) or 0 shows the placeholder. For example, a list with only
            // startYear 2015 shows 2015 and the end placeholder.
            tvSearchScreenStartTime.text =
                if (startYear == null || startYear == 0) "开始年份" else startYear.toString()
            tvSearchScreenEndTime.text =
                if (endYear == null || endYear == 0) "结束年份" else endYear.toString()
        } else {
            // Empty-list path, reached after clearSelectData or a selection rebuilt with no
            // entries: all tabs go plain and both fields show placeholders.
            mViewList.forEach {
                it.setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier(
                            "token_text_primary",
                            "color",
                            context.packageName
                        )
                    )
                )
                it.setBackgroundResource(
                    R.drawable.briretec_aichat_shape_solidf7f7fa_corner6
                )
            }

            tvSearchScreenStartTime.text = "开始年份"
            tvSearchScreenEndTime.text = "结束年份"
        }
    }

    /**
     * The whole filter is one view, so the host asks for exactly one item.
     */
    override fun getItemCount(): Int = 1

    /**
     * True when any entry has a non-blank value other than "0". With the default constructor both
     * values are "0", so it is false until setRealSelect supplies something.
     */
    override fun isHasChoice(): Boolean = realSelectList.any {
        it.value.isNotBlank() && it.value != "0"
    }

    /**
     * Replaces the contents. Every element is cast to KeyValueItemData.
     */
    override fun setRealSelect(list: List<Any>) {
        realSelectList.clear()
        realSelectList.addAll(list as List<KeyValueItemData>)
    }

    override fun selectData(): List<Any>? {
        // Returns the live list itself, so later clicks change what a caller already holds.
        return selectList
    }

    override fun clearSelectData() {
        // Emptying the list makes selectTab take its empty branch and reset every tab and field.
        selectList.clear()
        selectTab()
    }
}
