/*
 * Fills its canvas with a background color and tiles a text string over it along rotated rows and
 * columns, sized from a host view. The Builder gathers text, angle, dp sizes and colors, and the
 * constructor turns the dp values into pixels with the display density and prepares one Paint.
 * Each draw runs calculateParams in a fixed order: border from the view's measured size, then step
 * from the text bounds, then start position. The draw loop then walks the shared cursor fields
 * curX/curY column by column.
 */
package com.taobao.selvodor.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

public class WaterMarkDrawable extends Drawable {

    /**
     * Builder default angle; Canvas.rotate treats positive degrees as clockwise, so -20 turns the
     * grid counterclockwise.
     */
    private static final int WATER_MARK_ROTATE_DEGREE = -20;

    /**
     * Public and mutable; a Builder copies it only when non-null at construction, so later changes
     * don't reach builders already created.
     */
    public static String WATER_MARK_DEFAULT_TEXT; // 水印文案
    private static final int WATER_MARK_DEFAULT_COLOR = 0xffdddddd; // 水印文本默认的颜色
    private static final int WATER_MARK_DEFAULT_BG_COLOR = 0xffeeeeee; // 水印默认的背景颜色
    private static final int WATER_MARK_DEFAULT_SIZE_DP = 12; // 水印文字大小 默认12dp
    /**
     * Default gaps in dp, added to the text bounds to form the step between neighbouring marks.
     */
    private static final int WATER_MARK_DEFAULT_SPACE_WIDTH_DP = 45;
    private static final int WATER_MARK_DEFAULT_SPACE_HEIGHT_DP = 45;

    /**
     * Supplies the tiled area's measured size and the Context for density; while null, draw paints
     * nothing.
     */
    private View decorView;
    private Paint textPaint;
    /**
     * Reused by getTextBounds so each draw doesn't allocate.
     */
    private Rect rect = new Rect();

    private float stepX = 0;
    private float stepY = 0;
    /**
     * Cursor shared by setInitXY and the draw loop; it must be reset before every pass.
     */
    private float curX = 0;
    private float curY = 0;

    private String waterMarkText; // 水印文案
    private int textColor; // 水印文本颜色
    private int bgColor; // 水印背景颜色
    private int rotateDegree; // 水印旋转角度
    private int textSizeDp; // 水印字体大小 dp格式
    private int textSizePx; // 水印字体大小
    private int waterMarkSpaceWidthDp; // 水印左右间距 dp格式
    private int waterMarkSpaceHeightDp; // 水印上下间距 dp格式
    private int waterMarksSpaceWidthPx;
    private int waterMarksSpaceHeightPx;

    private int waterMarkTextWidth;
    private int waterMarkTextHeight;
    private int waterMarkStartX;
    private int waterMarkStartY;
    private int waterMarkEndX;
    private int waterMarkEndY;

    /**
     * Pixel values round to nearest: 12 dp at density 3.0 gives 12*3+0.5=36.5, truncated to 36 px.
     */
    private void init(View decorView, String waterMarkText, int rotateDegree, int textSizeDp, int textColor, int bgColor, int waterMarkSpaceWidthDp, int waterMarkSpaceHeightDp) {
        this.decorView = decorView;
        this.waterMarkText = waterMarkText;
        this.rotateDegree = rotateDegree;
        this.textSizeDp = textSizeDp;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.waterMarkSpaceWidthDp = waterMarkSpaceWidthDp;
        this.waterMarkSpaceHeightDp = waterMarkSpaceHeightDp;

        this.textSizePx = dip2px(decorView.getContext(), this.textSizeDp);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.textSizePx);
        textPaint.setColor(this.textColor);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        waterMarksSpaceWidthPx = dip2px(this.decorView.getContext(), this.waterMarkSpaceWidthDp);
        waterMarksSpaceHeightPx = dip2px(this.decorView.getContext(), this.waterMarkSpaceHeightDp);
    }

    /**
     * Recomputes the paint and pixel gaps from values already in the fields, changing only the
     * view.
     */
    private void init(View decorView) {
        this.decorView = decorView;

        this.textSizePx = dip2px(decorView.getContext(), this.textSizeDp);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.textSizePx);
        textPaint.setColor(this.textColor);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        waterMarksSpaceWidthPx = dip2px(this.decorView.getContext(), this.waterMarkSpaceWidthDp);
        waterMarksSpaceHeightPx = dip2px(this.decorView.getContext(), this.waterMarkSpaceHeightDp);
    }

    // 计算开始，结束，及最远点
    private void calculateBorder() {
        if (decorView == null) {
            return;
        }

        // Measured sizes are zero until the view has gone through a measure pass.
        int waterMarkHeight = this.decorView.getMeasuredHeight();
        int waterMarkWidth = this.decorView.getMeasuredWidth();

        // cos(90-|deg|) equals sin|deg|; starting left by height*sin keeps the rotated grid
        // covering the left edge, e.g. height 1000 at 20 degrees gives startX -342.
        double cos = (Math.cos(Math.toRadians(90 - Math.abs(rotateDegree))));

        waterMarkStartX = -(int) (waterMarkHeight * cos);

        // atan(w/h) is the diagonal's angle from vertical; the cosine of that angle minus the
        // rotation projects the diagonal onto the rotated vertical axis. For 600x800 at 20
        // degrees: diagonal 1000, 36.87-20=16.87 degrees, cos 0.957, endY 956.
        double waterMarkLen = Math.sqrt(waterMarkWidth * waterMarkWidth + waterMarkHeight * waterMarkHeight);
        double tan = waterMarkWidth / (double) waterMarkHeight;
        int rotate = Math.abs(rotateDegree);
        double radians = Math.toRadians(rotate);

        waterMarkEndX = waterMarkWidth;
        waterMarkEndY = (int) (Math.cos(Math.abs(Math.atan(tan) - radians)) * waterMarkLen);
    }

    // 计算 步长，初始坐标
    private void calculateStepInitXY() {
        // Skips the border step, so it relies on start and end values left by an earlier
        // calculateParams.
        calculateStep();
        setInitXY();
    }

    /**
     * Order matters: the border sets waterMarkStartX and the step sets waterMarkTextHeight, and
     * setInitXY reads both.
     */
    private void calculateParams() {
        calculateBorder();
        calculateStep();
        setInitXY();
    }

    private void calculateStep() {
        // Tight ink bounds; with a 120x30 text and 90 px gaps, stepX is 210 and stepY 120.
        textPaint.getTextBounds(waterMarkText, 0, waterMarkText.length(), rect);
        waterMarkTextWidth = rect.width();
        waterMarkTextHeight = rect.height();
        stepX = waterMarkTextWidth + this.waterMarksSpaceWidthPx;
        stepY = waterMarkTextHeight + this.waterMarksSpaceHeightPx;
    }

    private void setInitXY() {
        curX = waterMarkStartX;
        // drawText takes a baseline y, so the first row starts one text height down to keep its
        // glyphs inside.
        curY = waterMarkTextHeight;
    }

    /**
     * 绘制水印
     */
    private void drawWaterMark(Canvas canvas) {
        // Null or empty text skips everything, the background fill included.
        if (TextUtils.isEmpty(waterMarkText)) {
            return;
        }

        // Recomputed on every draw so changes to the view's size are picked up.
        calculateParams();

        // save/restore keeps the rotation from affecting later drawing on the same canvas.
        canvas.save();
        // Rotates about the canvas origin (0,0).
        canvas.rotate(rotateDegree);
        // 设置背景色
        canvas.drawColor(bgColor);

        // The row limit is extended by one text height so a last row whose baseline passes endY
        // still shows.
        while (curX <= waterMarkEndX) {
            while (curY <= (waterMarkEndY + waterMarkTextHeight)) {
                // 绘制
                canvas.drawText(waterMarkText, curX, curY, textPaint);
                curY += stepY;
            }
            curX += stepX;
            // Every column restarts at the same Y, so marks line up in rotated space.
            curY = waterMarkTextHeight;
        }

        canvas.restore();
    }

    private WaterMarkDrawable(Builder builder) {
        init(builder.view, builder.text, builder.degree, builder.textSizeDp, builder.textColor, builder.bgColor, builder.widthMarginDp, builder.heightMarginDp);

    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to nearest.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (decorView == null) {
            return;
        }
        drawWaterMark(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * 0 equals PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * 构造器
     */
    public static class Builder {

        /**
         * Defaults come from the class constants; text stays null unless the shared default or
         * setText supplies one.
         */
        private View view;
        private String text;
        private int degree = WATER_MARK_ROTATE_DEGREE;
        private int textSizeDp = WATER_MARK_DEFAULT_SIZE_DP;
        private int textColor = WATER_MARK_DEFAULT_COLOR;
        private int bgColor = WATER_MARK_DEFAULT_BG_COLOR;
        private int widthMarginDp = WATER_MARK_DEFAULT_SPACE_WIDTH_DP; // 水印左右间距
        private int heightMarginDp = WATER_MARK_DEFAULT_SPACE_HEIGHT_DP; // 水印上下间距

        public Builder(View view) {
            this.view = view;
            if (WATER_MARK_DEFAULT_TEXT != null) {
                this.text = WATER_MARK_DEFAULT_TEXT;
            }
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDegree(int degree) {
            this.degree = degree;
            return this;
        }

        public Builder setTextSizeDp(int textSizeDp) {
            this.textSizeDp = textSizeDp;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setWidthMarginDp(int widthMarginDp) {
            this.widthMarginDp = widthMarginDp;
            return this;
        }

        public Builder setHeightMarginDp(int heightMarginDp) {
            this.heightMarginDp = heightMarginDp;
            return this;
        }

        /**
         * Each call builds a new drawable from the current values; init calls getContext on the
         * view, so a null view throws NullPointerException.
         */
        public WaterMarkDrawable create() {
            return new WaterMarkDrawable(this);
        }

    }

}
