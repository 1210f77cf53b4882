/*
 * Draws readings as a line chart: a dashed y-axis grid with value labels, smooth curve segments
 * with a gradient fill beneath, ringed points labelled with their values, and an optional legend
 * row. showData or showExample filter the items, copy their values into the values array, resize
 * the view's layout height from the computed axis range, and request a redraw. Each onDraw pass
 * draws the axis first. That step records the pixel rows of the top and bottom ticks and the width
 * of the axis labels, and the curve, fill and legend read this shared state afterwards. Axis
 * bounds snap the data extremes to multiples of mGap, and points are spaced so that seven fit
 * across the width.
 */
package com.taobao.alijk.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线图
 */
public class JKCurveChart extends View {
    /**
     * Readings copied from mItemList in the same order, so index i here matches item i there;
     * getMaxAndMin reads values[0], so the axis code needs at least one valid item.
     */
    private float[] values;
    /**
     * Holds only the items that passed isValid in the last non-empty list given to setItemList;
     * while it is empty, animatedDraw paints nothing.
     */
    private List<LineChartItem> mItemList;

    private final static String TAG = "JKCurveChart";
    //坐标颜色
    private int mCoordColor = Color.GRAY;
    /**
     * Color of every curve segment; points and their value labels use each item's own color
     * instead.
     */
    private int mLineColor = 0xFF3CE1D2;
    //曲线填充渐变色开始
    private int mShadowStart = 0x0C1CBFA6;
    //曲线填充渐变色结束
    private int mShadowEnd = 0x0C3CE1D2;
    // 点阴影模糊的范围
    private int mPointShadowRadius = 2;
    // 点阴影模糊在Y轴的偏移量
    private int mPointShadowY = 1;
    //点阴影颜色
    private int mPointShadowColor = 0x33000000;
    // 坐标距离左边距，距离底部距离，小局上判断距离顶边距
    private int mPadding = 10;
    //左边坐标单位阶梯高度
    private int mGapHeight = 50;

    /**
     * Pixel width of the top axis label, measured in drawCoordLineAndText on each draw; the x of
     * every point and the gap left in each dashed grid line depend on it.
     */
    private float mCoordLineTextWidth = 0;
    /**
     * Index 0 is the pixel y of the bottom tick and index 1 that of the top tick, filled in by
     * drawCoordLineAndText; since y grows downward, index 0 holds the larger number. Fill, point
     * placement and legend read it, so they must be drawn after the axis in the same pass.
     */
    private float[] mMinAndMaxPointY = new float[2];
    private int mWidth, mHeight;
    //强制显示点数
    private int mShowPointCount = 7;
    //坐标数字距离虚线的间隔
    private int mCoordLineTextMargin = 4;
    private Context mContext;
    private Paint mPointPaint;
    // Y坐标轴线条画笔
    private Paint mCoordPaint;
    // Y坐标轴字体画笔
    private Paint mCoordTextPaint;
    private Paint mTextPoint;
    // 曲线线条画笔
    private Paint mLinePaint;
    private Paint mLineFillPaint;
    /**
     * Non-null only while the sample data from showExample is shown; drawOthers paints it at the
     * top right, and isExample tests it.
     */
    private String mExampleInfo = null;
    private static final String LOW = "偏低";
    private static final String NORMAL = "正常";
    private static final String HIGH = "偏高";
    /**
     * Legend entries, one per reading category; drawHintTitle reads only their titles and colors.
     */
    private List<LineChartItem> mTypeSet;

    private String mUnit = "(mmol/L)";
    private Path mPath;
    private Rect mBounds;

    /**
     * Value step between neighbouring y-axis ticks; axis bounds are multiples of it. It is an int
     * divisor in getMinAndMaxCoord, so a coordGap of 0 throws ArithmeticException there.
     */
    private int mGap = 5;
    /**
     * Point diameter, given in dp and turned into pixels by init; point y positions and the
     * computed view height are offset by it.
     */
    private int mIndicWidth = 8;
    private static int DEFAULT_HEIGHT = 150;
    private int mInitWidth = 0;
    private boolean isShowHintBlock = true;

    public JKCurveChart(Context context) {
        this(context, null);
    }

    public JKCurveChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JKCurveChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads showHintBlock and coordGap from the JKLineChart styleable; recycle sits in finally
        // so the TypedArray is returned even if a read throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.JKLineChart, 0, 0);
        try {
            isShowHintBlock = a.getBoolean(R.styleable.JKLineChart_showHintBlock, true);
            mGap = a.getInt(R.styleable.JKLineChart_coordGap, mGap);
        } finally {
            a.recycle();
        }

        init(context);
    }

    /**
     * A null or empty list returns before anything changes, so the previous data stays on screen.
     * Otherwise invalid items are dropped, values is rebuilt from the rest, the height is
     * recomputed if any remain, and invalidate schedules onDraw.
     */
    private void setItemList(List<LineChartItem> itemList) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        mItemList.clear();
        for (LineChartItem item : itemList) {
            if (item.isValid()) {
                mItemList.add(item);
            }
        }
        int length = mItemList.size();
        values = new float[mItemList.size()];
        for (int i = 0; i < length; i++) {
            values[i] = mItemList.get(i).value;
        }
        if (length > 0) {
            computerHeight();
        }
        invalidate();
    }

    /**
     * Clearing the caption only for a non-empty list keeps it paired with the example data when
     * setItemList ignores an empty list.
     */
    public void showData(List<LineChartItem> itemList) {
        if (itemList != null && itemList.size() > 0) {
            mExampleInfo = null;
        }
        setItemList(itemList);
    }

    public void showExample() {
        // Loads seven fixed sample readings and the caption; isExample stays true until showData
        // receives a non-empty list.
        mExampleInfo = getContext().getString(R.string.jk_chart_example);
        setItemList(getExampleLineCharts());
    }

    public boolean isExample() {
        return mExampleInfo != null;
    }

    /**
     * The sample spans 5.5 to 12.5, so with mGap 5 getMinAndMaxCoord gives an axis of 5, 10, 15.
     */
    private List<LineChartItem> getExampleLineCharts() {
        List<LineChartItem> itemList = new ArrayList<LineChartItem>();
        itemList.add(new LineChartItem(5.5f, NORMAL));
        itemList.add(new LineChartItem(10f, HIGH));
        itemList.add(new LineChartItem(7.5f, NORMAL));
        itemList.add(new LineChartItem(12.5f, HIGH));
        itemList.add(new LineChartItem(8.5f, HIGH));
        itemList.add(new LineChartItem(7.0f, NORMAL));
        itemList.add(new LineChartItem(6.3f, NORMAL));
        return itemList;
    }

    /**
     * 根据左边的最大最小坐标值，设置自适应控件高度
     */
    private void computerHeight() {
        // The height is one mGapHeight row per tick, plus three paddings and two point diameters,
        // matching the rows drawCoordLineAndText places at y = mGapHeight * n. Example: axis 5..15
        // with mGap 5 gives diff 2, three rows, height = 3*mGapHeight + 3*mPadding +
        // 2*mIndicWidth.
        float[] result = getMinAndMaxCoord();
        float diff = (result[1] - result[0]) / mGap;
        float v = mGapHeight * (diff + 1);
        int height = (int) (v + mPadding * 2 + mIndicWidth * 2 + mPadding);
        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams returns null until the view has been given layout params, so data must
        // be set only after the view is placed in a layout.
        params.height = height;
        setLayoutParams(params);
        new StringBuilder().append("HEIGHT:").append(height);
    }


    /**
     * Converts the dp-valued size fields to pixels in place, so it must run once per instance; a
     * second call would scale them again.
     */
    private void init(Context context) {
        mContext = context;
        // A software layer makes the setShadowLayer used in drawPoint render on circles, which
        // hardware acceleration does not do on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mItemList = new ArrayList<LineChartItem>();
        mPadding = dip2px(context, mPadding);
        mIndicWidth = dip2px(context, mIndicWidth);
        // Replaces the 30 from the field declaration further down, because field initializers run
        // before the constructor body.
        mHintTitleHeight = dip2px(context, 40);
        mGapHeight = dip2px(context, mGapHeight);
        DEFAULT_HEIGHT = dip2px(context, DEFAULT_HEIGHT);
        mCoordLineTextMargin = dip2px(getContext(), mCoordLineTextMargin);
        mPointShadowRadius = dip2px(getContext(), mPointShadowRadius);
        mPointShadowY = dip2px(getContext(), mPointShadowY);
        mBounds = new Rect();
        mPath = new Path();
        initPaint();
        initHintTitleList();
    }

    private void initPaint() {
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCoordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPoint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCoordPaint.setColor(mCoordColor);
        mCoordPaint.setTextSize(dip2px(mContext, 14));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dip2px(getContext(), 2));

        // No text size is set here; drawOthers and drawCoordLineAndText set 12 or 14 dp before
        // each use.
        mCoordTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCoordTextPaint.setColor(mCoordColor);
        mCoordTextPaint.setTextAlign(Paint.Align.LEFT);

        mLineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mWidth drives all horizontal layout; mHeight is reduced by the legend height when the
        // legend is shown.
        mWidth = w;
        mHeight = h;
        if (isShowHintBlock)
            mHeight -= mHintTitleHeight;
    }

    private int mHintTitleHeight = 30;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        animatedDraw(canvas);
        canvas.restore();
    }

    /**
     * Order matters: the axis pass sets mCoordLineTextWidth and mMinAndMaxPointY, which the curve
     * and legend read, and each later draw paints over the earlier ones.
     */
    private void animatedDraw(Canvas canvas) {
        if (mItemList == null || mItemList.size() == 0) {
            return;
        }
        drawCoordLineAndText(canvas);
        drawOthers(canvas);
        drawLineAndPoints(canvas);
        if (isShowHintBlock)
            drawHintTitle(canvas);
    }

    /**
     * The list order HIGH, NORMAL, LOW sets the left-to-right legend order; drawHintTitle never
     * reads the numeric arguments.
     */
    private void initHintTitleList() {
        mTypeSet = new ArrayList<LineChartItem>();
        mTypeSet.add(new LineChartItem(1, HIGH));
        mTypeSet.add(new LineChartItem(2, NORMAL));
        mTypeSet.add(new LineChartItem(3, LOW));
    }

    /**
     * The unit sits at the left and the example caption is right-aligned, both with baselines at
     * half a grid row, above the first tick row at mGapHeight. The 12 dp size set here is reset to
     * 14 dp by drawCoordLineAndText on the next draw.
     */
    private void drawOthers(Canvas canvas) {
        try {
            if (!TextUtils.isEmpty(mUnit)) {
                mCoordTextPaint.setTextSize(dip2px(getContext(), 12));
                canvas.drawText(mUnit, mPadding, mGapHeight / 2, mCoordTextPaint);
            }
            if (!TextUtils.isEmpty(mExampleInfo)) {
                mCoordTextPaint.setTextSize(dip2px(getContext(), 14));

                mCoordTextPaint.getTextBounds(mExampleInfo, 0, mExampleInfo.length(), mBounds);

                canvas.drawText(mExampleInfo, mWidth - mPadding - mBounds.width(), mGapHeight / 2, mCoordTextPaint);
            }
        } finally {
        }
    }


    /**
     * Splits the width inside the two side paddings into equal blocks, one per legend entry, and
     * places the row 2*mPadding below the bottom tick. oneCenterWith is the space a block has left
     * after padding, ring and title, and half of it shifts startX to centre them. Example: width
     * 1000, padding 30 and three entries give blockWidth (1000 - 60) / 3 = 313.
     */
    private void drawHintTitle(Canvas canvas) {
        try {
            int blockWidth = (mWidth - mPadding * 2) / mTypeSet.size();

            float top = mMinAndMaxPointY[0] + mPadding * 2;

            for (int i = 0; i < mTypeSet.size(); i++) {
                LineChartItem item = mTypeSet.get(i);
                String title = item.title;

                mTextPoint.setTextSize(dip2px(mContext, 14));
                mTextPoint.setColor(mCoordColor);
                mTextPoint.getTextBounds(title, 0, title.length(), mBounds);
                int a = mIndicWidth + dip2px(getContext(), 2);
                int oneCenterWith = blockWidth - (mPadding + a + mBounds.width());
                float startX = oneCenterWith / 2 + i * blockWidth;
                // The title baseline is a below the row top, level with the bottom of the ring,
                // which is centred at top + a/2 with radius a/2.
                canvas.drawText(title, mPadding * 2 + startX + dip2px(getContext(), 14),
                        a + top
                        , mTextPoint);

                // 色块
                int color = item.color;
                drawPoint(canvas, startX + mPadding + a / 2,
                        top + a / 2, color,
                        a / 2,
                        dip2px(getContext(), 2));
            }
        } finally {
        }
    }

    /**
     * 获取点的宽度和点文字显示的宽度中最大的
     */
    private int getPointAndPointTextRegionWith(String text, Paint paint) {
        // Returns the wider of the point diameter and the text's measured width, or just the
        // diameter when there is no text or paint. This keeps the first and seventh labels inside
        // the plot.
        try {
            if (!TextUtils.isEmpty(text) && paint != null) {
                paint.getTextBounds(text, 0, text.length(), mBounds);
                if (mIndicWidth >= mBounds.width())
                    return mIndicWidth;
                else
                    return mBounds.width();
            } else
                return mIndicWidth;
        } finally {
        }
    }


    /**
     * Plot width is the view width less three paddings and the axis label width, less half the
     * first point's region. It is always split into mShowPointCount - 1 steps, so seven points
     * span it: fewer points stop short of the right edge, and points past the seventh lie beyond
     * it.
     */
    private void drawLineAndPoints(Canvas canvas) {
        //减去两边padding的距离
        float eachWidth = mWidth - mPadding * 2 - mCoordLineTextWidth - mPadding;
        mTextPoint.setTextSize(dip2px(mContext, 14));
        int firstPointTextWidth = 0;
        if (values.length > 0) {
            firstPointTextWidth = getPointAndPointTextRegionWith(String.valueOf(values[0]), mTextPoint);
            eachWidth -= firstPointTextWidth / 2;
        }
        // The seventh point's region is reserved only when that point exists; with fewer values
        // only the first point's half-width is taken off.
        if (values.length >= (mShowPointCount)) {
            eachWidth -= getPointAndPointTextRegionWith(String.valueOf(values[(mShowPointCount - 1)]), mTextPoint) / 2;
        }

        float startX;
        float startY;
        float endX;
        float endY;
        int pointColor;
        int valueLength = values.length;
        for (int i = 0; i < valueLength; i++) {
            String title = mItemList.get(i).title;
            // An item titled 默认 stops drawing for it and every later item; the segment leading
            // into it was already drawn with the previous point.
            if (title != null && title.equals("默认")) {
                return;
            }
            float value = values[i];
            pointColor = mItemList.get(i).color;
            // Example: step 100, padding 30, label width 40 and firstWidth 10 put point 2 at 30 +
            // 40 + 200 + 30 + 10 = 310.
            startX = mPadding + mCoordLineTextWidth + (eachWidth / (mShowPointCount - 1)) * i + mPadding;
            int firstWidth = firstPointTextWidth / 2;
            startX += firstWidth;
            // getPointYByValue subtracts a full diameter and half is added back here, so point
            // centres sit half a diameter above the mapped row.
            startY = getPointYByValue(value) + mIndicWidth / 2;

            //不是最后一个点
            if (i < valueLength - 1) {
                endX = mPadding + mCoordLineTextWidth + (eachWidth / (mShowPointCount - 1)) * (i + 1) + mPadding;
                endX += firstWidth;
                endY = getPointYByValue(values[i + 1]) + mIndicWidth / 2;

                // Both Bezier control points share the midpoint x, giving horizontal tangents at
                // each point so that neighbouring segments join smoothly.
                float controlX = (startX + endX) / 2;
                // 先绘制填充色，然后才绘制曲线，防止填充色覆盖曲线
                drawCurveFillLine(canvas, startX, startY, endX, endY, controlX);
                drawCurveLine(canvas, startX, startY, endX, endY, controlX);
            }
            // 曲线上的点需要绘制在曲线的上层，防止被覆盖，所以要放在曲线绘制方法的下方
            drawPoint(canvas, startX, startY, pointColor, mIndicWidth / 2, dip2px(getContext(), 2));

            // 点上的文字
            drawPointText(canvas, startX, startY, String.valueOf(value), pointColor);

        }

    }

    /**
     * Draws a ring. A stroked circle of radius width is drawn with a drop shadow, then a white
     * disc of radius width - circleWidth/2 fills the inside up to the stroke's inner edge. The
     * shadow is cleared before the disc so the white fill casts none.
     */
    private void drawPoint(Canvas canvas, float startX, float startY, int pointColor, int width, int circleWidth) {
        mPointPaint.setColor(pointColor);

        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeWidth(circleWidth);
        mPointPaint.setShadowLayer(mPointShadowRadius, 0, mPointShadowY, mPointShadowColor);
        canvas.drawCircle(startX, startY, width, mPointPaint);

        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.clearShadowLayer();
        canvas.drawCircle(startX, startY, width - circleWidth / 2, mPointPaint);
    }

    /**
     * Centres the text horizontally on the point; the baseline sits half the text height plus 0.4
     * padding above the point centre.
     */
    private void drawPointText(Canvas canvas, float startX, float startY, String text, int pointTextColor) {
        try {
            mTextPoint.setColor(pointTextColor);
            mTextPoint.setTextSize(dip2px(mContext, 14));
            mTextPoint.getTextBounds(text, 0, text.length(), mBounds);
            canvas.drawText(text, startX - mBounds.width() / 2, startY - mInitWidth / 2 - mBounds.height() / 2 - mPadding * 0.4f, mTextPoint);
        } finally {
        }
    }


    /**
     * mPath is reset first because the fill and the grid lines also use it.
     */
    private void drawCurveLine(Canvas canvas, float startX, float startY, float endX, float endY, float controlX) {
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(dip2px(getContext(), 2));
        mPath.reset();
        mPath.moveTo(startX, startY);
        mPath.cubicTo(controlX, startY, controlX, endY, endX, endY);
        canvas.drawPath(mPath, mLinePaint);
    }

    /**
     * Builds a closed area under one segment: up from the bottom tick row at startX, along the
     * same curve as drawCurveLine, then down at endX; filling closes it along the bottom row. A
     * new gradient from mShadowStart to mShadowEnd is made for each segment.
     */
    private void drawCurveFillLine(Canvas canvas, float startX, float startY, float endX, float endY, float controllX) {
        LinearGradient shader = new LinearGradient(0, 0, mMinAndMaxPointY[1], mMinAndMaxPointY[0], mShadowStart, mShadowEnd, Shader.TileMode.CLAMP);
        mLineFillPaint.setShader(shader);
        mPath.reset();
        mPath.moveTo(startX, mMinAndMaxPointY[0]);
        mPath.lineTo(startX, startY);
        mPath.cubicTo(controllX, startY, controllX, endY, endX, endY);
        mPath.lineTo(endX, mMinAndMaxPointY[0]);
        canvas.drawPath(mPath, mLineFillPaint);
    }

    /**
     * Maps a value linearly: the top axis value lands on the top tick row, the bottom value on the
     * bottom row, and one point diameter is subtracted. Example: rows at G, 2G and 3G for axis
     * 5..15 put 12.5 at G + 2G/10*2.5 - d = 1.5G - d. A zero range puts every value on the top
     * row.
     */
    private float getPointYByValue(float value) {
        //数组顺序是由小到大的，所以0为坐标系y最小数，1为最大值
        // 例如：1-5，则top为1，bottom为5
        float[] result = getMinAndMaxCoord();
        float pointAreaHeight = mMinAndMaxPointY[0] - mMinAndMaxPointY[1];
        float coordAreaHeight = result[1] - result[0];
        if (coordAreaHeight != 0) {
            return mMinAndMaxPointY[1] + pointAreaHeight / coordAreaHeight * (result[1] - value) - mIndicWidth;
        } else {
            return mMinAndMaxPointY[1] - mIndicWidth;
        }
    }

    /**
     * Walks the axis from the top value down by mGap, drawing each label at the left with its
     * baseline at mGapHeight * n, n starting at 1, and a dashed line through the label's vertical
     * middle. The first row's y becomes mMinAndMaxPointY[1] and row number coordCount becomes [0].
     * Example: axis 5..15 with mGap 5 gives labels 15, 10, 5 at G, 2G, 3G.
     */
    private void drawCoordLineAndText(Canvas canvas) {
        try {
            float[] minAndMaxValue = getMinAndMaxCoord();
            //y坐标轴最大值和最小值之间的
            float diff = (minAndMaxValue[1] - minAndMaxValue[0]) / mGap;
            //坐标数目+坐标标题
            float coordCount = diff + 1;

            //坐标字体大小
            mCoordTextPaint.setTextSize(dip2px(getContext(), 14));

            String temp = "";
            temp = "" + (int) minAndMaxValue[1];
            mCoordTextPaint.getTextBounds(temp, 0, temp.length(), mBounds);
            mCoordLineTextWidth = mBounds.width();
            float start = minAndMaxValue[1];
            int num = 1;
            float lastY = 0;
            while (start >= minAndMaxValue[0]) {
                String text = "" + (int) start;
                lastY = mGapHeight * num;
                if (num - 1 == 0) {
                    mMinAndMaxPointY[1] = lastY;
                } else if (num - 1 == coordCount - 1) {
                    mMinAndMaxPointY[0] = lastY;
                }
                mCoordTextPaint.getTextBounds(text, 0, text.length(), mBounds);
                canvas.drawText(text, mPadding, lastY, mCoordTextPaint);
                //画一条坐标线
                drawCoordLine(canvas, lastY - mBounds.height() / 2);
                //递减下一个坐标刻度
                start -= mGap;
                num++;
            }
        } finally {

        }
    }

    /**
     * Draws two dashed pieces on one row: one from the left edge to just before the label, one
     * from just past the label width to the right edge, leaving mCoordLineTextMargin clear on each
     * side. The dashes run 5 px on, 10 px off.
     */
    private void drawCoordLine(Canvas canvas, float y) {

        mPath.reset();
        mPath.moveTo(0, y);
        mPath.lineTo(mPadding - mCoordLineTextMargin, y);
        mPath.moveTo(mPadding + mCoordLineTextWidth + mCoordLineTextMargin, y);
        mPath.lineTo(mWidth, y);
        //虚线
        mCoordPaint.setStyle(Paint.Style.STROKE);
        PathEffect e1 = new DashPathEffect(new float[]{5, 10}, 1);
        mCoordPaint.setPathEffect(e1);
        canvas.drawPath(mPath, mCoordPaint);
    }

    /**
     * Multiplies by display density and rounds half up by adding 0.5 before truncating; 10 dp at
     * density 2.75 gives 27.5 + 0.5, so 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding; 28 px at density 2.75 gives 10.18 + 0.5, so 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 返回y坐标点结果中的最大和最小值
     *
     * @return float数组中0为最小，1为最大
     */
    private float[] getMinAndMaxCoord() {
        // For the lower bound, Math.round(min - 0.5f) equals floor(min), and integer division
        // drops it to a multiple of mGap. For the upper bound, max + mGap - 0.5 is rounded by
        // floor and truncated to a multiple of mGap. Example: data 5.5..12.5 with mGap 5 gives 5,
        // and floor(17.0) = 17 becomes 15.
        float[] data = getMaxAndMin(values);
        float[] result = new float[2];
        float min = data[0];
        float max = data[1];

        result[0] = Math.round(min - 0.5f) / mGap * mGap;
        max = floor(max + mGap - 0.5f);
        result[1] = (int) (max / mGap) * mGap;

        float diff = (result[1] - result[0]) / mGap;
        float coordCount = diff + 1;
        // Spans of one or two ticks are widened upward to three; with every value at 6, the axis
        // 5..10 has two ticks and becomes 5..15.
        if (coordCount == 2) {
            result[1] += mGap;
        } else if (coordCount == 1) {
            result[1] += 2 * mGap;
        }
        return result;
    }

    /**
     * Rounds to the nearest whole number, with an exact .5 going down: 17.6 gives 18 and 17.5
     * gives 17. For negative input the remainder is negative, so the result truncates toward zero,
     * and -2.7 gives -2.
     */
    private float floor(float a) {
        float diff = a % 1.0f;
        int f = (int) (a - diff);
        if (Float.compare(diff, 0.5f) > 0) {
            return f + 1;
        } else if (Float.compare(diff, 0.5f) <= 0) {
            return f;
        }
        return 0.0f;
    }

    /**
     * 返回float数组中的最大最小值
     *
     * @param values 型的数组
     * @return 用float[]的0位置放置最小值，1位置放置最大值
     */
    private float[] getMaxAndMin(float[] values) {
        //数组的第一个元素既是最大值也是最小值
        float max = values[0];
        float min = values[0];
        float[] res = new float[2];

        // values must be non-empty because values[0] seeds both extremes. Float.compare orders NaN
        // above every number, so a NaN reading becomes the maximum.
        for (int i = 0; i < values.length; i++) {
            if (Float.compare(values[i], max) > 0) {
                max = values[i];
            }
            if (Float.compare(values[i], min) < 0) {
                min = values[i];
            }
        }

        res[0] = min;
        res[1] = max;

        return res;
    }

}
