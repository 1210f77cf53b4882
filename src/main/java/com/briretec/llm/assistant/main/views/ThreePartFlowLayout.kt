/*
 * Lays out the visible children in three parts: the first child goes at the start of the first
 * line, every child between the first and last goes in a middle group, and the last child is
 * right-aligned on the final line or on its own line below. onMeasure measures every visible
 * child, sorts the first child and the middle group into rows, and records each row's views, width
 * and height in three parallel lists, plus a flag for whether the last child shares the final row.
 * onLayout reads that state without re-measuring, so it depends on onMeasure having run first. The
 * last child is never stored in a row; it is sized and placed separately. Row spacing comes from
 * an XML attribute or from setLineSpacing.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.briretec.llm.assistant.main.R
import kotlin.jvm.JvmOverloads
import kotlin.math.max
import kotlin.math.min

/**
 * 自定义三段式流式布局
 * 特点：
 * 1. 支持中间部分自动换行
 * 2. 根据容器宽度自适应布局策略
 */
class ThreePartFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    // 行间距
    private var mLineSpacing: Int = 0
    
    // 所有行的视图
    private val allViews = ArrayList<MutableList<View>>()
    // 所有行的高度
    private val lineHeights = ArrayList<Int>()
    // 所有行的宽度
    private val lineWidths = ArrayList<Int>()
    // 第三段是否在同一行
    private var isThirdPartInSameLine = false
    
    /**
     * Reads the spacing only when XML attributes are given, with a default of 0 pixels; the typed
     * array is recycled once the value is read.
     */
    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ThreePartFlowLayout)
            mLineSpacing = typedArray.getDimensionPixelSize(R.styleable.ThreePartFlowLayout_ThreePartLineSpacing, 0)
            typedArray.recycle()
        }
    }
    
    /**
     * Only MarginLayoutParams pass this check, so when a child is added with plain params the
     * framework converts them through generateLayoutParams(p), and the margin reads below can rely
     * on the cast.
     */
    public override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }
    
    /**
     * Children added without params get wrap-content width and height with zero margins.
     */
    public override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
    
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }
    
    public override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }
    
    /**
     * 获取行间距
     */
    fun getLineSpacing(): Int {
        return mLineSpacing
    }
    
    /**
     * 设置行间距
     * 
     * @param spacing 行间距
     */
    fun setLineSpacing(spacing: Int) {
        // Skips requestLayout when the value is unchanged, so setting the same spacing again
        // starts no new measure pass.
        if (this.mLineSpacing != spacing) {
            this.mLineSpacing = spacing
            requestLayout()
        }
    }
    
    /**
     * Builds rows in three steps, in this order: the first child, then the whole middle group as
     * one unit, then the last child. It then derives its own size from the rows, the flag and the
     * spacing.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        
        // The row lists and the flag are rebuilt from scratch on each pass, because onLayout
        // trusts whatever the latest measure left behind.
        allViews.clear()
        lineHeights.clear()
        lineWidths.clear()
        isThirdPartInSameLine = false
        
        // With no width limit, every fit test below passes on width. Separately, each join test
        // for the middle group and the last child also requires a mode other than UNSPECIFIED, so
        // in that mode they each start a new row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
            Integer.MAX_VALUE
        } else {
            widthSize - paddingLeft - paddingRight
        }
        
        // 获取所有可见的子视图
        val visibleViews = getVisibleChildren()
        // With no visible children, a non-exact size shrinks to the padding alone.
        if (visibleViews.isEmpty()) {
            if (widthMode != MeasureSpec.EXACTLY) {
                widthSize = paddingLeft + paddingRight
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                heightSize = paddingTop + paddingBottom
            }
            setMeasuredDimension(widthSize, heightSize)
            return
        }
        
        // 测量第一个子视图（左对齐部分）
        var firstView: View? = null
        var firstViewWidth = 0
        var firstViewHeight = 0
        
        // Each child is measured against the parent's spec minus padding and its own margins. The
        // stored width and height then add the margins back, so the row sums below include them.
        if (visibleViews.size > 0) {
            firstView = visibleViews[0]
            val params = firstView.layoutParams as? MarginLayoutParams
            val leftMargin = params?.leftMargin ?: 0
            val topMargin = params?.topMargin ?: 0
            val rightMargin = params?.rightMargin ?: 0
            val bottomMargin = params?.bottomMargin ?: 0
            firstView.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + leftMargin + rightMargin,
                    params?.width ?: LayoutParams.WRAP_CONTENT
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom + topMargin + bottomMargin,
                    params?.height ?: LayoutParams.WRAP_CONTENT
                )
            )
            
            firstViewWidth = firstView.measuredWidth + leftMargin + rightMargin
            firstViewHeight = firstView.measuredHeight + topMargin + bottomMargin
        }
        
        // 测量第三个子视图（右对齐部分）
        var thirdView: View? = null
        var thirdViewWidth = 0
        var thirdViewHeight = 0
        
        if (visibleViews.size > 1) {
            // The last visible child acts as the right-aligned part, but only when at least two
            // children are visible. A single child is treated as the first part.
            thirdView = visibleViews[visibleViews.size - 1]
            val params = thirdView.layoutParams as? MarginLayoutParams
            val leftMargin = params?.leftMargin ?: 0
            val topMargin = params?.topMargin ?: 0
            val rightMargin = params?.rightMargin ?: 0
            val bottomMargin = params?.bottomMargin ?: 0
            thirdView.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + leftMargin + rightMargin,
                    params?.width ?: LayoutParams.WRAP_CONTENT
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom + topMargin + bottomMargin,
                    params?.height ?: LayoutParams.WRAP_CONTENT
                )
            )
            
            thirdViewWidth = thirdView.measuredWidth + leftMargin + rightMargin
            thirdViewHeight = thirdView.measuredHeight + topMargin + bottomMargin
        }
        
        // 测量中间部分的子视图（第2个到倒数第2个）
        val middleViews = ArrayList<View>()
        var middleWidth = 0
        var middleHeight = 0
        
        // For 5 visible children, indices 1 to 3 form the middle group. Their widths are summed
        // and the tallest sets the group height, so the group is only ever placed on one row as a
        // whole.
        if (visibleViews.size > 2) {
            for (i in 1 until visibleViews.size - 1) {
                val child = visibleViews[i]
                val params = child.layoutParams as? MarginLayoutParams
                val leftMargin = params?.leftMargin ?: 0
                val topMargin = params?.topMargin ?: 0
                val rightMargin = params?.rightMargin ?: 0
                val bottomMargin = params?.bottomMargin ?: 0
                child.measure(
                    ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec,
                        paddingLeft + paddingRight + leftMargin + rightMargin,
                        params?.width ?: LayoutParams.WRAP_CONTENT
                    ),
                    ViewGroup.getChildMeasureSpec(
                        heightMeasureSpec,
                        paddingTop + paddingBottom + topMargin + bottomMargin,
                        params?.height ?: LayoutParams.WRAP_CONTENT
                    )
                )
                
                val childWidth = child.measuredWidth + leftMargin + rightMargin
                val childHeight = child.measuredHeight + topMargin + bottomMargin
                
                middleWidth += childWidth
                middleHeight = max(middleHeight, childHeight)
                middleViews.add(child)
            }
        }
        
        var currentLineViews = ArrayList<View>()
        var currentLineWidth = 0
        var currentLineHeight = 0
        
        // 第一个视图（左对齐部分）总是放在第一行
        if (firstView != null) {
            // The first child always opens the first row. If it is wider than the available width,
            // it becomes a finished row of its own and the current row stays empty.
            if (firstViewWidth <= maxWidth || widthMode == MeasureSpec.UNSPECIFIED) {
                currentLineViews.add(firstView)
                currentLineWidth = firstViewWidth
                currentLineHeight = firstViewHeight
            } else {
                // 第一个视图太宽，需要单独成行
                lineHeights.add(firstViewHeight)
                lineWidths.add(firstViewWidth)
                allViews.add(mutableListOf(firstView))
                firstViewWidth = 0
                firstViewHeight = 0
            }
        }
        
        // 尝试将中间部分的视图添加到当前行
        if (middleViews.isNotEmpty()) {
            // Example: available width 300, first child 100 wide, middle group 150 wide. Since 250
            // ≤ 300, the group joins the first row. At 250 wide it would not fit, so the first row
            // is closed and the group becomes a new row.
            if (currentLineWidth + middleWidth <= maxWidth && widthMode != MeasureSpec.UNSPECIFIED && currentLineViews.isNotEmpty()) {
                // 中间部分可以放在第一行
                currentLineViews.addAll(middleViews)
                currentLineWidth += middleWidth
                currentLineHeight = max(currentLineHeight, middleHeight)
            } else {
                // 中间部分太宽，需要另起一行
                if (currentLineViews.isNotEmpty()) {
                    lineHeights.add(currentLineHeight)
                    lineWidths.add(currentLineWidth)
                    allViews.add(ArrayList(currentLineViews))
                }
                
                currentLineViews = ArrayList(middleViews)
                currentLineWidth = middleWidth
                currentLineHeight = middleHeight
            }
        }
        
        // 尝试将第三个视图添加到最后一行
        if (thirdView != null) {
            // The last child is never added to the row's view list. Only the flag is set, and the
            // row height grows to fit it.
            if (currentLineWidth + thirdViewWidth <= maxWidth && widthMode != MeasureSpec.UNSPECIFIED && currentLineViews.isNotEmpty()) {
                // 第三个视图可以放在最后一行
                isThirdPartInSameLine = true
                // Because the row height takes the maximum here before the row is committed, the
                // stored last-row height already covers the last child.
                currentLineHeight = max(currentLineHeight, thirdViewHeight)
            } else {
                // 第三个视图需要单独成行
                isThirdPartInSameLine = false
                
                if (currentLineViews.isNotEmpty()) {
                    lineHeights.add(currentLineHeight)
                    lineWidths.add(currentLineWidth)
                    allViews.add(ArrayList(currentLineViews))
                }
                
                currentLineViews = ArrayList()
                currentLineWidth = 0
                // The current row list is left empty, so this height is never committed as a row.
                // The separate last-child row is instead counted by the flag in the size step
                // below.
                currentLineHeight = thirdViewHeight
            }
        }
        
        // 将最后一行添加到所有行视图中
        if (currentLineViews.isNotEmpty()) {
            lineHeights.add(currentLineHeight)
            lineWidths.add(currentLineWidth)
            allViews.add(ArrayList(currentLineViews))
        }
        
        // 计算整个布局的尺寸
        // 宽度：取所有行中最宽的一行
        if (widthMode != MeasureSpec.EXACTLY) {
            // The widest committed row is the base width. The last child either widens the final
            // row by its own width or competes as its own row.
            var maxLineWidth = 0
            for (i in lineWidths.indices) {
                maxLineWidth = max(maxLineWidth, lineWidths[i])
            }
            
            if (thirdView != null && !isThirdPartInSameLine) {
                // 如果第三个视图单独成行，需要考虑它的宽度
                maxLineWidth = max(maxLineWidth, thirdViewWidth)
            } else if (thirdView != null && isThirdPartInSameLine) {
                // 如果第三个视图和其他内容在同一行，需要计算总宽度
                val lastLineIndex = allViews.size - 1
                if (lastLineIndex >= 0) {
                    val lastLineWidth = lineWidths[lastLineIndex] + thirdViewWidth
                    maxLineWidth = max(maxLineWidth, lastLineWidth)
                }
            }
            
            val contentWidth = paddingLeft + paddingRight + maxLineWidth
            // AT_MOST caps the content width at the offered size. UNSPECIFIED takes the content
            // width as is.
            widthSize = if (widthMode == MeasureSpec.AT_MOST) min(contentWidth, widthSize) else contentWidth
        }
        
        // 高度：所有行的高度总和加上行间距
        if (heightMode != MeasureSpec.EXACTLY) {
            // Spacing is added only between committed rows. For example, rows of 40 and 30 with
            // spacing 8 give 78.
            var totalHeight = 0
            for (i in lineHeights.indices) {
                totalHeight += lineHeights[i]
                // 如果不是最后一行，添加行间距
                if (i < lineHeights.size - 1) {
                    totalHeight += mLineSpacing
                }
            }
            
            // A separate last-child row adds one more spacing, but only if rows exist above it,
            // and then its own height. For example, 78 becomes 78 + 8 + 24 = 110.
            if (thirdView != null && !isThirdPartInSameLine) {
                // 如果第三个视图单独成行，需要计算它的高度
                if (lineHeights.isNotEmpty()) {
                    totalHeight += mLineSpacing
                }
                totalHeight += thirdViewHeight
            } else if (thirdView != null && isThirdPartInSameLine) {
                // 如果第三个视图和其他内容在同一行，不需要额外添加高度
                // 但需要确保整体高度能容纳第三个视图
                val lastLineIndex = allViews.size - 1
                if (lastLineIndex >= 0) {
                    val lastLineHeight = lineHeights[lastLineIndex]
                    if (thirdViewHeight > lastLineHeight) {
                        totalHeight += thirdViewHeight - lastLineHeight
                    }
                }
            }
            
            heightSize = if (heightMode == MeasureSpec.AT_MOST) {
                min(paddingTop + paddingBottom + totalHeight, heightSize)
            } else {
                paddingTop + paddingBottom + totalHeight
            }
        }
        
        setMeasuredDimension(widthSize, heightSize)
    }
    
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Child bounds are relative to this view, so the right edge is computed from the view's
        // width, r - l, minus the right padding.
        val paddingStart = paddingLeft
        var currentTop = paddingTop
        val parentRight = r - l - paddingRight
        
        // 获取所有可见的子视图
        val visibleViews = getVisibleChildren()
        // The list of visible children is fetched again here only to check that at least one is
        // visible and to find the last child.
        if (visibleViews.isEmpty()) {
            return
        }
        
        // 布局各行
        for (i in allViews.indices) {
            // Each row is filled left to right from the left padding, top-aligned at the current
            // row top plus each child's top margin.
            val lineViews = allViews[i]
            val lineHeight = lineHeights[i]
            
            var currentLeft = paddingStart
            
            // 布局当前行的所有视图
            for (j in lineViews.indices) {
                val view = lineViews[j]
                // Skips a child that became GONE after measuring.
                if (view.visibility == GONE) continue
                
                val params = view.layoutParams as? MarginLayoutParams
                val marginStart = params?.leftMargin ?: 0
                val marginTop = params?.topMargin ?: 0
                val marginEnd = params?.rightMargin ?: 0
                
                val childLeft = currentLeft + marginStart
                val childTop = currentTop + marginTop
                val childRight = childLeft + view.measuredWidth
                val childBottom = childTop + view.measuredHeight
                
                view.layout(childLeft, childTop, childRight, childBottom)
                
                // The next child starts after this child's right margin, matching the
                // margin-inclusive widths used in measuring.
                currentLeft = childRight + marginEnd
            }
            
            // 移动到下一行的顶部位置
            currentTop += lineHeight + mLineSpacing
        }
        
        // 布局第三个视图（右对齐部分）
        if (visibleViews.size > 1) {
            // After the row loop, currentTop sits one spacing below the bottom of the last row.
            val thirdView = visibleViews[visibleViews.size - 1]
            if (thirdView.visibility != GONE) {
                val params = thirdView.layoutParams as? MarginLayoutParams
                val marginEnd = params?.rightMargin ?: 0
                val marginBottom = params?.bottomMargin ?: 0
                
                val thirdViewWidth = thirdView.measuredWidth
                val thirdViewHeight = thirdView.measuredHeight
                
                // 计算右边距位置
                val thirdViewLeft = parentRight - thirdViewWidth - marginEnd
                
                // 计算第三个视图的垂直位置
                val thirdViewTop = if (isThirdPartInSameLine && allViews.isNotEmpty()) {
                    // 如果第三个视图和最后一行在同一行，与最后一行的底部对齐
                    val lastLineIndex = allViews.size - 1
                    // Steps back by the last row's height and one spacing to find that row's top.
                    // The last child is then bottom-aligned within it. Example: row top 10, row
                    // height 40, child height 20, bottom margin 4 gives a top of 10 + 40 - 20 - 4
                    // = 26.
                    val lastLineHeight = lineHeights[lastLineIndex]
                    val lastLineTop = currentTop - lastLineHeight - mLineSpacing
                    lastLineTop + (lastLineHeight - thirdViewHeight) - marginBottom
                } else {
                    // 否则放在底部
                    currentTop + (params?.topMargin ?: 0)
                }
                
                // The child's horizontal position depends only on the right padding and its right
                // margin, never on the row contents.
                thirdView.layout(
                    thirdViewLeft,
                    thirdViewTop,
                    thirdViewLeft + thirdViewWidth,
                    thirdViewTop + thirdViewHeight
                )
            }
        }
    }
    
    /**
     * 获取所有可见的子视图
     */
    private fun getVisibleChildren(): List<View> {
        // Keeps the children in their order and drops only GONE ones. INVISIBLE children still
        // count and take up space.
        val visibleViews = ArrayList<View>()
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view.visibility != GONE) {
                visibleViews.add(view)
            }
        }
        return visibleViews
    }
}
