package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.component.ScalableIconFlowTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.views.IconFlowTextView
import com.briretec.llm.assistant.main.views.SmartFlowLayout
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.taobao.selvodor.view.widget.JKUrlImageView

class MultiSearchResultAdapter(val data: List<MultiSearchItem>, var highLightKeywords: List<String> = ArrayList(), var searchType: String = "", var useTarget: UseTarget = UseTarget.SEARCH) :
    BaseMultiItemAdapter<MultiSearchItem>(data) {

    /**
     * When this is null, bind sets no click handler on titles.
     */
    private var onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)? = null

    //点击事件监听器，交给页面跳转
    private var onItemClickListener = OnItemClickListener { item, _ ->
        handleJump(
            item,
        )
    }
    private var onItemLongClickListener = OnItemLongClickListener {}

    private var onChunkImageClick: ((String) -> Unit)? = null

    /**
     * Stays -1 until setSuggestSpace is called. Every bind passes the current value to
     * handleVLineVisibility.
     */
    private var suggestSpacePosition: Int = -1

    fun setOnChunkImageClick(click: (String) -> Unit) {
        this.onChunkImageClick = click
    }

    @JvmName("setOnItemClickListener")
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    private var onSuggestClick: ((suggestKey: String, index: Int) -> Unit)? = null
    fun setSuggestClick(click: (suggestKey: String, index: Int) -> Unit) {
        onSuggestClick = click
    }

    /**
     * Layouts are chosen from useTarget once, here. Reassigning useTarget later changes what bind
     * receives but not which layouts get inflated. Each view type id is an ArticleType ordinal and
     * must match what getItemViewType returns.
     */
    init {
        addItemType(
            ArticleType.LITERATURE.ordinal, when (useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_literature_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_literature_1
                else -> R.layout.item_multi_search_literature 
            }, ::LiteratureViewHolder
        )
        addItemType(
            ArticleType.GUIDELINE.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_guideline_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_guideline_1
                else -> R.layout.item_multi_search_guideline
            }, ::GuideViewHolder
        )
        addItemType(
            ArticleType.DISEASE.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_disease_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_disease_1
                else -> R.layout.item_multi_search_disease
            }, ::DiseaseViewHolder
        )
        addItemType(
            ArticleType.DRUG.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_drug_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_drug_1
                else -> R.layout.item_multi_search_drug
            }, ::DrugViewHolder
        )
        addItemType(
            ArticleType.SUGGEST_KEY.ordinal, R.layout.footer_view_multi_search, ::SuggestKeyViewHolder
        )
    }

    // 注册一种条目类型：按布局创建 ViewHolder，并把适配器的状态和回调传给 bind
    private fun <T : BaseViewHolder> MultiSearchResultAdapter.addItemType(
        type: Int,
        layoutId: Int,
        holderBuilder: (View) -> T
    ) {
        addItemType(type, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, T> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): T {
                // attachToRoot is false because RecyclerView attaches item views itself. The
                // parent is still passed so the layout's root params are inflated.
                val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
                return holderBuilder(view)
            }

            override fun onBind(holder: T, position: Int, item: MultiSearchItem?) {
                // A null item is skipped, and the holder keeps whatever an earlier bind put in it.
                item ?: return
                holder.bind(item, position, useTarget, highLightKeywords, suggestSpacePosition, onSuggestClick, onItemClickListener, onTitleClickListener, onChunkImageClick)
            }
        })
    }


    /**
     * Must map onto the same ordinals registered in init. A negative position and any unrecognised
     * docType both fall back to the literature layout.
     */
    override fun getItemViewType(position: Int, list: List<MultiSearchItem>): Int {
        if (position < 0) return ArticleType.LITERATURE.ordinal
        val item = list[position]
        return when (item.docType) {
            "PAPER" -> {
                ArticleType.LITERATURE.ordinal
            }

            "GUIDE_BOOK" -> {
                ArticleType.GUIDELINE.ordinal
            }

            "DISEASE" -> {
                ArticleType.DISEASE.ordinal
            }

            "DRUG" -> {
                ArticleType.DRUG.ordinal
            }
            "SUGGEST_KEY" -> {
                ArticleType.SUGGEST_KEY.ordinal
            }
            else -> {
                ArticleType.LITERATURE.ordinal
            }
        }
    }

    /**
     * Every holder shares one bind signature so the registration helper can call any of them the
     * same way. Each holder uses only the parameters it needs.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)? = null, onChunkImageClick: ((String) -> Unit)? = null)
    }

    /**
     * The nullable views are ones that some literature layout variants may lack, since
     * findViewById then gives null. The non-null ones must exist in all three literature layouts,
     * or building the holder throws.
     */
    class LiteratureViewHolder(
        view: View,
        val tvTitleOriginal: TextView = view.findViewById(R.id.tv_title_original),
        val tvTitleTranslation: TextView = view.findViewById(R.id.tv_title_translation),
        val tvContent: TextView = view.findViewById(R.id.tv_description),
        val vLine: View = view.findViewById(R.id.v_line),
        val flLaySource: SmartFlowLayout = view.findViewById(R.id.fl_source_tags),
        val flDesInfo: SmartFlowLayout = view.findViewById(R.id.fl_des_info),
        val tvSort: TextView? = view.findViewById(R.id.tv_sort),
        val ivLoading: ImageView? = view.findViewById(R.id.iv_loading),
        val llContent: LinearLayout? = view.findViewById(R.id.ll_content),
        val ivChunk: JKUrlImageView? = view.findViewById(R.id.iv_chunk),
        val ivChunkImgLoading: ImageView? = view.findViewById(R.id.iv_chunk_img_loading)
    ) : BaseViewHolder(view) {

        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            handleVLineVisibility(vLine, position, useTarget, suggestSpacePosition)
            handleSortVisibility(tvSort, item, useTarget)
            //原始标题
            buildTitle(item, tvTitleOriginal, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitleOriginal.click { this@apply.invoke(item, position) }
            }
            onChunkImageClick?.apply {
                ivChunk?.click { }
            }
            // Every branch sets both maxLines and ellipsize because holders are reused, and a
            // value left over from another row would otherwise remain. In the quote dialog, rows
            // with chunkInfo get up to 3 lines. Elsewhere, a font level above 0 limits the title
            // to 2 lines, and level 0 shows it in full.
            if(useTarget == UseTarget.QA_QUOTE_DIALOG && item.chunkInfo != null) {
                tvTitleTranslation.maxLines = 3
                tvTitleTranslation.ellipsize = TextUtils.TruncateAt.END
            } else {
                //中文标题
                //一倍大字的情况，标题只显示两行
                if (FontScaleManager.getLevel() > 0) {
                    tvTitleTranslation.maxLines = 2
                    tvTitleTranslation.ellipsize = TextUtils.TruncateAt.END
                } else {
                    //一倍下字的情况，显示标题全文
                    tvTitleTranslation.maxLines = Int.MAX_VALUE
                    tvTitleTranslation.ellipsize = null
                }
            }
            
            // A null originalLang counts as not "zh", so such items still show titleZh when it is
            // non-blank.
            if (item.originalLang != "zh" && !item.titleZh.isNullOrBlank()) {
                SpanUtils.with(tvTitleTranslation).append(
                    TextHeightLight.matcherSearchTitle(
                        item.titleZh,
                        highLightKeywords,
                        Color.parseColor("#ff5000"),
                        true,
                        false
                    )
                ).create()

                //翻译标题
                tvTitleTranslation.visibility = View.VISIBLE
            } else {
                tvTitleTranslation.visibility = View.GONE
            }

            // Outside the quote dialog the content is hidden only when keyContent and
            // dynamicSummary are both empty. Inside the dialog the content area is always shown.
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                //关键内容高亮
                buildKeyContent(tvContent, ivLoading, llContent, ivChunk, ivChunkImgLoading, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }

            if (useTarget == UseTarget.SEARCH) {
                //作者，周刊，日期
                buildAuthorAndDate(item, flDesInfo, useTarget)

                //*********************************期刊、标签 **********************
                flLaySource.removeAllViews()
                flLaySource.maxLine = 2
                flLaySource.setExpectFirstOtherIsWhole(true)
                //期刊图标+名字
                if (!item.publicationSource.isNullOrBlank()) {
                    // The source chip is built in code: an optional 16dp journal icon followed by
                    // a single-line name, spaced 4dp from the next chip and 6dp from the line
                    // above.
                    val llSource = LinearLayout(itemView.context)
                    llSource.orientation = LinearLayout.HORIZONTAL
                    //期刊header
                    if (!item.journalIcon.isNullOrBlank()) {
                        val lp = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
                        lp.rightMargin = dp2px(2)
                        lp.width = dp2px(16)
                        lp.height = dp2px(16)
                        val urlImageView = JKUrlImageView(itemView.context)
                        urlImageView.setImageUrl(item.journalIcon)
                        DarkImageOverlay.applyIfNight(urlImageView)
                        urlImageView.scaleType = ImageView.ScaleType.FIT_XY
                        llSource.addView(urlImageView, lp)
                    }
                    //期刊名
                    val tvSources = TextView(itemView.context)
                    llSource.addView(tvSources)
                    tvSources.maxLines = 1
                    tvSources.ellipsize = TextUtils.TruncateAt.END
                    // Caps the journal name so it fits beside the fixed spacing: 45dp is reserved
                    // without an icon and 63dp with one, the extra 18dp being the 16dp icon plus
                    // its 2dp right margin. At density 3 on a 1080px-wide screen this gives 945px
                    // without an icon and 891px with one.
                    tvSources.maxWidth = (getScreenWidth() 
                        - if (item.journalIcon.isNullOrBlank()) dp2px(45) else dp2px(63))
                    // The color is looked up by name at runtime. If no color named
                    // token_text_primary exists in this package, getIdentifier returns 0 and
                    // getColor throws Resources.NotFoundException.
                    tvSources.setTextColor(ContextCompat.getColor(itemView.context, itemView.context.resources.getIdentifier("token_text_primary", "color", itemView.context.packageName)))
                    tvSources.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    tvSources.text = item.publicationSource.toString()
                    //外层
                    val lp = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
                    lp.marginEnd = dp2px(4)
                    lp.topMargin = dp2px(6)
                    flLaySource.addView(llSource, lp)
                }
                //标签列表
                item.tagList?.forEach { tag ->
                    tag.`val`.forEach { tagStr ->
                        renderText(itemView.context, useTarget, tagStr, flLaySource, null, 0, false, 0, 0, 10f, 2, 4)
                    }
                }
                // Visibility follows the child count, so an item with no publication source and no
                // tags hides the whole row.
                if (flLaySource.childCount == 0) {
                    flLaySource.visibility = View.GONE
                } else {
                    flLaySource.visibility = View.VISIBLE
                }
            } else {
                buildQaDisplayText(flDesInfo, item, useTarget)
                buildQaTagList(flLaySource, item, useTarget)
            }
        }
    }

    class GuideViewHolder(
        view: View,
        val tvTitleOriginal: TextView = view.findViewById(R.id.tv_title_original),
        val tvTitleTranslation: TextView = view.findViewById(R.id.tv_title_translation),
        val tvContent: TextView = view.findViewById(R.id.tv_description),
        val tvDate: TextView? = view.findViewById(R.id.tv_date),
        val vLine: View = view.findViewById(R.id.v_line),
        val tvSort: TextView? = view.findViewById(R.id.tv_sort),
        val ivLoading: ImageView? = view.findViewById(R.id.iv_loading),
        val llContent: LinearLayout? = view.findViewById(R.id.ll_content),
        val ivChunk: JKUrlImageView? = view.findViewById(R.id.iv_chunk),
        val ivChunkImgLoading: ImageView? = view.findViewById(R.id.iv_chunk_img_loading),
        val ifAuthorDate: ScalableIconFlowTextView? = view.findViewById(R.id.if_author_date),
        val flLaySource: SmartFlowLayout? = view.findViewById(R.id.fl_source_tags),
        val ifAuthor: IconFlowTextView? = view.findViewById(R.id.if_author)
    ) : BaseViewHolder(view) {

        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(
            item: MultiSearchItem,
            position: Int,
            useTarget: UseTarget,
            highLightKeywords: List<String>,
            suggestSpacePosition: Int,
            click: ((suggestKey: String, index: Int) -> Unit)?,
            itemClickListener: OnItemClickListener?,
            onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?,
            onChunkImageClick: ((String) -> Unit)?
        ) {
            handleVLineVisibility(vLine, position, useTarget, suggestSpacePosition)
            handleSortVisibility(tvSort, item, useTarget)

            //原始标题
            buildTitle(item, tvTitleOriginal, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitleOriginal.click { this@apply.invoke(item, position) }
            }
            onChunkImageClick?.apply {
                ivChunk?.click { }
            }

            if(useTarget == UseTarget.QA_QUOTE_DIALOG&& item.chunkInfo != null) {
                tvTitleTranslation.maxLines = 3
                tvTitleTranslation.ellipsize = TextUtils.TruncateAt.END
            } else {
                //中文标题
                //一倍大字的情况，标题只显示两行
                if (FontScaleManager.getLevel() > 0) {
                    tvTitleTranslation.maxLines = 2
                    tvTitleTranslation.ellipsize = TextUtils.TruncateAt.END
                } else {
                    //一倍下字的情况，显示标题全文
                    tvTitleTranslation.maxLines = Int.MAX_VALUE
                    tvTitleTranslation.ellipsize = null
                }
            }
           
            if (item.originalLang != "zh" && !item.titleZh.isNullOrBlank()) {
                SpanUtils.with(tvTitleTranslation).append(
                    TextHeightLight.matcherSearchTitle(
                        item.titleZh,
                        highLightKeywords,
                        Color.parseColor("#ff5000"),
                        true,
                        false,
                    )
                ).create()
                tvTitleTranslation.visibility = View.VISIBLE
            } else {
                tvTitleTranslation.visibility = View.GONE
            }


            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                //关键内容高亮
                buildKeyContent(tvContent, ivLoading, llContent, ivChunk, ivChunkImgLoading, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
            if (useTarget == UseTarget.SEARCH) {
                //***********************零散字符串************************
                val strBuilder = StringBuilder()
                //组织名缩写
                if (!item.publisherAcronym.isNullOrBlank()) {
                    // Newlines are stripped because this text ends up in a single-line author
                    // view.
                    strBuilder.append(item.publisherAcronym!!.replace("\n", ""))
                }
                //发布地
                if (!item.region.isNullOrBlank()) {
                    // The separator goes in only when something precedes it, so a lone region has
                    // no leading " | ".
                    if (strBuilder.isNotEmpty()) {
                        strBuilder.append(" | ")
                    }
                    strBuilder.append(item.region)
                }
                //日期
                if (!item.publicationDate.isNullOrEmpty()) {
                    // The date gets a trailing " | " only when the acronym or region text follows
                    // it. With acronym "ABC" and region "EU", the author view reads "ABC | EU" and
                    // the date text ends in " | ".
                    tvDate?.setText(if (strBuilder.isBlank()) buildPublishDate(item.publicationDate) else (buildPublishDate(item.publicationDate) + " | "))
                    tvDate?.visibility = View.VISIBLE
                } else {
                    tvDate?.visibility = View.GONE
                }
                //***********************组织名缩写************************
                ifAuthor?.visibility = View.VISIBLE
                // In search mode the author view is always shown, even when the built text is
                // empty.
                ifAuthor?.maxLines = 1
                ifAuthor?.setContent(if (item.publisherIcon.isNullOrBlank()) null else listOf(item.publisherIcon!!), strBuilder.toString(), true)
                //*********************************标签 **********************
                flLaySource?.removeAllViews()
                // Guideline tags get one line here, while literature tags get two.
                flLaySource?.maxLine = 1
                if (!item.tagList.isNullOrEmpty() && flLaySource != null) {
                    flLaySource.visibility = View.VISIBLE
                    item.tagList?.forEach { tag ->
                        tag.`val`.forEach { tagStr ->
                            renderText(itemView.context, useTarget, tagStr, flLaySource, null, 0, false, 0, 0, 10f, 2, 4)
                        }
                    }
                } else {
                    flLaySource?.visibility = View.GONE
                }
            } else {
                //***********************组织名缩写************************
                if (item.publisherIcon.isNullOrBlank() && item.qaDisplayText.isNullOrBlank()) {
                    ifAuthorDate?.visibility = View.GONE
                } else {
                    // In the quote dialog at a larger font level, the line is limited to 1.
                    // Otherwise it is unlimited.
                    if(useTarget == UseTarget.QA_QUOTE_DIALOG && FontScaleManager.getLevel() > 0) {
                        ifAuthorDate?.maxLines = 1
                    } else {
                        ifAuthorDate?.maxLines = Int.MAX_VALUE
                    }
                    ifAuthorDate?.setContent(if (item.publisherIcon.isNullOrBlank()) null else listOf(item.publisherIcon!!), item.qaDisplayText, true)
                }
                //*********************************标签 **********************
                if (!item.tagList.isNullOrEmpty() && flLaySource != null) {
                    flLaySource.visibility = View.VISIBLE
                    buildQaTagList(flLaySource, item, useTarget)
                } else {
                    // Cleared as well as hidden, so old tags cannot reappear if a later bind shows
                    // the layout again.
                    flLaySource?.removeAllViews()
                    flLaySource?.visibility = View.GONE
                }
            }
        }
    }

    class DiseaseViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvContent: TextView = view.findViewById(R.id.tv_description),
        val vLine: View = view.findViewById(R.id.v_line),
        val tvSort: TextView? = view.findViewById(R.id.tv_sort)
    ) : BaseViewHolder(view) {

        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            handleVLineVisibility(vLine,position, useTarget, suggestSpacePosition)

            // The label is written into the item itself before buildTitle receives it, so the data
            // list keeps this value after binding.
            item.typeList = listOf("疾病")
            buildTitle(item, tvTitle, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitle.click { this@apply.invoke(item, position) }
            }
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                buildKeyContent(tvContent, null, null, null, null, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
        }

    }

    class DrugViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvProductName: TextView = view.findViewById(R.id.tv_product_name),
        val tvContent: TextView = view.findViewById(R.id.tv_description),
        val vLine: View = view.findViewById(R.id.v_line),
        val tvSort: TextView? = view.findViewById(R.id.tv_sort),
        val llContent: LinearLayout? = view.findViewById(R.id.ll_content),
        val ivChunk: JKUrlImageView? = view.findViewById(R.id.iv_chunk),
        val ivChunkImgLoading: ImageView? = view.findViewById(R.id.iv_chunk_img_loading)
    ) : BaseViewHolder(view) {

        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            handleVLineVisibility(vLine,position, useTarget, suggestSpacePosition)
            handleSortVisibility(tvSort, item, useTarget)
            // TextUtils.isEmpty is true for null, so the non-null assertion in the else branch
            // always holds.
            if (TextUtils.isEmpty(item.drugType)) {
                item.typeList = listOf("药品")
            } else {
                item.typeList = listOf(item.drugType!!)
            }
            buildTitle(item, tvTitle, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitle.click { this@apply.invoke(item, position) }
            }
            // Search results show the producer name, while the quote layouts show qaDisplayText in
            // the same view.
            val productStr = (if (useTarget == UseTarget.SEARCH) item.producerName else item.qaDisplayText)
            if (productStr.isNullOrBlank()) {
                tvProductName.visibility = View.GONE
            } else {
                tvProductName.visibility = View.VISIBLE
                tvProductName.text = productStr

            }
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                // The prefix label depends only on whether indication is blank.
                buildKeyContent(tvContent, null, llContent, ivChunk, ivChunkImgLoading, if (item.indication.isNullOrBlank()) "功能主治：" else "适应症：", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
        }
    }

    /**
     * The container is rebuilt on every bind. Inflating with a null root and then adding to the
     * LinearLayout gives the row generated LinearLayout params, which are MarginLayoutParams, so
     * the cast holds.
     */
    class SuggestKeyViewHolder(view: View, val container : LinearLayout = view.findViewById(R.id.ll_add_view)) : BaseViewHolder(view) {

        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            container.removeAllViews()
            // A null suggestKeys list leaves the container empty.
            item.suggestKeys?.apply {
                forEachIndexed{ index, suggestKey ->
                    val tv = LayoutInflater.from(container.context).inflate(R.layout.lay_ah_aic_suggest_keyword_item, null)
                    container.addView(tv)
                    val view = tv.layoutParams as ViewGroup.MarginLayoutParams
                    view.bottomMargin = dp2px(12)
                    view.marginEnd = dp2px(14)
                    view.marginStart = dp2px(14)
                    tv.findViewById<TextView>(R.id.tv_suggest_key).text = suggestKey
                    // The index passed is the position within suggestKeys, not the adapter
                    // position.
                    tv.click { click?.invoke(suggestKey, index) }
                }
            }
        }

    }

    fun interface OnItemClickListener {
        fun onItemClick(item: MultiSearchItem, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(item: MultiSearchItem)
    }

    /**
     * Only rows bound after this call pick up the new listener.
     */
    fun setOnTitleClickListener(listener :((item: MultiSearchItem, index: Int) -> Unit)?) {
        onTitleClickListener = listener
    }

    /**
     * No notify call is made here, so rows already on screen change only when they are next bound.
     */
    fun setSuggestSpace(position: Int) {
        this.suggestSpacePosition = position
    }
}
