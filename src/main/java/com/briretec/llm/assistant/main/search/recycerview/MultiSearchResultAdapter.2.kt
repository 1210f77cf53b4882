package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.component.ScalableIconFlowTextView
import com.briretec.llm.assistant.component.ScalableTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.setMaxVisibleLines
import com.briretec.llm.assistant.main.utils.setTextWithWordBreak
import com.briretec.llm.assistant.main.views.SmartFlowLayout
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

import kotlin.math.ceil

/**
 * Names are joined with "、" and cut to three, so ["A","B","C","D"] gives "A、B、C 等". Three or fewer
 * are all listed, and an empty list gives "".
 */
fun List<String>.buildAuthor(): String {
    return if (size > 3) {
        "${take(3).joinToString("、")} 等"
    } else {
        joinToString("、")
    }
}

fun String?.buildPublishDate(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    val date: Date? = try {
        _gson.fromJson(this, Date::class.java)
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
    // Only the parts present are shown, e.g. {"year":"2020","month":"5"} gives "2020年5月". A parsed
    // object with all parts blank gives "", which hides the date view.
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
    // A string that does not parse as a date object is shown as a bare year, so "2021" becomes
    // "2021年".
    return this + "年"
}

internal fun MultiSearchItem.buildAuthorAndDate(
    flDesInfo: SmartFlowLayout,
    useTarget: UseTarget
) {
    flDesInfo.removeAllViews()
    flDesInfo.setMaxLine(2)
    flDesInfo.setExpectFirstOtherIsWhole(true)

    val authorShow: CharSequence? = this.authorShow ?: this.authorList?.buildAuthor()
    val publishDate = this.publicationDate.buildPublishDate()

    val group = LayoutInflater.from(flDesInfo.context)
        .inflate(R.layout.lay_ah_aic_literature_des_info, null) as ViewGroup
    val tvAuthor = group.findViewById<TextView>(R.id.tv_author)
    val tvDate = group.findViewById<TextView>(R.id.tv_date)
    val tvJournal = group.findViewById<TextView>(R.id.tv_journal)
    if (useTarget == UseTarget.QA_QUOTE) {
        tvAuthor.textSize = 11f
        tvDate.textSize = 11f
        tvJournal.textSize = 11f
    }
    flDesInfo.addView(group)
    // The group was inflated with a null root, so it has no layout params until addView gives it
    // the parent's defaults; this cast must stay after addView.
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
        // Only the last visible child is checked. The loop stops there whether or not it was an
        // icon, so earlier icons stay as they are.
        val child = group.getChildAt(index)
        if (child.visibility != View.VISIBLE) {
            continue
        }
        if (child is ImageView) {
            child.visibility = View.GONE
        }
        break
    }

    // The row is hidden only when author, date and journal are all gone.
    flDesInfo.visibility = if (tvAuthor.visibility == View.GONE && tvDate.visibility == View.GONE && tvJournal.visibility == View.GONE) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

internal fun buildQaDisplayText(
    flDesInfo: SmartFlowLayout,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    flDesInfo.removeAllViews() // 清空之前的视图
    flDesInfo.setExpectFirstOtherIsWhole(true)

    val qaDisplayText = item.qaDisplayText
    if (qaDisplayText.isNullOrBlank()) {
        // 如果没有 QA 显示文本，确保隐藏 flDesInfo
        flDesInfo.visibility = View.GONE
        return
    }

    // 确保 flDesInfo 可见
    flDesInfo.visibility = View.VISIBLE

    val flowTextView = ScalableIconFlowTextView(flDesInfo.context)
    // The view must be added before its layoutParams are read below, because it has none until the
    // parent assigns them.
    flDesInfo.addView(flowTextView)
    flowTextView.apply {
        if (useTarget == UseTarget.QA_QUOTE_DIALOG) {
            // In the dialog, an enlarged font limits the text to one line. At normal scale, and
            // for every other target, it is not limited.
            if (FontScaleManager.getLevel() > 0) {
                maxLines = 1
            } else {
                maxLines = Int.MAX_VALUE
            }
        } else {
            maxLines = Int.MAX_VALUE
        }

        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            width =  ViewGroup.LayoutParams.MATCH_PARENT
            height =  ViewGroup.LayoutParams.WRAP_CONTENT
        }
        
        val qaContent = item.qaDisplayText

        if (item.journalIcon.isNullOrEmpty()) {
            setContent(null, qaContent)
        } else {
            setContent(mutableListOf(item.journalIcon), qaContent, true)
        }
    }
}

internal fun buildQaTagList(
    flLaySource: SmartFlowLayout,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    flLaySource.removeAllViews()
    // Each value inside a tag entry becomes its own label. backId 0 below means the labels get no
    // background at all.
    flLaySource.visibility = if (item.tagList.isNullOrEmpty()) View.GONE else View.VISIBLE
    item.tagList?.forEach { tagItem ->
        for (text in tagItem.`val`) {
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

fun getModel(): String? {
    var model: String? = if (PageStack.getInstance().topActivity != null && PageStack.getInstance().topActivity.intent != null) {
        PageStack.getInstance().topActivity.intent.getStringExtra("model")
    } else {
        null
    }
    if (TextUtils.isEmpty(model)) {
        // Falls back to the cached selected model, then to "". The result is therefore never null,
        // although the type allows it.
        model = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
    }
    return model
}

fun handleJump(item: MultiSearchItem, source: String? = null) {
    // A docType not listed here does nothing. A missing docId is sent as an empty string rather
    // than leaving the key out.
    when (item.docType) {
        ArticleType.LITERATURE.value -> {
            val application = GlobalConfig.getApplication()
            val params = HashMap<String, String>()
            params["docId"] = item.docId ?: ""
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
        ArticleType.DISEASE.value -> {
            val application = GlobalConfig.getApplication()
            val params = HashMap<String, String>()
            params["docId"] = item.docId ?: ""
            params["model"] = getModel() ?: ""
            params["source"] = source ?: ""
            AHRouter.open(application, "/disease/detail", params)
        }
        ArticleType.DRUG.value -> {
            // Drug items whose drugType is "物质" open the material page, and all other drugs open
            // the medicine page. Both pass the matched chunk URI-encoded as "highlight".
            if ("物质" == item.drugType) {
                val application = GlobalConfig.getApplication()
                val params = HashMap<String, String>()
                params["docId"] = item.docId ?: ""
                params["model"] = getModel() ?: ""
                params["source"] = source ?: ""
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

internal fun handleSortVisibility(
    tvSort: TextView?,
    item: MultiSearchItem,
    useTarget: UseTarget
) {
    if (useTarget != UseTarget.QA_QUOTE_DIALOG && useTarget != UseTarget.QA_QUOTE) {
        // The sort number such as "3." appears only in the two QA quote targets.
        tvSort?.visibility = View.GONE
    } else {
        tvSort?.visibility = View.VISIBLE
        tvSort?.text = item.sort + "."
    }
}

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
            // The first row has no divider above it. The row at suggestSpacePosition gets a 6dp
            // full-width band, and every other row gets a 1dp line inset 15dp on both sides.
            if (position == 0) {
                vLine.visibility = View.GONE
            } else {
                vLine.visibility = View.VISIBLE

                val params = vLine.layoutParams as ViewGroup.MarginLayoutParams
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

@RequiresApi(Build.VERSION_CODES.M)
private fun buildKeyContent(
    textView: TextView,
    ivLoading: ImageView?,
    llContent: LinearLayout?,
    ivChunkPic: JKUrlImageView?,
    ivChunkPicLoading: ImageView?,
    keyPointText: String = "要点：",
    endPointText: String = "展开",
    highLightKeywords: List<String?>,
    item: MultiSearchItem,
    position: Int,
    onItemClickListener: MultiSearchResultAdapter.OnItemClickListener?,
    useTarget: UseTarget
) {
    if (useTarget == UseTarget.QA_QUOTE_DIALOG) {
        if (item.chunkInfo != null && item.chunkInfo?.imageUrl?.isNotBlank() == true) {

            // The image is 24% of the screen width, with height at 0.67 of that. On a 1080px
            // screen this gives ceil(259.2)=260 by ceil(174.2)=175. The container height is the
            // image height plus its padding plus 10dp.
            val imgWidth = ceil(getScreenWidth() * 0.24).toInt()
            val imgHeight = ceil(imgWidth * 0.67).toInt()

            llContent?.apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(12), dp2px(13), dp2px(12), dp2px(13))
                setBackgroundResource(R.drawable.ah_aic_shape_solidfafafa_corner8)
                val layoutParams = this.layoutParams
                layoutParams.height = imgHeight + this.paddingTop + this.paddingBottom + dp2px(10)
                this.layoutParams = layoutParams
            }

            // When showTranslateChunk is 2, the image shows with the loading image beside it and
            // the caption text hidden.
            if (item.showTranslateChunk == 2) {

                ivChunkPic?.run {
                    visibility = View.VISIBLE
                    if (layoutParams.width != imgWidth || layoutParams.height != imgHeight) {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        params.width = imgWidth
                        params.height = imgHeight
                        params.topMargin = dp2px(5)
                        params.bottomMargin = dp2px(5)
                        layoutParams = params
                    }

                    var currentImgUrl = item.chunkInfo!!.imageUrl
                    // The URL is kept in the tag so that rebinding a recycled view to the same
                    // image neither reloads it nor adds another RoundRectFeature.
                    if (tag != currentImgUrl) {
                        setImageUrl(currentImgUrl)
                        tag = currentImgUrl
                        val r = RoundRectFeature()
                        r.setRadiusX(dp2px(4))
                        r.setRadiusY(dp2px(4))
                        addFeature(r)
                    }
                }

                ivChunkPicLoading?.run {
                    visibility = View.VISIBLE
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.height = imgHeight
                    layoutParams = params
                }
                ivLoading?.visibility = View.GONE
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
                        r.setRadiusX(dp2px(5))
                        r.setRadiusY(dp2px(5))
                        addFeature(r)
                    }
                }
                val params = textView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = dp2px(5)
                params.height = imgHeight + dp2px(10)
                textView.layoutParams = params

                val spanUtils = SpanUtils.with(textView)
                // When showTranslateChunk is 1 and a translated context exists, the translation is
                // shown with its translated chunk highlighted. Otherwise the caption is shown and
                // highlighted whole.
                if (item.showTranslateChunk == 1 && item.translateChunk != null && !item.translateChunk?.translatedFullContext.isNullOrBlank()) {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.translateChunk?.translatedFullContext, listOf(item.translateChunk?.translatedChunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                } else {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.chunkInfo?.caption ?: "", listOf(item.chunkInfo?.caption ?: ""), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                }
            }
        } else {
            // Both the chunk and its full context must be non-empty. The full context is shown
            // with the chunk highlighted inside it.
            if (item.chunk?.chunk?.isNotEmpty() == true && item.chunk?.fullContext?.isNotEmpty() == true) {
                // When showTranslateChunk is 2, only the loading indicator shows and the text is
                // not built.
                if (item.showTranslateChunk == 2) {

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

                // This undoes the image layout's padding, background and fixed height, since the
                // same views may have been bound to an image item before.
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
                if (item.showTranslateChunk == 1 && item.translateChunk != null && !item.translateChunk?.translatedFullContext.isNullOrBlank()) {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.translateChunk?.translatedFullContext, listOf(item.translateChunk?.translatedChunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                } else {
                    spanUtils.append(TextHeightLight.matcherSearchTitle(item.chunk?.fullContext, listOf(item.chunk?.chunk), ContextCompat.getColor(textView.context, textView.context.resources.getIdentifier("token_text_primary", "color", textView.context.packageName)), true, true, true)).create()
                }

                // This is posted so it runs after the text has been laid out.
                textView.post { setMaxVisibleLines(textView) }
                return
            }
            if (!item.keyContent.isNullOrBlank()) {
                if (item.showTranslateChunk == 2) {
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
                // For drugs the text is chosen in the order indication, then majorFunction, then
                // keyContent, taking the first that is not blank.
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

                textView.post { setMaxVisibleLines(textView) }
            } else {
                textView.visibility = View.GONE
                llContent?.visibility = View.GONE
            }
        }
    } else if (useTarget == UseTarget.QA_QUOTE) {
        textView.visibility = View.GONE
    } else {
        // Outside the dialog, a dynamic summary is used for literature, guideline and drug items,
        // and a chunk summary only for drugs. Otherwise the key content is used, and every type
        // except disease gets the "要点：" prefix.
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
    // Search results use a plain TextView. Every other target uses ScalableTextView.
    val textView = if (useTarget == UseTarget.SEARCH) {
        TextView(context)
    } else {
        ScalableTextView(context)
    }

    val colors = SearchTagColors.sourceTag(textStr, context.resources.configuration.uiMode)
    container.addView(textView)
    val layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    // A zero margin leaves the default in place rather than writing 0.
    if (marginEnd > 0) layoutParams.marginEnd = dp2px(marginEnd)
    if (topMargin > 0) layoutParams.topMargin = dp2px(topMargin)
    textView.setPadding(dp2px(paddingHorizontal), dp2px(paddingVertical), dp2px(paddingHorizontal), dp2px(paddingVertical))

    textView.setTextColor(textColor ?: colors.textColor)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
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

internal fun MultiSearchItem.buildTitle(
    tvTitle: TextView,
    highLightKeys: MutableList<String>,
    originalLang: String,
    userTarget: UseTarget = UseTarget.SEARCH,
) {
    // A dialog item with chunk info allows three lines. Elsewhere an enlarged font caps the title
    // at two lines, and normal scale leaves it unlimited.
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

    val tagTextSize = if (userTarget == UseTarget.QA_QUOTE_DIALOG) 11 else 10
    // A sort of "0" is never shown as a number prefix.
    if (!this.sort.isNullOrBlank() && this.sort != "0" && userTarget == UseTarget.QA_QUOTE_DIALOG) {
        spanUtils.append(this.sort + ".").setFontSize(15, true).setForegroundColor(
            ContextCompat.getColor(tvTitle.context, tvTitle.context.resources.getIdentifier("token_text_secondary", "color", tvTitle.context.packageName))
        ).appendSpace(dp2px(3))
    }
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

    spanUtils.appendSpace(dp2px(1))

    // Any language other than "zh" prefers the English title. Each side falls back to the other
    // title, then to title, then to "".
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

    // This path builds the span without applying it and lets setTextWithWordBreak set the text
    // within two lines.
    if (AppGlobals.enableSpecialHandleLineBreak && originalLang == "en" && userTarget == UseTarget.SEARCH) {
        tvTitle.ellipsize = null
        var availableWidth = tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight
        if (availableWidth > 0) {
            val title = spanUtils.build()
            setTextWithWordBreak(tvTitle, title, availableWidth, 2)
        } else {
            val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            val screenWidth = getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin
            val title = spanUtils.build()
            setTextWithWordBreak(tvTitle, title, screenWidth, 2)
        }
    } else {
        spanUtils.create()
    }
}
