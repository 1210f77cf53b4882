/*
 * Renders a mixed search-result list in a RecyclerView. Each MultiSearchItem's docType string
 * picks a view type, and each view type has its own layout and holder. The registration helper
 * binds every holder with the adapter's shared state: highlight keywords, the suggest-space
 * position, the suggest-key callback and the item click listener. It then attaches a tracking tag
 * and click and long-click handlers to the row. Top-level helpers build the badge-prefixed
 * highlighted title, add small tag chips to flow layouts, format a date string and open a detail
 * page by docType. The suggest callback and suggest-space position are read when a row is bound,
 * so changing them only affects rows bound afterwards.
 */
package com.briretec.llm.assistant.main.channel.recycleview

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.ItemViewTag
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.views.IconFlowTextView
import com.briretec.llm.assistant.main.views.SmartFlowLayout
import com.briretec.llm.assistant.main.views.ThreePartFlowLayout2
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.taobao.selvodor.view.widget.JKUrlImageView
import android.app.Application
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.setTextWithWordBreak
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/**
 * Hands data to the base adapter. highLightKeywords is a var read on every bind, so replacing it
 * and rebinding rows changes which title words are coloured.
 */
class MultiChannelContentAdapter(
    val data: List<MultiSearchItem>,
    var highLightKeywords: List<String> = ArrayList<String>(),
    var searchType: String = "",
) : BaseMultiItemAdapter<MultiSearchItem>(data) {

    /**
     * Stays null until setSuggestClick is called; SuggestKeyViewHolder invokes it with a safe
     * call, so taps on suggested keys do nothing until then.
     */
    private var onSuggestClick: ((String, Int) -> Unit)? = null
    /**
     * -1 matches no adapter position, so by default every divider uses the thin inset style rather
     * than the thick full-width one.
     */
    private var suggestSpacePosition = -1
    /**
     * Both listeners start as no-op lambdas in init, so a tap or long press before a setter is
     * called does not fail.
     */
    private var onItemClickListener: OnItemClickListener
    private var onItemLongClickListener: OnItemLongClickListener

    /**
     * Registers one layout and holder per ArticleType ordinal. Every value getItemViewType can
     * return must be registered here. DRUG and DISEASE reuse the literature layout and holder, so
     * they share its bind logic.
     */
    init {
        onItemClickListener = OnItemClickListener { _, _ -> }
        onItemLongClickListener = OnItemLongClickListener { }
        addItemType(ArticleType.LITERATURE.ordinal, R.layout.item_multi_channel_literature) {
            LiteratureViewHolder(it)
        }
        addItemType(ArticleType.GUIDELINE.ordinal, R.layout.item_multi_channel_guideline) {
            GuideViewHolder(it)
        }
        addItemType(ArticleType.DRUG.ordinal, R.layout.item_multi_channel_literature) {
            LiteratureViewHolder(it)
        }
        addItemType(ArticleType.DISEASE.ordinal, R.layout.item_multi_channel_literature) {
            LiteratureViewHolder(it)
        }
        addItemType(ArticleType.SUGGEST_KEY.ordinal, R.layout.footer_view_multi_search) {
            SuggestKeyViewHolder(it)
        }
    }

    /**
     * Adapts a plain holder factory into the base adapter's listener. The row's type is captured
     * in the closure so the tracking tag can record it.
     */
    private fun <T : BaseViewHolder> addItemType(
        type: Int,
        @LayoutRes layoutResId: Int,
        holderBuilder: (View) -> T
    ) {
        addItemType(type, object :
            BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, BaseViewHolder> {
            // Inflates against the parent with attachToRoot false: the XML root's layout params
            // are kept, and the RecyclerView attaches the view itself.
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int) =
                holderBuilder(
                    LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
                )

            // Expects the base adapter to supply a non-null item; item!! throws on null. The
            // holder's bind runs first, then the tag and listeners are set on the same itemView.
            override fun onBind(holder: BaseViewHolder, position: Int, item: MultiSearchItem?) {
                holder.bind(
                    item!!,
                    position,
                    highLightKeywords,
                    suggestSpacePosition,
                    onSuggestClick,
                    onItemClickListener
                )
                // Tracking data attached to the item view
                holder.itemView.tag = ItemViewTag(position, item.docId, type, LinkedHashMap<String, String>().apply {
                    // The source and full-text flags are added only for literature and guideline
                    // rows. Example: hasOriginalPdf false and hasHtmlContent true gives
                    // has_full_text "1"; only both false gives "0".
                    if (type == ArticleType.LITERATURE.ordinal || type == ArticleType.GUIDELINE.ordinal) {
                        put("has_original", if (item.showReadSourceFlag) "1" else "0")
                        put("has_full_text", if (!item.hasOriginalPdf && !item.hasHtmlContent) "0" else "1")
                    }
                    // A null trace id is stored as an empty string. LinkedHashMap keeps the keys
                    // in the order they were put.
                    put("globalTraceId", item.globalTraceId ?: "")
                })
                // The lambda reads the onItemClickListener field at tap time, so a listener set
                // after binding still receives clicks. The long-click handler returns true, which
                // consumes the event so no normal click follows.
                holder.itemView.setOnClickListener {
                    onItemClickListener.onItemClick(item, position)
                }
                holder.itemView.setOnLongClickListener {
                    onItemLongClickListener.onItemLongClick(item)
                    true
                }
            }
        })
    }

    /**
     * A negative position falls back to LITERATURE without touching the list. Any docType not
     * listed also maps to LITERATURE. Example: "GUIDE_BOOK" gives GUIDELINE.ordinal, and an
     * unknown "NEWS" gives LITERATURE.ordinal.
     */
    override fun getItemViewType(position: Int, list: List<MultiSearchItem>): Int {
        if (position < 0) {
            return ArticleType.LITERATURE.ordinal
        }

        return when (list[position].docType) {
            "PAPER" -> ArticleType.LITERATURE.ordinal
            "GUIDE_BOOK" -> ArticleType.GUIDELINE.ordinal
            "DRUG" -> ArticleType.DRUG.ordinal
            "DISEASE" -> ArticleType.DISEASE.ordinal
            "SUGGEST_KEY" -> ArticleType.SUGGEST_KEY.ordinal
            else -> ArticleType.LITERATURE.ordinal
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    fun setSuggestClick(click: (String, Int) -> Unit) {
        onSuggestClick = click
    }

    /**
     * Only rows bound afterwards see the new value. The row at this adapter position gets the
     * thick full-width divider above it instead of the thin inset one.
     */
    fun setSuggestSpace(position: Int) {
        this.suggestSpacePosition = position
    }

    fun interface OnItemClickListener {
        fun onItemClick(item: MultiSearchItem, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(item: MultiSearchItem)
    }

    /**
     * Common bind contract, so the registration helper can pass the same arguments to every holder
     * type; each subclass uses only the ones it needs.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(
            item: MultiSearchItem,
            position: Int,
            highLightKeywords: List<String>,
            suggestSpacePosition: Int,
            click: ((String, Int) -> Unit)?,
            itemClickListener: OnItemClickListener?
        )
    }

    /**
     * Also serves DRUG and DISEASE rows. The views are looked up once through default constructor
     * arguments and reused on every rebind.
     */
    class LiteratureViewHolder(
        view: View,
        val tvTitleOriginal: TextView = view.findViewById(R.id.tv_title_original),
        val tvTitleTranslation: TextView = view.findViewById(R.id.tv_title_translation),
        val vLine: View = view.findViewById(R.id.v_line),
        val fl_lay: ThreePartFlowLayout2 = view.findViewById(R.id.fl_lay)
    ) : BaseViewHolder(view) {
        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(
            item: MultiSearchItem,
            position: Int,
            highLightKeywords: List<String>,
            suggestSpacePosition: Int,
            click: ((String, Int) -> Unit)?,
            itemClickListener: OnItemClickListener?
        ) {
            // The first row hides its divider. Other rows set height and both margins in each
            // branch, so a recycled view never keeps the previous style. Example: with
            // suggestSpacePosition 5, row 5 gets a 6dp divider with no margins, and row 6 gets 1dp
            // with 15dp on each side. The layout params must be MarginLayoutParams or the cast
            // throws.
            vLine.apply {
                if (position == 0) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    (this.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                        if (suggestSpacePosition == position) {
                            params.height = 6.dp2px()
                            params.marginEnd = 0.dp2px()
                            params.marginStart = 0.dp2px()
                        } else {
                            params.height = 1.dp2px()
                            params.marginEnd = 15.dp2px()
                            params.marginStart = 15.dp2px()
                        }
                    }
                }
            }

            // A null originalLang is passed as "", which buildTitle treats as non-Chinese and so
            // prefers the English title.
            item.buildTitle(tvTitleOriginal, highLightKeywords, item.originalLang ?: "")

            // The translated line shows only when the original language is not "zh" and titleZh
            // has text; a null originalLang also counts as not "zh". Every branch sets visibility,
            // because the view is recycled.
            if (item.originalLang != "zh") {
                if (!item.titleZh.isNullOrBlank()) {
                    SpanUtils.with(tvTitleTranslation).append(
                        TextHeightLight.matcherSearchTitle(
                            item.titleZh,
                            highLightKeywords, Color.parseColor("#ff5000"),
                            true,
                            false
                        )
                    ).create()
                    tvTitleTranslation.visibility = View.VISIBLE
                } else {
                    tvTitleTranslation.visibility = View.GONE
                }
            } else {
                tvTitleTranslation.visibility = View.GONE
            }

            // Clears the recycled children, then adds in order: the publication source, one chip
            // per tag value, then the date.
            fl_lay.removeAllViews()
            // The source entry is a horizontal row: an optional 16dp journal icon with a 2dp gap,
            // then single-line source text, with 4dp after the whole row.
            if (!item.publicationSource.isNullOrBlank()) {
                //来源
                val publicationSourceLayout = LinearLayout(itemView.context)
                publicationSourceLayout.orientation = LinearLayout.HORIZONTAL
                val publicationSourceLp = MarginLayoutParams(
                    MarginLayoutParams.WRAP_CONTENT,
                    MarginLayoutParams.WRAP_CONTENT
                )
                publicationSourceLp.rightMargin = 4.dp2px()
                if (!item.journalIcon.isNullOrBlank()) {
                    val imageLp = MarginLayoutParams(
                        MarginLayoutParams.WRAP_CONTENT,
                        MarginLayoutParams.WRAP_CONTENT
                    )
                    imageLp.rightMargin = 2.dp2px()
                    imageLp.width = 16.dp2px()
                    imageLp.height = 16.dp2px()
                    val image = JKUrlImageView(itemView.context)
                    image.setImageUrl(item.journalIcon)
                    DarkImageOverlay.applyIfNight(image)
                    image.scaleType = ImageView.ScaleType.FIT_XY
                    publicationSourceLayout.addView(image, imageLp)
                }
                val publicationSource = TextView(itemView.context)
                publicationSource.maxLines = 1
                publicationSource.ellipsize = TextUtils.TruncateAt.END
                // Caps the text at the screen width minus 45dp, so a long source name ends in an
                // ellipsis instead of filling the flow line.
                publicationSource.maxWidth = getScreenWidth() - 45.dp2px()
                // The colour is looked up by resource name at runtime through getIdentifier
                // instead of a compiled R reference.
                publicationSource.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        itemView.context.resources.getIdentifier(
                            "token_text_primary",
                            "color",
                            itemView.context.getPackageName()
                        )
                    )
                )
                publicationSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                publicationSource.setText(item.publicationSource.toString())
                publicationSourceLayout.addView(publicationSource)
                fl_lay.addView(publicationSourceLayout, publicationSourceLp)
            }

            // tagList is a list of groups, and each string in a group's val becomes its own chip.
            // Example: two groups holding two values each add four chips.
            item.tagList?.forEach { tag ->
                tag.`val`.forEach { text ->
                    renderText(itemView.context, text, fl_lay)
                }
            }

            // Both branches append a date TextView with the same grey 12sp style. A blank
            // publishDateDesc still adds one, with empty text.
            if (item.publishDateDesc.isNullOrBlank()) {
                val publishDateDesc = TextView(itemView.context)
                val publishDateDescLp =
                    MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
                publishDateDesc.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        itemView.context.resources.getIdentifier(
                            "token_text_disabled",
                            "color",
                            itemView.context.getPackageName()
                        )
                    )
                )
                publishDateDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                publishDateDesc.setText("")
                fl_lay.addView(publishDateDesc, publishDateDescLp)
            } else {
                val publishDateDesc = TextView(itemView.context)
                val publishDateDescLp =
                    MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
                publishDateDesc.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        itemView.context.resources.getIdentifier(
                            "token_text_disabled",
                            "color",
                            itemView.context.getPackageName()
                        )
                    )
                )
                publishDateDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                publishDateDesc.setText(item.publishDateDesc.toString())
                fl_lay.addView(publishDateDesc, publishDateDescLp)
            }
        }
    }

    /**
     * Same divider, title and translation logic as LiteratureViewHolder. It adds a publisher row
     * with an optional icon, and uses a tag flow layout and date view fixed in the layout.
     */
    class GuideViewHolder(
        view: View,
        val tvTitleOriginal: TextView = view.findViewById(R.id.tv_title_original),
        val tvTitleTranslation: TextView = view.findViewById(R.id.tv_title_translation),
        val ifAuthor: IconFlowTextView = view.findViewById(R.id.if_author),
        val vLine: View = view.findViewById(R.id.v_line),
        val flTags: SmartFlowLayout = view.findViewById(R.id.fl_source_tags),
        val tvDate: TextView = view.findViewById(R.id.tv_date)
    ) : BaseViewHolder(view) {

        @RequiresApi(Build.VERSION_CODES.M)
        override fun bind(
            item: MultiSearchItem,
            position: Int,
            highLightKeywords: List<String>,
            suggestSpacePosition: Int,
            click: ((String, Int) -> Unit)?,
            itemClickListener: OnItemClickListener?
        ) {
            vLine.apply {
                if (position == 0) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    (this.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                        if (suggestSpacePosition == position) {
                            params.height = 6.dp2px()
                            params.marginEnd = 0.dp2px()
                            params.marginStart = 0.dp2px()
                        } else {
                            params.height = 1.dp2px()
                            params.marginEnd = 15.dp2px()
                            params.marginStart = 15.dp2px()
                        }
                    }
                }
            }

            item.buildTitle(tvTitleOriginal, highLightKeywords, item.originalLang ?: "")

            if (item.originalLang != "zh") {
                if (!item.titleZh.isNullOrBlank()) {
                    SpanUtils.with(tvTitleTranslation).append(
                        TextHeightLight.matcherSearchTitle(
                            item.titleZh,
                            highLightKeywords,
                            Color.parseColor("#ff5000"),
                            true,
                            false
                        )
                    ).create()
                    tvTitleTranslation.visibility = View.VISIBLE
                } else {
                    tvTitleTranslation.visibility = View.GONE
                }
            } else {
                tvTitleTranslation.visibility = View.GONE
            }


            // The author row holds only the publisher acronym with line breaks removed, or an
            // empty string. The icon list is null when publisherIcon is blank, so no icon is
            // shown.
            ifAuthor.setMaxLines(1)
            val authors: StringBuilder = StringBuilder()
            if (!item.publisherAcronym.isNullOrBlank()) {
                if (authors.isNotEmpty()) {
                    authors.append(" | ")
                }
                authors.append(
                    item.publisherAcronym!!.replace("\n", "")
                )
            }
            ifAuthor.setContent(
                if (item.publisherIcon.isNullOrBlank()) null else listOf(
                    item.publisherIcon!!
                ), authors.toString(), true
            )

            // Clears chips from the previous item before adding one chip per tag value.
            flTags.removeAllViews()
            item.tagList?.forEach { tag ->
                tag.`val`.forEach { text ->
                    renderText(itemView.context, text, flTags)
                }
            }

            // Both branches set the text, so a recycled row never shows the previous item's date.
            if (item.publishDateDesc.isNullOrBlank()) {
                tvDate.text = ""
            } else {
                tvDate.text = item.publishDateDesc
            }
        }
    }

    /**
     * Shows the item's suggested keys as tappable rows inside a LinearLayout.
     */
    class SuggestKeyViewHolder(
        view: View,
        val container: LinearLayout = view.findViewById(R.id.ll_add_view)
    ) : BaseViewHolder(view) {

        override fun bind(
            item: MultiSearchItem,
            position: Int,
            highLightKeywords: List<String>,
            suggestSpacePosition: Int,
            click: ((String, Int) -> Unit)?,
            itemClickListener: OnItemClickListener?
        ) {
            // Rebuilds the list on every bind: clears old rows, then inflates one row per key in
            // suggestKeys order. A null or empty list leaves the container empty.
            container.removeAllViews()
            item.suggestKeys?.forEachIndexed { i, s ->
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.lay_ah_aic_suggest_keyword_item, null)
                container.addView(view)
                (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = 12.dp2px()
                    marginEnd = 14.dp2px()
                    marginStart = 14.dp2px()
                }
                val tvSuggestedKey = view.findViewById<TextView>(R.id.tv_suggest_key)
                tvSuggestedKey.text = s

                // Passes the key text and its index within suggestKeys, not the adapter position.
                // Example: tapping the third key sends i = 2.
                view.click {
                    click?.invoke(s, i)
                }
            }
        }
    }

}

private val mPaint by lazy {
    Paint().apply {
        textSize = dp2px(10f)
    }
}

/**
 * Returns "" for null or empty input. Otherwise it parses the string as JSON into a Date with
 * year, month and day text fields, and joins the non-blank ones with 年, 月 and 日 suffixes; year Y
 * and month M with a blank day give "Y年M月". If parsing throws, the error is logged and the raw
 * string is returned with 年 appended.
 */
fun String?.buildPublishDate(): String {
    if (null == this || isEmpty()) {
        return ""
    }
    var date: Date? = null
    try {
        date = _gson.fromJson(this, Date::class.java)
    } catch (e: Exception) {
        loge("safeCall", e)
    }
    return if (date != null) {
        val builder = StringBuilder()
        if (date?.year?.isNotBlank() == true) {
            builder.append(date?.year + "年")
        }
        if (date?.month?.isNotBlank() == true) {
            builder.append(date?.month + "月")
        }
        if (date?.day?.isNotBlank() == true) {
            builder.append(date?.day + "日")
        }
        builder.toString()
    } else {
        this + "年"
    }
}

/**
 * Builds one spannable title: an optional sort badge, an optional VIP badge, one badge per
 * typeList entry (each followed by 3dp of space), then 1dp of space and the highlighted title
 * text. The result is either word-broken into two lines or applied directly with create().
 */
internal fun MultiSearchItem.buildTitle(
    tvTitle: TextView,
    highLightKeys: List<String>,
    originalLang: String
) {
    SpanUtils.with(tvTitle).apply {
        // A sort value of "0" or blank adds no badge. isSelect picks the type-tag palette with its
        // own border; otherwise the source palette is used, with its background colour also as the
        // border.
        if (!this@buildTitle.sort.isNullOrBlank() && this@buildTitle.sort != "0") {
            val tagColor = SearchTagColors.typeTag(null, tvTitle.resources.configuration.uiMode)
            if (this@buildTitle.isSelect) {
                append(this@buildTitle.sort!!).setFontSize(10, true).setSpans(
                    (CenteredBackgroundSpan(tagColor.backgroundColor, tagColor.borderColor, tagColor.textColor, dp2px(0.5f), false, dp2px(2f)))
                ).appendSpace(3.dp2px())
            } else {
                val sourceColor = SearchTagColors.sourceTag( tvTitle.resources.configuration.uiMode)
                append(this@buildTitle.sort!!).setFontSize(10, true).setSpans(
                    (CenteredBackgroundSpan(sourceColor.backgroundColor, sourceColor.backgroundColor, sourceColor.textColor, dp2px(0.5f), false, dp2px(2f)))
                ).appendSpace(3.dp2px())
            }
        }

        //VIP
        if (this@buildTitle.showIsVip) {

            val vipColor = SearchTagColors.memberTag( tvTitle.context)
            append("VIP").setFontSize(10, true).setSpans(
                (CenteredBackgroundSpan(vipColor.backgroundColor, vipColor.borderColor, vipColor.textColor, 0f, false, dp2px(2f)))
            ).appendSpace(3.dp2px())
        }
        // Each entry gets its colours from its own text, so different type names can get different
        // badge colours.
        typeList?.forEach {
            val typeColor = SearchTagColors.typeTag(it, tvTitle.resources.configuration.uiMode)
            append(it).setFontSize(10, true).setSpans(
                (CenteredBackgroundSpan(typeColor.backgroundColor, typeColor.borderColor, typeColor.textColor, 0f, false, dp2px(2f)))
            ).appendSpace(3.dp2px())
        }
        appendSpace(1.dp2px())
        // The preferred language field comes first, then the other, then the plain title. Example:
        // originalLang "en" with titleEN null and titleZh set uses titleZh; all three null gives
        // "".
        val titleText = if (originalLang != "zh") {
            this@buildTitle.titleEN ?: this@buildTitle.titleZh ?: this@buildTitle.title ?: ""
        } else {
            this@buildTitle.titleZh ?: this@buildTitle.titleEN ?: this@buildTitle.title ?: ""
        }
        // Non-breaking spaces become normal spaces, so word breaking can split the title at them.
        append(
            TextHeightLight.matcherSearchTitle(
                titleText.replace("\u00A0", " "),
                highLightKeys,
                Color.parseColor("#ff5000"),
                true,
                false
            )
        )

        // With the flag on, the title is broken by words into at most two lines, and ellipsize is
        // cleared for that. The width is the measured width minus padding. A view not yet laid out
        // has width 0, so the screen width minus the view's margins is used instead.
        if (AppGlobals.enableSpecialHandleLineBreak) {
            // 手动断行，最多两行
            tvTitle.ellipsize = null
            if (tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight > 0) {
                tvTitle.setTextWithWordBreak(
                    build(),
                    (tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight).toFloat(),
                    2
                )
            } else {
                // 兜底：宽度未测量时按屏幕宽度减去边距
                val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
                // Example: a 1080px screen with 30px margins on each side gives 1020px. The cast
                // requires MarginLayoutParams.
                val multiText = getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin
                tvTitle.setTextWithWordBreak(build(), multiText.toFloat(), 2)
            }
        } else {
            create()
        }

    }

}

/**
 * Tries the "model" extra on the top activity's intent first. If that is null or empty, it falls
 * back to the cached selected model's code, then to "". Every path shown ends with a non-null
 * string.
 */
fun getModel(): String? {
    var model: String? = null
    if (PageStack.getInstance().topActivity != null && PageStack.getInstance().topActivity.intent != null) {
        model = PageStack.getInstance().topActivity.intent.getStringExtra("model")
    }
    if (TextUtils.isEmpty(model)) {
        model = DoctorInfoCacheManager.getInstance().selectModel?.code
        if (model == null) model = ""
    }
    return model
}

/**
 * Opens a detail route chosen by comparing docType with each ArticleType's value. Null docId and
 * source are sent as "". Only literature and guideline pages get isCollected. Any other docType,
 * including suggest keys, opens nothing.
 */
fun handleJump(item: MultiSearchItem, source: String? = null) {
    val docType = item.docType
    if (docType == ArticleType.LITERATURE.value) {
        val application: Application = GlobalConfig.getApplication()
        AHRouter.open(
            application, "/article/literature", HashMap<String, String>().apply {
                put("docId", item.docId ?: "")
                put("isCollected", item.isCollect.toString())
                put("model", getModel() ?: "")
                put("source", source ?: "")
            }
        )
    } else if (docType == ArticleType.GUIDELINE.value) {
        val application: Application = GlobalConfig.getApplication()
        AHRouter.open(
            application, "/article/guideline", HashMap<String, String>().apply {
                put("docId", item.docId ?: "")
                put("isCollected", item.isCollect.toString())
                put("model", getModel() ?: "")
                put("source", source ?: "")
            }
        )
    } else if (docType == ArticleType.DISEASE.value) {
        val application: Application = GlobalConfig.getApplication()
        AHRouter.open(
            application, "/disease/detail", HashMap<String, String>().apply {
                put("docId", item.docId ?: "")
                put("model", getModel() ?: "")
                put("source", source ?: "")
            }
        )
    } else if (docType == ArticleType.DRUG.value) {
        // A drug whose drugType equals "物质" opens the material page; any other or null drugType
        // opens the medicine page.
        if ("物质" == item.drugType) {
            val application: Application = GlobalConfig.getApplication()
            AHRouter.open(
                application, "/material/detail", HashMap<String, String>().apply {
                    put("docId", item.docId ?: "")
                    put("model", getModel() ?: "")
                    put("source", source ?: "")
                }
            )
        } else {
            val application: Application = GlobalConfig.getApplication()
            AHRouter.open(
                application, "/medicine/detail", HashMap<String, String>().apply {
                    put("docId", item.docId ?: "")
                    put("model", getModel() ?: "")
                    put("source", source ?: "")
                }
            )
        }
    }
}

/**
 * Adds one 10sp tag chip to the container. Its colours come from SearchTagColors.sourceTag for the
 * chip text and the current night mode. With no textColor and a positive backId, the background is
 * a 2dp-rounded rectangle in the tag colour. A given textColor uses the backId drawable instead,
 * and backId 0 gives no background.
 */
private fun renderText(
    context: Context, textStr: String, container: ViewGroup, textColor: Int? = null, backId: Int = R.drawable.shape_solid1a50607a_corner2,
    isBold: Boolean = false, topMargin: Int = 6, marginEnd: Int = 4
) {
    val view = TextView(context)
    val textTagColor = SearchTagColors.sourceTag(textStr, context.resources.configuration.uiMode)
    val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        // rightMargin is set only for a positive marginEnd. A positive topMargin sets a 6dp top
        // margin, which spaces chips that wrap onto a new line.
        if (marginEnd > 0) {
            rightMargin = dp2px(marginEnd)
        }
        if (topMargin > 0) {
            this.topMargin = dp2px(6)
        }
    }

    // 4dp horizontal and 2dp vertical padding keep the text inside the rounded background.
    view.setPadding(dp2px(4), dp2px(2), dp2px(4), dp2px(2))
    view.setTextColor(textColor ?: textTagColor.textColor)
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    if (textColor == null && backId > 0) {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp2px(2f)
            setColor(textTagColor.backgroundColor)
        }
        view.background = drawable
    }else if (backId > 0){
        view.setBackgroundResource(backId)
    }
    if (isBold) {
        view.typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
    }
    view.text = textStr
    container.addView(view, lp)
}
