package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.widget.JKUrlImageView
import kotlin.jvm.JvmOverloads

/**
 * Lays out a horizontal row of small logo images, each overlapping the one before it, with the
 * first child drawn on top. It rebuilds its children from the logo URLs in CatchUtils each time it
 * is attached or isMustShow changes, and it clears them on detach. If that list is null or empty
 * and isMustShow is set, four bundled drawables are shown instead; otherwise the row stays empty.
 */
class RtlLogoLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var viewSize = 12.dp2px()
    private val defaultIcons by lazy {
        mutableListOf(
            R.drawable.ah_aic_icon_zhy,
            R.drawable.ah_aic_icon_nejm,
            R.drawable.ah_aic_icon_lancet,
            R.drawable.ah_aic_icon_jama,
        )
    }
    private var isMustShow = false

    init {
        orientation = HORIZONTAL
        setChildrenDrawingOrderEnabled(true)

        attrs?.let {
            // view_size and isMustShow are read from XML and default to 12dp and false.
            val a = context.obtainStyledAttributes(attrs, R.styleable.RtlLinearLayout)
            viewSize = a.getDimensionPixelSize(R.styleable.RtlLinearLayout_view_size, 12.dp2px())
            isMustShow = a.getBoolean(R.styleable.RtlLinearLayout_isMustShow, false)

            a.recycle()
        }
    }

    private fun setView() {
        removeAllViews()

        // The logo list is read again on each check, so it is fetched up to three times per
        // rebuild.
        if (CatchUtils.getQaAndDisplayLogo().isNullOrEmpty() && isMustShow) {
            defaultIcons.forEach {
                val circleImageView = JKUrlImageView(context)
                circleImageView.scaleType = ImageView.ScaleType.FIT_XY
                circleImageView.setBackgroundColor(Color.TRANSPARENT)
                circleImageView.setImageResource(it)
                addView(circleImageView)
            }
        } else if (!CatchUtils.getQaAndDisplayLogo().isNullOrEmpty()) {
            CatchUtils.getQaAndDisplayLogo()?.forEach {
                val circleImageView = JKUrlImageView(context)
                circleImageView.scaleType = ImageView.ScaleType.FIT_XY
                circleImageView.setBackgroundColor(Color.TRANSPARENT)
                circleImageView.setImageUrl(it)
                addView(circleImageView)
            }
        }

        // Every child is sized viewSize by viewSize. Each child after the first is pulled left by
        // 2dp, so four 12dp icons span 12 + 3 × 10 = 42dp.
        if (childCount > 0) {
            val overlap = 2.dp2px()
            setChildOverlap(overlap, viewSize, viewSize)
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingOrder: Int): Int {
        // Drawing is reversed: with 4 children, pass 0 draws child 3 and pass 3 draws child 0. The
        // first logo therefore paints last and covers the edge of its neighbor.
        return childCount - 1 - drawingOrder
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Children are rebuilt on each attach because onDetachedFromWindow removes them all.
        setView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllViews()
    }

    @JvmOverloads
    fun setAllChildSize(width: Int, height: Int) {
        for (i in 0 until childCount) {
            setChildSize(i, width, height)
        }
    }

    /**
     * @param size   重叠边距
     */
    @JvmOverloads
    fun setChildOverlap(size: Int, width: Int, height: Int) {
        val count = childCount

        for (i in 0 until count) {
            val child = getChildAt(i)
            var lp = child.layoutParams
            // Params of another type are replaced with LinearLayout params so that the margin can
            // be set.
            if (lp !is LayoutParams) {
                lp = LayoutParams(child.layoutParams)
            }

            if (i >= 1) {
                lp.marginStart = -size
            }

            // A negative width or height is skipped, so MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // cannot be applied through this method and the existing size is kept.
            if (width >= 0) {
                lp.width = width
            }

            if (height >= 0) {
                lp.height = height
            }

            child.layoutParams = lp
        }
    }

    @JvmOverloads
    fun setChildSize(index: Int, width: Int, height: Int) {
        val child = getChildAt(index)
        // An out-of-range index finds no child and does nothing.
        if (child != null) {
            var lp = child.layoutParams
            if (lp == null) {
                lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            if (width >= 0) {
                lp.width = width
            }

            if (height >= 0) {
                lp.height = height
            }

            child.layoutParams = lp
        }
    }

    fun setIsMustShow(isMustShow: Boolean) {
        this.isMustShow = isMustShow
        // The children are rebuilt right away, even if the view is not attached.
        setView()
    }
}
