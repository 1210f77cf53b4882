/*
 * Lays out the visible children as three parts: the first child, the middle children and the last
 * child, with the last part right-aligned. onMeasure measures every part and decides between two
 * arrangements. Either everything fits on one line, or the first part gets its own line, the
 * middle goes on a second line, and the last part either joins that second line or gets a row of
 * its own. The chosen arrangement is stored in the line lists and isThirdPartInSameLine, which
 * onLayout replays. Correct placement therefore depends on a preceding onMeasure over the same
 * visible children. Lines stack top to bottom with lineSpacing between them.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.briretec.llm.assistant.main.R
import kotlin.math.max
import kotlin.math.min

class ThreePartFlowLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Children of each stored line, in order. The last part is never in these lists, because
     * onLayout positions it separately; the lists are filled by onMeasure and read by onLayout.
     */
    private val mAllViews = mutableListOf<MutableList<View>>()
    /**
     * Height of each line, index-aligned with mAllViews, taken as the tallest part with margins.
     * The last part counts toward a line's height even though it is not in that line's view list.
     */
    private val mLineHeight = mutableListOf<Int>()
    /**
     * Width of each line including margins, used only to size this layout when the width spec is
     * not EXACTLY.
     */
    private val mLineWidth = mutableListOf<Int>()
    private var mLineSpacing = 0
    /**
     * True when the last part sits on the final stored line; false means it gets its own row below
     * all stored lines, in both measuring and layout.
     */
    private var isThirdPartInSameLine = false

    var lineSpacing: Int
        get() = mLineSpacing
        set(value) {
            // Only a changed value triggers a new measure and layout pass.
            if (mLineSpacing != value) {
                mLineSpacing = value
                requestLayout()
            }
        }

    init {
        attrs?.let {
            // Spacing comes from the ThreePartLineSpacing attribute in pixels, defaulting to 0,
            // and stays 0 when no attrs are given; the typed array is recycled right after
            // reading.
            val ta = context.obtainStyledAttributes(it, R.styleable.ThreePartFlowLayout)
            mLineSpacing = ta.getDimensionPixelSize(R.styleable.ThreePartFlowLayout_ThreePartLineSpacing, 0)
            ta.recycle()
        }
    }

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
     * Rejecting other params makes ViewGroup convert them through generateLayoutParams(p), so
     * children carry margins that measuring and layout add in.
     */
    public override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Per-pass state is reset because the framework may call onMeasure several times before
        // one layout.
        mAllViews.clear()
        mLineHeight.clear()
        mLineWidth.clear()
        isThirdPartInSameLine = false

        var width = 0
        var height = 0
        
        // 获取可用宽度
        val availableWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE  // UNSPECIFIED模式下宽度不受限
        } else {
            // Width inside the padding that the parts must share on one line.
            widthSize - paddingLeft - paddingRight
        }
        
        // 获取所有可见的子View
        val visibleViews = mutableListOf<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                visibleViews.add(child)
            }
        }
        
        // With no visible children the size is the spec size under EXACTLY and otherwise only the
        // padding, without AT_MOST clamping.
        if (visibleViews.isEmpty()) {
            width = if (widthMode == MeasureSpec.EXACTLY) widthSize else paddingLeft + paddingRight
            height = if (heightMode == MeasureSpec.EXACTLY) heightSize else paddingTop + paddingBottom
            setMeasuredDimension(width, height)
            return
        }

        // 1. 测量第一个子View（第一部分）
        val firstView = visibleViews.getOrNull(0)
        var firstViewWidth = 0
        var firstViewHeight = 0
        if (firstView != null) {
            val firstLayoutParams = firstView.layoutParams as? MarginLayoutParams
            // Each part is measured against the whole parent spec minus padding and its own
            // margins, not against space left by earlier parts, so one part alone can take the
            // full content width.
            firstView.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + (firstLayoutParams?.leftMargin ?: 0) + (firstLayoutParams?.rightMargin ?: 0),
                    firstLayoutParams?.width ?: LayoutParams.WRAP_CONTENT
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom + (firstLayoutParams?.topMargin ?: 0) + (firstLayoutParams?.bottomMargin ?: 0),
                    firstLayoutParams?.height ?: LayoutParams.WRAP_CONTENT
                )
            )
            // Sizes include margins so they compare directly with availableWidth.
            firstViewWidth = firstView.measuredWidth + (firstLayoutParams?.leftMargin ?: 0) + (firstLayoutParams?.rightMargin ?: 0)
            firstViewHeight = firstView.measuredHeight + (firstLayoutParams?.topMargin ?: 0) + (firstLayoutParams?.bottomMargin ?: 0)
        }

        // 2. 测量中间的子View（第二部分）
        var centerWidth = 0
        var centerHeight = 0
        val centerViews = mutableListOf<View>()
        // Middle children exist only with three or more visible children; a single visible child
        // is only the first part, and two are first and last.
        if (visibleViews.size > 2) {
            for (i in 1 until visibleViews.size - 1) {
                val view = visibleViews[i]
                val layoutParams = view.layoutParams as? MarginLayoutParams
                view.measure(
                    ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec,
                        paddingLeft + paddingRight + (layoutParams?.leftMargin ?: 0) + (layoutParams?.rightMargin ?: 0),
                        layoutParams?.width ?: LayoutParams.WRAP_CONTENT
                    ),
                    ViewGroup.getChildMeasureSpec(
                        heightMeasureSpec,
                        paddingTop + paddingBottom + (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin ?: 0),
                        layoutParams?.height ?: LayoutParams.WRAP_CONTENT
                    )
                )
                // Middle widths add up because these views sit side by side, while the height is
                // the tallest of them.
                centerWidth += view.measuredWidth + (layoutParams?.leftMargin ?: 0) + (layoutParams?.rightMargin ?: 0)
                centerHeight = max(centerHeight, view.measuredHeight + (layoutParams?.topMargin ?: 0) + (layoutParams?.bottomMargin ?: 0))
                centerViews.add(view)
            }
        }

        // 3. 测量最后一个子View（第三部分）
        val lastView = if (visibleViews.size > 1) visibleViews.last() else null
        var lastViewWidth = 0
        var lastViewHeight = 0
        if (lastView != null) {
            val lastLayoutParams = lastView.layoutParams as? MarginLayoutParams
            lastView.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + (lastLayoutParams?.leftMargin ?: 0) + (lastLayoutParams?.rightMargin ?: 0),
                    lastLayoutParams?.width ?: LayoutParams.WRAP_CONTENT
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom + (lastLayoutParams?.topMargin ?: 0) + (lastLayoutParams?.bottomMargin ?: 0),
                    lastLayoutParams?.height ?: LayoutParams.WRAP_CONTENT
                )
            )
            lastViewWidth = lastView.measuredWidth + (lastLayoutParams?.leftMargin ?: 0) + (lastLayoutParams?.rightMargin ?: 0)
            lastViewHeight = lastView.measuredHeight + (lastLayoutParams?.topMargin ?: 0) + (lastLayoutParams?.bottomMargin ?: 0)
        }

        // 4. 判断是否放在同一行
        val totalWidth = firstViewWidth + centerWidth + lastViewWidth
        // UNSPECIFIED width always counts as fitting. Example: availableWidth 300 with parts 100,
        // 140 and 90 gives totalWidth 330, which does not fit, so the split branch runs.
        val canFitInOneLine = if (widthMode == MeasureSpec.UNSPECIFIED) {
            true
        } else {
            totalWidth <= availableWidth
        }

        if (firstView != null && canFitInOneLine) {
            // 放在同一行，最后一部分在布局时单独右对齐
            isThirdPartInSameLine = true
            val lineHeight = max(firstViewHeight, max(centerHeight, lastViewHeight))
            val lineViews = mutableListOf<View>()
            lineViews.add(firstView)
            lineViews.addAll(centerViews)
            mLineHeight.add(lineHeight)
            // The stored width includes the last part even though it is kept out of lineViews.
            mLineWidth.add(totalWidth)
            mAllViews.add(lineViews)
        } else {
            // 分成多行
            // 第一行：第一部分
            if (firstView != null) {
                // The first part takes a line of its own, which also happens when a lone child is
                // wider than availableWidth.
                mLineHeight.add(firstViewHeight)
                mLineWidth.add(firstViewWidth)
                mAllViews.add(mutableListOf(firstView))
            }
            
            // 第二行：中间部分 + 最后一部分（如果可以放下）
            val secondLineViews = mutableListOf<View>()
            // With two visible children centerViews is empty, so the second line's view list is
            // empty and only the last part can appear on it.
            if (centerViews.isNotEmpty() || lastView != null) {
                secondLineViews.addAll(centerViews)
                val secondLineHeight = max(centerHeight, lastViewHeight)
                var secondLineWidth = centerWidth + lastViewWidth
                
                // 检查第二行是否可以放下最后一部分
                val canFitLastInSecondLine = if (widthMode == MeasureSpec.UNSPECIFIED) {
                    true
                } else {
                    secondLineWidth <= availableWidth
                }
                
                // Continuing the example, 140 + 90 = 230 fits in 300, so the last part is
                // right-aligned on the second line; a sum above 300 would drop it to its own row.
                if (lastView != null && canFitLastInSecondLine) {
                    // 最后一部分放在第二行
                    isThirdPartInSameLine = true
                    mLineHeight.add(secondLineHeight)
                    mLineWidth.add(secondLineWidth)
                } else {
                    // 如果第二行放不下最后一部分，则只放中间部分
                    isThirdPartInSameLine = false
                    // The stored width then covers only the middle part.
                    secondLineWidth = centerWidth
                    mLineHeight.add(secondLineHeight)
                    mLineWidth.add(secondLineWidth)
                }
                mAllViews.add(secondLineViews)
            }
        }

        // 计算最终宽度和高度
        if (widthMode != MeasureSpec.EXACTLY) {
            // Width is the widest stored line plus padding, capped by the spec size under AT_MOST.
            width = max(0, mLineWidth.maxOrNull() ?: 0)
            width += paddingLeft + paddingRight
            if (widthMode == MeasureSpec.AT_MOST) {
                width = min(width, widthSize)
            }
        } else {
            width = widthSize
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            // Stored line heights add up, with one lineSpacing between each pair of lines.
            height = mLineHeight.sum()
            if (mLineHeight.size > 1) {
                height += (mLineHeight.size - 1) * mLineSpacing
            }
            // 如果最后一部分独占一行，需要加上它的高度
            if (lastView != null && !isThirdPartInSameLine) {
                // A last part on its own row is not in the line lists, so its height and one more
                // spacing are added here.
                if (mLineHeight.isNotEmpty()) {
                    height += mLineSpacing
                }
                height += lastViewHeight
            }
            height += paddingTop + paddingBottom
            if (heightMode == MeasureSpec.AT_MOST) {
                height = min(height, heightSize)
            }
        } else {
            height = heightSize
        }

        setMeasuredDimension(width, height)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        var top = paddingTop
        // Coordinates are relative to this view, so the right edge is the width minus the right
        // padding.
        val right = r - l - paddingRight

        // 获取所有可见的子View
        val visibleViews = mutableListOf<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                visibleViews.add(child)
            }
        }

        if (visibleViews.isEmpty()) {
            return
        }

        // 获取最后一部分的View，它不在行列表中，单独右对齐布局
        val lastView = if (visibleViews.size > 1) visibleViews.last() else null

        // Replays the lines stored by onMeasure: each line starts at the left padding, and its
        // children go left to right, top-aligned, each offset by its own margins.
        val lineCount = mAllViews.size
        for (i in 0 until lineCount) {
            val views = mAllViews[i]
            val lineHeight = mLineHeight[i]
            val viewCount = views.size

            // 布局这一行的所有View
            var currentLeft = left
            for (j in 0 until viewCount) {
                val view = views[j]
                // Skips a child that became GONE since the last measure.
                if (view.visibility == GONE) continue

                val layoutParams = view.layoutParams as? MarginLayoutParams
                val childLeft = currentLeft + (layoutParams?.leftMargin ?: 0)
                val childTop = top + (layoutParams?.topMargin ?: 0)
                val childRight = childLeft + view.measuredWidth
                val childBottom = childTop + view.measuredHeight

                view.layout(childLeft, childTop, childRight, childBottom)
                currentLeft = childRight + (layoutParams?.rightMargin ?: 0)
            }

            // 如果最后一部分与最后一行在同一行，最后一部分右对齐
            if (lastView != null && isThirdPartInSameLine && i == mAllViews.size - 1) {
                // When sharing a line, the last part goes on the final stored line, flush with the
                // right edge minus its right margin. Example: right 300, width 90 and right margin
                // 10 give a left edge of 200.
                val lastViewLayoutParams = lastView.layoutParams as? MarginLayoutParams
                val lastViewWidth = lastView.measuredWidth
                val lastViewHeight = lastView.measuredHeight
                
                // 最后一部分右对齐：使用实际的右边界
                val lastLeft = right - lastViewWidth - (lastViewLayoutParams?.rightMargin ?: 0)
                val lastTop = top + (lastViewLayoutParams?.topMargin ?: 0)
                val lastRight = lastLeft + lastViewWidth
                val lastBottom = lastTop + lastViewHeight
                
                lastView.layout(lastLeft, lastTop, lastRight, lastBottom)
            }

            // Spacing is added after every line, including the last, so a separate row for the
            // last part already starts one spacing lower.
            top += lineHeight + mLineSpacing
        }

        // 如果最后一部分独占一行，单独布局并右对齐
        if (lastView != null && !isThirdPartInSameLine) {
            // A last part on its own row is right-aligned below all stored lines, by the same
            // rule.
            val lastViewLayoutParams = lastView.layoutParams as? MarginLayoutParams
            val lastViewWidth = lastView.measuredWidth
            val lastViewHeight = lastView.measuredHeight
            
            // 最后一部分右对齐：使用实际的右边界
            val lastLeft = right - lastViewWidth - (lastViewLayoutParams?.rightMargin ?: 0)
            val lastTop = top + (lastViewLayoutParams?.topMargin ?: 0)
            val lastRight = lastLeft + lastViewWidth
            val lastBottom = lastTop + lastViewHeight

            lastView.layout(lastLeft, lastTop, lastRight, lastBottom)
        }
    }
}
