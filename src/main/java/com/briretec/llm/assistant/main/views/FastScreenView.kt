/*
 * Shows a horizontal strip of quick filter items that the user toggles, and reports the selection
 * grouped by titleValue. A FrameLayout hosts one horizontal RecyclerView bound to
 * FastScreenAdapter. Each tap flips an item's select flag, mirrors the change into selectList,
 * then passes the whole list to mOnItemClick. submitList replaces the data, rebuilds selectList
 * from a copy of the given selection and recomputes every item's flag so the strip and the list
 * agree. dispatchTouchEvent lets horizontal swipes scroll the strip while vertical ones stay with
 * the parent.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.search.recycerview.FastScreenAdapter
import com.chad.library.adapter4.BaseQuickAdapter
import android.widget.FrameLayout
import kotlin.math.abs

class FastScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Distance a finger must travel before a gesture is treated as horizontal or vertical.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Built on first use, which init triggers at construction; taps are routed to
     * adapterOnItemClick.
     */
    private val mFastScreenAdapter: FastScreenAdapter by lazy {
        FastScreenAdapter(ArrayList()).apply {
            setOnItemClickListener { adapter, _, position ->
                adapterOnItemClick(adapter, position)
            }
        }
    }
    /**
     * Groups of selected entries, one per titleValue; this same instance is handed to
     * mOnItemClick, so callers see later changes to it.
     */
    private val selectList: MutableList<com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData> by lazy {
        ArrayList()
    }
    private var rvList: RecyclerView? = null
    private var downX = 0f
    private var downY = 0f
    internal var mOnItemClick: ((MutableList<com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData>) -> Unit)? = null

    init {
        rvList = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = mFastScreenAdapter
        }
        addView(rvList)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Every new gesture starts with the parent allowed to intercept again.
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                val deltaX = moveX - downX
                val deltaY = moveY - downY

                // Horizontal wins only when it dominates and passes the slop; with a slop of 8,
                // deltaX 20 and deltaY 5 take this branch, while deltaX 6 takes neither.
                if (abs(deltaX) > abs(deltaY) && abs(deltaX) > touchSlop) {
                    val mRecyclerView = rvList
                    if (mRecyclerView != null) {
                        val canScrollLeft = mRecyclerView.canScrollHorizontally(-1)
                        val canScrollRight = mRecyclerView.canScrollHorizontally(1)

                        // The parent is blocked only while the strip can scroll in some direction;
                        // if all items fit, horizontal swipes still reach the parent.
                        if (canScrollLeft || canScrollRight) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                } else if (abs(deltaY) > abs(deltaX) && abs(deltaY) > touchSlop) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The event is always forwarded, so children receive it whatever was decided above.
        return super.dispatchTouchEvent(event)
    }

    /**
     * 适配器内部点击事件
     */
    private fun adapterOnItemClick(
        mAdapter: BaseQuickAdapter<com.briretec.llm.assistant.main.network.model.ScreenInnerOutData, *>,
        position: Int
    ) {
        val mItem = mAdapter.items[position]
        mItem.select = !mItem.select
        // Writing the item back through the adapter's set operator rebinds that position so it
        // shows the new state.
        mAdapter[position] = mItem
        if (mItem.select) {
            // 选择了快筛
            val selectItem =
                selectList.find { it.titleValue.isBlank() || it.titleValue.contains(mItem.key) }
            // The matched group is the first one whose titleValue is blank or contains the key as
            // a substring, so a blank group takes every key and key "a" also matches group "ab".
            if (null == selectItem) {
                selectList.add(
                    com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData(
                        titleName = "",
                        titleValue = mItem.key,
                        dataList = ArrayList<com.briretec.llm.assistant.main.network.model.KeyValueItemData>().apply {
                            add(
                                com.briretec.llm.assistant.main.network.model.KeyValueItemData(
                                    mItem.name,
                                    mItem.value,
                                    mItem.key
                                )
                            )
                        }
                    )
                )
            } else {
                // Entries are compared by value, so selecting an already listed value adds no
                // duplicate.
                val dataItem = selectItem.dataList.find { it.value == mItem.value }
                if (null == dataItem) {
                    selectItem.dataList.add(
                        com.briretec.llm.assistant.main.network.model.KeyValueItemData(
                            mItem.name,
                            mItem.value,
                            mItem.key
                        )
                    )
                }
            }
        } else {
            // 未选择这个快筛
            val selectItem =
                selectList.find { it.titleValue.isBlank() || it.titleValue.contains(mItem.key) }
            selectItem?.let {
                val dataItem = it.dataList.find { itt -> itt.value == mItem.value }
                dataItem?.let { itt ->
                    it.dataList.remove(itt)
                }
                // Empty groups are dropped, so selectList only holds groups with at least one
                // entry.
                if (it.dataList.isEmpty()) {
                    selectList.remove(it)
                }
            }
        }
        // Runs after both selecting and deselecting.
        mOnItemClick?.invoke(selectList)
    }

    fun setOnItemListener(itemClick: (MutableList<com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData>) -> Unit) {
        mOnItemClick = itemClick
    }

    /**
     * 刷新 RecyclerView
     */
    fun submitList(
        list: List<com.briretec.llm.assistant.main.network.model.ScreenInnerOutData> = ArrayList(),
        initSelectList: List<com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData> = ArrayList()
    ) {
        // An empty list keeps the current adapter items and only re-syncs their flags.
        val newList = if (list.isEmpty()) {
            mFastScreenAdapter.items
        } else {
            list
        }
        selectList.clear()
        if (initSelectList.isNotEmpty()) {
            // Groups and entries are copied into new objects, so later taps do not change the
            // caller's initSelectList.
            initSelectList.forEach { item ->
                selectList.add(
                    com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData(
                        item.titleName,
                        item.titleValue,
                        ArrayList(item.dataList.map { itt ->
                            com.briretec.llm.assistant.main.network.model.KeyValueItemData(
                                itt.name,
                                itt.value,
                                itt.inputKey
                            )
                        }.toMutableList()),
                        item.dataInfo,
                        item.maxShow,
                        item.requestBinding,
                        item.type,
                        item.rule
                    )
                )
            }
            newList.forEach { item ->
                val selectItem = selectList.find { fItem ->
                    fItem.titleValue.isBlank() || fItem.titleValue.contains(item.key)
                }
                // Uses the same matching rule as taps: an item is selected only if its group holds
                // an entry with an equal value.
                if (selectItem == null || selectItem.dataList.isEmpty()) {
                    item.select = false
                } else {
                    val dataItem = selectItem.dataList.find { itt -> itt.value == item.value }
                    item.select = dataItem != null
                }
            }
        } else {
            // With no initial selection, every item is shown as unselected.
            newList.forEach { item ->
                item.select = false
            }
        }
        mFastScreenAdapter.submitList(newList)
    }
}
