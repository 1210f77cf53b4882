/*
 * A bottom-bar button built from an inflated layout with an image icon, an icon-font icon, a
 * corner tag image and a label. setIconText picks one icon source, in the order icon font, then
 * local resource, then Base64 image. It also shows or hides the tag and label, and sets the
 * label's top margin. Each image view's tag stores the last decoded Base64 string as a key, so
 * repeat calls with the same string skip decoding. Click callbacks are kept in fields and read
 * when the click happens.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Base64
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px

class ReadBottomBarButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Computed once and applied only when both a label and an icon are shown.
     */
    private val mTextMargin = dp2px(3)

    /**
     * Must come before the findViewById initializers below, since Kotlin runs them in declaration
     * order. Without the inflated children, those non-null lookups would fail.
     */
    init {
        inflate(context, R.layout.ah_aic_webview_bottombar_item, this)
    }

    private val iconView: ImageView = findViewById(R.id.ah_aic_web_bottombar_btn_icon)
    private val iconFontView: IconFont = findViewById(R.id.ah_aic_web_bottombar_btn_iconfont)
    private val tagView: ImageView = findViewById(R.id.ah_aic_web_bottombar_btn_tag)
    private val textView: TextView = findViewById(R.id.ah_aic_web_bottombar_btn_text)

    /**
     * Held in fields because the click listeners read them at click time rather than capturing
     * them.
     */
    private var onIconClick : (() -> Unit)? = null
    private var onTagClick : (() -> Unit)? = null

    /**
     * Null or empty input hides the tag. Otherwise the string is decoded only if it differs from
     * the key stored in the view's tag, so two calls with the same string decode once.
     */
    fun setTag(imgBase64: String?) {
        if (imgBase64.isNullOrEmpty()) {
            tagView.visibility = GONE
        } else {
            tagView.visibility = VISIBLE
            if (tagView.tag != imgBase64) {
                tagView.tag = imgBase64
                // Base64.decode throws on malformed input. If the bytes are not an image,
                // decodeByteArray returns null, and the image is cleared.
                val decodedBytes = Base64.decode(imgBase64, Base64.DEFAULT)
                tagView.setImageBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size))
            }
        }
    }

    /**
     * Each call replaces the previous tag callback.
     */
    fun setTagClick(tagClick: () -> Unit) {
        onTagClick = tagClick
        tagView.setOnClickListener { onTagClick?.invoke() }
    }

    fun hideTagView() {
        tagView.visibility = GONE
    }

    /**
     * Both icon views share one callback, so whichever is visible responds the same way.
     */
    fun setIconClick(iconClick: () -> Unit) {
        onIconClick = iconClick
        iconView.setOnClickListener { onIconClick?.invoke() }
        iconFontView.setOnClickListener { onIconClick?.invoke() }
    }

    /**
     * 设置链接底边栏的图标和文本
     * @param iconBase64 图标base64值
     * @param text 文本
     * @param tagBase64 标签base64值
     * @param iconRes 图标使用本地资源的值，如果该值不为空，使用该本地图
     * @param tagRes 标签使用本地资源的值，如果该值不为空，使用该本地图
     * @param iconFontRes 图标使用iconFont的值，如果该值不为空，使用该iconFont
     */
    fun setIconText(
        iconBase64: String?,
        text: String?,
        tagBase64: String?,
        iconRes: Int? = null,
        tagRes: Int? = null,
        iconFontRes: Int? = null
    ) {
        // Example: with iconFontRes and iconBase64 both given, the font glyph shows, the image
        // view is hidden, and nothing is decoded.
        if (iconFontRes != null) {
            iconFontView.setText(iconFontRes)
            iconFontView.visibility = VISIBLE
            iconView.visibility = GONE
        } else if (iconBase64.isNullOrEmpty() && iconRes == null) {
            iconView.visibility = GONE
            iconFontView.visibility = GONE
            tagView.visibility = GONE
        } else { // icon不为空
            iconView.visibility = VISIBLE
            iconFontView.visibility = GONE
            if (iconRes != null) {
                iconView.setImageResource(iconRes)
                // Replaces the stored key, so a later Base64 icon is decoded again, even one seen
                // before.
                iconView.tag = ""
            } else {
                if (iconView.tag != iconBase64) {
                    iconView.tag = iconBase64
                    val decodedBytes = Base64.decode(iconBase64, Base64.DEFAULT)
                    iconView.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            decodedBytes,
                            0,
                            decodedBytes.size
                        )
                    )
                }
            }
        }

        // Same precedence as the icon: tagRes wins over tagBase64.
        if (tagBase64.isNullOrEmpty() && tagRes == null) {
            tagView.visibility = GONE
        } else {
            tagView.visibility = VISIBLE
            if (tagRes != null) {
                tagView.setImageResource(tagRes)
                tagView.tag = ""
            } else {
                if (tagView.tag != tagBase64) {
                    tagView.tag = tagBase64
                    val decodedBytes = Base64.decode(tagBase64, Base64.DEFAULT)
                    tagView.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            decodedBytes,
                            0,
                            decodedBytes.size
                        )
                    )
                }
            }
        }

        if (text.isNullOrEmpty()) {
            textView.visibility = GONE
        } else {
            textView.visibility = VISIBLE
            textView.text = text
        }

        // The margin is zero when there is no label or no icon source. For example, text "A" with
        // iconRes set gets mTextMargin, while "A" alone gets 0.
        if (text.isNullOrEmpty() || (iconBase64.isNullOrEmpty() && iconRes == null && iconFontRes == null)) {
            (textView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        } else {
            (textView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = mTextMargin
        }
        // Requests a redraw after the visibility and margin changes.
        postInvalidate()
    }
}
