/*
 * Places exactly two children side by side. The second child keeps its natural width, and the
 * first gets what remains after it and the spacing. Children are captured once in onFinishInflate,
 * so with any other child count both stay null and the group measures to zero height. Measuring
 * runs right child first, then left; layout puts the right child just after the left child's width
 * plus mSpace.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class RightToLeftLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var leftView: View?=null
    private var rightView: View?=null
    private var mSpace: Int = 0

    /**
     * Only stores the value, so it takes effect on the next measure and layout pass.
     */
    fun setSpacePx(spacePx:Int = 0) {
        this.mSpace = spacePx;
    }
    override fun onFinishInflate() {
        super.onFinishInflate()
        // 获取所有子 View
        if (childCount == 2) {
            leftView = getChildAt(0)
            rightView = getChildAt(1)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 布局 leftView 和 rightView，让 rightView 紧随 leftView 右侧
        val rightViewWidth = rightView?.measuredWidth ?: 0
        leftView?.layout(0,0, leftView?.measuredWidth ?: 0, leftView?.measuredHeight ?: 0)
        // Both children are top-aligned at y 0 rather than vertically centred.
        rightView?.layout((leftView?.measuredWidth ?: 0) + mSpace, 0, (leftView?.measuredWidth ?: 0) + rightViewWidth + mSpace, 0 + (rightView?.measuredHeight?:0))
    }

    /**
     * Example: with widthSize 300, a right child measuring 80 and mSpace 8, the left child is
     * measured with 212 in the parent's width mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 测量 rightView
        rightView?.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            heightMeasureSpec
        )

        // 计算 leftView 可用的宽度
        val leftWidth = widthSize - (rightView?.measuredWidth ?: 0) - mSpace
        // 测量 leftView
        leftView?.measure(MeasureSpec.makeMeasureSpec(leftWidth, widthMode), heightMeasureSpec)

        // 测量自身
       setMeasuredDimension(widthSize, kotlin.math.max(leftView?.measuredHeight ?: 0, rightView?.measuredHeight ?: 0))
    }
}
