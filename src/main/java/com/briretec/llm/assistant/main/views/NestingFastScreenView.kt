/*
 * Shows a horizontal row of tappable filter chips, one per ScreenInnerOutData, and keeps a grouped
 * record of which ones are chosen. submitList is the entry point: it stores the items, rebuilds
 * selectList from a copy of the caller's prior selection, marks each item selected or not from
 * that, then calls addAllView to redraw. Each chip tap flips the item's isSelect flag and restyles
 * the chip. It then adds or removes a matching entry in selectList and hands the whole list to the
 * listener set by setOnItemListener.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px

/**
 * 筛选项展示，支持嵌套快捷筛选
 */
class NestingFastScreenView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Items from the last submitList call, kept so a later call with an empty list can rebuild the
     * row from them; addAllView alone never fills it.
     */
    private val mDataList by lazy { mutableListOf<ScreenInnerOutData>() }

    /**
     * Current selection grouped by key: one group per titleValue, each holding one
     * KeyValueItemData per chosen value. For example, tapping A (key "k", value "1") makes group
     * "k" with [A]. Tapping B (key "k", value "2") appends B to that group. Untapping both removes
     * the group.
     */
    private val selectList by lazy { mutableListOf<KeyValueIntegrateOutData>() }

    private var mOnItemClick: ((List<KeyValueIntegrateOutData>) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOnItemListener(itemClick: ((List<KeyValueIntegrateOutData>) -> Unit)) {
        this.mOnItemClick = itemClick
    }

    /**
     * Tapping a chip writes isSelect straight onto the passed item, so the selection state is
     * mutated on the caller's objects, not on copies.
     */
    fun addAllView(list: List<ScreenInnerOutData>) {
        removeAllViews()
        for (data in list) {
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.lay_ah_aic_fast_search_screen_item, null)
            // Inflating with a null root leaves no layout params; addView assigns LinearLayout
            // params, so they must exist before the MarginLayoutParams cast below.
            addView(inflate)
            (inflate.layoutParams as MarginLayoutParams).apply {
                rightMargin = dp2px(12)
            }.also {
                // Assigning the params back makes the new right margin take effect.
                inflate.layoutParams = it
            }
            val tvItem = inflate.findViewById<TextView>(R.id.tv_item)
            tvItem.text = data.name

            if (data.isSelect) {
                tvItem.setTextColor(context.resources.getColor(R.color.colorPrimary))
                inflate.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
            } else {
                tvItem.setTextColor(context.resources.getColor(R.color.ah_aic_color_222222))
                inflate.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
            }
            inflate.click {
                data.isSelect = !data.isSelect
                if (data.isSelect) {
                    tvItem.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    inflate.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                } else {
                    tvItem.setTextColor(context.resources.getColor(R.color.ah_aic_color_222222))
                    inflate.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                }
                // Finds the first group whose titleValue contains this item's key; items sharing a
                // key land in the same group.
                val selectItemData =
                    selectList.firstOrNull {
                        it.titleValue.contains(data.key)
                    }
                if (data.isSelect) {
                    if (selectItemData == null) {
                        val dataList = mutableListOf<KeyValueItemData>().apply {
                            add(KeyValueItemData(name = data.name, value = data.value, inputKey = data.key))
                        }
                        selectList.add(
                            KeyValueIntegrateOutData(
                                titleName = "",
                                dataList = ArrayList(dataList),
                                titleValue = data.key
                            )
                        )
                    } else {
                        // An entry is matched on both value and key, so the same value is not
                        // added twice to one group.
                        val find = selectItemData.dataList.find {
                            it.value == data.value && it.inputKey == data.key
                        }
                        if (find == null) {
                            selectItemData.dataList.add(KeyValueItemData(name = data.name, value = data.value, inputKey = data.key))
                        }
                    }
                } else {
                    if (selectItemData != null) {
                        val find = selectItemData.dataList.find {
                            it.value == data.value && it.inputKey == data.key
                        }
                        if (find != null) {
                            selectItemData.dataList.remove(find)
                        }
                        // A group left with no values is dropped, so the listener is never given
                        // an empty group.
                        if (selectItemData.dataList.isEmpty()) {
                            selectList.remove(selectItemData)
                        }
                    }
                }
                // Passes the live selectList itself, which later taps and submitList calls keep
                // changing.
                mOnItemClick?.invoke(selectList)
            }
        }
    }

    /**
     * 设置用户已选状态
     */
    fun submitList(
        list: List<ScreenInnerOutData> = mutableListOf(),
        initSelectList: List<KeyValueIntegrateOutData> = mutableListOf()
    ) {
        // An empty list reuses copies of the stored items, so only the selection is reapplied.
        val submit = if (list.isEmpty()) {
            mDataList.map {
                ScreenInnerOutData(name = it.name, value = it.value, key = it.key, isSelect = it.isSelect)
            }.toMutableList()
        } else list
        mDataList.clear()
        mDataList.addAll(submit)

        selectList.clear()
        if (!initSelectList.isNullOrEmpty()) {
            // Copies every group and its values, so later taps do not change the caller's
            // initSelectList.
            for (data in initSelectList) {
                val dataList = data.dataList.map {
                    KeyValueItemData(name = it.name, value = it.value, inputKey = it.inputKey)
                }.toMutableList()
                selectList.add(
                    KeyValueIntegrateOutData(
                        titleName = data.titleName,
                        titleValue = data.titleValue,
                        dataList = ArrayList(dataList),
                        dataInfo = data.dataInfo,
                        maxShow = data.maxShow,
                        requestBinding = data.requestBinding,
                        type = data.type,
                        rule = data.rule
                    )
                )
            }
            for (data in submit) {
                val res = selectList.firstOrNull {
                    it.titleValue.contains(data.key)
                }
                // An item counts as selected only if its group has an entry with the same value
                // and key; with no match it is cleared.
                if (res != null && res.dataList.isNotEmpty()) {
                    val find = res.dataList.find {
                        it.value == data.value && it.inputKey == data.key
                    }
                    if (find != null) {
                        data.isSelect = true
                    } else {
                        data.isSelect = false
                    }
                } else {
                    data.isSelect = false
                }
            }
        } else {
            // With no prior selection every item is shown unselected.
            for (data in submit) {
                data.isSelect = false
            }
        }
        addAllView(submit)
    }
}
