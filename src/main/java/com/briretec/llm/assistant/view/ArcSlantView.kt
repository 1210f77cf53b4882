package com.briretec.llm.assistant.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.briretec.llm.assistant.main.R

class ArcSlantView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.BLUE // 默认颜色
    }
    private val path = Path()//路径
    private var arcRadius = 50f // 默认弧度圆半径，可通过 Activity 配置
    private var slantAngle = 15f  // 默认倾斜角度，可通过 Activity 配置
    private var mBackgroundColor = Color.GRAY

    init {
        context.obtainStyledAttributes(attrs, R.styleable.AhArcSlantView).apply {
            // getDimension yields pixels. Missing attributes keep the defaults above.
            arcRadius = getDimension(R.styleable.AhArcSlantView_ahAicArcRadius, arcRadius)
            slantAngle = getFloat(R.styleable.AhArcSlantView_ahAicSlantAngle, slantAngle)
            mBackgroundColor = getColor(R.styleable.AhArcSlantView_ahAicBackcolor, mBackgroundColor)
        }.recycle()
        // This runs after the attributes are read, so the XML color replaces the paint's blue
        // default.
        paint.color = mBackgroundColor
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()

        // 清除路径
        path.reset()

        // 计算斜边的偏移量（根据角度计算）
        val slantOffset = (kotlin.math.tan(Math.toRadians(slantAngle.toDouble())) * height).toFloat()

        // 左边缘（左上角圆弧）
        path.moveTo(arcRadius, 0f)  // 从左上角圆弧开始
        // Sweeps counterclockwise from the top (-90°) to the left (180°). With forceMoveTo false,
        // the arc joins the current point.
        path.arcTo(0f, 0f, arcRadius * 2, arcRadius * 2, -90f, -90f, false)  // 画左上角的圆弧
        path.lineTo(0f, height - arcRadius)  // 左边垂直到底部
        // Ends at (arcRadius, height). The radius is not clamped, so the corners overlap when 2 *
        // arcRadius exceeds the height.
        path.arcTo(0f, height - arcRadius * 2, arcRadius * 2, height, -180f, -90f, false)  // 左下角圆弧

        // 斜边：从底部左下角开始向右上角方向倾斜
        path.lineTo(width - slantOffset, height) // 底边右下角
        // The bottom edge stops at width - tan(angle) * height. For example, height 200 at 15° gives
        // an offset of about 53.6, so with width 200 x is about 146.4; at 45° the offset equals the
        // height. The FILL style closes the path back along the top.
        path.lineTo(width, 0f)  // 右上角

        // 绘制路径
        canvas.drawPath(path, paint)
    }

    fun setArcRadius(radius: Float) {
        arcRadius = radius
        invalidate()
    }

    fun setCustomBackgroundColor(color: Int) {
        this.mBackgroundColor = color
        paint.color = color
        invalidate()
    }

    fun setSlantAngle(angle: Float) {
        slantAngle = angle
        invalidate()
    }
}
