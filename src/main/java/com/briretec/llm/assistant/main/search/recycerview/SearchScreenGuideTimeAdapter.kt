/*
 * Builds the one-page year filter of a search screen's dialog or popup. bingView inflates a
 * three-column grid: the current year, the seven years before it, and a final entry for everything
 * earlier. Tapping a cell toggles its value in selectList, redraws the grid and passes the list to
 * the listener. selectList starts from the constructor list; selectData returns it and
 * clearSelectData empties it. realSelectList is a separate list, changed only through
 * setRealSelect, and only isHasChoice reads it.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter
import com.chad.library.adapter4.BaseQuickAdapter
import java.util.Calendar

class SearchScreenGuideTimeAdapter(
    val context: Context,
    initSelectList: ArrayList<String> = arrayListOf<String>(),
    val listener: ((List<String>) -> Unit)? = null
) : BaseDialogOrPopupAdapter {
    /**
     * A new list copied from initSelectList, so toggling cells never changes the caller's list.
     */
    val selectList: MutableList<String> = initSelectList.map { it }.toMutableList()
    /**
     * Holds every grid adapter that bingView creates, so clearSelectData can redraw each of them.
     */
    private val mAdapterList = ArrayList<BaseQuickAdapter<KeyValueItemData, RecyclerView.ViewHolder>>()
    private val realSelectList: MutableList<Any> by lazy { arrayListOf() }

    init {
        // realSelectList begins with the same values as selectList, but taps on cells never update
        // it afterwards.
        realSelectList.addAll(selectList)
    }

    override fun isHasChoice(): Boolean {
        return realSelectList.isNotEmpty()
    }

    override fun setRealSelect(list: List<Any>) {
        realSelectList.clear()
        realSelectList.addAll(list)
    }

    override fun getItemCount(): Int {
        // There is only one page, and bingView ignores its position argument.
        return 1
    }

    override fun bingView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_search_screen_guide_time_item, null)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = GridLayoutManager(rvList.context, 3)

        val data = mutableListOf<KeyValueItemData>()

        fun getCurrentYear(): Int {
            //调用calendar对象的方法获取当前时间
            val date = Calendar.getInstance()
            //获得年的数字
            return date[Calendar.YEAR]
        }

        val year = getCurrentYear()
        // For a current year Y, this adds the values Y down to Y-7 in that order, eight cells in
        // all.
        for (i in 0..7) {
            data.add(KeyValueItemData((year - i).toString(), (year - i).toString()))
        }
        // The ninth cell stores the range string "<=Y-8" as its value, not a single year, and
        // selection stores that string unchanged.
        data.add(KeyValueItemData("更早", "<=${year - 8}"))


        val adapter = object : BaseQuickAdapter<KeyValueItemData, RecyclerView.ViewHolder>(data) {
            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

                val itemView =
                    LayoutInflater.from(context).inflate(R.layout.item_search_screen1, parent, false)
                return ItemSearchScreenViewHolder(itemView)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: KeyValueItemData?) {
                if (holder is ItemSearchScreenViewHolder) {

                    holder.tvSearchScreen.text = item!!.name
                    (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                        if (position % 3 == 2) 0 else dp2px(9)

                    // Cells count as selected by their value, not their shown name.
                    if (selectList.contains(item.value)) {
                        holder.tvSearchScreen.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.token_brand))
                        holder.tvSearchScreen.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                    } else {
                        // The unselected text color is looked up by its resource name at runtime.
                        val de = holder.itemView.context.resources.getIdentifier("token_text_primary", "color", holder.itemView.context.packageName)
                        holder.tvSearchScreen.setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                de
                            )
                        )
                        holder.tvSearchScreen.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                    }

                    holder.tvSearchScreen.setOnClickListener {
                        if (selectList.contains(item.value)) {
                            selectList.remove(item.value)
                        } else {
                            selectList.add(item.value)
                        }

                        // Redraws the whole grid so the old and new highlight states both refresh.
                        notifyDataSetChanged()

                        // The listener receives the live selectList, so later taps also change the
                        // list it was given.
                        listener?.invoke(selectList)
                    }

                }
            }
        }

        mAdapterList.add(adapter)

        rvList.adapter = adapter

        return view
    }

    override fun clearSelectData() {
        // Only selectList is emptied; realSelectList keeps its contents, so isHasChoice can still
        // return true.
        selectList.clear()
        mAdapterList.forEach {
            it.notifyDataSetChanged()
        }
    }

    class ItemSearchScreenViewHolder(
        view: View,
        val tvSearchScreen: TextView = view.findViewById<TextView>(R.id.tv_search_screen)
    ) : RecyclerView.ViewHolder(view)

    @Suppress("UNCHECKED_CAST")
    override fun selectData(): MutableList<Any>? {
        /**
         * The cast returns the same list object, so callers that edit the result also change
         * selectList.
         */
        return selectList as MutableList<Any>
    }
}
