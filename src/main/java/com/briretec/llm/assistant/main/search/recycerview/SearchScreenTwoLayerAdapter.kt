/*
 * Builds the second-level filter panels of a search screen and keeps the user's working selection
 * for them. For each entry of list, bingView inflates one of three panels, chosen by the entry's
 * type: a validated text input, a year range picker with three preset spans plus start and end
 * year dialogs, or a three-column option grid that can expand and collapse. Every panel writes
 * into the shared selectList, which holds at most one KeyValueIntegrateOutData per titleValue.
 * Each panel replaces or edits that entry whenever the user acts. clearSelectData empties
 * selectList and resets only the views that bingView has already recorded in mAdapterList,
 * mEditViewList and mTextViewGlobalList. realSelectList is kept apart from this and feeds
 * isHasChoice.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.search.ListFilteringOptionsEnum
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.YearSelectDialog
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter
import com.chad.library.adapter4.BaseQuickAdapter
import java.util.Calendar

/**
 * list is indexed by parentPop in every method below. initSelectList seeds both the editable
 * selectList and the confirmed realSelectList.
 */
class SearchScreenTwoLayerAdapter(
    val context: Context,
    val list: List<KeyValueIntegrateOutData>,
    initSelectList: ArrayList<KeyValueIntegrateOutData> = ArrayList(),
) : BaseDialogOrPopupAdapter {

    /** 记录用户选择的条件，selectData()返回该集合 */
    val selectList: MutableList<KeyValueIntegrateOutData>

    /** 记录已确认的选择，用来判断是否有选择 */
    private val realSelectList: MutableList<Any> by lazy {
        // Built on first access, so it mirrors initSelectList until setRealSelect clears it and
        // replaces its contents.
        ArrayList(initSelectList)
    }

    /**
     * Rebuilds each group and each of its KeyValueItemData items. The grid panel adds to and
     * removes from a group's dataList in place, and working on copies keeps those edits out of the
     * caller's initSelectList objects.
     */
    init {
        val tempList = ArrayList<KeyValueIntegrateOutData>()
        initSelectList.forEach {
            val tempIntegrate = KeyValueIntegrateOutData(
                it.titleName,
                it.titleValue,
                ArrayList(
                    it.dataList.map { itDataList ->
                        KeyValueItemData(
                            itDataList.name,
                            itDataList.value,
                            itDataList.inputKey
                        )
                    }
                ),
                it.dataInfo,
                it.maxShow,
                it.requestBinding,
                it.type,
                it.rule
            )
            tempList.add(tempIntegrate)
        }
        // Gives selectList its own mutable list, separate from tempList and initSelectList.
        selectList = tempList.toMutableList()
    }

    /**
     * 记录所有年份选项对应的TextView，清空时用来重置
     */
    private val mTextViewGlobalList = ArrayList<TextView>()

    // 动态记录grid列表对应的adapter，用来修改mAdapter.notifyDataSetChanged()
    private val mAdapterList =
        ArrayList<BaseQuickAdapter<KeyValueItemData, RecyclerView.ViewHolder>>()

    // 记录输入框，清空时用来重置
    private val mEditViewList = ArrayList<EditText>()

    // 处理年份选择（开始和结束），需要计算互补关系已经是否<=开始年份或者>=结束年份
    private fun handleYearSelect(parentPop: Int, isStart: Boolean, tvStart: TextView, tvEnd: TextView, mTextViewList: List<TextView>) {
        // Opens the year dialog for the start side (isStart) or the end side and checks the chosen
        // year against the other side. A placeholder or blank on the other side accepts any year.
        // Otherwise the start year may not be later than the end year. For example, with the end
        // showing 2020, picking start 2022 only shows errorMsg, while picking 2018 sets the start
        // to 2018 and stores the range 2018-2020.
        val otherTv = if(isStart) tvEnd else tvStart
        val otherLabel = if(isStart) "结束年份" else "开始年份"
        val errorMsg = if(isStart) "开始年份不能大于结束年份" else  "结束年份不能小于开始年份"
        // These keys come from the entry's requestBinding. When a key is null, the
        // KeyValueItemData built below gets "" as its name and null as its inputKey.
        val selfKey = if(isStart) list[parentPop].requestBinding?.startKey else  list[parentPop].requestBinding?.endKey
        val otherKey = if(isStart) list[parentPop].requestBinding?.endKey else  list[parentPop].requestBinding?.startKey
        YearSelectDialog(
            PageStack.getInstance().topActivity,
            (PageStack.getInstance().topActivity as AppCompatActivity).supportFragmentManager
        ) {
            // The other side counts as unset while its text is still the placeholder label that
            // bingView and clearSelectData write.
            if (otherTv.text.isNullOrBlank() || otherLabel == otherTv.text) {
                if(isStart){
                    tvStart.text = it.toString()
                }else{
                    tvEnd.text = it.toString()
                }
            } else if ((isStart && it > otherTv.text.toString()
                    .toInt()) || (!isStart && it < otherTv.text.toString().toInt())
            ) {
                toast(errorMsg)
                // Returning here leaves both TextViews and selectList unchanged when the order
                // check fails.
                return@YearSelectDialog
            } else {
                if(isStart){
                    tvStart.text = it.toString()
                }else{
                    tvEnd.text = it.toString()
                }
            }
            // 开始，需要从selectList里去掉原先数据，重新添加
            selectList.removeAll { it.titleValue == this.list[parentPop].titleValue }
            // 需要添加新生成的数据
            val tempItemDataList = ArrayList<KeyValueItemData>()
            // Both branches add the start item before the end item. selectItme becomes "start-end"
            // only when both sides hold years and is "" otherwise, so a single year never matches
            // a preset tag.
            val selectItme = if(isStart){
                tempItemDataList.add(KeyValueItemData(selfKey?: "", it.toString(), selfKey))
                if (otherTv.text.isNullOrBlank() || otherLabel == otherTv.text) {
                    ""
                }else{
                    tempItemDataList.add(
                        KeyValueItemData(otherKey?: "", otherTv.text.toString(), otherKey)
                    )
                    "$it-${otherTv.text}"
                }
            }else{
                // In the end branch, the start year (otherTv) is added first so that the stored
                // pair stays in start, end order.
                val selFir = if (otherTv.text.isNullOrBlank() || otherLabel == otherTv.text) {
                    ""
                }else{
                    tempItemDataList.add(
                        KeyValueItemData(otherKey?: "", otherTv.text.toString(), otherKey)
                    )
                    "${otherTv.text}-$it"
                }
                tempItemDataList.add(KeyValueItemData(selfKey?: "", it.toString(), selfKey))
                selFir
            }
            // The new group carries only titleName, titleValue and the built items. Other fields
            // of the list entry are not passed here.
            selectList.add(
                KeyValueIntegrateOutData(
                    this.list[parentPop].titleName,
                    this.list[parentPop].titleValue,
                    tempItemDataList
                )
            )
            // 如果不为空需要展示另一个选中效果
            if(selectItme.isNotBlank()){
                // Matches the range against the preset tags built in bingView. If nowYear is 2030
                // and a preset's value is 3, its tag is "2027-2030", so choosing 2027 and 2030 by
                // hand highlights that preset and clears the other two.
                mTextViewList.filter {
                    it.id != R.id.tv_search_screen_start_time && it.id != R.id.tv_search_screen_end_time
                }.forEach {
                    if(it.tag == selectItme){
                        it.isSelected = true
                        it.setTextColor(ContextCompat.getColor(context, R.color.token_brand))
                        it.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                    }else{
                        it.isSelected = false
                        it.setTextColor(
                            ContextCompat.getColor(
                                context, context.resources.getIdentifier("token_text_primary", "color", context.packageName)))
                        it.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                    }
                }
            }
        }.show()
    }

    /** 绑定二级列表
     * @param parentPop 筛选类型在list中的位置
     */
    override fun bingView(parentPop: Int): View {
        // Picks the panel by type. Any type other than INPUT or YEAR_PICKER falls through to the
        // option grid.
        if(list[parentPop].type == ListFilteringOptionsEnum.INPUT.value){
            // Inflated without a parent, so the caller of bingView attaches the returned view.
            val tempView = LayoutInflater.from(context).inflate(R.layout.item_search_screen_two_layer2, null)
            tempView.findViewById<TextView>(R.id.tv_title).text = list[parentPop].titleName
            val editText = tempView.findViewById<EditText>(R.id.edt_view)
            editText.hint = list[parentPop].rule?.hint ?: "请输入内容"
            // A "number" rule allows decimal digits. A trailing '.' is trimmed before validation
            // below.
            if(list[parentPop].rule?.inputType == "number"){
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            // 初始回显
            val realFil = selectList.firstOrNull {
                it.titleValue == list[parentPop].titleValue
            }
            if(realFil != null && realFil.dataList.isNotEmpty()){
                editText.setText(realFil.dataList[0].value)
            }
            editText.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Runs on every edit. The group is dropped first and added again only for
                // non-blank text, so clearing the field removes this filter from selectList.
                override fun afterTextChanged(p0: Editable?) {
                    // 去掉原有的
                    selectList.removeAll { it.titleValue == list[parentPop].titleValue }
                    if(!editText.text.toString().isNullOrBlank()){
                        // 数字的，可能最后一位是.需要去掉
                        val tempText = if(list[parentPop].rule?.inputType == "number"){
                            // Trims dots from the end, so "12." is checked and stored as "12", and
                            // "." alone becomes blank and is rejected.
                            editText.text.toString().trimEnd('.')
                        } else{
                            editText.text.toString()
                        }
                        // Without a rule pattern, ".*" accepts any text. Regex.matches below must
                        // match the whole string, not just a part of it.
                        val rex = if(list[parentPop].rule?.rex.isNullOrBlank()){
                            ".*"
                        } else{
                            list[parentPop].rule?.rex
                        }
                        // Rejected input adds an entry with an empty dataList, then calls
                        // setText(""). That call runs this watcher again with blank text, and that
                        // pass removes the group.
                        if(tempText.isBlank() || !Regex(rex!!).matches(tempText)){
                            selectList.add(
                                KeyValueIntegrateOutData(
                                    list[parentPop].titleName,
                                    list[parentPop].titleValue,
                                    ArrayList(),
                                    ""))
                            editText.setText("")
                            toast(list[parentPop].rule?.toast?: "输入不合法")
                        }else{
                            // Accepted input is stored as a single item. The entry's key is used
                            // as both its name and its inputKey, and the text is also passed as
                            // the group's fourth argument.
                            selectList.add(
                                KeyValueIntegrateOutData(
                                    list[parentPop].titleName,
                                    list[parentPop].titleValue,
                                    ArrayList(
                                        listOf(
                                            KeyValueItemData(
                                                list[parentPop].key?: "",
                                                tempText,
                                                list[parentPop].key?: ""))),
                                    tempText))
                        }
                    }
                }
            })
            // Kept so that clearSelectData can empty this field. Its watcher then removes the
            // group from selectList as well.
            mEditViewList.add(editText)
            return tempView
        }else if(list[parentPop].type == ListFilteringOptionsEnum.YEAR_PICKER.value){
            // The preset code expects dataList to have at least three items whose values parse as
            // a number of years back from nowYear.
            val tempView = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_search_screen_lierature_time, null)
            tempView.findViewById<TextView>(R.id.tv_title).text = list[parentPop].titleName
            val dataList = list[parentPop].dataList
            val nowYear = Calendar.getInstance().get(Calendar.YEAR)
            // 年份选项对应的TextView
            val mTextViewList = ArrayList<TextView>()
            val tvPerYear = tempView.findViewById<TextView>(R.id.tv_search_screen_past_year)
            mTextViewList.add(tvPerYear)
            mTextViewGlobalList.add(tvPerYear) // 记录，清空时重置用
            tvPerYear.text = dataList[0].name
            // The tag holds the range as "start-end". For example, value 5 with nowYear 2030 gives
            // "2025-2030". Clicks, restoring and handleYearSelect all compare against this string.
            tvPerYear.tag = "${nowYear-dataList[0].value.toInt()}-$nowYear"
            val tvThreePerYear = tempView.findViewById<TextView>(R.id.tv_search_screen_past_three_year)
            mTextViewList.add(tvThreePerYear)
            mTextViewGlobalList.add(tvThreePerYear)
            tvThreePerYear.text = dataList[1].name
            tvThreePerYear.tag = "${nowYear-dataList[1].value.toInt()}-$nowYear"
            val tvFivePerYear = tempView.findViewById<TextView>(R.id.tv_search_screen_past_five_year)
            mTextViewList.add(tvFivePerYear)
            mTextViewGlobalList.add(tvFivePerYear)
            tvFivePerYear.text = dataList[2].name
            tvFivePerYear.tag = "${nowYear-dataList[2].value.toInt()}-$nowYear"
            val tvStart = tempView.findViewById<TextView>(R.id.tv_search_screen_start_time)
            // Clearing the tags keeps the start and end views from ever matching a range in the
            // tag comparisons.
            tvStart.tag = null
            mTextViewList.add(tvStart)
            mTextViewGlobalList.add(tvStart)
            val tvEnd = tempView.findViewById<TextView>(R.id.tv_search_screen_end_time)
            tvEnd.tag = null
            mTextViewList.add(tvEnd)
            // Every view goes into both the local list, used for this panel's clicks, and the
            // global list, used by clearSelectData.
            mTextViewGlobalList.add(tvEnd)
            // 初始回显
            val realFil = selectList.firstOrNull {
                it.titleValue == list[parentPop].titleValue
            }
            if(realFil != null && realFil.dataList.isNotEmpty()){
                val tempRealStart = realFil.dataList.firstOrNull {
                    it.inputKey == list[parentPop].requestBinding?.startKey
                }?.value

                val tempRealEnd = realFil.dataList.firstOrNull {
                    it.inputKey == list[parentPop].requestBinding?.endKey
                }?.value
                // With both years saved, a preset whose tag equals "start-end" is highlighted as
                // well, and a hand-picked range that matches no tag only fills the two TextViews.
                if(tempRealStart != null && tempRealEnd != null){
                    val selectedView = mTextViewList.firstOrNull {
                        it.tag != null && "${tempRealStart}-${tempRealEnd}" == it.tag
                    }
                    if(selectedView != null){
                        selectedView.isSelected = true
                        selectedView.setTextColor(ContextCompat.getColor(tempView.context, R.color.token_brand))
                        selectedView.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                    }
                    tvStart.text = tempRealStart
                    tvEnd.text = tempRealEnd
                }else if(tempRealStart != null){
                    tvStart.text = tempRealStart
                }else{
                    tvEnd.text = tempRealEnd
                }
            }

            // The start and end views open the year dialog. The three presets act as a
            // single-choice group that can be toggled off.
            for (it in mTextViewList) {
                when(it.id){
                    R.id.tv_search_screen_start_time->{
                        // 从已选中，如果结束已经比较大则不能再选
                        it.click {
                            handleYearSelect(parentPop, true, tvStart, tvEnd, mTextViewList)
                        }
                    }
                    R.id.tv_search_screen_end_time->{
                        it.click {
                            handleYearSelect(parentPop, false, tvStart, tvEnd, mTextViewList)
                        }
                    }
                    else->{
                        // A second click on the selected preset clears it, resets the start and
                        // end labels and removes the group. Clicking another preset selects it and
                        // fills start and end from its tag.
                        it.click {
                            mTextViewList.forEach { itInner ->
                                if (it == itInner) {
                                    // checkbox
                                    if (itInner.isSelected) {
                                        itInner.isSelected = false
                                        itInner.setTextColor(tempView.context.resources.getColor(R.color.ah_aic_color_theme_black))
                                        itInner.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                                        mTextViewList.firstOrNull{it.id == R.id.tv_search_screen_start_time}?.text = "开始年份"
                                        mTextViewList.firstOrNull{it.id == R.id.tv_search_screen_end_time}?.text = "结束年份"
                                        // 从selectList移除
                                        selectList.removeAll {
                                            it.titleValue == list[parentPop].titleValue
                                        }
                                    } else {
                                        itInner.isSelected = true
                                        itInner.setTextColor(ContextCompat.getColor(tempView.context, R.color.token_brand))
                                        itInner.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                                        // 需要同时修改自定义入参值
                                        val curStartTime = itInner.tag.toString().split("-")[0]
                                        // Splitting "2025-2030" on "-" gives "2025" and "2030",
                                        // and those strings become the stored start and end
                                        // values.
                                        val curEndTime = itInner.tag.toString().split("-")[1]
                                        mTextViewList.firstOrNull{it.id==R.id.tv_search_screen_start_time}?.text = curStartTime
                                        mTextViewList.firstOrNull{it.id==R.id.tv_search_screen_end_time}?.text = curEndTime
                                        // 从selectList移除
                                        selectList.removeAll {
                                            it.titleValue == list[parentPop].titleValue
                                        }

                                        // 添加新的值
                                        selectList.add(KeyValueIntegrateOutData(
                                            list[parentPop].titleName,
                                            list[parentPop].titleValue,
                                            arrayListOf(
                                                KeyValueItemData(
                                                    list[parentPop].requestBinding?.startKey?: "",
                                                    curStartTime,
                                                    list[parentPop].requestBinding?.startKey
                                                ),
                                                KeyValueItemData(
                                                    list[parentPop].requestBinding?.endKey?: "",
                                                    curEndTime,
                                                    list[parentPop].requestBinding?.endKey
                                                ))))
                                    }
                                }else if(itInner.id != R.id.tv_search_screen_end_time && itInner.id != R.id.tv_search_screen_start_time){
                                    itInner.isSelected = false
                                    itInner.setTextColor(
                                        ContextCompat.getColor(
                                            tempView.context, tempView.context.resources.getIdentifier("token_text_primary", "color", tempView.context.packageName)))
                                    itInner.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                                }
                            }
                        }
                    }
                }
            }

            return tempView
        } else {
            // Selection state for the grid lives in selectList. Only the expanded or collapsed
            // flag is kept locally, per panel.
            val tempView = LayoutInflater.from(context).inflate(R.layout.item_search_screen_two_layer1, null)
            // 本地保留一份处理展开还是收起
            var isShowAll = false
            // The extra position is for the expand or collapse cell. With maxShow 5 and 8 options,
            // maxSize is 6: collapsed shows 5 options plus the toggle, and expanded shows 8 plus
            // the toggle. With 6 or fewer options there is no toggle.
            val maxSize = list[parentPop].maxShow + 1 // 需要最后一个是收起或者展开
            tempView.findViewById<TextView>(R.id.tv_title).text = list[parentPop].titleName
            val recyclerView = tempView.findViewById<RecyclerView>(R.id.rv_list)
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
            // 初始选中项从selectList获取，点击时更新selectList
            val curTitleList = list[parentPop].dataList
            val tempAdapter = object : BaseQuickAdapter<KeyValueItemData, RecyclerView.ViewHolder>(curTitleList) {

                // Looked up again at each bind and each click, because clearSelectData or this
                // grid's own clicks can remove or replace the group in selectList.
                private var cachedFirstData = selectList.firstOrNull {
                    it.titleValue == this@SearchScreenTwoLayerAdapter.list[parentPop].titleValue
                }

                override fun getItemCount(items: List<KeyValueItemData>): Int {
                    // Items count only when there are more than maxSize options. Collapsed returns
                    // maxSize, whose last position is the toggle, and expanded adds one position
                    // for the toggle after all items.
                    return if (items.size > maxSize) {
                        if (isShowAll) {
                            items.size + 1
                        } else {
                            maxSize
                        }
                    } else {
                        items.size
                    }
                }

                override fun getItemViewType(childPop: Int, list: List<KeyValueItemData>): Int {
                    // Type 2, the toggle cell, is used only when a toggle exists and only for the
                    // last position of the current itemCount.
                    return if (list.size > maxSize && childPop == itemCount - 1) {
                        2
                    } else {
                        1
                    }
                }

                override fun onCreateViewHolder(
                    context: Context,
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    return if (viewType == 1) {
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.item_search_screen1,
                            parent,
                            false
                        )
                        ItemSearchScreenViewHolder1(view)
                    } else {
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.item_search_screen2,
                            parent,
                            false
                        )
                        ItemSearchScreenViewHolder2(view)
                    }
                }

                override fun onBindViewHolder(
                    holder: RecyclerView.ViewHolder,
                    childPop: Int,
                    item: KeyValueItemData?
                ) {
                    if (holder is ItemSearchScreenViewHolder1 && item != null) {
                        holder.tvSearchScreen.text = item.name
                        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                            if (childPop % 3 == 2) {
                                0
                            } else {
                                9.dp2px()
                            }
                        // 利用cachedFirstData表示当前selectList对应[parentPop]的titleValue的KeyValueIntegrateOutData
                        cachedFirstData = selectList.firstOrNull {
                            it.titleValue == this@SearchScreenTwoLayerAdapter.list[parentPop].titleValue
                        }
                        // An option shows as selected when the group holds an item with the same
                        // value and inputKey. The name is not compared.
                        if (cachedFirstData != null) {
                            val firstItem = cachedFirstData!!.dataList.firstOrNull {
                                it.value == item.value && it.inputKey == item.inputKey
                            }
                            if (firstItem != null) {
                                holder.tvSearchScreen.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.token_brand
                                    )
                                )
                                holder.tvSearchScreen.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
                            } else {
                                holder.tvSearchScreen.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                                    )
                                )
                                holder.tvSearchScreen.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                            }
                        } else {
                            holder.tvSearchScreen.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                                )
                            )
                            holder.tvSearchScreen.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                        }
                        // Toggles this option inside the group, so several options can be chosen
                        // at once. When the last option is removed, the whole group is dropped
                        // from selectList, and the first option chosen creates the group.
                        holder.tvSearchScreen.setOnClickListener {
                            cachedFirstData = selectList.firstOrNull {
                                it.titleValue == this@SearchScreenTwoLayerAdapter.list[parentPop].titleValue
                            }
                            if(cachedFirstData != null){
                                // 已经有就直接改dataList
                                val existData = cachedFirstData!!.dataList.firstOrNull {
                                    it.value == item.value && it.inputKey == item.inputKey
                                }
                                if(existData != null){
                                    cachedFirstData!!.dataList.remove(existData)
                                    if(cachedFirstData!!.dataList.isEmpty()){
                                        selectList.remove(cachedFirstData!!)
                                    }
                                }else{
                                    cachedFirstData!!.dataList.add(
                                        KeyValueItemData(
                                            item.name,
                                            item.value,
                                            item.inputKey
                                        )
                                    )
                                }
                            }else {
                                // 没有就需要添加
                                selectList.add(
                                    KeyValueIntegrateOutData(
                                        this@SearchScreenTwoLayerAdapter.list[parentPop].titleName,
                                        this@SearchScreenTwoLayerAdapter.list[parentPop].titleValue,
                                        arrayListOf(
                                            KeyValueItemData(
                                                item.name,
                                                item.value,
                                                item.inputKey
                                            )
                                        )
                                    )
                                )
                            }
                            cachedFirstData = selectList.firstOrNull {
                                it.titleValue == this@SearchScreenTwoLayerAdapter.list[parentPop].titleValue
                            }
                            // childPop is the position captured when this holder was bound. Only
                            // that cell is redrawn.
                            this.notifyItemChanged(childPop)
                        }
                    } else if (holder is ItemSearchScreenViewHolder2) {
                        if (!isShowAll) {
                            // 当前为收起状态
                            holder.tvOperation.text = "展开更多"
                            holder.tvOperation.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.briretec_aichat_solid999_line_triangle_down,
                                0
                            )
                        } else {
                            holder.tvOperation.text = "收起"
                            holder.tvOperation.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.briretec_aichat_solid999_line_triangle_up,
                                0
                            )
                        }
                        // Flipping isShowAll changes getItemCount, so the whole list is refreshed
                        // rather than a single item.
                        holder.tvOperation.setOnClickListener {
                            isShowAll = !isShowAll
                            this.notifyDataSetChanged()
                        }
                    }
                }
            }
            // Kept so that clearSelectData can redraw every grid after selectList changes.
            mAdapterList.add(tempAdapter)
            recyclerView.adapter = tempAdapter
            return tempView
        }
    }

    /**
     * 清空所有值的接口
     */
    override fun clearSelectData() {
        // 按titleValue找到一级列表中对应的筛选类型
        val checkMaps = list.associateBy {
            it.titleValue
        }
        // The explicit iterator lets remove() drop groups while the loop is still walking
        // selectList.
        with(selectList.iterator()){
            while (this.hasNext()){
                val curIntegrate = this.next()
                val tempCurMap = checkMaps[curIntegrate.titleValue]
                if(tempCurMap == null){
                    continue
                }
                // For MULT_SELECTOR filters, only items that match one of the panel's own options
                // are removed. An option with value "a" and inputKey "k" gives the key "a_k", so
                // items with any other value_inputKey pair stay, and the group is dropped only
                // once it is empty.
                if(tempCurMap.type == ListFilteringOptionsEnum.MULT_SELECTOR.value ){
                    // 只移除面板中存在的选项
                    val tempCurMapRemoveSet = tempCurMap.dataList.map {
                        it.value + "_" + it.inputKey
                    }.toHashSet()
                    // 删除掉不是自定义的
                    curIntegrate.dataList.removeAll {
                        tempCurMapRemoveSet.contains(it.value + "_" + it.inputKey)
                    }
                    if(curIntegrate.dataList.isEmpty()){
                        this.remove()
                    }
                }else{
                    this.remove()
                }
            }
        }

        mAdapterList.forEach {
            it.notifyDataSetChanged()
        }
        // Setting empty text fires each field's watcher, which also removes that input group from
        // selectList.
        mEditViewList.forEach {
            it.setText("")
        }
        // The start and end views get their placeholder labels back, and the presets are
        // deselected and restyled.
        mTextViewGlobalList.forEach {
            when(it.id){
                R.id.tv_search_screen_start_time->{
                    it.text = "开始年份"
                }
                R.id.tv_search_screen_end_time->{
                    it.text = "结束年份"
                }
                else->{
                    it.isSelected = false
                    it.setTextColor(ContextCompat.getColor(context, context.resources.getIdentifier("token_text_primary", "color", context.packageName)))
                    it.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
                }
            }
        }
    }

    /**
     * Holder for an option cell (view type 1). The TextView is looked up once through the default
     * argument.
     */
    class ItemSearchScreenViewHolder1(
        view: View,
        val tvSearchScreen: TextView = view.findViewById(R.id.tv_search_screen)
    ) : RecyclerView.ViewHolder(view)

    /**
     * Holder for the expand or collapse cell (view type 2).
     */
    class ItemSearchScreenViewHolder2(
        view: View,
        val tvOperation: TextView = view.findViewById(R.id.tv_operation)
    ) : RecyclerView.ViewHolder(view)

    /**
     * One second-level panel per first-level filter entry.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns selectList itself, so later edits made in the panels show up in the returned list,
     * and changes made by the caller affect this adapter.
     */
    override fun selectData(): List<Any>? {
        // 返回当前选择的数据
        return selectList
    }

    /**
     * Replaces the confirmed selection. isHasChoice reads only this list and ignores the working
     * selectList.
     */
    override fun setRealSelect(list: List<Any>) {
        realSelectList.clear()
        realSelectList.addAll(list)
    }

    override fun isHasChoice(): Boolean {
        return realSelectList.isNotEmpty()
    }

    override fun isShowBottom(): Boolean {
        return super.isShowBottom()
    }

}
