package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Flow layout for tags and author lines: children go left to right and wrap into rows, at most
 * [maxLine] rows; children that do not fit are not shown. With expectFirstOtherIsWhole the first
 * child may be narrowed to the row, while every other child is shown whole or not at all.
 */
class SmartFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var maxLine: Int = Int.MAX_VALUE
        @JvmName("setMaxLineValue") set(value) {
            field = value
            requestLayout()
        }

    private var expectFirstOtherIsWhole = false

    // Left, top, right, bottom of each shown child; hidden children get none.
    private val frames = HashMap<View, IntArray>()

    fun setMaxLine(line: Int) {
        maxLine = line
    }

    fun setExpectFirstOtherIsWhole(expect: Boolean) {
        expectFirstOtherIsWhole = expect
        requestLayout()
    }

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val available = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        frames.clear()
        var line = 0
        var x = 0
        var y = 0
        var lineHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val narrowable = i == 0 || !expectFirstOtherIsWhole
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            var w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            if (x > 0 && x + w > available) {
                line++
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            if (line >= maxLine) break
            if (x + w > available) {
                if (!narrowable) continue
                val childWidth = max(0, available - x - lp.leftMargin - lp.rightMargin)
                child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
                )
                w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            frames[child] = intArrayOf(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            usedWidth = max(usedWidth, x)
            lineHeight = max(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        val width = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec)
        else usedWidth + paddingLeft + paddingRight
        setMeasuredDimension(width, resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val frame = frames[child]
            if (frame == null) child.layout(0, 0, 0, 0) else child.layout(frame[0], frame[1], frame[2], frame[3])
        }
    }
}
