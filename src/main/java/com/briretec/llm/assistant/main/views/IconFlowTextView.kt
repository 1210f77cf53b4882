/*
 * Shows a run of small URL-loaded icons followed by text that flows around them. The icons sit in
 * an overlay at the top-left, and the text begins with a blank span as wide as the icons, so the
 * first line starts after them and later lines wrap back to the left edge. Each setContent call
 * rebuilds both the icons and the text. The collect and inject methods let a caller take decoded
 * icon drawables from the icons currently shown, or supply bitmaps for them by URL. The icon row's
 * height is matched to the text's line height.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.widget.JKUrlImageView

open class IconFlowTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    /**
     * Icon edge length and the gap between icons, both in pixels; they are used both to size the
     * icon views and to compute the blank space reserved in the text.
     */
    private var iconSize: Int = dp2px(12)
    private var iconGap: Int = dp2px(2)
    private var textSize: Float = 12f
    /**
     * Extra space added after the icons in the reserved text span; the shown code never changes it
     * from 0.
     */
    private var textMargin: Int = 0

    // Create TextView
    open val textView: TextView = TextView(context).apply {
        // Full width, so the text wraps within the view while the icon overlay covers only its
        // top-left corner.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        includeFontPadding = false
        setTextColor(resources.getColor(R.color.ah_aic_color_theme_gray))
    }
    private val iconContainer: LinearLayout

    init {
        // The text is added first and the icon container second, so the icons draw on top of the
        // blank span at the start of the text.
        addView(textView)
        textView.textSize = textSize

        // Create icon container (placed at top-left initially)
        iconContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.START
            }
            // Stays hidden until setContent receives at least one URL.
            visibility = View.GONE
        }
        addView(iconContainer)

    }

    /**
     * Sets the icon container's height to one text line, so its vertically centered icons line up
     * with the first line of text. It returns early while the line height is not yet known or the
     * icons are hidden. It reassigns layoutParams only when the height actually differs, which
     * avoids requesting a new layout for no change.
     */
    private fun alignIconContainerHeight() {
        val lineH = textView.lineHeight
        if (lineH <= 0 || iconContainer.visibility != View.VISIBLE) return
        val lp = iconContainer.layoutParams as? LayoutParams ?: return
        if (lp.height != lineH) {
            lp.height = lineH
            iconContainer.layoutParams = lp
        }
    }

    /** 从当前容器内的图标 View 收集已解码的 Drawable */
    fun collectIconDrawables(): Map<String, Drawable> {
        // Keyed by image URL; if two icons share a URL, the later child's drawable is the one
        // kept.
        val map = mutableMapOf<String, Drawable>()
        for (i in 0 until iconContainer.childCount) {
            val child = iconContainer.getChildAt(i)
            if (child is JKUrlImageView) {
                val url = child.imageUrl
                val drawable = child.drawable
                if (url != null && drawable != null) map[url] = drawable
            }
        }
        return map
    }

    /** 收集尚未有图片（既不在 existingBitmaps 中也没有 drawable）的 JKUrlImageView */
    fun collectPendingIconViews(existingBitmaps: Map<String, Bitmap>): List<JKUrlImageView>? {
        val result = mutableListOf<JKUrlImageView>()
        for (i in 0 until iconContainer.childCount) {
            val child = iconContainer.getChildAt(i)
            if (child is JKUrlImageView) {
                val url = child.imageUrl
                // An icon counts as pending only if it has a URL, that URL has no bitmap in the
                // given map, and the view has no drawable yet.
                if (url != null && !existingBitmaps.containsKey(url) && child.drawable == null) {
                    result.add(child)
                }
            }
        }
        // Returns null rather than an empty list when nothing is pending.
        return result.ifEmpty { null }
    }

    /** 从 bitmapMap 设置已知 URL 的图标 */
    fun injectIconDrawables(bitmapMap: Map<String, Bitmap>) {
        for (i in 0 until iconContainer.childCount) {
            val child = iconContainer.getChildAt(i)
            if (child is JKUrlImageView) {
                val url = child.imageUrl ?: continue
                // Icons whose URL is missing from the map keep whatever drawable they already
                // have.
                bitmapMap[url]?.let { child.setImageDrawable(BitmapDrawable(resources, it)) }
            }
        }
    }

    fun setContent(iconUrls: List<String>?, content: String?, applyDarkOverlayToIcons: Boolean = false) {
        // Old icons are removed on every call, so repeated calls do not add more and more icons.
        iconContainer.removeAllViews()

        if (iconUrls.isNullOrEmpty()) {
            iconContainer.visibility = View.GONE
            // No icons, show text directly
            textView.text = content ?: ""
            return
        }

        iconContainer.visibility = View.VISIBLE

        // Add icons
        iconUrls.forEachIndexed { index, url ->
            val iconView = JKUrlImageView(context)
            iconView.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                if (index > 0) {
                    // The gap goes only between icons, not before the first one.
                    marginStart = iconGap
                }
                gravity = Gravity.CENTER_VERTICAL
            }
            iconView.setImageUrl(url)
            // On a successful load, the decoded drawable is cached under its URL; blank URLs and
            // null drawables are not cached.
            iconView.setSuccListener { _, _, drawable, _ ->
                if (!url.isBlank() && drawable != null) {
                    RefImgCache.put(url, drawable)
                }
            }
            if (applyDarkOverlayToIcons) {
                DarkImageOverlay.applyIfNight(iconView)
            }

            iconContainer.addView(iconView)
        }

        // If no content, only show icon container
        if (content.isNullOrEmpty()) {
            // Clears any earlier text so that it does not stay beside the new icons.
            textView.text = ""
            return
        }

        // Calculate icon container width, reserve space in text
        val iconTotalWidth = iconSize * iconUrls.size + iconGap * (iconUrls.size - 1).coerceAtLeast(0)
        // One more gap separates the last icon from the text; with three icons this reserves 40 +
        // 2 + 0 = 42dp before the first character.
        val spaceWidth = iconTotalWidth + iconGap + textMargin

        // Use SpanUtils to add space at the beginning of text
        SpanUtils.with(textView)
            .appendSpace(spaceWidth)
            .append(content)
            .create()

        // 与主行文字同高（跟随字号 / 行间距）
        textView.post { alignIconContainerHeight() }
        // The immediate call applies the height if the line height is already known. The posted
        // call repeats it on a later pass of the message loop, after the text change has been
        // handled.
        alignIconContainerHeight()
    }

    fun setMaxLines(lines: Int) {
        textView.maxLines = lines
        // Int.MAX_VALUE is treated as unlimited lines, so no ellipsis is added; any other limit
        // cuts the text with an ellipsis at the end.
        if (lines == Int.MAX_VALUE) {
            textView.ellipsize = null
        } else {
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }
}
