/*
 * Shows a bottom-anchored dialog that lists CateData entries as an indented outline, where a title
 * may carry <sup>/<sub> markup that is shown as superscript or subscript. The BaseDialog is built
 * lazily on the first show(), and its build callback wires up the close button, the title and a
 * RecyclerView adapter over mData. Each row is styled from its entry: level sets the indent,
 * padding and divider, pageIdx sets a page label, and defaultPosition sets the highlight colour.
 * Tapping a row stores it as defaultPosition, rebinds the list, passes the position to the
 * callback given to setOnItemClick, and then dismisses the dialog.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * defaultPosition is the highlighted row index. Its default of -1 matches no adapter position, so
 * no row is highlighted until one is tapped.
 */
class CategoryListBottomDialog(
    val title:String,
    val mData: List<CateData>,
    var defaultPosition:Int = -1,
    val mContext: Context,
    val fm: FragmentManager
) {
    internal var onItemClickMethod : ((Int)->Unit)?=null

    /**
     * The lazy block only runs on the first show(), so a callback passed to setOnItemClick before
     * or after that is still seen, because the click handler reads onItemClickMethod when it
     * fires.
     */
    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_list_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setImmersive(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dg, cont ->
                cont?.run {
                    findViewById<View>(R.id.iv_close).setOnClickListener {
                        dg?.dismiss()
                    }

                    findViewById<TextView>(R.id.tv_title).text = title
                    val rv = findViewById<RecyclerView>(R.id.rv_list)
                    rv.layoutManager = LinearLayoutManager(mContext)

                    val listAdapter = object : BaseQuickAdapter<CateData, ListItemViewHolder>(mData){

                        @RequiresApi(Build.VERSION_CODES.N)
                        override fun onBindViewHolder(
                            holder: ListItemViewHolder,
                            position: Int,
                            item: CateData?
                        ) {
                            // A null title becomes an empty string, which parses to an empty list
                            // and appends nothing.
                            val pairs = parseSupSubText(item?.title?:"")
                            // 使用SpanUtils构建SpannableStringBuilder
                            val spanUtils = SpanUtils.with(holder.textContent)

                            // 处理每个文本片段
                            pairs.forEach { chunk ->
                                when (chunk.type) {
                                    TextType.SUP -> spanUtils.append(chunk.content).setFontSize(9,true).setVerticalAlign(3)
                                    TextType.SUB -> spanUtils.append(chunk.content).setFontSize(9,true).setVerticalAlign(0)
                                    else -> spanUtils.append(chunk.content).setFontSize(14,true)
                                }
                            }

                            spanUtils.create()


                            // The colour is set on every bind because recycled holders keep the
                            // colour of the row they showed before.
                            if(position!=defaultPosition){
                                holder.textContent.setTextColor(mContext.resources.getColor(R.color.token_text_primary))
                            }else{
                                holder.textContent.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                            }


                            // A null level counts as top level. The indent is 20dp per level, so a
                            // level-2 row sits 40dp from the left.
                            val level = item?.level?:1

                            (holder.textContent.layoutParams as MarginLayoutParams).leftMargin = dp2px(20)*level

                            (holder.vLine.layoutParams as MarginLayoutParams).leftMargin = dp2px(20)*level

                            // A divider is drawn above each top-level row except the first, which
                            // separates the groups.
                            if(position>0 && level==1){
                                holder.vLine.visibility = View.VISIBLE
                            }else{
                                holder.vLine.visibility = View.GONE
                            }

                            val padding = if(level==1){
                                dp2px(18)
                            }else{
                                dp2px(15)
                            }
                            holder.textContent.setPadding(0,padding,0,padding)

                            // The elvis binds tighter than the comparison, so a null pageIdx
                            // becomes 0 and the label is hidden.
                            if(item?.pageIdx?:0>0){
                                holder.pageIdx.visibility = View.VISIBLE
                                holder.pageIdx.text = item?.pageIdx.toString()
                            }else{
                                holder.pageIdx.visibility = View.GONE
                            }
                        }

                        override fun onCreateViewHolder(
                            context: Context,
                            parent: ViewGroup,
                            viewType: Int
                        ): ListItemViewHolder {
                            val view = LayoutInflater.from(mContext)
                                .inflate(R.layout.lay_single_text_item, parent, false)
                            return ListItemViewHolder(view)
                        }
                    }

                    listAdapter.setOnItemClickListener(object:BaseQuickAdapter.OnItemClickListener<CateData>{
                        override fun onClick(
                            adapter: BaseQuickAdapter<CateData, *>,
                            view: View,
                            position: Int
                        ) {
                            // The tapped index is stored first, so the full rebind below moves the
                            // highlight colour to this row.
                            defaultPosition = position
                            listAdapter.notifyDataSetChanged()
                            // The callback gets the adapter position, which is the index into
                            // mData.
                            onItemClickMethod?.invoke(position)
                            dg?.dismiss()
                        }
                    })

                    rv.adapter = listAdapter
                }
            }
    }

    class ListItemViewHolder(
        view: View,
        val textContent: TextView = view.findViewById(R.id.tv_content),
        val pageIdx:TextView = view.findViewById(R.id.tv_page_index),
        val vLine:View = view.findViewById(R.id.v_line)
    ) : RecyclerView.ViewHolder(view)

    // 定义枚举来表示文本片段的类型
    enum class TextType {
        NORMAL, SUP, SUB
    }

    // 自定义类来存储文本片段及其类型
    class TextChunk(val content: String, val type: TextType)

    /**
     * This splits the input into ordered chunks of plain, superscript and subscript text. For
     * example, "H<sub>2</sub>O" gives NORMAL "H", SUB "2", NORMAL "O", and an empty input gives an
     * empty list.
     */
    fun parseSupSubText(input: String): List<TextChunk> {
        val resultList = mutableListOf<TextChunk>()
        var lastIndex = 0

        // 正则表达式匹配<sup>或<sub>及其内容
        val pattern = Regex("<(sup|sub)>(.*?)</\\1>")
        val matchResult = pattern.findAll(input)

        for (match in matchResult.iterator()) {
            val (tag, content) = match.destructured
            val startIndex = match.range.first
            // range.last is inclusive, so adding 1 gives the index just past "</sup>" or "</sub>".
            val endIndex = match.range.last + 1  // 包括结束标签后的位置

            // 添加非标签文本部分
            if (startIndex > lastIndex) {
                resultList.add(TextChunk(input.substring(lastIndex, startIndex), TextType.NORMAL))
            }

            // 添加标签内容，并标记为相应的类型
            when (tag) {
                "sup" -> resultList.add(TextChunk(content, TextType.SUP))
                else -> resultList.add(TextChunk(content, TextType.SUB))
            }

            // The next plain-text slice starts after this tag. Tags that touch each other leave no
            // empty NORMAL chunk between them, because of the startIndex > lastIndex check.
            lastIndex = endIndex
        }

        // 添加剩余的非标签文本部分
        if (lastIndex < input.length) {
            resultList.add(TextChunk(input.substring(lastIndex), TextType.NORMAL))
        }

        return resultList
    }

    /**
     * Returns this so that the call can be chained before show().
     */
    fun setOnItemClick(onItemClick: (Int)->Unit): CategoryListBottomDialog {
        onItemClickMethod = onItemClick
        return this
    }

    /**
     * The first call builds the dialog through the lazy delegate. Later calls reuse that same
     * BaseDialog instance.
     */
    fun show() {
        dialog.show()
    }
}
