/*
 * Renders the rows of a knowledge-folder document list and routes row taps and "more" menu choices
 * to caller-supplied callbacks. The adapter holds the row items, the list mode and a transient
 * highlighted docId. Each bind hands these to ViewHolder.bind, which parses the item's JSON
 * content into a ContentItem. From that it builds the title, translation, source/date line, read
 * progress and download-state views, then adjusts spacing and wires click and menu listeners. In
 * SEARCH mode the read-progress line, the pinned background and the item-click callback are all
 * suppressed. Two top-level helpers measure how many lines a TextView's text occupies at a given
 * width.
 */
package com.briretec.llm.assistant.main.knowledge

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ContentItem
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.search.recycerview.CenteredImageSpan
import com.briretec.llm.assistant.main.search.recycerview.buildPublishDate
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.view.MenuData
import com.briretec.llm.assistant.view.MoreMenu
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.GlobalConfig
import android.text.TextPaint

/**
 * The callbacks are all optional and are passed through to every bind. When one is null, the
 * matching menu entry or tap still shows but does nothing beyond the call that is skipped.
 * listMode is a public var that each ViewHolder reads back through bindingAdapter, so changing it
 * affects only rows bound after the change.
 */
class KnowledgeFolderAdapter(
    list: List<KnowledgeContentItem>,
    var listMode: KnowledgeListMode = KnowledgeListMode.LIST,
    //拷贝文档方法
    private val onCopyMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
    //删除文档方法
    private val onDeleteMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
    //重试文档方法
    private val onRetryMethod: ((position: Int, docId: Long) -> Unit)? = null,
    //发送邮件方法
    private val onSendEmailMethod: ((docId: String) -> Unit)? = null,
    //下载原文方法
    private val onDownloadMethod: ((docId: String, docType: String) -> Unit)? = null,
    //重命名方法
    private val onRenameMethod: ((id: String, docId: String, title: String) -> Unit)? = null,
    //移动到方法
    private val onMoveMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
    //置顶方法
    private val onPinTopMethod: ((folderId: String, docId: String, id: String, isTop: Boolean) -> Unit)? = null,
    //菜单弹出回调
    private val onMenuShowMethod: ((docId: String, docType: String) -> Unit)? = null,
    //Item 点击回调
    private val onItemClickMethod: ((docId: String) -> Unit)? = null
) : BaseQuickAdapter<KnowledgeContentItem, KnowledgeFolderAdapter.ViewHolder>(list) {

    /**
     * Only one docId can be highlighted at a time. onBindViewHolder compares each row's docId
     * against it to choose the highlight background.
     */
    private var highlightedDocId: String? = null

    /**
     * Marks every row with this docId as highlighted and redraws the whole list, because the
     * previously highlighted row also has to be repainted. After 3000 ms, a runnable posted on the
     * main-looper handler clears the id and redraws the list again.
     */
    fun highlightItem(docId: String) {
        highlightedDocId = docId
        notifyDataSetChanged() // 刷新整个列表，以便正确显示高亮状态
        handler.postDelayed({
            highlightedDocId = null
            notifyDataSetChanged() // 恢复正常状态
        }, 3000)
    }

    /**
     * Looks the row up by its numeric id rather than by docId, and stores the new name in
     * renameTitle. getTitleString prefers renameTitle over every content title, so the next bind
     * shows it. If no row has this id, nothing happens.
     */
    fun renameItem(id: Long, newTitle: String){
        val position = items.indexOfFirst { it.id == id }
        if (position >= 0) {
            // 更新数据源
            val item = items[position]
            item.renameTitle = newTitle

            // 刷新该位置的Item
            notifyItemChanged(position)
        }
    }

    /**
     * Pins the row whose id matches. It sets isTop to 1, moves the row to index 0 when it is not
     * already there, and then refreshes index 0 so the row redraws with the pinned background and
     * the "unpin" menu entry. It never unpins and never reorders other pinned rows.
     */
    fun topItem(id: Long) {
        val position = items.indexOfFirst { it.id == id }
        if (position < 0) return
        items[position].isTop = 1
        // 如果找到且不是第一个位置
        if (position > 0) {
            this.move(position,0)
        }
        notifyItemChanged(0)
    }

    /**
     * Refreshes every row whose docId matches, so duplicate docIds all redraw; if none match,
     * nothing happens. The item data must already have been changed by the caller, since this only
     * triggers a rebind.
     */
    fun updateItemByDocId(docId: String) {
        items.forEachIndexed { index, _ ->
            if(items[index].docId == docId){
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Bound to the main looper, so the delayed reset in highlightItem runs on the UI thread, where
     * notifyDataSetChanged must be called.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        item: KnowledgeContentItem?
    ) {
        // A null item binds nothing and leaves the recycled views as they were.
        item?.let {
            //未设置下载状态时视为下载成功
            if(it.downloadState == null){
                // Writes the default back into the item itself. Later binds and the click and menu
                // logic therefore treat a missing state as downloaded.
                it.downloadState = KnowledgeDownloadState.DOWNLOAD_SUCCESS.type
            }
            val isHighlighted = it.docId == highlightedDocId
            // highlightFields maps field names such as "title" or "publicationSource" to keyword
            // lists. A null map becomes empty, which turns off every keyword highlight for this
            // row.
            holder.bind(it, isHighlighted, position,it.highlightFields ?: emptyMap(),onCopyMethod,onDeleteMethod,onRetryMethod,onSendEmailMethod,onDownloadMethod,onRenameMethod,onMoveMethod,onPinTopMethod,onMenuShowMethod,onItemClickMethod)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is inflated against the parent so its layout params resolve, and attachToRoot
        // is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_knowledge_folder_file, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Hosts the popup menu: its click listener builds the entries, and onMenuClick receives
         * the chosen one.
         */
        private val ivMore: MoreMenu = itemView.findViewById(R.id.iv_more)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val tvTitleTranslation: TextView = itemView.findViewById(R.id.tv_title_translation)
        /**
         * Its top margin is recalculated on every bind from title length and the visibility of the
         * lines above it.
         */
        private val llDateRow: View = itemView.findViewById(R.id.ll_date_author)
        /**
         * Only its start and end margins are read, to work out the width available for the title.
         */
        private val llCard: View = itemView.findViewById(R.id.ll_card)
        private val tvDateJournal: TextView = itemView.findViewById(R.id.tv_date_author)
        private val tvDeprecated: TextView = itemView.findViewById(R.id.tv_deprecated)
        /**
         * llLoading, llLoadFail and tvDeprecated are the three download-state indicators that
         * processDownloadStatus toggles.
         */
        private val llLoading: LinearLayout = itemView.findViewById(R.id.ll_loading)
        private val llLoadFail: LinearLayout = itemView.findViewById(R.id.ll_load_fail)
        private val ivLoading: ImageView = itemView.findViewById(R.id.iv_loading)
        private val tvReadProgress: TextView = itemView.findViewById(R.id.tv_read_progress)
        private val llFolderInfo: LinearLayout = itemView.findViewById(R.id.ll_folder_info)
        private val tvFolderName: TextView = itemView.findViewById(R.id.tv_folder_name)



        /**
         * Shows "date | source" when both exist, only the source or only the date when one is
         * missing, and hides the view when both are blank. Example: a LITERATURE item with built
         * date "D" and publicationSource "S" shows "D | S". A GUIDELINE item uses publisherAcronym
         * as its source, and every other docType uses the date alone.
         */
        private fun buildDateJournal(tv: TextView, itemContent: ContentItem?, highlightKeywords: List<String> = emptyList()) {
            val publicationSource = when (itemContent?.docType) {
                ArticleType.LITERATURE.value -> {
                    itemContent.publicationSource
                }
                ArticleType.GUIDELINE.value -> {
                    itemContent.publisherAcronym
                }
                else -> null
            }
            val builtDate = itemContent?.publicationDate.buildPublishDate()
            if (publicationSource.isNullOrBlank() && builtDate.isNullOrBlank()) {
                tv.visibility = View.GONE
            } else {
                tv.visibility = View.VISIBLE
                val date = if (!publicationSource.isNullOrEmpty()) {
                    if (builtDate.isBlank()) publicationSource else "$builtDate | $publicationSource"
                } else {
                    builtDate
                }
                // 如果没有高亮关键词，则直接设置普通文本
                if (highlightKeywords.isNotEmpty()) {
                    // Keywords come from several content fields but are matched against the
                    // combined display string, so a date or source keyword is highlighted wherever
                    // it appears in "date | source".
                    tv.text = TextHeightLight.matcherSearchTitle(date,highlightKeywords,Color.parseColor("#ff5000"),true,false)
                }else {
                    tv.text = date
                }
            }
        }

        /**
         * Hidden entirely in SEARCH mode. Otherwise it joins the non-empty parts with " | ". For
         * example, readProgress "30%" and lastReadTime "T" give "已阅读30% | T", and only a time
         * gives "T". When both parts are empty the view is hidden.
         */
        private fun buildReadProgress(item:KnowledgeContentItem) {
            val adapter = bindingAdapter as? KnowledgeFolderAdapter
            if (adapter?.listMode == KnowledgeListMode.SEARCH ) {
                tvReadProgress.visibility = View.GONE
                return
            }
            val readProgress = item.readProgress
            val lastReadTime = item.lastReadTime
            if (readProgress.isNullOrEmpty() && lastReadTime.isNullOrEmpty()) {
                tvReadProgress.visibility = View.GONE
            } else {
                tvReadProgress.visibility = View.VISIBLE
                val joinedString = mutableListOf<String>().apply {
                    if (!readProgress.isNullOrEmpty()) add("已阅读${readProgress}")
                    if (!lastReadTime.isNullOrEmpty()) add(lastReadTime)
                }.joinToString(" | ")
                tvReadProgress.text = joinedString
            }
        }

        /**
         * Builds the title as one spannable line in a fixed order. An optional icon image span
         * comes first, followed by a 1.5dp gap. Each typeList label follows as a 10-size tag with
         * a background and a 3dp gap, then a "自上传" tag for USER_PDF_STUDY items, then another 3dp
         * gap. The title text comes last. create() applies the result to titleView.
         */
        private fun buildTitle(titleView: TextView, title: String, itemContent: ContentItem?, icon: String,itemType: String?=null, highlightKeywords: List<String> = emptyList()){
            val spanBuilder = SpanUtils.with(titleView)

            //图标，后加一个空格
            if (icon.isNotBlank()) {
                // The image span replaces a single space character, so the icon occupies exactly
                // one character slot in the text.
                spanBuilder.append(" ").setSpans(
                    CenteredImageSpan(
                        tvTitle.context,
                        icon,
                        dp2px(16),
                        tvTitle
                    )
                ).appendSpace(
                    dp2px(1.5f)
                        .toInt()
                )
            }
            //标签
            val labels = itemContent?.typeList
            if (!labels.isNullOrEmpty()){
                labels.forEach {
                    spanBuilder.append(it).setFontSize(10, true).setSpans(
                        CenteredBackgroundSpan(
                            textColor = titleView.context.resources.getColor(R.color.token_text_list_label),
                            backgroundColor = Color.parseColor("#B6CFF7"),
                            borderColor = Color.parseColor("#00B450"),
                            borderWidth = 0f,
                            isBold = false,
                            cornerRadius = dp2px(2f)
                        )
                    )
                        .appendSpace(dp2px(3))
                }
            }
            if(itemType == "USER_PDF_STUDY"){
                val backgroundColor = titleView.context.resources.getColor(R.color.token_text_know_upload_bg)
                val textColor = titleView.context.resources.getColor(R.color.ah_aic_color_text_tertiary)
                spanBuilder.append("自上传").setFontSize(10, true).setSpans(
                    CenteredBackgroundSpan(
                        textColor = textColor,
                        backgroundColor = backgroundColor,
                        borderColor = textColor,
                        borderWidth = 0f,
                        isBold = false,
                        cornerRadius = dp2px(2f)
                    )
                )
                    .appendSpace(dp2px(3))
            }
            spanBuilder.appendSpace(dp2px(3))
            // With keywords, the title is highlighted as given. Without keywords, zero-width
            // spaces are inserted so long unspaced text can wrap. The two paths are mutually
            // exclusive, so a highlighted title gets no inserted break points.
            if(highlightKeywords.isNotEmpty()){
                spanBuilder.append(TextHeightLight.matcherSearchTitle(title, highlightKeywords, Color.parseColor("#ff5000"),true,false)).create()
            }else{
                spanBuilder.append(SpannableString(insertZeroWidthSpaces(title))).create()
            }
        }

        private fun buildTranslation(tv: TextView, item: ContentItem?, highlightKeywords: List<String> = emptyList()) {
            // Shows titleZh as a second line only when the document is not a USER_PDF and its
            // originalLang is not "zh". If titleZh is then null or empty, the line is hidden. A
            // null ContentItem passes the condition but yields a null translation, so the line is
            // hidden in that case too.
            val translation = if (item?.docType!= ArticleType.USER_PDF.value && item?.originalLang != "zh") {
                item?.titleZh
            } else {
                null
            }
            if (translation.isNullOrEmpty()) {
                tv.visibility = View.GONE
            } else {
                // 如果有高亮关键词，应用高亮但保持样式
                if (highlightKeywords.isNotEmpty()) {
                    tv.visibility = View.VISIBLE
                    tv.text = TextHeightLight.matcherSearchTitle(
                        translation,
                        highlightKeywords,
                        Color.parseColor("#ff5000"),
                        true,
                        false
                    )
                } else {
                    tv.visibility = View.VISIBLE
                    tv.text = translation
                }
            }
        }

        /**
         * A non-empty renameTitle always wins. Otherwise, for any originalLang other than "zh"
         * (including a null ContentItem), the order is titleEN, then titleZh, then the item title,
         * then "". For "zh" the order is titleZh, then titleEN, then title. Example: originalLang
         * "en" with titleEN null and titleZh "X" gives "X".
         */
        private fun getTitleString(title: String?, renameTitle: String?, itemContent: ContentItem?): String {
            return if(renameTitle.isNullOrEmpty()){
                if (itemContent?.originalLang != "zh") {
                    itemContent?.titleEN ?: itemContent?.titleZh ?: title ?: ""
                } else {
                    itemContent.titleZh ?: itemContent.titleEN ?: title ?: ""
                }
            }else{
                renameTitle
            }
        }

        //过长的英文字体自动断行
        private fun insertZeroWidthSpaces(text: String): String {
            // Text of 20 characters or fewer is returned unchanged.
            if (text.length > 20) {
                val sb = StringBuilder()
                // 检查是否使用空格分隔的语言（前20个字符）
                val most20 = text.substring(0, 20)
                val regex = Regex("[\\p{IsHan}\\s]")
                if (!regex.matches(most20)) {
                    for (i in text.indices) {
                        sb.append(text[i])
                        if ((i+1) % 2 == 0) {
                            sb.append("\u200B") // 插入零宽空格
                        }
                    }
                    return sb.toString()
                }
            }
            return text
        }


        // 计算 TextView 的实际可用内容宽度
        private fun calculateContentWith():Int {
            // Screen width minus the card's end and start margins. Example: a 1080px screen with
            // 48px margins on each side gives 984px. Padding inside the card and the width of the
            // more icon are not subtracted.
            var width = getScreenWidth() - (llCard.layoutParams as ViewGroup.MarginLayoutParams).marginEnd
            //减去左右margin
            width -= (llCard.layoutParams as ViewGroup.MarginLayoutParams).marginStart
            return width
        }

        @SuppressLint("ResourceType")
        private fun processDownloadStatus(
            item: KnowledgeContentItem,
            position: Int,
            onRetryMethod: ((position: Int, docId:Long) -> Unit)? = null
        ) {
            // Only the three known states change the indicators; any other value changes none of
            // the three views. For a failed download, the retry listener captures the bind-time
            // position and the item id, falling back to 0 when the id is null.
            when (item.downloadState) {
                KnowledgeDownloadState.DOWNLOAD_SUCCESS.type -> {
                    llLoading.visibility = View.GONE
                    llLoadFail.visibility = View.GONE
                    if (item.whetherInvalid == true) {
                        tvDeprecated.text = "文档已失效"
                        tvDeprecated.visibility = View.VISIBLE
                    } else {
                        tvDeprecated.visibility = View.GONE
                    }
                }
                KnowledgeDownloadState.DOWNLOADING.type -> {
                    llLoading.visibility = View.VISIBLE
                    llLoadFail.visibility = View.GONE
                    ivLoading.setImageResource(R.raw.ah_aic_gif_down_loading)
                    tvDeprecated.visibility = View.GONE
                }
                KnowledgeDownloadState.DOWNLOAD_FAIL.type -> {
                    llLoading.visibility = View.GONE
                    llLoadFail.visibility = View.VISIBLE
                    llLoadFail.setOnClickListener {
                        onRetryMethod?.invoke(
                            position,
                            item.id?:0L
                        )
                    }
                    tvDeprecated.visibility = View.GONE
                }
            }
        }

        fun bind(
            item: KnowledgeContentItem,
            isHighlighted: Boolean,
            position: Int,
            highlightFields: Map<String, List<String>> = emptyMap(),
            onCopyMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
            onDeleteMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
            onRetryMethod: ((position: Int, docId: Long) -> Unit)? = null,
            onSendEmailMethod: ((docId: String) -> Unit)? = null,
            onDownloadMethod: ((docId: String, docType: String) -> Unit)? = null,
            onRenameMethod: ((id: String, docId: String, title: String) -> Unit)? = null,
            onMoveMethod: ((folderId: String, docId: String, id: String) -> Unit)? = null,
            onPinTopMethod: ((folderId: String, docId: String, id: String, isTop: Boolean) -> Unit)? = null,
            onMenuShowMethod: ((docId: String, docType: String) -> Unit)? = null,
            onItemClickMethod: ((docId: String) -> Unit)? = null
        ) {
            // 基础数据读取
            val itemContent: ContentItem? = item.content?.let { _gson.fromJson(it, ContentItem::class.java) }
            // A null content string gives a null ContentItem, and every builder below accepts that
            // null. The parsed ContentItem is also captured by the click and menu lambdas.
            val title = getTitleString(item.title, item.renameTitle, itemContent)
            // The title line may show titleEN, titleZh or the plain title, so keywords from all
            // three fields are merged. Example: {"title":["a"],"titleZh":["b"]} gives ["a","b"].
            val mergedTitleHighlights = (highlightFields.getOrElse("title") { emptyList() } +
                    highlightFields.getOrElse("titleEN") { emptyList() } +
                    highlightFields.getOrElse("titleZh") { emptyList() })
            buildTitle(tvTitle, title, itemContent, item.icon ?: "", item.type, mergedTitleHighlights)

            // 翻译标题（仅当原始语言不是中文且有中文翻译时显示）
            val translationHighlights = (highlightFields.getOrElse("titleZh") { emptyList() } +
                    highlightFields.getOrElse("title") { emptyList() })
            buildTranslation(tvTitleTranslation, itemContent, translationHighlights)

            // 期刊信息
            val formatHighlights = (
                    highlightFields.getOrElse("publicationSource") { emptyList() } +
                            highlightFields.getOrElse("publisherAcronym") { emptyList() } +
                            highlightFields.getOrElse("publisherName") { emptyList() } +
                            highlightFields.getOrElse("publicationDate") { emptyList() }
                    )
            buildDateJournal(tvDateJournal, itemContent, formatHighlights)

            // 已读信息
            buildReadProgress(item)

            // 下载状态(下载中、下载失败、失效)
            processDownloadStatus(item, position, onRetryMethod)

            // Rows that are invalid, still downloading or failed are dimmed to half opacity. The
            // same flag disables every menu entry except delete, and it blocks the default
            // open-on-tap further down.
            val isInvalid = item.whetherInvalid == true ||
                    item.downloadState == KnowledgeDownloadState.DOWNLOADING.type ||
                    item.downloadState == KnowledgeDownloadState.DOWNLOAD_FAIL.type
            if (isInvalid) {
                tvTitle.alpha = 0.5f
                tvTitleTranslation.alpha = 0.5f
                tvDateJournal.alpha = 0.5f
            } else {
                tvTitle.alpha = 1f
                tvTitleTranslation.alpha = 1f
                tvDateJournal.alpha = 1f
            }

            // Pinned styling is ignored in SEARCH mode, so search results never get the pinned
            // background.
            val isTop = item.isTop == 1 && (bindingAdapter as? KnowledgeFolderAdapter)?.listMode != KnowledgeListMode.SEARCH

            // Looks the colour up by name at runtime, because getIdentifier returns 0 when no such
            // resource exists. In that case the fixed fallback colour is used. When a row is both
            // highlighted and pinned, the highlight takes precedence.
            val backgroundColor = itemView.context.resources.getIdentifier("token_bg_subtle", "color", itemView.context.packageName)
                .let { if (it != 0) it else R.color.ah_aic_color_f7f7f7 }
            // 背景处理
            itemView.setBackgroundResource(
                when {
                    isHighlighted -> R.color.highlight_background
                    isTop -> backgroundColor
                    else -> android.R.color.transparent
                }
            )

            // 根据期刊信息、失效提示及标题行数调整间距
            if(tvDateJournal.visibility == View.VISIBLE || tvDeprecated.visibility == View.VISIBLE){
                // When a source/date or "invalid" line is shown, the gap above it is 20dp if there
                // is no translation line. With a translation line, the gap is 20dp if the title
                // fits on one line and 10dp if it wraps. When neither line is shown, the gap is 0.
                if(tvTitleTranslation.visibility == View.GONE){
                    (llDateRow.layoutParams as ViewGroup.MarginLayoutParams).topMargin = dp2px(
                        20
                    )
                }else{
                    val curEnWidth = calculateContentWith()
                    // This calls the top-level helper, which measures the already-built title's
                    // plain text, including the label and tag characters. Labels therefore count
                    // toward the line count.
                    val lineCount = calculateLineCount(tvTitle, curEnWidth)
                    if(lineCount <=1){
                        (llDateRow.layoutParams as ViewGroup.MarginLayoutParams).topMargin = dp2px(
                            20
                        )
                    }else{
                        (llDateRow.layoutParams as ViewGroup.MarginLayoutParams).topMargin = dp2px(
                            10
                        )
                    }
                }
            }else{
                (llDateRow.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            }

            // 跳转事件
            itemView.setOnClickListener {
                //有阅读路由时直接跳转
                if(!item.readRouter.isNullOrBlank()){
                    // A non-blank readRouter is opened first and skips the invalid/downloading
                    // check and the type/docId validation. The click callback fires first, except
                    // in SEARCH mode.
                    if ((bindingAdapter as? KnowledgeFolderAdapter)?.listMode != KnowledgeListMode.SEARCH) {
                        onItemClickMethod?.invoke(item.docId ?: "")
                    }
                    open(item.readRouter)
                    return@setOnClickListener
                }
                // The same shortcut applies to router, which is checked only when readRouter is
                // blank.
                if(!item.router.isNullOrBlank()){
                    if ((bindingAdapter as? KnowledgeFolderAdapter)?.listMode != KnowledgeListMode.SEARCH) {
                        onItemClickMethod?.invoke(item.docId ?: "")
                    }
                    open(item.router!!)
                    return@setOnClickListener
                }
                // Without a router, rows that are invalid, downloading or failed ignore taps, so
                // the user cannot open a document whose file is not available.
                if (item.whetherInvalid == true ||item.downloadState == KnowledgeDownloadState.DOWNLOADING.type|| item.downloadState==KnowledgeDownloadState.DOWNLOAD_FAIL.type)
                    return@setOnClickListener
                val type = item.type ?: ""
                val docid = item.docId ?: ""
                if(type.isEmpty() || docid.isEmpty()){
                    toast("参数有误")
                    return@setOnClickListener
                }
                if ((bindingAdapter as? KnowledgeFolderAdapter)?.listMode != KnowledgeListMode.SEARCH) {
                    onItemClickMethod?.invoke(item.docId ?: "")
                }
                // The docId and source are always sent, plus the model code from
                // DoctorInfoCacheManager, or "" when none is selected. Items without outContentId
                // open "/article/read" with their type. Items with it open "/article/dramelor"
                // with that id as contentId.
                val params = HashMap<String,String>()
                params["docId"] = docid
                params["model"] = DoctorInfoCacheManager.getInstance().getSelectModel()?.code?:""
                params["source"] = "knowledge_detail"
                if(itemContent?.outContentId.isNullOrBlank()){
                    params["type"] = type
                    open("/article/read", paramMap = params)
                } else {
                    params["contentId"] = itemContent?.outContentId!!
                    open("/article/dramelor", paramMap = params)
                }
            }

            // 文件夹信息
            if (!item.folderName.isNullOrEmpty()) {
                llFolderInfo.visibility = View.VISIBLE
                tvFolderName.text = item.folderName
                llFolderInfo.setOnClickListener {
                    val params = HashMap<String,String>()
                    params["folderId"] = item.folderId ?: ""
                    params["title"] = item.folderName ?: ""
                    AHRouter.open(GlobalConfig.getApplication(),"/knowledge/folder", params)
                }
            } else {
                llFolderInfo.visibility = View.GONE
            }

            // The menu is rebuilt on every tap from the current item. Rename always comes first.
            // Next comes download-original, but only when there is no outContentId and
            // operationType is not "DETAIL", or send-email when an outContentId exists. Copy, move
            // and pin-or-unpin follow, depending on isTop. Delete always comes last and is the
            // only entry that stays enabled for invalid rows.
            ivMore.setOnClickListener {
                val data = arrayListOf<MenuData>()
                data.add(
                    MenuData(
                        MenuType.RENAME.title,
                        MenuType.RENAME.code,
                        enable = !isInvalid
                    )
                )
                if(itemContent?.outContentId.isNullOrBlank()){
                    if(item.operationType != "DETAIL"){
                        data.add(
                            MenuData(
                                MenuType.DOWNLOAD_ORIGINAL.title,
                                MenuType.DOWNLOAD_ORIGINAL.code,
                                enable = !isInvalid
                            )
                        )
                    }
                }else{
                    data.add(
                        MenuData(
                            MenuType.SEND_EMAIL.title,
                            MenuType.SEND_EMAIL.code,
                            enable = !isInvalid
                        )
                    )
                }
                data.add(
                    MenuData(
                        MenuType.COPY.title,
                        MenuType.COPY.code,
                        enable = !isInvalid
                    )
                )
                data.add(
                    MenuData(
                        MenuType.MOVE.title,
                        MenuType.MOVE.code,
                        enable = !isInvalid
                    )
                )
                if(item.isTop != 1){
                    data.add(
                        MenuData(
                            MenuType.PIN_TOP.title,
                            MenuType.PIN_TOP.code,
                            enable = !isInvalid
                        )
                    )
                } else {
                    data.add(
                        MenuData(
                            MenuType.UNPIN_TOP.title,
                            MenuType.UNPIN_TOP.code,
                            enable = !isInvalid
                        )
                    )
                }
                data.add(
                    MenuData(
                        MenuType.DEL.title,
                        MenuType.DEL.code,
                    )
                )
                ivMore.showPopMenu(data)
                //菜单弹出回调
                onMenuShowMethod?.invoke(item.docId ?: "", item.type ?: "")
            }
            // The menu choice is dispatched by its code to the matching callback. The row's
            // numeric id is passed as text, so a null id arrives as the string "null". Rename
            // receives the title as currently displayed, which may be a content title rather than
            // the item title.
            ivMore.onMenuClick = { _, data ->
                if(data?.code == MenuType.DOWNLOAD_ORIGINAL.code){
                    onDownloadMethod?.invoke(item.docId ?: "", item.type ?: "")
                }else if(data?.code == MenuType.SEND_EMAIL.code){
                    onSendEmailMethod?.invoke(item.docId ?: "")
                }else if(data?.code == MenuType.COPY.code){
                    onCopyMethod?.invoke(item.folderId ?: "", item.docId ?: "", item.id.toString())
                }else if(data?.code == MenuType.RENAME.code){
                    onRenameMethod?.invoke(item.id.toString(),item.docId ?: "", title)
                }else if(data?.code == MenuType.MOVE.code){
                    onMoveMethod?.invoke(item.folderId ?: "", item.docId ?: "", item.id.toString())
                }else if(data?.code == MenuType.PIN_TOP.code){
                    onPinTopMethod?.invoke(item.folderId ?: "", item.docId ?: "", item.id.toString(),true)
                }else if(data?.code == MenuType.UNPIN_TOP.code){
                    onPinTopMethod?.invoke(item.folderId ?: "", item.docId ?: "", item.id.toString(),false)
                }else if(data?.code == MenuType.DEL.code){
                    onDeleteMethod?.invoke(item.folderId ?: "", item.docId ?: "", item.id.toString())
                }
            }
        }

    }
}

// 纯文本计算行数
fun calculateLineCount(textView: TextView, availableWidth: Int): Int {
    // Empty or null text counts as one line, so callers that test "<= 1" treat an empty title as
    // single-line.
    val text = textView.text
    if (text.isNullOrEmpty()) return 1

    // 纯文本不需要 SpannedString
    val plainString = text.toString()
    // Lines are counted with no line cap, no extra spacing and no font padding at exactly the
    // given width. The result can differ from the TextView's own layout when the view uses
    // different spacing or padding.
    val staticLayout = StaticLayout.Builder.obtain(
        plainString,
        0, text.length,
        textView.paint,
        availableWidth  // 直接使用指定宽度
    ).apply {
        setMaxLines(Integer.MAX_VALUE)
        setAlignment(Layout.Alignment.ALIGN_NORMAL)
        setLineSpacing(0f, 1f)
        setIncludePad(false)
    }.build()
    return staticLayout.lineCount
}

/**
 * Both functions compile to a static method taking (TextView, Int) in the same file class, so this
 * one is renamed for the JVM to avoid a clash. Unlike the top-level version, it keeps the spans
 * and uses the view's own font padding and line spacing.
 */
@JvmName("calculateTextViewLineCount")
fun TextView.calculateLineCount(availableWidth: Int): Int {
    val paint: TextPaint = this.paint
    val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, availableWidth)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setIncludePad(includeFontPadding)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .build()
    return layout.lineCount
}
