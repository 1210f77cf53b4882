/*
 * Renders an image node of a Markwon-rendered reply as a recycler entry: createHolder inflates the
 * layout, and bindHolder sizes the image from the node's aspect ratio, loads it and the publisher
 * logo, and fills the caption and license text. The caption goes through refersText, which swaps
 * bracketed citation tags such as [12:3] for private-use placeholder characters, parses the rest
 * as limited HTML, then turns each placeholder into a QuoteTagSpan labelled from the matching
 * MultiSearchItem. Loaded drawables are stored in RefImgCache keyed by URL. Providers and
 * callbacks are read at bind or click time, so changing them affects later binds and clicks.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.model.ImgNode
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.qa.plugin.QuoteTagSpan
import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.taobao.selvodor.view.widget.JKUrlImageView

import io.noties.markwon.Markwon
import io.noties.markwon.recycler.MarkwonAdapter

import java.util.regex.Pattern

/**
 * LLM 回复图片渲染 Entry — 含图注
 *
 * 布局：
 * - 图片容器（按 aspect-ratio 计算尺寸）
 * - 图注（caption，多来源引用标签，可点击）
 * - 版权文本（licenseText）
 * - 来源图标 + 操作区
 */
class ChatImageEntry : MarkwonAdapter.Entry<ImgNode, ChatImageEntry.Holder>() {

    /**
     * In SELECT_MODE the loading marker is hidden and the image is 29dp narrower; the value is
     * read only in bindHolder, so a change shows on the next bind.
     */
    var mChatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE

    /**
     * Matches a bracketed, comma-separated list of digit:digit pairs, e.g. "[3:1,7:2]", where
     * group 1 is "3:1,7:2".
     */
    private val referencePattern = Pattern.compile("\\[(\\d+:\\d+(?:,\\d+:\\d+)*)\\]")

    /**
     * Called on each image click; when it is null, the click handler passes a list holding only
     * the clicked URL.
     */
    var allImgUrlsProvider: (() -> List<String>)? = null

    /**
     * When true, the loading marker stays hidden.
     */
    var isScreenshotMode: Boolean =false

    var onImageClick: ((String, List<String>) -> Unit)? = null

    /**
     * Receives the tag's doc id as Int (0 if not numeric), the sort number, the raw tag set and
     * the ChunkInfoData built from the node.
     */
    var onReferenceClick: ((Int, Int, Set<String>, ChunkInfoData) -> Unit)? = null

    /**
     * Invoked once per cited doc id on every caption bind; items are matched by sort equal to the
     * doc id string.
     */
    var referencesProvider: (() -> List<MultiSearchItem>?)? = null

    /** Holder — 图片 + 图注 + 版权 + 操作按钮 */
    class Holder(itemView: View) : MarkwonAdapter.Holder(itemView) {
        val ivImage: JKUrlImageView = itemView.findViewById(R.id.iv_markwon_image)
        val llOperation: LinearLayout = itemView.findViewById(R.id.ll_image_operation)
        val ivLogo: JKUrlImageView = itemView.findViewById(R.id.iv_logo)
        val tvCaption: TextView = itemView.findViewById(R.id.tv_caption)
        val tvLicenseText: TextView = itemView.findViewById(R.id.tv_licenseText)
        val ivMarkImgLoad: ImageView = itemView.findViewById(R.id.iv_mark_img_load)
        /**
         * Captured once at construction so bindHolder can restore it after a notFound bind has set
         * the height to 0; falls back to WRAP_CONTENT when the view has no layout params.
         */
        internal val defaultHeight: Int = itemView.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT

    }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because the recycler attaches the view itself.
        val view = inflater.inflate(R.layout.lay_ah_aic_adapter_node_image_block, parent, false)
        return Holder(view)
    }

    /**
     * start and end are offsets in the raw caption, fullTag is the bracketed match, and numTags
     * holds the distinct "doc:num" strings in order of appearance.
     */
    data class MatchData(
        val start: Int,
        val end: Int,
        val fullTag: String,
        val numTags: Set<String>
    )

    /**
     * The word boundary keeps longer names out, so "<bold>" is escaped while "<b>" and "<br/>"
     * stay markup.
     */
    private val htmlTagPattern = Regex("</?(?:i|b|u|em|sup|sub|strong|br|p|div|span)\\b[^>]*>", RegexOption.IGNORE_CASE)

    /**
     * Only the listed inline tags stay markup, and every other '<' or '>' is escaped so fromHtml
     * shows it as text. Example: "x < 5 <b>y</b>" becomes "x &lt; 5 <b>y</b>".
     */
    private fun escapeNonHtmlAngleBrackets(text: String): String {
        val sb = StringBuilder()
        var lastEnd = 0
        htmlTagPattern.findAll(text).forEach { match ->
            val before = text.substring(lastEnd, match.range.first)
            sb.append(before.replace("<", "&lt;").replace(">", "&gt;"))
            sb.append(match.value)
            lastEnd = match.range.last + 1
        }
        sb.append(text.substring(lastEnd).replace("<", "&lt;").replace(">", "&gt;"))
        return sb.toString()
    }

    /**
     * Splits at the last colon, so "12:3" gives ("12", 3); a missing, leading or trailing colon or
     * a non-integer number gives null.
     */
    private fun parseTag(tag: String): Pair<String, Int>? {
        val lastColon = tag.lastIndexOf(":")
        if (lastColon <= 0 || lastColon == tag.length - 1) return null
        val docId = tag.substring(0, lastColon)
        val sortStr = tag.substring(lastColon + 1)
        val sort = sortStr.toIntOrNull() ?: return null
        return Pair(docId, sort)
    }

    /**
     * Sets the caption on the TextView, replacing each citation tag with a clickable span;
     * chunkInfoData is only forwarded to onReferenceClick.
     */
    private fun refersText(textView: TextView, text: String, chunkInfoData: ChunkInfoData) {
        val matcher = referencePattern.matcher(text)
        val matches = mutableListOf<MatchData>()

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val tag = matcher.group(0) ?: continue
            // toSet drops repeats, so "[1:2,1:2]" yields a single tag.
            val numTags = matcher.group(1)?.split(",")?.map { it.trim() }?.toSet() ?: continue
            matches.add(MatchData(start, end, tag, numTags))
        }

        // The index in this list decides which placeholder character stands for each match.
        val sortedMatches = matches.sortedBy { it.start }

        // 引用标签先替换为私有区占位字符，HTML 解析后再换成标签 span
        var processedText = text
        // Replacing from the last match backwards keeps earlier start and end offsets valid, since
        // each replacement shortens the text; with tags at 0..6 and 10..15, the second is replaced
        // first.
        sortedMatches.indices.reversed().forEach { i ->
            val md = sortedMatches[i]
            val placeholder = (0xE000 + i).toChar().toString()
            processedText = processedText.replaceRange(md.start, md.end, placeholder)
        }

        val escaped = escapeNonHtmlAngleBrackets(processedText)
        val spanned = HtmlCompat.fromHtml(escaped, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val builder = SpannableStringBuilder(spanned)

        // Without tags the parsed HTML is shown as is and no movement method is set.
        if (sortedMatches.isEmpty()) {
            textView.text = builder
            return
        }

        sortedMatches.indices.reversed().forEach { idx ->
            val md = sortedMatches[idx]
            val placeholder = (0xE000 + idx).toChar().toString()
            // Each placeholder character is unique to its index; pos is negative if HTML parsing
            // removed it.
            val pos = builder.toString().indexOf(placeholder, 0)
            if (pos >= 0) {
                // The placeholder is removed even when no label is inserted, so tags without a
                // matching reference or display name vanish from the caption.
                builder.delete(pos, pos + placeholder.length)
                val parsedTags = md.numTags.mapNotNull { parseTag(it) }
                if (parsedTags.isNotEmpty()) {
                    val docIds = parsedTags.map { it.first }
                    // One lookup per parsed tag, so two tags for the same doc give that item
                    // twice.
                    var matchedItems = docIds.mapNotNull { docId ->
                        referencesProvider?.invoke()?.find { it.sort == docId }
                    }

                    if(matchedItems.isNotEmpty()) {
                        // Primary item: among items with referenceDisplay, the lowest numeric
                        // displayPriority (non-numeric ranks last), ties broken by the tag's
                        // position; else the first with a journal icon; else the item for the
                        // first tag.
                        val primaryItem = if (matchedItems.any { it.referenceDisplay != null }) {
                            matchedItems.filter { it.referenceDisplay != null }
                                .minWithOrNull(
                                    compareBy<MultiSearchItem>(
                                        { it.referenceDisplay?.displayPriority?.toIntOrNull() ?: Int.MAX_VALUE },
                                        { item ->
                                            val idx = parsedTags.indexOfFirst { it.first == item.sort }
                                            if (idx >= 0) idx else Int.MAX_VALUE
                                        }
                                    )
                                )
                        } else if (matchedItems.any { !it.journalIcon.isNullOrBlank() }) {
                            matchedItems.firstOrNull { !it.journalIcon.isNullOrBlank() }
                        } else {
                            val firstTag = parsedTags.firstOrNull()
                            firstTag?.first?.let { docId ->
                                matchedItems.firstOrNull { it.sort == docId }
                            }
                        }

                        val primarySort = primaryItem?.sort
                        val primaryPair = parsedTags.firstOrNull { it.first == primarySort }
                        // The in-doc number comes from the primary doc's tag, or from the first
                        // tag when no primary item was chosen.
                        val primaryNumInDoc = primaryPair?.second ?: parsedTags.first().second
                        val docId = primarySort ?: parsedTags.first().first

                        // Name order: referenceDisplay.displayName if not blank, else
                        // publicationSource for PAPER, publisherAcronym for GUIDE_BOOK or
                        // producerName otherwise, else qaDisplayText; the fallbacks are shortened
                        // by splitStr.
                        val primaryDocName = primaryItem?.referenceDisplay?.displayName
                            ?.takeIf { it.isNotBlank() }
                            ?: primaryItem?.let { item ->
                            when (item.docType) {
                                "PAPER" -> item.publicationSource?.takeIf { it.isNotBlank() }
                                    ?.splitStr(item.originalLang)
                                    ?: item.qaDisplayText?.takeIf { it.isNotBlank() }
                                        ?.splitStr(item.originalLang)

                                "GUIDE_BOOK" -> item.publisherAcronym?.takeIf { it.isNotBlank() }
                                    ?.splitStr(item.originalLang)
                                    ?: item.qaDisplayText?.takeIf { it.isNotBlank() }
                                        ?.splitStr(item.originalLang)

                                else -> item.producerName?.takeIf { it.isNotBlank() }
                                    ?.splitStr(item.originalLang)
                                    ?: item.qaDisplayText?.takeIf { it.isNotBlank() }
                                        ?.splitStr(item.originalLang)
                            }
                        }

                        val docName = primaryDocName.orEmpty()
                        if (docName.isNotBlank()) {
                            // With three tags and the name "Lancet" the inserted label is "Lancet
                            // +2".
                            val tagLabel = if (parsedTags.size == 1) {
                                docName
                            } else {
                                "$docName +${parsedTags.size - 1}"
                            }

                            // The logo comes from referenceDisplay when present, otherwise from
                            // journalIcon.
                            val logoUrl = if (primaryItem?.referenceDisplay != null) {
                                primaryItem.referenceDisplay?.logoUrl
                            } else {
                                primaryItem?.journalIcon
                            }
                            val textColor = ContextCompat.getColor(textView.context, R.color.token_text_primary)
                            val suffixText = if (parsedTags.size == 1) null else " +${parsedTags.size - 1}"
                            // The click callback converts the tagged doc id to Int, using 0 when
                            // it is not numeric, and adds this caption's chunkInfoData.
                            val quoteSpan = QuoteTagSpan(textColor, dp2px(7f), docName, docId, primaryNumInDoc, md.numTags,
                                ContextCompat.getColor(AppGlobals.application, R.color.token_chat_user_and_journal),
                                dp2px(4f), dp2px(4f), dp2px(1f), logoUrl, dp2px(10f), dp2px(1f), suffixText,
                                suffixGap = 0f,
                                maxWidth = 0f,
                                onReferenceClick = { taggedDocId, sort, sortList ->
                                val docNumInt = taggedDocId.toIntOrNull() ?: 0
                                onReferenceClick?.invoke(docNumInt, sort, sortList, chunkInfoData)
                            })
                            // Inserting at pos only shifts text after it, which belongs to
                            // placeholders already handled by the backward loop.
                            builder.insert(pos, tagLabel)
                            builder.setSpan(quoteSpan, pos, pos + tagLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            quoteSpan.attach(textView)
                        }
                    }
                }
            }
        }
        textView.text = builder
        // Reached whenever the caption had at least one tag, even if no span was inserted.
        textView.movementMethod = QuoteMovementMethod.getInstance()
    }

    /**
     * The limit is 5 characters for "zh" and 15 otherwise; longer text keeps 4 or 14 characters
     * plus "...", so "New England Journal" becomes "New England Jo...".
     */
    private fun String.splitStr(originalLang: String?): String {
        if (this.length > if (originalLang == "zh") 5 else 15)
            return this.take(if (originalLang == "zh") 4 else 14) + "..."
        return this
    }

    /**
     * Binds one image node; holders are recycled, so each branch resets the visibility and height
     * that another branch may have changed.
     */
    override fun bindHolder(markwon: Markwon, holder: Holder, node: ImgNode) {
        // A missing image collapses the item to zero height and hides it.
        if (node.notFound) {
            holder.itemView.visibility = View.GONE
            holder.itemView.layoutParams.apply { height = 0 }.let { holder.itemView.layoutParams = it }
            return
        }
        holder.itemView.visibility = View.VISIBLE
        holder.itemView.layoutParams.apply { height = holder.defaultHeight }.let { holder.itemView.layoutParams = it }
        // A blank URL ends binding here, after the item has been made visible again.
        val imageUrl = node.imageUrl.takeIf { node.imageUrl.isNotBlank() } ?: return
        val imageView = holder.ivImage

        // The marker shows only while the view has no drawable yet, outside screenshot and select
        // mode; the success and failure listeners hide it.
        holder.ivMarkImgLoad.visibility = if(!isScreenshotMode && mChatPagerModeEnum != ChatPagerModeEnum.SELECT_MODE && imageView.drawable == null) View.VISIBLE else View.GONE
        val lp = imageView.layoutParams
        val selectModeMarginRight = if(mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) dp2px(29) else 0
        // Width is the screen width less 28dp and 42dp, and 29dp more in select mode; height keeps
        // the node's ratio, so a 1000px width and an 800x600 node give 750px.
        lp.width = getScreenWidth() - dp2px(28) - dp2px(42) - selectModeMarginRight
        lp.height = (lp.width * (node.height / node.width.toFloat())).toInt()
        imageView.layoutParams = lp
        imageView.setImageUrl(imageUrl)
        imageView.setSkipAutoSize(true)

        imageView.click {
            // The URL list is fetched at click time, not at bind time.
            val allImgUrls = allImgUrlsProvider?.invoke() ?: listOf(imageUrl)
            onImageClick?.invoke(imageUrl, allImgUrls)
        }

        imageView.setTag("refImg")
        imageView.setSuccListener { _, _, drawable, _ ->
            holder.ivMarkImgLoad.visibility = View.GONE
            if (imageUrl.isNotBlank() && drawable != null) {
                // Successful loads with a drawable are cached under the image URL.
                RefImgCache.put(imageUrl, drawable)
            }
        }
        imageView.setFailListener { _, _, _ ->
            holder.ivMarkImgLoad.visibility = View.GONE
        }

        holder.itemView.findViewById<View>(R.id.ll_image_container)
            ?.setTag(imageUrl)

        // Caption and subscript are joined so tags in either become spans.
        refersText(holder.tvCaption, node.caption + node.subscript, ChunkInfoData(
            node.key, node.caption, node.publisherIcon, node.imageUrl, node.width, node.height, node.licenseText, node.docId, node.bbox, node.bboxPageIndex, node.bboxDocOssKey))

        holder.tvLicenseText.text = node.licenseText

        val ivLogoLp = holder.ivLogo.layoutParams
        // The logo is 28% of screen width and 23% of that in height: a 1080px screen gives 302 by
        // 69px.
        ivLogoLp.width = (getScreenWidth() * 0.28).toInt()
        ivLogoLp.height = (ivLogoLp.width * 0.23).toInt()
        holder.ivLogo.layoutParams = ivLogoLp
        holder.ivLogo.setImageUrl(node.publisherIcon)
        holder.ivLogo.setTag("refImg")
        holder.ivLogo.setSuccListener { _, _, drawable, _ ->
            if (node.publisherIcon.isNotBlank() && drawable != null) {
                RefImgCache.put(node.publisherIcon, drawable)
            }
        }

        holder.llOperation.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Builds an entry with the given providers and callbacks; the mode and screenshot fields
         * keep their defaults.
         */
        fun create(
            allImgUrlsProvider: (() -> List<String>)? = null,
            referencesProvider: (() -> List<MultiSearchItem>)? = null,
            onImageClick: ((String, List<String>) -> Unit)? = null,
            onReferenceClick: ((Int, Int, Set<String>, ChunkInfoData) -> Unit)? = null
        ): ChatImageEntry {
            val entry = ChatImageEntry()
            entry.allImgUrlsProvider = allImgUrlsProvider
            entry.onImageClick = onImageClick
            entry.onReferenceClick = onReferenceClick
            entry.referencesProvider = referencesProvider
            return entry
        }
    }
}
