package com.briretec.llm.assistant.main.channel.recycleview

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.search.ui.CenteredBackgroundSpan
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.setTextWithWordBreak
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

private val mPaint by lazy {
    Paint().apply {
        textSize = dp2px(10f)
    }
}

/**
 * Empty or null input yields "". Input that parses as a date object is rebuilt from its non-blank
 * parts, so {"year":"2021","month":"5"} gives "2021年5月". If every part is blank the result is "".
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
        // Reached when parsing throws or yields null, so the raw string is treated as a bare year
        // and shown as-is followed by 年.
        this + "年"
    }
}

internal fun MultiSearchItem.buildTitle(
    tvTitle: TextView,
    highLightKeys: List<String>,
    originalLang: String
) {
    SpanUtils.with(tvTitle).apply {
        // A sort value of "0" counts as no rank, the same as blank, and adds no tag.
        if (!this@buildTitle.sort.isNullOrBlank() && this@buildTitle.sort != "0") {
            val tagColor = SearchTagColors.typeTag(null, tvTitle.resources.configuration.uiMode)
            // Selected items get type-tag colors with a border. Unselected items use the
            // source-tag background as the border too, so no border is visible.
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
        typeList?.forEach {
            val typeColor = SearchTagColors.typeTag(it, tvTitle.resources.configuration.uiMode)
            append(it).setFontSize(10, true).setSpans(
                (CenteredBackgroundSpan(typeColor.backgroundColor, typeColor.borderColor, typeColor.textColor, 0f, false, dp2px(2f)))
            ).appendSpace(3.dp2px())
        }
        appendSpace(1.dp2px())
        // Any language other than "zh" prefers the English title. Each branch falls back to the
        // other language, then to title, then to "".
        val titleText = if (originalLang != "zh") {
            this@buildTitle.titleEN ?: this@buildTitle.titleZh ?: this@buildTitle.title ?: ""
        } else {
            this@buildTitle.titleZh ?: this@buildTitle.titleEN ?: this@buildTitle.title ?: ""
        }
        // Non-breaking spaces become plain spaces before highlighting, so keys typed with normal
        // spaces still match.
        append(
            TextHeightLight.matcherSearchTitle(
                titleText.replace("\u00A0", " "),
                highLightKeys,
                Color.parseColor("#ff5000"),
                true,
                false
            )
        )

        // Lines are broken by hand to at most two. Ellipsize is cleared so the view does not
        // truncate text that is already broken.
        if (AppGlobals.enableSpecialHandleLineBreak) {
            // 手动断行，最多两行
            tvTitle.ellipsize = null
            // Width is 0 before the first layout pass, so the content width can only be used once
            // it is positive.
            if (tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight > 0) {
                setTextWithWordBreak(
                    tvTitle, build(),
                    tvTitle.width - tvTitle.paddingLeft - tvTitle.paddingRight,
                    2
                )
            } else {
                // 兜底：宽度未测量时按屏幕宽度减去边距
                val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
                val multiText = getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin
                setTextWithWordBreak(tvTitle, build(), multiText, 2)
            }
        } else {
            // Without manual breaking, the spans are applied straight to tvTitle.
            create()
        }

    }

}

/**
 * A non-empty "model" extra on the top activity wins. Otherwise the cached selected model code is
 * used, then "", so the result is never null.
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
 * Doc types outside these four open nothing. Only literature and guideline pass isCollected, and a
 * missing docId is sent as "".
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
        // Drugs whose drugType is exactly "物质" open the material page; every other drug opens the
        // medicine page.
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

private fun renderText(
    context: Context, textStr: String, container: ViewGroup, textColor: Int? = null, backId: Int = R.drawable.shape_solid1a50607a_corner2,
    isBold: Boolean = false, topMargin: Int = 6, marginEnd: Int = 4
) {
    val view = TextView(context)
    val textTagColor = SearchTagColors.sourceTag(textStr, context.resources.configuration.uiMode)
    val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        if (marginEnd > 0) {
            rightMargin = dp2px(marginEnd)
        }
        if (topMargin > 0) {
            this.topMargin = dp2px(6)
        }
    }

    view.setPadding(dp2px(4), dp2px(2), dp2px(4), dp2px(2))
    view.setTextColor(textColor ?: textTagColor.textColor)
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    // With no explicit textColor, the background is drawn in the tag color for textStr. An
    // explicit color uses the backId resource instead, and a backId of 0 or less leaves no
    // background.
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
