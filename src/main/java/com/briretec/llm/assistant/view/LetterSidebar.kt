/*
 * Draws a vertical column of short labels, splits the view's inner height into equal rows, and
 * maps a finger's y coordinate to the row under it. init() sets defaults and initAttrs() then
 * applies XML attributes, which also fix the wrap_content size used by onMeasure. onSizeChanged or
 * resetLetterChar then sets the row height that onDraw, drawNormal, drawSelect and getPosition all
 * share. Touch down and move update mPosition, trigger a redraw, and tell the listener about a
 * newly hit row and about the touch state. selectChar highlights a row from code without calling
 * the listener.
 */
package com.briretec.llm.assistant.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IntDef
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px

private const val TAG = "LetterSidebar"

/**
 * 两倍
 */
private const val TWO_TIMES = 2

/**
 * Letter sidebar.
 * 字母侧边栏
 */

class LetterSidebar @JvmOverloads @RequiresApi(Build.VERSION_CODES.M) constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Default labels, one per row, drawn top to bottom in list order; 23 entries, replaced as a
     * whole by resetLetterChar.
     */
    private var mLetterList = mutableListOf("A", "B", "C", "D", "E", "F", "G", "H",
            "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z", "#")
    private var mTextPaint: Paint? = null
    private var mShapePaint: Paint? = null
    private var mTextNormalSize = 0F
    private var mTextSelectSize = 0F
    private var mTextNormalColor = 0
    private var mTextSelectColor = 0
    private var mSelectShapeRadius = 0F
    /**
     * Space added on each side of a glyph when sizing for wrap_content, both in width and in each
     * row's height.
     */
    private var mDefaultOffsetWh = 0F

    private var mDefaultWidth = 0
    private var mDefaultHeight = 0

    /**
     * onDraw highlights the row whose index equals this, so any out-of-range value, not only -1,
     * highlights nothing.
     */
    private var mPosition = -1 // 当前选中的索引，-1：无选中
    /**
     * Last index passed to onChanged or set by selectChar. Only resetLetterChar clears it, so
     * after lifting the finger, touching the same row again does not call onChanged again.
     */
    private var mPrePosition = -1 // 之前选中的索引
    private var mIsTouch = false // 是否在触摸事件中
    private var mWidth = 0 // 控件宽度
    private var mHeight = 0 // 控件高度
    /**
     * Row height: inner height divided by the label count, set in onSizeChanged and
     * resetLetterChar; it stays 0 until the view has a size.
     */
    private var mSingleTxtHeight = 0F // 单个字符高度

    private var mTextGravity = TextGravityY.GRAVITY_CENTER // 文本对齐方式
    private var mSelectShape = SelectShape.CIRCLE // 背景包围形状
    private var mSelectShapeColor = 0 // 背景颜色

    /**
     * When true, lifting the finger keeps the last touched row highlighted instead of clearing
     * mPosition.
     */
    private var mSaveSelectStatus: Boolean = false // 保存选中状态

    private var mOnLetterChangedListener: OnLetterChangedListener? = null

    init {
        // init() must run first because it creates the paints and defaults. initAttrs uses those
        // defaults as attribute fallbacks, and getDefaultHeight measures with the text paint.
        init()
        initAttrs(attrs)
    }

    /**
     * 参数初始化
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun init() {
        mTextNormalSize = dp2px(12f)
        mTextSelectSize = dp2px(12f)
        mDefaultOffsetWh = dp2px(2f)
        // Looks up a color resource by name at runtime. A result of 0 means it does not exist, and
        // both text colors then take the fixed fallback.
        val identifier = context.resources.getIdentifier("token_text_primary", "color", context.packageName)
        mTextNormalColor = if (identifier != 0) ContextCompat.getColor(context, identifier) else Color.parseColor("#000000")
        mTextSelectColor = if (identifier != 0) ContextCompat.getColor(context, identifier) else Color.parseColor("#000000")

        mSelectShapeColor = Color.parseColor("#3ACF40")
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mShapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * 初始化XML属性
     */
    private fun initAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LetterSidebar)

        array.run {
            // 文本尺寸,默认12dp
            mTextNormalSize = getDimension(R.styleable.LetterSidebar_side_text_normal_size, mTextNormalSize)
            mTextSelectSize = getDimension(R.styleable.LetterSidebar_side_text_select_size, mTextSelectSize)
            mTextNormalColor = getColor(R.styleable.LetterSidebar_side_text_normal_color, mTextNormalColor) // 文本颜色
            mTextSelectColor = getColor(R.styleable.LetterSidebar_side_text_select_color, mTextSelectColor)
            mTextGravity = getInt(R.styleable.LetterSidebar_side_text_gravity, mTextGravity) // 文本对齐方式
            mSelectShape = getInt(R.styleable.LetterSidebar_side_select_shape, mSelectShape) // 背景包围形状
            mSaveSelectStatus = getBoolean(R.styleable.LetterSidebar_side_save_select_status, mSaveSelectStatus) // 保存选中状态
            mSelectShapeColor = getColor(R.styleable.LetterSidebar_side_select_shape_color, mSelectShapeColor) // 背景颜色

            recycle()
        }

        mTextPaint?.color = mTextNormalColor
        mTextPaint?.textSize = mTextNormalSize
        mShapePaint?.color = mSelectShapeColor
        // Default width is the larger of the two text sizes plus the offset on both sides; sizes
        // 12 and 10 with an offset of 3 give 18.
        mDefaultWidth = when {
            mTextNormalSize > mTextSelectSize -> (mTextNormalSize + (TWO_TIMES * mDefaultOffsetWh)).toInt()
            else -> (mTextSelectSize + (TWO_TIMES * mDefaultOffsetWh)).toInt()
        }
        mDefaultHeight = getDefaultHeight()
    }

    /**
     * 绘制字母布局
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each row is drawn by exactly one of the two methods; only the selected row also gets a
        // background shape.
        for (index in mLetterList.indices) {
            when {
                index == mPosition -> {
                    drawSelect(canvas, mLetterList[index], index)
                }
                else -> {
                    drawNormal(canvas, mLetterList[index], index)
                }
            }
        }
    }

    /**
     * 绘制普通字符布局
     *
     * @param canvas     画布
     * @param letter     字符
     * @param index      当前字符的索引
     */
    private fun drawNormal(canvas: Canvas, letter: String, index: Int) {
        val paint = mTextPaint ?: return
        paint.color = mTextNormalColor
        paint.textSize = mTextNormalSize
        val txtWidth = paint.measureText(letter)
        val txtHeight = getTextHeight(letter, paint)

        // Centering uses the width inside padding: with width 40, no padding and a glyph 10 wide,
        // startX is 15.
        val startX = when {
            mTextGravity == TextGravityY.GRAVITY_CENTER -> paddingStart + (mWidth - paddingStart - paddingEnd - txtWidth) / TWO_TIMES
            else -> paddingStart.toFloat()
        }

        // drawText takes a baseline, so the row bottom is raised by half the spare height. Rows 20
        // high and a glyph 12 high give moveY 4, so row 0 gets its baseline at 16 and a glyph
        // sitting on the baseline spans about 4 to 16.
        val moveY = when {
            (mSingleTxtHeight > txtHeight) -> (mSingleTxtHeight - txtHeight) / TWO_TIMES
            else -> 0F
        }
        val startY = paddingTop + mSingleTxtHeight * (index + 1) - moveY
        canvas.drawText(letter, startX, startY, paint)
    }

    /**
     * 绘制选中字符布局
     *
     * @param canvas     画布
     * @param letter     字符
     * @param index      当前字符的索引
     */
    private fun drawSelect(canvas: Canvas, letter: String, index: Int) {
        val paint = mTextPaint ?: return
        paint.color = mTextSelectColor
        paint.textSize = mTextSelectSize
        val txtWidth = paint.measureText(letter)
        val txtHeight = getTextHeight(letter, paint)

        val startX = when {
            mTextGravity == TextGravityY.GRAVITY_CENTER -> paddingStart + (mWidth - paddingStart - paddingEnd - txtWidth) / TWO_TIMES
            else -> paddingStart.toFloat()
        }
        val moveY = when {
            (mSingleTxtHeight > txtHeight) -> (mSingleTxtHeight - txtHeight) / TWO_TIMES
            else -> 0F
        }
        val startY = paddingTop + mSingleTxtHeight * (index + 1) - moveY

        // 画矩形与圆
        when (mSelectShape) {
            SelectShape.CIRCLE -> {
                // The radius is half the row height, so row bottom minus radius is the row's
                // vertical center. The circle is centered in the inner width whatever the text
                // gravity is.
                val cy = paddingTop + mSingleTxtHeight * (index + 1) - mSelectShapeRadius
                val cx = paddingStart + (mWidth - paddingStart - paddingEnd) / TWO_TIMES
                mShapePaint?.let {
                    canvas.drawCircle(cx.toFloat(), cy, mSelectShapeRadius, it)
                }
            }
            else -> {
                // Any shape value other than CIRCLE fills the whole row between the horizontal
                // paddings.
                val left = paddingStart.toFloat()
                val top = paddingTop + mSingleTxtHeight * index
                val right = mWidth - paddingEnd.toFloat()
                val bottom = paddingTop + mSingleTxtHeight * (index + 1)
                mShapePaint?.let {
                    canvas.drawRect(left, top, right, bottom, it)
                }
            }
        }

        // Text is drawn after the shape so it stays on top of it.
        canvas.drawText(letter, startX, startY, paint)
    }

    /**
     * 获取高宽，wrap_content时使用默认高宽
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Padding is added to the content default so that wrap_content leaves room for it.
        val w = getViewSize(mDefaultWidth + paddingStart + paddingEnd, widthMeasureSpec)
        val h = getViewSize(mDefaultHeight + paddingTop + paddingBottom, heightMeasureSpec)

        setMeasuredDimension(w, h)
    }

    /**
     * 获取默认高
     */
    private fun getDefaultHeight(): Int {
        if (mLetterList.isEmpty()) return 0
        var letterHeight = 0
        val paint = mTextPaint ?: return 0
        // Measures with the larger text size so a selected label also fits in its row.
        paint.textSize = if (mTextNormalSize > mTextSelectSize) mTextNormalSize else mTextSelectSize
        for (letter in mLetterList) {
            val cur = getTextHeight(letter, paint)
            if (cur > letterHeight) {
                letterHeight = cur
            }
        }
        // Height is the tallest glyph plus the offset above and below, times the label count. For
        // example, 23 labels with a 9 high glyph and an offset of 2 give 13 × 23 = 299.
        return ((letterHeight + TWO_TIMES * mDefaultOffsetWh) * mLetterList.size).toInt()
    }

    /**
     * 获取View的宽高
     *
     * @param defaultSize 默认高宽
     * @param measureSpec 通常情况下包含mode和size信息
     */
    private fun getViewSize(defaultSize: Int, measureSpec: Int): Int {
        var viewSize = defaultSize
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        // AT_MOST takes the default capped by the parent's limit, EXACTLY takes the given size,
        // and UNSPECIFIED takes the default.
        when (mode) {
            MeasureSpec.AT_MOST -> {
                viewSize = Math.min(defaultSize, size)
            }
            MeasureSpec.EXACTLY -> {
                viewSize = size
            }
            MeasureSpec.UNSPECIFIED -> {
                viewSize = defaultSize
            }
        }
        return viewSize
    }

    /**
     * 获取字符高宽
     *
     * @param letter 字符
     * @param paint  画笔
     */
    private fun getTextHeight(letter: String, paint: Paint): Int {
        // 文字高宽
        val bounds = Rect()
        paint.getTextBounds(letter, 0, letter.length, bounds)
        // Height of the glyph's tight bounds rather than the font's line height, so it differs
        // from character to character.
        return bounds.bottom - bounds.top
    }

    /**
     * 记录控件尺寸，并计算单个字符高度与选中背景半径
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mWidth = w
        mHeight = h
        // An empty list leaves the row height and radius unchanged, which avoids dividing by zero.
        if (mLetterList.isEmpty()) return
        mSingleTxtHeight = (mHeight - paddingTop - paddingBottom).toFloat() / mLetterList.size
        mSelectShapeRadius = mSingleTxtHeight / TWO_TIMES
    }

    /**
     * 手指触摸位置对应的字符
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Only DOWN and MOVE set this to true. Because it is returned, the view claims the gesture
        // on DOWN and keeps receiving the gesture's later events.
        mIsTouch = false
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                mIsTouch = true
                mPosition = getPosition(event.y)
                // An index already reported, or one outside the list, still becomes mPosition but
                // triggers no onChanged call.
                if (mPosition == mPrePosition || mPosition < 0 || mLetterList.size <= mPosition) { // 排除越界与为上一次索引的位置
                     // do nothing
                } else {
                    // 回调
                    mOnLetterChangedListener?.onChanged(mLetterList[mPosition], mPosition)
                    mPrePosition = mPosition
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Unless selection is kept, releasing or cancelling clears the highlight.
                if (!mSaveSelectStatus) {
                    mPosition = -1
                }
                mIsTouch = false
            }
            else -> {
                mIsTouch = false
            }
        }

        // Redraws on every event so the highlight follows the finger.
        invalidate()

        // onTouch fires for every event: true during DOWN and MOVE, false otherwise.
        mOnLetterChangedListener?.onTouch(mIsTouch)
        return mIsTouch
    }

    /**
     * 获取手指y轴处的字符索引
     *
     * @param y 触摸的的y轴坐标
     */
    private fun getPosition(y: Float): Int {
        // Maps y linearly onto the inner height. With height 230, no padding and 23 labels, y = 25
        // gives 25 / 230 × 23 = 2.5, truncated to index 2. A y exactly at the bottom edge gives an
        // index equal to the size, which onTouchEvent rejects.
        return if (y < paddingTop || y > mHeight - paddingBottom || mHeight <= 0 || mLetterList.isEmpty()) {
            -1
        } else {
            ((y - paddingTop) / (mHeight - paddingTop - paddingBottom) * mLetterList.size).toInt()
        }
    }

    /**
     * 重置文本字符列表
     *
     * @param mCharList 字符列表
     * @param position 默认选中的字符索引
     */
    fun resetLetterChar(mCharList: MutableList<String>, position: Int = -1) {

        // Clearing the previous index lets the next touch report any row, even one at the same
        // index as before.
        mPrePosition = -1
        // Stored without a range check; a value outside the new list highlights nothing.
        this.mPosition = position
        mLetterList = mCharList
        mDefaultHeight = getDefaultHeight()
        if (mLetterList.isNotEmpty()) {
            // Recomputes the rows with the current height right away. If requestLayout then
            // changes the height, onSizeChanged recomputes them again.
            mSingleTxtHeight = (mHeight - paddingTop - paddingBottom).toFloat() / mLetterList.size
            mSelectShapeRadius = mSingleTxtHeight / TWO_TIMES
        }
        requestLayout()
        invalidate()
    }

    /**
     * 选中指定字符
     */
    fun selectChar(char: String) {
        // Returns early for an unknown label or for one already both selected and reported. This
        // method never calls the listener.
        val index = mLetterList.indexOf(char)
        if (index < 0 || (mPrePosition == index && mPosition == index)) return
        mPosition = index
        // Setting mPrePosition as well means a touch on this same row does not report it again.
        mPrePosition = index
        invalidate()
    }

    /**
     * 设置监听
     */
    fun setOnLetterChangedListener(onChanged: ((letter: String, position: Int) -> Unit) , onTouch: ((isTouch: Boolean) -> Unit) ) {
        // Wraps the two functions in one listener; like the other overload, it replaces any
        // listener set before.
        mOnLetterChangedListener = object : OnLetterChangedListener {
            override fun onChanged(letter: String, position: Int) = onChanged.invoke(letter, position)

            override fun onTouch(isTouch: Boolean) = onTouch.invoke(isTouch)
        }
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        mOnLetterChangedListener = listener
    }

    /**
     * 字符改变监听
     */
    interface OnLetterChangedListener {
        /**
         * 选中字符改变
         *
         * @param letter 当前字符
         * @param position 所在索引
         */
        fun onChanged(letter: String, position: Int)

        /**
         * 触摸改变
         *
         * @param isTouch 是否在触摸中
         */
        fun onTouch(isTouch: Boolean)
    }

    /**
     * 字符背景样式
     */
    @IntDef(SelectShape.CIRCLE, SelectShape.SQUARE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SelectShape {
        companion object {
            /**
             * drawSelect treats any value other than CIRCLE as a rectangle.
             */
            const val CIRCLE = 0x01 // 圆
            const val SQUARE = 0x02 // 矩形
        }
    }

    /**
     * 字符在水平方向的对齐方式
     */
    @IntDef(TextGravityY.GRAVITY_START, TextGravityY.GRAVITY_CENTER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TextGravityY {
        companion object {
            const val GRAVITY_START = 0x01 // 顶格
            /**
             * Only GRAVITY_CENTER centers text; any other value starts it at paddingStart.
             */
            const val GRAVITY_CENTER = 0x02 // 居中
        }
    }
}
