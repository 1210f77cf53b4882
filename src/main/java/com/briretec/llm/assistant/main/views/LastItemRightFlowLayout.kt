/*
 * Lays out children left to right, wrapping onto new rows when the content width runs out. The
 * last visible child is kept out of the rows and pinned to the right edge. It goes on the final
 * row when it fits beside that row's items, or on a row of its own below. onMeasure must run
 * first: it measures every child, splits all visible children before the last one into rows, and
 * records each row's members, width and height in three parallel lists. onLayout then walks those
 * lists to place row children from the left padding, stacking rows with lineSpacing between them,
 * and places the last child afterwards.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.briretec.llm.assistant.main.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors; attrs may be null, in
 * which case lineSpacing stays 0.
 */
class LastItemRightFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * One entry per row, holding that row's children in order. It is rebuilt from scratch on every
     * onMeasure and read by onLayout, so layout uses whatever the latest measure pass produced;
     * the last visible child is never stored here.
     */
    private val mAllViews = ArrayList<List<View>>()
    /**
     * Per-row height parallel to mAllViews: the tallest child's height plus its top and bottom
     * margins. On the final row it also covers the last child when that child fits beside the row.
     */
    private val mLineHeight = ArrayList<Int>()
    /**
     * Per-row width parallel to mAllViews: the sum of each child's measured width plus horizontal
     * margins, never including the last visible child. onLayout adds the last child's width to it
     * to decide whether that child fits.
     */
    private val mLineWidth = ArrayList<Int>()

    /**
     * Vertical gap in pixels between rows and before a separate row for the last child; defaults
     * to 0 when the attribute is absent.
     */
    private var lineSpacing = 0

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.LastItemRightFlowLayout)
            lineSpacing = ta.getDimensionPixelSize(
                R.styleable.LastItemRightFlowLayout_lastItemLineSpacing, 0
            )
            // The typed array is recycled right after the single read.
            ta.recycle()
        }
    }

    fun getLineSpacing(): Int = lineSpacing

    fun setLineSpacing(lineSpacing: Int) {
        // Only a changed value triggers requestLayout, so setting the same spacing again causes no
        // new pass.
        if (this.lineSpacing != lineSpacing) {
            this.lineSpacing = lineSpacing
            requestLayout()
        }
    }

    /**
     * Every addView overload requests a new layout after adding, so the row lists are rebuilt with
     * the new child. Appending a visible child makes it the new last child and moves the previous
     * one into the rows.
     */
    override fun addView(child: View?) {
        super.addView(child)
        requestLayout()
    }

    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
        requestLayout()
    }

    public override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
        requestLayout()
    }

    override fun addView(child: View?, params: LayoutParams?) {
        super.addView(child, params)
        requestLayout()
    }

    public override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
        requestLayout()
    }

    public override fun checkLayoutParams(p: LayoutParams?): Boolean {
        // Only MarginLayoutParams pass this check, and the generate methods below create or
        // convert them, so the margin reads in onMeasure and onLayout see real margins instead of
        // falling back to 0.
        return p is MarginLayoutParams
    }

    public override fun generateDefaultLayoutParams(): LayoutParams {
        // Children added without params wrap their content on both axes.
        return MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    public override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * Scans from the end and returns the index of the first child that is not GONE, or -1 when
     * every child is GONE or there are none; INVISIBLE children still count. Both measure and
     * layout use this index to split off the right-aligned child.
     */
    private fun getLastVisibleChildIndex(): Int {
        var lastVisibleIndex = -1
        for (i in childCount - 1 downTo 0) {
            if (getChildAt(i).visibility != GONE) {
                lastVisibleIndex = i
                break
            }
        }
        return lastVisibleIndex
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // maxWidth is the x of the content area's right edge in this view's own coordinates, and
        // usableWidth is the width between the paddings. For example, width 320 with 10 px padding
        // on each side gives maxWidth 310 and usableWidth 300.
        val maxWidth = r - l - paddingRight
        val usableWidth = maxWidth - paddingLeft
        var currentY = paddingTop

        val lastVisibleIndex = getLastVisibleChildIndex()
        // With no visible child there is nothing to place.
        if (lastVisibleIndex < 0) return

        val lastView = getChildAt(lastVisibleIndex)

        // Decides from the measured row widths whether the last child shares the final row. For
        // example, a final row width of 90 plus a last child 60 px wide including margins gives
        // 150 <= 300, so it shares. With no rows at all the answer is false.
        val lastItemCanFitOnLastLine = when {
            lastView.visibility != GONE && mAllViews.isNotEmpty() -> {
                val lp = lastView.layoutParams as? MarginLayoutParams
                val lastViewWidth = lastView.measuredWidth +
                        (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
                mLineWidth[mAllViews.size - 1] + lastViewWidth <= usableWidth
            }
            else -> false
        }

        for (i in mAllViews.indices) {
            val lineWeights = mAllViews[i]
            val lineHeight = mLineHeight[i]
            // Each row starts at the left padding, and x advances by each child's width and
            // margins.
            var currentX = paddingLeft

            for (j in lineWeights.indices) {
                val child = lineWeights[j]
                if (child.visibility == GONE) continue
                val lp = child.layoutParams as? MarginLayoutParams
                val lpLeftMargin = lp?.leftMargin ?: 0
                val lpRightMargin = lp?.rightMargin ?: 0
                val lpTopMargin = lp?.topMargin ?: 0

                val childTotalWidth = child.measuredWidth + lpLeftMargin + lpRightMargin
                // Rows were split at measure time, but if the layout width is narrower than the
                // measured one a child can overrun here. It then starts a new visual row, unless
                // it is already first in its row.
                if (currentX + childTotalWidth > maxWidth) {
                    if (currentX > paddingLeft) {
                        currentY += lineHeight + lineSpacing
                        currentX = paddingLeft
                    }
                }

                val childLeft = currentX + lpLeftMargin
                val childTop = currentY + lpTopMargin
                val childRight = childLeft + child.measuredWidth
                val childBottom = childTop + child.measuredHeight

                // A child that still overruns the right edge after that check is moved down by one
                // more row height plus spacing and placed at the left padding.
                if (childRight > maxWidth) {
                    currentY += lineHeight + lineSpacing
                    val adjustedLeft = paddingLeft + lpLeftMargin
                    child.layout(
                        adjustedLeft,
                        currentY + lpTopMargin,
                        adjustedLeft + child.measuredWidth,
                        currentY + lpTopMargin + child.measuredHeight
                    )
                } else {
                    child.layout(childLeft, childTop, childRight, childBottom)
                }
                currentX = childRight + lpRightMargin
            }
            // After each row, y moves past its height and the spacing, so when the loop ends
            // currentY sits one spacing below the bottom of the last row.
            currentY += lineHeight + lineSpacing
        }

        // The last visible child is placed separately, aligned to the right edge
        if (lastView.visibility != GONE) {
            val lp = lastView.layoutParams as? MarginLayoutParams
            val lpLeftMargin = lp?.leftMargin ?: 0
            val lpRightMargin = lp?.rightMargin ?: 0
            val lpTopMargin = lp?.topMargin ?: 0

            val lastViewWidth = lastView.measuredWidth
            val lastViewHeight = lastView.measuredHeight

            // This x puts the last child's right margin against the right padding edge; for
            // example, maxWidth 310, width 60 and right margin 4 give 246.
            val rightAlignedLeft = maxWidth - lastViewWidth - lpRightMargin

            if (lastItemCanFitOnLastLine && mAllViews.isNotEmpty()) {
                val lastLineHeight = mLineHeight[mAllViews.size - 1]
                // Undoes the final row's advance to get back to that row's top. For example,
                // currentY 106, row height 50 and spacing 8 give 48, plus the top margin.
                val targetTop = currentY - lastLineHeight - lineSpacing + lpTopMargin

                val rightAlignedRight = rightAlignedLeft + lastViewWidth
                val rightAlignedBottom = targetTop + lastViewHeight

                // The spot on the final row is used only if it does not start left of the left
                // padding and its bottom does not pass b. Otherwise the child is right-aligned
                // below all rows instead.
                if (rightAlignedLeft >= paddingLeft && rightAlignedBottom <= b) {
                    lastView.layout(
                        rightAlignedLeft,
                        targetTop,
                        rightAlignedRight,
                        rightAlignedBottom
                    )
                } else {
                    val fallbackTop = currentY + lpTopMargin
                    lastView.layout(
                        rightAlignedLeft,
                        fallbackTop,
                        rightAlignedLeft + lastViewWidth,
                        fallbackTop + lastViewHeight
                    )
                }
            } else {
                // When it does not share the final row, the last child sits on its own row below
                // the others.
                val staticTop = currentY + lpTopMargin
                val staticRight = rightAlignedLeft + lastViewWidth
                val staticBottom = staticTop + lastViewHeight

                if (rightAlignedLeft >= paddingLeft && staticBottom <= b) {
                    lastView.layout(rightAlignedLeft, staticTop, staticRight, staticBottom)
                } else {
                    // If the right-aligned position would start left of the content area, the
                    // child starts at the left padding and overflows to the right. Its top is kept
                    // no higher than currentY.
                    val safeLeft = maxOf(paddingLeft, rightAlignedLeft)
                    val safeTop = maxOf(currentY, staticTop)
                    lastView.layout(
                        safeLeft,
                        safeTop,
                        safeLeft + lastViewWidth,
                        safeTop + lastViewHeight
                    )
                }
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Row data from the previous pass is discarded before the rows are rebuilt.
        mAllViews.clear()
        mLineHeight.clear()
        mLineWidth.clear()

        // Width available for rows after padding. UNSPECIFIED means unlimited, and the wrap tests
        // below also never wrap in that mode.
        val selfWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            widthSize - paddingLeft - paddingRight
        }

        var lineWidth = 0
        var lineHeight = 0
        val lineViews = ArrayList<View>()

        val lastVisibleIndex = getLastVisibleChildIndex()
        // With no visible child the view is just its padding, unless a size is imposed exactly.
        if (lastVisibleIndex < 0) {
            val width = if (widthMode == MeasureSpec.EXACTLY) {
                widthSize
            } else {
                paddingRight + paddingLeft
            }
            val height = if (heightMode == MeasureSpec.EXACTLY) {
                heightSize
            } else {
                paddingBottom + paddingTop
            }
            setMeasuredDimension(width, height)
            return
        }

        // Lines are built from every visible child except the last one
        for (i in 0 until lastVisibleIndex) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue

            val lp = child.layoutParams as? MarginLayoutParams
            val lpLeftMargin = lp?.leftMargin ?: 0
            val lpRightMargin = lp?.rightMargin ?: 0
            val lpTopMargin = lp?.topMargin ?: 0
            val lpBottomMargin = lp?.bottomMargin ?: 0

            // Child specs subtract this view's padding and the child's margins from the parent
            // spec, and fall back to WRAP_CONTENT when there are no params.
            val childWidthMeasureSpec = getChildMeasureSpec(
                widthMeasureSpec,
                paddingLeft + paddingRight + lpLeftMargin + lpRightMargin,
                lp?.width ?: LayoutParams.WRAP_CONTENT
            )
            val childHeightMeasureSpec = getChildMeasureSpec(
                heightMeasureSpec,
                paddingTop + paddingBottom + lpTopMargin + lpBottomMargin,
                lp?.height ?: LayoutParams.WRAP_CONTENT
            )

            // A ViewGroup with children is measured three times: with the derived specs, then
            // unconstrained, then with the derived specs again. Its final measured size therefore
            // comes from the derived specs.
            if (child is ViewGroup && child.childCount > 0) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                child.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            } else {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val childTotalWidth = childWidth + lpLeftMargin + lpRightMargin
            val childTotalHeight = childHeight + lpTopMargin + lpBottomMargin

            // Wraps only when the child would push the row past selfWidth and the row already
            // holds something, so a child wider than selfWidth on an empty row stays there alone.
            // For example, with selfWidth 300, widths 100 and 120 make a row of 220; a 90-wide
            // child then gives 310, so the 220 row is stored and 90 starts the next row.
            if (lineWidth + childTotalWidth > selfWidth && widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0) {
                mLineHeight.add(lineHeight)
                mLineWidth.add(lineWidth)
                mAllViews.add(ArrayList(lineViews))

                lineWidth = childTotalWidth
                lineHeight = childTotalHeight
                lineViews.clear()
            } else {
                lineWidth += childTotalWidth
                lineHeight = maxOf(lineHeight, childTotalHeight)
            }
            lineViews.add(child)
        }

        // Height for the row still open after the loop; it is replaced below depending on where
        // the last child goes.
        var lastRemainingLineHeight = lineHeight
        val lastVisibleView = getChildAt(lastVisibleIndex)

        if (lastVisibleView.visibility != GONE) {
            val lp = lastVisibleView.layoutParams as? MarginLayoutParams
            val lpLeftMargin = lp?.leftMargin ?: 0
            val lpRightMargin = lp?.rightMargin ?: 0
            val lpTopMargin = lp?.topMargin ?: 0
            val lpBottomMargin = lp?.bottomMargin ?: 0

            val childWidthMeasureSpec = getChildMeasureSpec(
                widthMeasureSpec,
                paddingLeft + paddingRight + lpLeftMargin + lpRightMargin,
                lp?.width ?: LayoutParams.WRAP_CONTENT
            )
            val childHeightMeasureSpec = getChildMeasureSpec(
                heightMeasureSpec,
                paddingTop + paddingBottom + lpTopMargin + lpBottomMargin,
                lp?.height ?: LayoutParams.WRAP_CONTENT
            )

            if (lastVisibleView is ViewGroup && lastVisibleView.childCount > 0) {
                lastVisibleView.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                lastVisibleView.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                lastVisibleView.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            } else {
                lastVisibleView.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }

            val lastViewWidth = lastVisibleView.measuredWidth
            val lastViewHeight = lastVisibleView.measuredHeight
            val lastViewTotalWidth = lastViewWidth + lpLeftMargin + lpRightMargin
            val lastViewTotalHeight = lastViewHeight + lpTopMargin + lpBottomMargin

            // The last child joins the open row when row width plus its width is at most
            // selfWidth, for example 90 + 60 = 150 <= 300. It never joins an empty open row, which
            // only happens when it is the sole visible child.
            if (lineWidth + lastViewTotalWidth <= selfWidth && widthMode != MeasureSpec.UNSPECIFIED && lineViews.isNotEmpty()) {
                lastRemainingLineHeight = maxOf(lineHeight, lastViewTotalHeight)
            } else {
                // Otherwise the open row is closed as it is, and the last child gets no entry in
                // the lists; its height is added separately below.
                lastRemainingLineHeight = lastViewTotalHeight
                if (lineViews.isNotEmpty()) {
                    mLineHeight.add(lineHeight)
                    mLineWidth.add(lineWidth)
                    mAllViews.add(ArrayList(lineViews))
                    lineViews.clear()
                }
            }
        }

        // The open row is stored here only when the last child joined it, with a height that
        // already covers the last child.
        if (lineViews.isNotEmpty()) {
            mLineHeight.add(lastRemainingLineHeight)
            mLineWidth.add(lineWidth)
            mAllViews.add(ArrayList(lineViews))
        }

        var totalWidth: Int
        var totalHeight: Int

        // For a width that is not exact, the widest row decides. The last child's width is added
        // to the final row when it fits there, or counted alone when it forms its own row.
        if (widthMode != MeasureSpec.EXACTLY) {
            var maxLineWidth = 0
            for (w in mLineWidth) {
                maxLineWidth = maxOf(maxLineWidth, w)
            }
            val lastVisibleView = getChildAt(lastVisibleIndex)
            if (lastVisibleView.visibility != GONE) {
                val lp = lastVisibleView.layoutParams as? MarginLayoutParams
                val lastViewTotalWidth = lastVisibleView.measuredWidth +
                        (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
                val lastLineIndex = mAllViews.size - 1
                if (lastLineIndex < 0) {
                    maxLineWidth = maxOf(maxLineWidth, lastViewTotalWidth)
                } else {
                    val currentLineWidth = mLineWidth[lastLineIndex]
                    if (currentLineWidth + lastViewTotalWidth <= selfWidth && widthMode != MeasureSpec.UNSPECIFIED) {
                        maxLineWidth = maxOf(maxLineWidth, currentLineWidth + lastViewTotalWidth)
                    } else {
                        maxLineWidth = maxOf(maxLineWidth, lastViewTotalWidth)
                    }
                }
            }
            totalWidth = maxLineWidth + paddingRight + paddingLeft

            if (widthMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the wrapped width at the offered size.
                totalWidth = minOf(totalWidth, widthSize)
            }
        } else {
            totalWidth = widthSize
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            var totalLineHeight = 0
            // Sums row heights with spacing only between rows; for example, rows of 40 and 50 with
            // spacing 8 give 98.
            for (i in mLineHeight.indices) {
                totalLineHeight += mLineHeight[i]
                if (i < mLineHeight.size - 1) {
                    totalLineHeight += lineSpacing
                }
            }

            val lastVisibleView = getChildAt(lastVisibleIndex)
            if (lastVisibleView.visibility != GONE) {
                val lp = lastVisibleView.layoutParams as? MarginLayoutParams
                val lastViewTotalHeight = lastVisibleView.measuredHeight +
                        (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)

                val lastLineIndex = mAllViews.size - 1
                if (lastLineIndex >= 0) {
                    val currentLineHeight = mLineHeight[lastLineIndex]
                    val lastViewTotalWidth = lastVisibleView.measuredWidth +
                            (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
                    // When the last child fits, the final line grows only by how much the last
                    // child is taller than that line; otherwise it takes its own row.
                    if (mLineWidth[lastLineIndex] + lastViewTotalWidth <= selfWidth && widthMode != MeasureSpec.UNSPECIFIED) {
                        if (lastViewTotalHeight > currentLineHeight) {
                            totalLineHeight += lastViewTotalHeight - currentLineHeight
                        }
                    } else {
                        // A separate row for the last child adds one spacing plus its height
                        // including vertical margins; for example, 98 + 8 + 30 = 136.
                        totalLineHeight += lineSpacing + lastViewTotalHeight
                    }
                } else {
                    // No rows means the last child is the only visible one, so its height alone is
                    // the content height.
                    if (mLineHeight.isNotEmpty()) {
                        totalLineHeight += lineSpacing
                    }
                    totalLineHeight += lastViewTotalHeight
                }
            }

            totalHeight = totalLineHeight + paddingBottom + paddingTop

            if (heightMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the height at the offered size; an exact height is used as given.
                totalHeight = minOf(totalHeight, heightSize)
            }
        } else {
            totalHeight = heightSize
        }

        setMeasuredDimension(totalWidth, totalHeight)
    }
}
