/*
 * Shows a fixed 16dp square icon with a single-line label 4dp to its right, the pair centered in
 * the row. The icon and label can come from the XML attributes icon_text_icon and icon_text_text,
 * which are read once in init, and can be changed later through the setters. getMinWidth estimates
 * how wide the view must be to show a given string in full.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px

class IconTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mIconSize = 16.dp2px()
    private val mTextSize = 13
    private val mTextMargin = 4.dp2px()

    private val iconView: ImageView
    private val textView: TextView


    init {
        val textColor = context.resources.getColor(R.color.ah_aic_color_theme_black)

        gravity = Gravity.CENTER
        orientation = HORIZONTAL

        iconView = ImageView(context)
        // FIT_XY stretches any image to fill the square, even if its aspect ratio differs.
        iconView.scaleType = ImageView.ScaleType.FIT_XY
        addView(iconView, LayoutParams(mIconSize, mIconSize))

        textView = AppCompatTextView(context)
        textView.textSize = 13f
        textView.setTextColor(textColor)
        textView.setSingleLine()
        // With a single line and no ellipsis, text that is too long is cut off at the edge instead
        // of ending in "…".
        textView.ellipsize = null
        textView.includeFontPadding = false
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = mTextMargin
        }.also {
            addView(textView, it)
        }

        // When attrs is null, as when the view is built in code, the reads below fall back to
        // their defaults: icon 0 and text null.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView)
        val iconId = typeArray.getResourceId(R.styleable.IconTextView_icon_text_icon, 0)
        val text = typeArray.getString(R.styleable.IconTextView_icon_text_text)

        if (iconId != 0) {
            iconView.setImageResource(iconId)
        }
        setIcon(iconId)

        // A missing text attribute gives an empty label.
        setText(text ?: "")
        typeArray.recycle()
    }

    /**
     * Measures the string with the label's current paint, so text size and typeface changes are
     * taken into account. It then adds the icon, the margin and 4dp of padding on each side, and
     * rounds up. At 3× density: 50.3 + 48 + 12 + 24 = 134.3, which rounds up to 135px.
     */
    fun getMinWidth(text: String): Int {
        val drawPadding = 4.dp2px()
        val minWidth = Math.ceil(
            (textView.paint.measureText(text)
                    + mIconSize
                    + mTextMargin
                    + drawPadding * 2).toDouble()
        ).toInt()
        return minWidth
    }

    fun setIcon(icon: Int) {
        // Resource id 0 means no icon; in that case the current image is left unchanged rather
        // than cleared.
        if (icon != 0) {
            iconView.setImageResource(icon)
        }
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextBold() {
        textView.typeface = Typeface.DEFAULT_BOLD
    }

    fun setTextSize(sizeDP: Float) {
        // The value is applied in sp units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDP)
    }
}
