/*
 * Shows a RecyclerView list of mixed search results (papers, guidelines, diseases, drugs and a row
 * of suggested keywords) and binds each row from a MultiSearchItem. The adapter maps each item's
 * docType to a view type, and the UseTarget chosen at construction picks one of three layout
 * variants per type. Each view holder's bind draws on shared top-level helpers: buildTitle,
 * buildKeyContent, renderText, buildAuthorAndDate, buildQaDisplayText, buildQaTagList and the
 * visibility helpers. The adapter's keywords, suggest-space position and listeners are read when a
 * row binds, so setters take effect only on rows bound after the change. Row clicks go by default
 * to handleJump, which builds route parameters and opens a detail page through AHRouter.
 */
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
import com.briretec.llm.assistant.main.views.TRANSLATE_LOADING
import com.briretec.llm.assistant.main.views.TRANSLATE_SHOWING
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.taobao.selvodor.view.widget.JKUrlImageView
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.component.ScalableTextView
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.setMaxVisibleLines
import com.briretec.llm.assistant.main.utils.setTextWithWordBreak
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.uikit.feature.features.RoundRectFeature
import kotlin.math.ceil

/**
 * highLightKeywords, searchType and useTarget are public vars, but the layout for each view type
 * is fixed in init from the useTarget given here; changing useTarget later changes only how rows
 * bind, not which layout is inflated.
 */
class MultiSearchResultAdapter(val data: List<MultiSearchItem>, var highLightKeywords: List<String> = ArrayList(), var searchType: String = "", var useTarget: UseTarget = UseTarget.SEARCH) :
    BaseMultiItemAdapter<MultiSearchItem>(data) {

    /**
     * Null means titles get no click handler of their own, so a tap on the title falls through to
     * the row's click.
     */
    private var onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)? = null

    //点击事件监听器，交给页面跳转
    private var onItemClickListener = OnItemClickListener { item, _ ->
        handleJump(
            item,
        )
    }
    /**
     * The default long-click handler does nothing, but onBind still returns true, so long presses
     * are always consumed.
     */
    private var onItemLongClickListener = OnItemLongClickListener {}

    /**
     * Stored and passed to every bind through addItemType.
     */
    private var onChunkImageClick: ((String) -> Unit)? = null

    /**
     * Adapter position of the row that gets the thick separator above it; -1 matches no row
     * because bound positions are never negative.
     */
    private var suggestSpacePosition: Int = -1

    fun setOnChunkImageClick(click: (String) -> Unit) {
        this.onChunkImageClick = click
    }

    /**
     * The JvmName pins the JVM method name of this setter.
     */
    @JvmName("setOnItemClickListener")
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    /**
     * Called with the tapped keyword and its index within the suggest row's keyword list.
     */
    private var onSuggestClick: ((suggestKey: String, index: Int) -> Unit)? = null
    fun setSuggestClick(click: (suggestKey: String, index: Int) -> Unit) {
        onSuggestClick = click
    }

    /**
     * Registers one view type per ArticleType ordinal; getItemViewType must return these same
     * ordinals, or the base adapter has no listener for the row.
     */
    init {
        // QA_QUOTE and QA_QUOTE_DIALOG each use their own literature layout; every other target
        // uses the default one.
        addItemType(
            ArticleType.LITERATURE.ordinal, when (useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_literature_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_literature_1
                else -> R.layout.item_multi_search_literature 
            }, ::LiteratureViewHolder
        )
        // Guideline rows use the same three-way choice of layout by target.
        addItemType(
            ArticleType.GUIDELINE.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_guideline_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_guideline_1
                else -> R.layout.item_multi_search_guideline
            }, ::GuideViewHolder
        )
        // Disease rows use the same three-way choice of layout by target.
        addItemType(
            ArticleType.DISEASE.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_disease_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_disease_1
                else -> R.layout.item_multi_search_disease
            }, ::DiseaseViewHolder
        )
        // Drug rows use the same three-way choice of layout by target.
        addItemType(
            ArticleType.DRUG.ordinal, when(useTarget) {
                UseTarget.QA_QUOTE -> R.layout.item_multi_search_drug_2
                UseTarget.QA_QUOTE_DIALOG -> R.layout.item_multi_search_drug_1
                else -> R.layout.item_multi_search_drug
            }, ::DrugViewHolder
        )
        // The suggest-keyword row has only one layout, whatever the target.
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
        // Each registered listener inflates its layout, builds its holder, and on bind passes the
        // adapter's current state down to the holder.
        addItemType(type, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, T> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): T {
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the root's layout params resolve.
                val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
                return holderBuilder(view)
            }

            override fun onBind(holder: T, position: Int, item: MultiSearchItem?) {
                // A null item leaves the recycled row showing whatever it last bound.
                item ?: return
                // All adapter state is read at this moment, so setSuggestSpace or new keywords
                // need a notify call to reach rows already on screen.
                holder.bind(item, position, useTarget, highLightKeywords, suggestSpacePosition, onSuggestClick, onItemClickListener, onTitleClickListener, onChunkImageClick)
                // Set after bind, so this row-level click and the position it captures are
                // refreshed on every bind, replacing the previous binding's handler.
                holder.itemView.setOnClickListener { onItemClickListener.onItemClick(item, position) }
                // Returning true marks the long press as handled, so no plain click follows it.
                holder.itemView.setOnLongClickListener { onItemLongClickListener.onItemLongClick(item); true }
            }
        })
    }


    /**
     * Maps the backend docType string to the ordinal registered in init; for example "DRUG" gives
     * ArticleType.DRUG.ordinal and so the drug layout.
     */
    override fun getItemViewType(position: Int, list: List<MultiSearchItem>): Int {
        // A negative position skips the list lookup and falls back to the literature type.
        if (position < 0) return ArticleType.LITERATURE.ordinal
        val item = list[position]
        // An unknown or null docType also renders as literature.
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
                // Default branch shared with null docType.
                ArticleType.LITERATURE.ordinal
            }
        }
    }

    /**
     * Common parent so the generic addItemType can call bind on any holder type.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder takes the full set of adapter state and callbacks and uses only what its
         * layout needs; the suggest holder uses only click.
         */
        abstract fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)? = null, onChunkImageClick: ((String) -> Unit)? = null)
    }

    /**
     * Views declared nullable are looked up with findViewById, which yields null in layout
     * variants that lack that id, so each use goes through ?. .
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

        /**
         * Required because buildKeyContent, which this calls, carries the same API level
         * annotation.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            // Separator first, since its look depends only on position, target and the
            // suggest-space position.
            handleVLineVisibility(vLine, position, useTarget, suggestSpacePosition)
            // The sort number shows only for the two QA targets.
            handleSortVisibility(tvSort, item, useTarget)
            //原始标题
            item.buildTitle(tvTitleOriginal, highLightKeywords, item.originalLang ?: "", useTarget)
            // The listener is wrapped so the title tap reports this item and its bound position.
            onTitleClickListener?.apply {
                tvTitleOriginal.click { this@apply.invoke(item, position) }
            }
            onChunkImageClick?.apply {
                ivChunk?.click { }
            }
            // In the quote dialog, a row with chunk info caps the translated title at three lines;
            // otherwise the current font scale level decides.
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
            
            // The translated title appears only when the original language is not "zh" and a
            // Chinese title exists, highlighted in the same color as the original title.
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
                // Hidden rather than cleared, so a recycled row cannot show an old translation.
                tvTitleTranslation.visibility = View.GONE
            }

            // Outside the quote dialog, a row with neither key content nor a dynamic summary hides
            // its body; the dialog always builds the body because it may show chunk text or an
            // image.
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                //关键内容高亮
                buildKeyContent(tvContent, ivLoading, llContent, ivChunk, ivChunkImgLoading, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }

            // Only the search list shows the author/date line and the journal chip with tags; both
            // QA targets use the shorter QA text and tags instead.
            if (useTarget == UseTarget.SEARCH) {
                //作者，周刊，日期
                item.buildAuthorAndDate(flDesInfo, useTarget)

                //*********************************期刊、标签 **********************
                flLaySource.removeAllViews()
                // The source flow keeps at most two lines of chips.
                flLaySource.maxLine = 2
                // Flag set before any child is added, so the flow layout has it for its first
                // layout pass.
                flLaySource.setExpectFirstOtherIsWhole(true)
                //期刊图标+名字
                if (!item.publicationSource.isNullOrBlank()) {
                    // Journal chip: an optional 16dp icon followed by a single-line name.
                    val llSource = LinearLayout(itemView.context)
                    llSource.orientation = LinearLayout.HORIZONTAL
                    //期刊header
                    if (!item.journalIcon.isNullOrBlank()) {
                        // The icon is 16dp square with a 2dp gap before the name.
                        val lp = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
                        lp.rightMargin = dp2px(2)
                        lp.width = dp2px(16)
                        lp.height = dp2px(16)
                        val urlImageView = JKUrlImageView(itemView.context)
                        urlImageView.setImageUrl(item.journalIcon)
                        // Dark overlay is applied to the icon only when night mode is on, per the
                        // helper's name.
                        DarkImageOverlay.applyIfNight(urlImageView)
                        urlImageView.scaleType = ImageView.ScaleType.FIT_XY
                        llSource.addView(urlImageView, lp)
                    }
                    //期刊名
                    val tvSources = TextView(itemView.context)
                    llSource.addView(tvSources)
                    tvSources.maxLines = 1
                    tvSources.ellipsize = TextUtils.TruncateAt.END
                    // The width reserved beside the name is 45dp without an icon and 63dp with
                    // one; the 18dp difference is the 16dp icon plus its 2dp margin.
                    tvSources.maxWidth = (getScreenWidth() 
                        - if (item.journalIcon.isNullOrBlank()) dp2px(45) else dp2px(63))
                    // The color is looked up by resource name at runtime, so the
                    // "token_text_primary" color must exist in the app's package.
                    tvSources.setTextColor(ContextCompat.getColor(itemView.context, itemView.context.resources.getIdentifier("token_text_primary", "color", itemView.context.packageName)))
                    tvSources.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    tvSources.text = item.publicationSource.toString()
                    //外层
                    val lp = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
                    lp.marginEnd = dp2px(4)
                    lp.topMargin = dp2px(6)
                    // The chip goes in first so tags follow it in the flow.
                    flLaySource.addView(llSource, lp)
                }
                //标签列表
                item.tagList?.forEach { tag ->
                    tag.`val`.forEach { tagStr ->
                        renderText(itemView.context, useTarget, tagStr, flLaySource, null, 0, false, 0, 0, 10f, 2, 4)
                    }
                }
                // The flow is hidden when neither a journal nor any tag was added.
                if (flLaySource.childCount == 0) {
                    flLaySource.visibility = View.GONE
                } else {
                    flLaySource.visibility = View.VISIBLE
                }
            } else {
                // QA targets replace the author/date row with the QA display text and draw tags
                // with QA styling.
                buildQaDisplayText(flDesInfo, item, useTarget)
                buildQaTagList(flLaySource, item, useTarget)
            }
        }
    }

    /**
     * Guideline rows mirror literature rows for title, translation and body, but show publisher
     * acronym, region and date instead of authors and journal.
     */
    internal class GuideViewHolder(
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

        /**
         * Required because buildKeyContent carries the same API level annotation.
         */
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
            item.buildTitle(tvTitleOriginal, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitleOriginal.click { this@apply.invoke(item, position) }
            }
            onChunkImageClick?.apply {
                ivChunk?.click { }
            }

            // Same title line caps as the literature holder: three in the quote dialog with chunk
            // info, otherwise by font scale level.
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
           
            // Translation shown only for non-Chinese originals with a Chinese title.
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


            // Same body rule as the literature holder.
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                //关键内容高亮
                buildKeyContent(tvContent, ivLoading, llContent, ivChunk, ivChunkImgLoading, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
            // Search target: publisher acronym and region are joined with " | " for the publisher
            // line, and the date goes in its own view.
            if (useTarget == UseTarget.SEARCH) {
                //***********************零散字符串************************
                val strBuilder = StringBuilder()
                //组织名缩写
                if (!item.publisherAcronym.isNullOrBlank()) {
                    // The !! is safe because the blank check above covers null; newlines are
                    // removed so the line stays single.
                    strBuilder.append(item.publisherAcronym!!.replace("\n", ""))
                }
                //发布地
                if (!item.region.isNullOrBlank()) {
                    // The separator is added only between two present parts, so a row with only a
                    // region has no leading " | ".
                    if (strBuilder.isNotEmpty()) {
                        strBuilder.append(" | ")
                    }
                    strBuilder.append(item.region)
                }
                //日期
                if (!item.publicationDate.isNullOrEmpty()) {
                    // When publisher text follows, the date gets a trailing " | " so the date view
                    // and the publisher line read as one sequence; with no publisher text, the
                    // date stands alone.
                    tvDate?.setText(if (strBuilder.isBlank()) item.publicationDate.buildPublishDate() else (item.publicationDate.buildPublishDate() + " | "))
                    tvDate?.visibility = View.VISIBLE
                } else {
                    tvDate?.visibility = View.GONE
                }
                //***********************组织名缩写************************
                ifAuthor?.visibility = View.VISIBLE
                // The publisher line is always visible in search, even when the text is empty.
                ifAuthor?.setMaxLines(1)
                // The publisher icon is passed as a one-item list, or null when blank.
                ifAuthor?.setContent(if (item.publisherIcon.isNullOrBlank()) null else listOf(item.publisherIcon!!), strBuilder.toString(), true)
                //*********************************标签 **********************
                flLaySource?.removeAllViews()
                // Guideline tags keep to a single line, unlike the two lines used for literature.
                flLaySource?.maxLine = 1
                // The flow is already cleared above, so the else branch only needs to hide it.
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
                    // The quote dialog at a raised font scale level limits this line to one line;
                    // other cases are unlimited.
                    if(useTarget == UseTarget.QA_QUOTE_DIALOG && FontScaleManager.getLevel() > 0) {
                        ifAuthorDate?.setMaxLines(1)
                    } else {
                        ifAuthorDate?.setMaxLines(Int.MAX_VALUE)
                    }
                    // The icon may be null while the text is present, and the text may be blank
                    // while the icon is present; both are passed as is.
                    ifAuthorDate?.setContent(if (item.publisherIcon.isNullOrBlank()) null else listOf(item.publisherIcon!!), item.qaDisplayText, true)
                }
                //*********************************标签 **********************
                if (!item.tagList.isNullOrEmpty() && flLaySource != null) {
                    flLaySource.visibility = View.VISIBLE
                    // buildQaTagList clears the flow and sets visibility itself.
                    buildQaTagList(flLaySource, item, useTarget)
                } else {
                    flLaySource?.removeAllViews()
                    flLaySource?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Disease rows show only a title with a fixed type tag and a body; there is no translation,
     * sort number or tag flow.
     */
    class DiseaseViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvContent: TextView = view.findViewById(R.id.tv_description),
        val vLine: View = view.findViewById(R.id.v_line),
        val tvSort: TextView? = view.findViewById(R.id.tv_sort)
    ) : BaseViewHolder(view) {

        /**
         * Required because buildKeyContent carries the same API level annotation.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            handleVLineVisibility(vLine,position, useTarget, suggestSpacePosition)

            // Overwrites the item's typeList on every bind so buildTitle draws the fixed disease
            // tag before the title.
            item.typeList = listOf("疾病")
            item.buildTitle(tvTitle, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitle.click { this@apply.invoke(item, position) }
            }
            // Same body rule as the other holders.
            if (useTarget != UseTarget.QA_QUOTE_DIALOG && item.keyContent.isNullOrEmpty() && item.dynamicSummary.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                // No loading or image views are passed, so the dialog's image and loading branches
                // only touch the text view here.
                buildKeyContent(tvContent, null, null, null, null, "", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
        }

    }

    /**
     * Drug rows show a titled type tag, a producer or QA line, and a body whose prefix label
     * depends on which drug field is set.
     */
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

        /**
         * Required because buildKeyContent carries the same API level annotation.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            handleVLineVisibility(vLine,position, useTarget, suggestSpacePosition)
            handleSortVisibility(tvSort, item, useTarget)
            // The type tag is the item's drugType, or a fixed drug label when drugType is empty;
            // the item is changed in place before buildTitle reads it.
            if (TextUtils.isEmpty(item.drugType)) {
                item.typeList = listOf("药品")
            } else {
                item.typeList = listOf(item.drugType!!)
            }
            item.buildTitle(tvTitle, highLightKeywords, item.originalLang ?: "", useTarget)
            onTitleClickListener?.apply {
                tvTitle.click { this@apply.invoke(item, position) }
            }
            // Search shows the producer name; both QA targets show the QA display text instead.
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
                // The body prefix is one of two fixed labels: one when indication is blank, the
                // other when it is set, matching the field buildKeyContent then shows.
                buildKeyContent(tvContent, null, llContent, ivChunk, ivChunkImgLoading, if (item.indication.isNullOrBlank()) "功能主治：" else "适应症：", null, highLightKeywords, item, position, itemClickListener, useTarget)
            }
        }
    }

    /**
     * Renders the suggested keywords as a vertical list of tappable rows.
     */
    class SuggestKeyViewHolder(view: View, val container : LinearLayout = view.findViewById(R.id.ll_add_view)) : BaseViewHolder(view) {

        override fun bind(item: MultiSearchItem, position: Int, useTarget: UseTarget, highLightKeywords: List<String>, suggestSpacePosition: Int, click: ((suggestKey: String, index: Int) -> Unit)?, itemClickListener: OnItemClickListener?, onTitleClickListener: ((item: MultiSearchItem, index: Int) -> Unit)?, onChunkImageClick: ((String) -> Unit)?) {
            // Clearing first keeps a recycled holder from piling new keyword rows on top of old
            // ones.
            container.removeAllViews()
            item.suggestKeys?.apply {
                forEachIndexed{ index, suggestKey ->
                    val tv = LayoutInflater.from(container.context).inflate(R.layout.lay_ah_aic_suggest_keyword_item, null)
                    container.addView(tv)
                    val view = tv.layoutParams as ViewGroup.MarginLayoutParams
                    view.bottomMargin = dp2px(12)
                    view.marginEnd = dp2px(14)
                    view.marginStart = dp2px(14)
                    tv.findViewById<TextView>(R.id.tv_suggest_key).text = suggestKey
                    // The index passed is the keyword's place in suggestKeys, not the adapter
                    // position.
                    tv.click { click?.invoke(suggestKey, index) }
                }
            }
        }

    }

    /**
     * A fun interface so Kotlin callers can pass a lambda.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: MultiSearchItem, position: Int)
    }

    /**
     * Gets only the item, with no position.
     */
    fun interface OnItemLongClickListener {
        fun onItemLongClick(item: MultiSearchItem)
    }

    /**
     * Passing null removes title handling for rows bound afterwards.
     */
    fun setOnTitleClickListener(listener :((item: MultiSearchItem, index: Int) -> Unit)?) {
        onTitleClickListener = listener
    }

    /**
     * handleVLineVisibility reads this value, so call notify afterwards for it to reach rows
     * already bound.
     */
    fun setSuggestSpace(position: Int) {
        this.suggestSpacePosition = position
    }
}

/**
 * Joins up to three names with the list separator and appends a trailing marker when there are
 * more; for example A, B, C, D gives "A、B、C 等", while A, B gives "A、B".
 */
fun List<String>.buildAuthor(): String {
    return if (size > 3) {
        "${take(3).joinToString("、")} 等"
    } else {
        joinToString("、")
    }
}

/**
 * Turns a JSON date string into year, month and day text, each part with its suffix; missing parts
 * are skipped, so a value with only year and month yields just those two.
 */
fun String?.buildPublishDate(): String {
    // Empty or null input yields an empty string, which callers treat as no date.
    if (this.isNullOrEmpty()) {
        return ""
    }
    // A string that is not a JSON object of the Date shape, such as a bare year, makes Gson throw;
    // the error is logged and parsing continues with null.
    val date: Date? = try {
        _gson.fromJson(this, Date::class.java)
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
    if (date != null) {
        val builder = StringBuilder()
        if (!date.year.isNullOrBlank()) {
            builder.append(date.year + "年")
        }
        if (!date.month.isNullOrBlank()) {
            builder.append(date.month + "月")
        }
        if (!date.day.isNullOrBlank()) {
            builder.append(date.day + "日")
        }
        return builder.toString()
    }
    // Reached when parsing failed or gave null; the raw string is returned with the year suffix
    // appended.
    return this + "年"
}

/**
 * Rebuilds the literature author/date row from scratch on every bind, inflating a fresh info
 * layout into the flow.
 */
internal fun MultiSearchItem.buildAuthorAndDate(
    flDesInfo: SmartFlowLayout,
    useTarget: UseTarget
) {
    flDesInfo.removeAllViews()
    // At most two lines, with the same flag the journal chip row uses.
    flDesInfo.setMaxLine(2)
    flDesInfo.setExpectFirstOtherIsWhole(true)

    // The display-ready author string wins; otherwise the author list is shortened with
    // buildAuthor.
    val authorShow: CharSequence? = this.authorShow ?: this.authorList?.buildAuthor()
    val publishDate = this.publicationDate.buildPublishDate()

    val group = LayoutInflater.from(flDesInfo.context)
        .inflate(R.layout.lay_ah_aic_literature_des_info, null) as ViewGroup
    val tvAuthor = group.findViewById<TextView>(R.id.tv_author)
    val tvDate = group.findViewById<TextView>(R.id.tv_date)
    val tvJournal = group.findViewById<TextView>(R.id.tv_journal)
    // The QA_QUOTE target uses 11sp text in all three fields.
    if (useTarget == UseTarget.QA_QUOTE) {
        tvAuthor.textSize = 11f
        tvDate.textSize = 11f
        tvJournal.textSize = 11f
    }
    // The group is added before its layout params are read, because a view inflated without a
    // parent has none until addView gives them.
    flDesInfo.addView(group)
    val params = group.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = dp2px(6)
    params.marginEnd = dp2px(4)
    group.layoutParams = params

    if (authorShow.isNullOrEmpty()) {
        tvAuthor.visibility = View.GONE
    } else {
        tvAuthor.visibility = View.VISIBLE
        tvAuthor.text = authorShow
    }

    if (publishDate.isEmpty()) {
        tvDate.visibility = View.GONE
    } else {
        tvDate.visibility = View.VISIBLE
        tvDate.text = publishDate
    }

    val publicationSource = this.publicationSource
    if (publicationSource.isNullOrBlank()) {
        tvJournal.visibility = View.GONE
    } else {
        tvJournal.visibility = View.VISIBLE
        tvJournal.text = this.publicationSource
    }
    tvJournal.visibility = View.GONE

    // Hide the last visible child if it is an icon
    for (index in group.childCount - 1 downTo 0) {
        val child = group.getChildAt(index)
        if (child.visibility != View.VISIBLE) {
            continue
        }
        if (child is ImageView) {
            child.visibility = View.GONE
        }
        break
    }

    // The whole flow is hidden when all three text fields ended up gone.
    flDesInfo.visibility = if (tvAuthor.visibility == View.GONE && tvDate.visibility == View.GONE && tvJournal.visibility == View.GONE) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * Shows the item's QA text, with the journal icon before it when one exists, as one flow view
 * filling the row.
 */
internal fun buildQaDisplayText(
    flDesInfo: SmartFlowLayout,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    // Clearing first keeps recycled rows from stacking flow views.
    flDesInfo.removeAllViews() // 清空之前的视图
    flDesInfo.setExpectFirstOtherIsWhole(true)

    val qaDisplayText = item.qaDisplayText
    // Blank QA text hides the container and adds nothing.
    if (qaDisplayText.isNullOrBlank()) {
        // 如果没有 QA 显示文本，确保隐藏 flDesInfo
        flDesInfo.visibility = View.GONE
        return
    }

    // 确保 flDesInfo 可见
    flDesInfo.visibility = View.VISIBLE

    // A new view is created on every bind; the clear above is what keeps only one.
    val flowTextView = ScalableIconFlowTextView(flDesInfo.context)
    flDesInfo.addView(flowTextView)
    flowTextView.apply {
        // Only the quote dialog at a raised font scale level limits this text to one line.
        if (useTarget == UseTarget.QA_QUOTE_DIALOG) {
            if (FontScaleManager.getLevel() > 0) {
                setMaxLines(1)
            } else {
                setMaxLines(Int.MAX_VALUE)
            }
        } else {
            setMaxLines(Int.MAX_VALUE)
        }

        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            width =  ViewGroup.LayoutParams.MATCH_PARENT
            height =  ViewGroup.LayoutParams.WRAP_CONTENT
        }
        
        val qaContent = item.qaDisplayText

        // With no journal icon, text only; otherwise the icon is passed as a one-item list.
        if (item.journalIcon.isNullOrEmpty()) {
            setContent(null, qaContent)
        } else {
            setContent(mutableListOf(item.journalIcon), qaContent, true)
        }
    }
}

/**
 * Draws every tag value in QA styling: no background, no top margin, 9dp end gap, 11sp text and no
 * horizontal padding.
 */
internal fun buildQaTagList(
    flLaySource: SmartFlowLayout,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    // Cleared and shown or hidden before drawing, so an empty tag list leaves an empty, hidden
    // flow.
    flLaySource.removeAllViews()
    flLaySource.visibility = if (item.tagList.isNullOrEmpty()) View.GONE else View.VISIBLE
    item.tagList?.forEach { tagItem ->
        for (text in tagItem.`val`) {
            // backId 0 makes renderText skip both background branches, so only the tag's text
            // color is applied.
            renderText(
                flLaySource.context,
                useTarget,
                text,
                flLaySource,
                backId = 0,
                topMargin = 0,
                marginEnd = 9,
                textSize = 11f,
                paddingVertical = 2,
                paddingHorizontal = 0
            )
        }
    }
}

/**
 * Takes the "model" extra from the top activity's intent, falling back to the cached selected
 * model code, or to an empty string when none is cached.
 */
fun getModel(): String? {
    var model: String? = if (PageStack.getInstance().topActivity != null && PageStack.getInstance().topActivity.intent != null) {
        PageStack.getInstance().topActivity.intent.getStringExtra("model")
    } else {
        null
    }
    // Because of this fallback the result is in practice never null, even though the type allows
    // it.
    if (TextUtils.isEmpty(model)) {
        model = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
    }
    return model
}

/**
 * Opens the detail route that matches docType, passing docId, the model from getModel and the
 * given source; null fields become empty strings.
 */
fun handleJump(item: MultiSearchItem, source: String? = null) {
    // A docType with no branch, such as a suggest-key row, opens nothing.
    when (item.docType) {
        ArticleType.LITERATURE.value -> {
            val application = GlobalConfig.getApplication()
            val params = HashMap<String, String>()
            params["docId"] = item.docId ?: ""
            // Only literature and guideline pages receive the collected flag, as "true" or
            // "false".
            params["isCollected"] = item.isCollect.toString()
            params["model"] = getModel() ?: ""
            params["source"] = source ?: ""
            AHRouter.open(application, "/article/literature", params)
        }
        ArticleType.GUIDELINE.value -> {
            val application = GlobalConfig.getApplication()
            val params = HashMap<String, String>()
            params["docId"] = item.docId ?: ""
            params["isCollected"] = item.isCollect.toString()
            params["model"] = getModel() ?: ""
            params["source"] = source ?: ""
            AHRouter.open(application, "/article/guideline", params)
        }
        // Disease pages get no collected flag.
        ArticleType.DISEASE.value -> {
            val application = GlobalConfig.getApplication()
            val params = HashMap<String, String>()
            params["docId"] = item.docId ?: ""
            params["model"] = getModel() ?: ""
            params["source"] = source ?: ""
            AHRouter.open(application, "/disease/detail", params)
        }
        ArticleType.DRUG.value -> {
            // A drug whose drugType equals this fixed literal opens the material page; every other
            // drug opens the medicine page.
            if ("物质" == item.drugType) {
                val application = GlobalConfig.getApplication()
                val params = HashMap<String, String>()
                params["docId"] = item.docId ?: ""
                params["model"] = getModel() ?: ""
                params["source"] = source ?: ""
                // The matched chunk text is URL-encoded so it passes as one route parameter; it is
                // empty when there is no chunk.
                params["highlight"] = Uri.encode(item.chunk?.chunk ?: "")
                AHRouter.open(application, "/material/detail", params)
            } else {
                val application = GlobalConfig.getApplication()
                val params = HashMap<String, String>()
                params["docId"] = item.docId ?: ""
                params["model"] = getModel() ?: ""
                params["source"] = source ?: ""
                params["highlight"] = Uri.encode(item.chunk?.chunk ?: "")
                AHRouter.open(application, "/medicine/detail", params)
            }
        }
    }
}

/**
 * The sort number shows only in the two QA targets, rendered with a trailing period; for example
 * sort "3" shows as "3.".
 */
internal fun handleSortVisibility(
    tvSort: TextView?,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    if (useTarget != UseTarget.QA_QUOTE_DIALOG && useTarget != UseTarget.QA_QUOTE) {
        tvSort?.visibility = View.GONE
    } else {
        tvSort?.visibility = View.VISIBLE
        tvSort?.text = item.sort + "."
    }
}

/**
 * Sets the separator above a row; the QA dialog always shows a thin one, QA quote hides it, and
 * other targets hide it only on the first row.
 */
internal fun handleVLineVisibility(
    vLine: View,
    position: Int,
    useTarget: UseTarget,
    suggestSpacePosition: Int
) {
    when (useTarget) {
        UseTarget.QA_QUOTE_DIALOG -> {
            vLine.visibility = View.VISIBLE
        }
        UseTarget.QA_QUOTE -> {
            vLine.visibility = View.GONE
        }
        else -> {
            // Other targets: the first row has no line above it.
            if (position == 0) {
                vLine.visibility = View.GONE
            } else {
                vLine.visibility = View.VISIBLE

                val params = vLine.layoutParams as ViewGroup.MarginLayoutParams
                // The row at suggestSpacePosition gets a 6dp full-width band; every other row gets
                // a 1dp line inset 15dp on each side. With suggestSpacePosition 5, row 5 gets the
                // band and rows 1 to 4 and 6 onward get thin lines.
                if (suggestSpacePosition == position) {
                    params.height = dp2px(6)
                    params.marginEnd = dp2px(0)
                    params.marginStart = dp2px(0)
                } else {
                    params.height = dp2px(1)
                    params.marginEnd = dp2px(15)
                    params.marginStart = dp2px(15)
                }
            }
        }
    }
}

/**
 * Fills a row's body by target and by which content the item has: the quote dialog may show a
 * chunk image with caption or translation, or highlighted chunk or key text; QA_QUOTE hides the
 * body; other targets show a summary or key content capped at three lines.
 */
@RequiresApi(Build.VERSION_CODES.M)
private fun buildKeyContent(
    textView: TextView,
    ivLoading: ImageView?,
    llContent: LinearLayout?,
    ivChunkPic: JKUrlImageView?,
    ivChunkPicLoading: ImageView?,
    keyPointText: String = "要点：",
    endPointText: String? = "展开",
    highLightKeywords: List<String?>,
    item: MultiSearchItem,
    position: Int,
    onItemClickListener: MultiSearchResultAdapter.OnItemClickListener?,
    useTarget: UseTarget
) {
    // In the dialog, an item whose chunk info has a non-blank image URL takes the image layout;
    // everything else in the dialog falls to the text branches below.
    if (useTarget == UseTarget.QA_QUOTE_DIALOG) {
        if (item.chunkInfo != null && item.chunkInfo?.imageUrl?.isNotBlank() == true) {

            // Image size comes from screen width; on a 1080px wide screen, width is ceil(259.2) =
            // 260px and height is ceil(260 × 0.67) = ceil(174.2) = 175px.
            val imgWidth = ceil(getScreenWidth() * 0.24).toInt()
            val imgHeight = ceil(imgWidth * 0.67).toInt()

            llContent?.apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(12), dp2px(13), dp2px(12), dp2px(13))
                setBackgroundResource(R.drawable.ah_aic_shape_solidfafafa_corner8)
                val layoutParams = this.layoutParams
                // The container's height is the image height plus its 13dp top and bottom padding
                // plus 10dp, matching the image's 5dp top and bottom margins set below.
                layoutParams.height = imgHeight + this.paddingTop + this.paddingBottom + dp2px(10)
                this.layoutParams = layoutParams
            }

            // When showTranslateChunk is TRANSLATE_LOADING, the image shows with the loading image beside it and
            // the caption text hidden.
            if (item.showTranslateChunk == TRANSLATE_LOADING) {

                ivChunkPic?.run {
                    visibility = View.VISIBLE
                    // Params are rewritten only when the size differs, so a rebind of the same
                    // size does no extra layout work.
                    if (layoutParams.width != imgWidth || layoutParams.height != imgHeight) {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        params.width = imgWidth
                        params.height = imgHeight
                        params.topMargin = dp2px(5)
                        params.bottomMargin = dp2px(5)
                        layoutParams = params
                    }

                    var currentImgUrl = item.chunkInfo!!.imageUrl
                    // The URL kept in the view's tag is compared first, so rebinding the same
                    // image neither reloads it nor adds another rounded-corner feature.
                    if (tag != currentImgUrl) {
                        setImageUrl(currentImgUrl)
                        tag = currentImgUrl
                        val r = RoundRectFeature()
                        r.setRadiusX(dp2px(4).toFloat())
                        r.setRadiusY(dp2px(4).toFloat())
                        addFeature(r)
                    }
                }

                ivChunkPicLoading?.run {
                    visibility = View.VISIBLE
                    // The loading indicator matches the image's height so the row does not jump
                    // when loading ends.
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.height = imgHeight
                    layoutParams = params
                }
                ivLoading?.visibility = View.GONE
                // While loading, the caption text is hidden and only the image and its indicator
                // show.
                textView.visibility = View.GONE
                llContent?.visibility = View.VISIBLE // 可见
            } else {
                ivChunkPicLoading?.visibility = View.GONE
                ivLoading?.visibility = View.GONE

                llContent?.visibility = View.VISIBLE // 可见
                textView.visibility = View.VISIBLE
                textView.ellipsize = TextUtils.TruncateAt.END

                ivChunkPic?.run {
                    visibility = View.VISIBLE
                    if (layoutParams.width != imgWidth || layoutParams.height != imgHeight) {
                        val params = layoutParams
                        params.width = imgWidth
                        params.height = imgHeight
                        layoutParams = params
                    }

                    var currentImgUrl = item.chunkInfo!!.imageUrl
                    if (tag != currentImgUrl) {
                        setImageUrl(currentImgUrl)
                        tag = currentImgUrl
                        val r = RoundRectFeature()
                        r.setRadiusX(dp2px(5).toFloat())
                        r.setRadiusY(dp2px(5).toFloat())
                        addFeature(r)
                    }
                }
                // The caption is sized to the image height plus 10dp with a 5dp top margin, so it
                // lines up beside the image.
                val params = textView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = dp2px(5)
                params.height = imgHeight + dp2px(10)
                textView.layoutParams = params

                val spanUtils = SpanUtils.with(textView)
                // When showTranslateChunk is TRANSLATE_SHOWING and a translated context exists, the translation is
                // shown with its translated chunk highlighted. Otherwise the caption is shown and
                // highlighted whole.
                if (item.showTranslateChunk == TRANSLATE_SHOWING && item.translateChunk != null && !item.translateChunk?.translatedFullContext.isNullOrBlank()) {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.translateChunk?.translatedFullContext, listOf(item.translateChunk?.translatedChunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                } else {
                    // The caption is passed as its own keyword, so the whole caption is
                    // highlighted.
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.chunkInfo?.caption ?: "", listOf(item.chunkInfo?.caption ?: ""), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                }
            }
        } else {
            // Without an image, a chunk is shown only when both the chunk and its full context are
            // non-empty.
            if (item.chunk?.chunk?.isNotEmpty() == true && item.chunk?.fullContext?.isNotEmpty() == true) {
                // When showTranslateChunk is TRANSLATE_LOADING, only the loading indicator shows and the text is
                // not built.
                if (item.showTranslateChunk == TRANSLATE_LOADING) {

                    ivChunkPicLoading?.visibility = View.GONE
                    ivLoading?.visibility = View.VISIBLE
                    textView.visibility = View.GONE
                    llContent?.visibility = View.GONE
                    // Early return, so the text and container params from a previous binding are
                    // left as they were while loading.
                    return
                }

                ivChunkPicLoading?.visibility = View.GONE
                ivLoading?.visibility = View.GONE

                llContent?.visibility = View.VISIBLE // 可见
                textView.visibility = View.VISIBLE
                textView.ellipsize = TextUtils.TruncateAt.END

                // Resets the container from image mode back to plain text: top gravity, no padding
                // or background, wrap-content height.
                llContent?.apply {
                    gravity = Gravity.TOP
                    setPadding(0, 0, 0, 0)
                    setBackgroundResource(0)
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    this.layoutParams = layoutParams
                }

                // The chunk image is hidden here because this holder may last have been bound in
                // image mode.
                ivChunkPic?.visibility = View.GONE

                val params = textView.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                textView.layoutParams = params

                val spanUtils = SpanUtils.with(textView)
                if (item.showTranslateChunk == TRANSLATE_SHOWING && item.translateChunk != null && !item.translateChunk?.translatedFullContext.isNullOrBlank()) {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.translateChunk?.translatedFullContext, listOf(item.translateChunk?.translatedChunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                } else {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.chunk?.fullContext, listOf(item.chunk?.chunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                }

                // Deferred with post so the line limit is applied after the text is set and the
                // view has been through layout.
                textView.post { textView.setMaxVisibleLines() }
                return
            }
            // Falls back to key content when the dialog item has no usable chunk.
            if (!item.keyContent.isNullOrBlank()) {
                if (item.showTranslateChunk == TRANSLATE_LOADING) {
                    ivChunkPicLoading?.visibility = View.GONE
                    ivLoading?.visibility = View.VISIBLE
                    textView.visibility = View.GONE
                    llContent?.visibility = View.GONE
                    return
                }

                ivChunkPicLoading?.visibility = View.GONE
                ivLoading?.visibility = View.GONE

                llContent?.visibility = View.VISIBLE // 可见
                textView.visibility = View.VISIBLE
                textView.ellipsize = TextUtils.TruncateAt.END

                llContent?.apply {
                    gravity = Gravity.TOP
                    setPadding(0, 0, 0, 0)
                    setBackgroundResource(0)
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    this.layoutParams = layoutParams
                }

                ivChunkPic?.visibility = View.GONE

                val params = textView.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                textView.layoutParams = params

                val spanUtils = SpanUtils.with(textView)
                // For drugs the text is indication if set, else major function if set, else key
                // content; other types always use key content.
                val content = if (item.docType == ArticleType.DRUG.value) {
                    if (item.indication.isNullOrBlank()) {
                        if (item.majorFunction.isNullOrBlank()) item.keyContent else item.majorFunction
                    } else {
                        item.indication
                    }
                } else {
                    item.keyContent
                }
                spanUtils.append(
                    TextHeightLight.matcherSearchTitle(
                        content,
                        highLightKeywords,
                        ContextCompat.getColor(
                            textView.context, textView.context.resources.getIdentifier(
                                "token_text_primary",
                                "color", textView.context.packageName
                            )
                        ),
                        true, true
                    )
                ).create()

                textView.post { textView.setMaxVisibleLines() }
            } else {
                // No image, chunk or key content: the body and its container are hidden.
                textView.visibility = View.GONE
                llContent?.visibility = View.GONE
            }
        }
    } else if (useTarget == UseTarget.QA_QUOTE) {
        // QA_QUOTE hides the body whatever the item holds.
        textView.visibility = View.GONE
    } else {
        // Other targets prefer the dynamic summary, but only for literature, guideline and drug
        // rows; diseases never use it.
        if (!item.dynamicSummary.isNullOrBlank() && (item.docType == ArticleType.LITERATURE.value || item.docType == ArticleType.GUIDELINE.value || item.docType == ArticleType.DRUG.value)) {
            textView.visibility = View.VISIBLE
            textView.maxLines = 3
            textView.ellipsize = TextUtils.TruncateAt.END
            SpanUtils.with(textView)
                .append(TextHeightLight.matcherSearchTitle(item.dynamicSummary, highLightKeywords, ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true))
                .setFontSize(14, true)
                .create()
        } else if (!item.chunkSummary.isNullOrBlank() && item.docType == ArticleType.DRUG.value) {
            textView.visibility = View.VISIBLE
            textView.maxLines = 3
            textView.ellipsize = TextUtils.TruncateAt.END
            SpanUtils.with(textView)
                .append(TextHeightLight.matcherSearchTitle(item.chunkSummary, highLightKeywords, ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true))
                .setFontSize(14, true)
                .create()
        } else {
            textView.visibility = View.VISIBLE
            textView.maxLines = 3
            textView.ellipsize = TextUtils.TruncateAt.END
            val spanUtils = SpanUtils.with(textView)
            // The prefix is skipped for diseases; callers pass an empty prefix for literature and
            // guidelines, so only drug rows show a visible label.
            if (item.docType != ArticleType.DISEASE.value) {
                spanUtils.append(keyPointText).setBold()
                    .setFontSize(14, true)
                    .setForegroundColor(
                        ContextCompat.getColor(
                            textView.context, textView.context.resources.getIdentifier(
                                "token_text_primary",
                                "color", textView.context.packageName
                            )
                        )
                    )
            }
            // Same drug field order as in the dialog branch: indication, then major function, then
            // key content.
            val content = if (item.docType == ArticleType.DRUG.value) {
                if (item.indication.isNullOrBlank()) {
                    if (item.majorFunction.isNullOrBlank()) item.keyContent else item.majorFunction
                } else {
                    item.indication
                }
            } else {
                item.keyContent
            }
            spanUtils.append(
                TextHeightLight.matcherSearchTitle(
                    content,
                    highLightKeywords,
                    ContextCompat.getColor(
                        textView.context, textView.context.resources.getIdentifier(
                            "token_text_primary",
                            "color", textView.context.packageName
                        )
                    ),
                    true, true
                )
            ).setFontSize(14, true).create()
        }
    }
}

/**
 * Adds one tag label to a container, with colors taken from SearchTagColors for that text; sizes
 * and margins are in dp, text size in sp.
 */
private fun renderText(
    context: Context,
    useTarget: UseTarget,
    textStr: String,
    container: ViewGroup,
    textColor: Int? = null,
    backId: Int = R.drawable.shape_solid1a50607a_corner2,
    isBold: Boolean = false,
    topMargin: Int = 6,
    marginEnd: Int = 4,
    textSize: Float = 10f,
    paddingVertical: Int = 2,
    paddingHorizontal: Int = 4
) {
    // Search uses a plain TextView; other targets use ScalableTextView.
    val textView = if (useTarget == UseTarget.SEARCH) {
        TextView(context)
    } else {
        ScalableTextView(context)
    }

    // Colors depend on the tag text and on the current UI mode, which carries the night setting.
    val colors = SearchTagColors.sourceTag(textStr, context.resources.configuration.uiMode)
    // Added before the params are read, because a new view has no layout params until it joins a
    // parent.
    container.addView(textView)
    val layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    // A zero margin is skipped rather than set, so the container's default margin stays in place.
    if (marginEnd > 0) layoutParams.marginEnd = dp2px(marginEnd)
    if (topMargin > 0) layoutParams.topMargin = dp2px(topMargin)
    textView.setPadding(dp2px(paddingHorizontal), dp2px(paddingVertical), dp2px(paddingHorizontal), dp2px(paddingVertical))

    textView.setTextColor(textColor ?: colors.textColor)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    // With no explicit color and a positive backId, a 2dp rounded rectangle in the tag's
    // background color is used and backId itself is ignored; with an explicit color, backId is
    // applied as the background; backId 0 gives no background.
    if (textColor == null && backId > 0) {
        // Without an explicit text color, use a rounded background in the tag's color
        val bgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp2px(2f).toFloat()
            setColor(colors.backgroundColor)
        }
        textView.background = bgDrawable
    } else if (backId > 0) {
        textView.setBackgroundResource(backId)
    }

    if (isBold) {
        textView.typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
    }

    textView.text = textStr
}

/**
 * Builds a title line of optional sort number, VIP tag, type tags and the highlighted title as
 * spans, then sets it on the view, with special word breaking for English titles in search.
 */
internal fun MultiSearchItem.buildTitle(
    tvTitle: TextView,
    highLightKeys: List<String>,
    originalLang: String,
    userTarget: UseTarget = UseTarget.SEARCH,
) {
    // Line caps follow the same rule as the translated title: three in the dialog with chunk info,
    // otherwise by font scale level.
    if (userTarget == UseTarget.QA_QUOTE_DIALOG && this.chunkInfo != null) {
        tvTitle.maxLines = 3
        tvTitle.ellipsize = TextUtils.TruncateAt.END
    } else {
        if (FontScaleManager.getLevel() > 0) {
            tvTitle.maxLines = 2
            tvTitle.ellipsize = TextUtils.TruncateAt.END
        } else {
            tvTitle.maxLines = Int.MAX_VALUE
            tvTitle.ellipsize = null
        }
    }

    val spanUtils = SpanUtils.with(tvTitle)

    // Tags use 11sp in the dialog and 10sp elsewhere.
    val tagTextSize = if (userTarget == UseTarget.QA_QUOTE_DIALOG) 11 else 10
    // The sort prefix appears only in the dialog, and not when sort is blank or "0".
    if (!this.sort.isNullOrBlank() && this.sort != "0" && userTarget == UseTarget.QA_QUOTE_DIALOG) {
        spanUtils.append(this.sort + ".").setFontSize(15, true).setForegroundColor(
            ContextCompat.getColor(tvTitle.context, tvTitle.context.resources.getIdentifier("token_text_secondary", "color", tvTitle.context.packageName))
        ).appendSpace(dp2px(3))
    }
    // The VIP tag takes member tag colors from the view's context.
    if (this.showIsVip) {
        val tagColors = SearchTagColors.memberTag(tvTitle.context)
        spanUtils.append("VIP").setFontSize(tagTextSize, true)
            .setSpans(
                CenteredBackgroundSpan(
                    tagColors.backgroundColor,
                    tagColors.borderColor,
                    tagColors.textColor,
                    0f,
                    false,
                    dp2px(2f),
                )
            ).appendSpace(dp2px(3))
    }
    // One tag per type entry, colored by its text and the UI mode, each followed by a 3dp space.
    this.typeList?.forEach { typeStr ->
        val tagColors = SearchTagColors.typeTag(typeStr, tvTitle.resources.configuration.uiMode)
        spanUtils.append(typeStr).setFontSize(tagTextSize, true)
            .setSpans(
                CenteredBackgroundSpan(
                    tagColors.backgroundColor,
                    tagColors.borderColor,
                    tagColors.textColor,
                    0f,
                    false,
                    dp2px(2f),
                )
            ).appendSpace(dp2px(3))
    }

    // A 1dp gap between the last tag and the title text.
    spanUtils.appendSpace(dp2px(1))

    // Picks the title in the original language first; for "en" the order is English, Chinese, then
    // plain title; for "zh" it is Chinese first; an empty string if all are null.
    val targetTitle = if (originalLang != "zh") {
        this.titleEN ?: this.titleZh ?: this.title ?: ""
    } else {
        this.titleZh ?: this.titleEN ?: this.title ?: ""
    }

    spanUtils.append(
        TextHeightLight.matcherSearchTitle(
            targetTitle.replace("\u00A0", " "),
            highLightKeys,
            Color.parseColor("#ff5000"),
            true,
            false
        )
    )

    // English titles in search get word-aware breaking when the global flag is on; the ellipsis is
    // cleared first so it does not apply on top of that.
    if (AppGlobals.enableSpecialHandleLineBreak && originalLang == "en" && userTarget == UseTarget.SEARCH) {
        tvTitle.ellipsize = null
        var availableWidth = tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight
        // Before the first layout the view width is zero, so screen width minus the title's
        // horizontal margins is used instead.
        if (availableWidth > 0) {
            val title = spanUtils.build()
            tvTitle.setTextWithWordBreak(title, availableWidth.toFloat(), 2)
        } else {
            val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            val screenWidth = getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin
            val title = spanUtils.build()
            tvTitle.setTextWithWordBreak(title, screenWidth.toFloat(), 2)
        }
    } else {
        // In every other case, create applies the built spans to the view.
        spanUtils.create()
    }
}
