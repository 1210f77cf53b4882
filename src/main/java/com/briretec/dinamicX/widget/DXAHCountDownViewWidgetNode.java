/*
 * Countdown widget node that extends the base countdown timer node with a day-aware view and adds
 * four attributes: day colon width, hide days, day support and a remaining time in seconds. When
 * day support is on, the node creates a day timer view and measures itself by styling an
 * off-screen measuring copy with the same settings. On render it restarts the timer, or posts the
 * finish event when no time is left. A remaining time other than -1 overrides the inherited future
 * and current times by anchoring to the elapsed-realtime clock. lastElapsedTime holds the value
 * last applied, so the countdown is re-anchored only when that attribute changes; with day support
 * off, measuring and setFutureTime go to the parent node.
 */
package com.briretec.dinamicX.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.briretec.dinamicX.view.DXAHNativeCountDownDayTimerView;
import com.briretec.dinamicX.view.DXNativeCountDownTimerView;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

/**
 * 支持天数
 */
public class DXAHCountDownViewWidgetNode extends DXCountDownTimerWidgetNode {

    /**
     * Long keys compared against incoming attribute keys below; DAYCOLONTEXTWIDTH, ISHIDEDAY and
     * ISSUPPORTDAY arrive as ints and ELAPSEDTIME as a long.
     */
    public final static long DXAHCOUNTDOWNVIEW_AHCOUNTDOWNVIEW = 6705833253566468052L;

    public final static long DXAHCOUNTDOWNVIEW_DAYCOLONTEXTWIDTH = 5061181276131848687L;

    public final static long DXAHCOUNTDOWNVIEW_ISHIDEDAY = -6134732784387284867L;

    public final static long DXAHCOUNTDOWNVIEW_ISSUPPORTDAY = 2971339468564611331L;

    public final static long DXAHCOUNTDOWNVIEW_ELAPSEDTIME = -4905975895956092552L;

    private static final String TAG = "DXAHCountDownViewWidget";

    // 天数后冒号的宽度
    private int dayColonTextWidth;

    /**
     * Live view built in onCreateView and null before it; setMeasuredView checks it to choose
     * between the attribute value and the view's own remaining time.
     */
    private DXAHNativeCountDownDayTimerView view;
    // 倒计时时间是否隐藏天数
    private boolean isHideDay = false;
    // 时间是否支持天数的显示
    private boolean isSupportDay = true;

    // 倒计时剩余时间（秒），不为 -1 时用剩余时间 * 1000 换算成毫秒
    private long elapsedTime = -1;
    /**
     * onCreateView copies elapsedTime here, so setFutureTime re-anchors the countdown only when a
     * later attribute update makes the two differ.
     */
    private long lastElapsedTime = -1;

    // 测量使用对象
    private DXAHNativeCountDownDayTimerView countDownViewForMeasure;

    /**
     * Private, so instances come from build or the Builder; each node allocates its own measuring
     * view from the application context.
     */
    private DXAHCountDownViewWidgetNode() {
        // 测量时使用天模板
        countDownViewForMeasure = new DXAHNativeCountDownDayTimerView(DinamicXEngine.getApplicationContext());
    }

    /**
     * 测量的时候使用时间模板
     *
     * @param view
     */
    private void onBeforeMeasure(DXAHNativeCountDownDayTimerView view) {
        // 对齐计算的布局
        view.setSupportDay(this.isSupportDay);
        view.setHideDay(this.isHideDay);
        // Copies styles, colors and times onto the measuring view; it must run before
        // updateCountView so the text laid out for measuring reflects them.
        setMeasuredView(view);
        
        view.updateCountView();
    }

    /**
     * With elapsedTime at -1 the given absolute times are used as they are; otherwise the
     * countdown is anchored to SystemClock.elapsedRealtime, which wall-clock changes do not
     * affect. Example: elapsedTime 90 at elapsedRealtime 1000000 gives current 1000000 and future
     * 1090000, so 90 s remain.
     */
    private void setCountDownTime(DXNativeCountDownTimerView view, long futureTime, long currentTime) {
        // 如果，默认值 -1，或者不是我们需要的，走默认的属性值
        if (elapsedTime == -1) {
            view.setCurrentTime(currentTime);
            view.setFutureTime(futureTime);
        } else {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long futureTimeStamp =  currentTimeStamp + elapsedTime * 1000;
            view.setCurrentTime(currentTimeStamp);
            view.setFutureTime(futureTimeStamp);
        }
    }

    /**
     * Applies the display attributes to the given view in the same way rendering does, so the
     * measuring copy sizes itself to the same text and spacing.
     */
    private void setMeasuredView(DXAHNativeCountDownDayTimerView view) {
        view.setShowMilliSecond(isShowMilliSecond());
        view.setMilliSecondDigitCount(getMilliSecondDigitCount());

        // Colors go through tryFetchDarkModeColor keyed by attribute name, with the getter value
        // as the last argument; the background passes mode 1 and the text colors pass 0.
        int colonTextColor = tryFetchDarkModeColor("colonTextColor", 0, getColonTextColor());
        int seeMoreTextColor = tryFetchDarkModeColor("seeMoreTextColor", 0, getSeeMoreTextColor());
        int timerBackgroundColor = tryFetchDarkModeColor("timerBackgroundColor", 1, getTimerBackgroundColor());
        int timerTextColor = tryFetchDarkModeColor("timerTextColor", 0, getTimerTextColor());

        // The timer and colon calls reach the overrides below, which also style the day text and
        // the day colon when the view is a day timer view.
        setTimerTextViewStyle(view,
                getTimerTextMarginLeft(),
                getTimerTextMarginTop(),
                getTimerTextMarginRight(),
                getTimerTextMarginBottom(),
                getTimerTextWidth(),
                getTimerTextHeight(),
                getTimerTextSize(),
                timerTextColor,
                timerBackgroundColor,
                getTimerCornerRadius()
        );
        setColonTextViewStyle(view,
                getColonTextMarginLeft(),
                getColonTextMarginTop(),
                getColonTextMarginRight(),
                getColonTextMarginBottom(),
                getColonTextSize(),
                colonTextColor,
                getColonText()
        );
        setSeeMoreTextViewStyle(view,
                getSeeMoreText(),
                getSeeMoreTextMarginLeft(),
                getSeeMoreTextMarginTop(),
                getSeeMoreTextMarginRight(),
                getSeeMoreTextMarginBottom(),
                getSeeMoreTextSize(),
                seeMoreTextColor
        );
        view.setShowSeeMoreText(isShowSeeMoreText());

        // Mirrors setCountDownTime, except that once the live view exists its remaining time is
        // added to now instead of elapsedTime, so re-measuring during a countdown sizes for the
        // time actually left.
        if (elapsedTime == -1) {
            view.setCurrentTime(getCurrentTime());
            view.setFutureTime(getFutureTime());
        } else {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            view.setCurrentTime(currentTimeStamp);
            if (this.view == null) {
                long futureTimeStamp =  currentTimeStamp + elapsedTime * 1000;
                view.setFutureTime(futureTimeStamp);
            } else {
                long futureTimeStamp =  currentTimeStamp + this.view.getLastTime();
                view.setFutureTime(futureTimeStamp);
            }
        }
    }
 
    /**
     * Factory hook that returns a fresh node; its attribute state is filled later through
     * onSet*Attribute or onClone.
     */
    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHCountDownViewWidgetNode();
    }

    /**
     * Defaults keep days shown (isHideDay 0) and day support on (1), matching the field
     * initialisers.
     */
    @Override
    public int getDefaultValueForIntAttr(long key) {
        if (key == DXAHCOUNTDOWNVIEW_ISHIDEDAY) {
            return 0;
        }
        if (key == DXAHCOUNTDOWNVIEW_ISSUPPORTDAY) {
            return 1;
        }
        return super.getDefaultValueForIntAttr(key);
    }

    @Override
    public long getDefaultValueForLongAttr(long key) {
        // Unset elapsedTime defaults to 0 here while the field starts at -1; only -1 selects the
        // absolute future and current times in setCountDownTime.
        if (key == DXAHCOUNTDOWNVIEW_ELAPSEDTIME) {
            return 0;
        }
        return super.getDefaultValueForLongAttr(key);
    }

    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        // Null or foreign node types return before super, so nothing at all is copied from them.
        if (dxWidgetNode == null || !(dxWidgetNode instanceof DXAHCountDownViewWidgetNode)) {
            return;
        }

        super.onClone(dxWidgetNode, deepClone);
        DXAHCountDownViewWidgetNode countDownViewWidgetNode = (DXAHCountDownViewWidgetNode) dxWidgetNode;
        // Only the four attribute fields are copied; the live view, lastElapsedTime and the
        // measuring view stay with each instance.
        this.dayColonTextWidth = countDownViewWidgetNode.dayColonTextWidth;

        this.isHideDay = countDownViewWidgetNode.isHideDay;
        this.isSupportDay = countDownViewWidgetNode.isSupportDay;
        this.elapsedTime = countDownViewWidgetNode.elapsedTime;
    }

    @Override
    public View onCreateView(Context context) {
        // 替换成自己的布局
        view = new DXAHNativeCountDownDayTimerView(context);
        // Recording elapsedTime as applied before setting the times means setFutureTime will not
        // re-anchor this countdown until elapsedTime changes.
        lastElapsedTime = elapsedTime;

        // 支持天数时先设置好倒计时时间
        if (isSupportDay) {
            setCountDownTime(view, getFutureTime(), getCurrentTime());
        }

        return view;
    }

    @Override
    @SuppressLint("WrongCall")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSupportDay) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // 固定的时候不需要计算适配的
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                // Exact width and height specs are passed straight through, so the content is not
                // measured at all.
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Otherwise the off-screen copy is set up like the live view and its onMeasure is
                // called directly (hence the WrongCall suppression); its measured size with state
                // bits becomes this node's size.
                onBeforeMeasure(countDownViewForMeasure);
                // 自身测量
                countDownViewForMeasure.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // 使用测量对象的结果
                setMeasuredDimension(countDownViewForMeasure.getMeasuredWidthAndState(), countDownViewForMeasure.getMeasuredHeightAndState());
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onRenderView(Context context, View nativeView) {
        super.onRenderView(context, nativeView);
    }

    /**
     * Any non-zero int sets the two flags to true; unknown keys go to the parent.
     */
    @Override
    public void onSetIntAttribute(long key, int value) {
        if (key == DXAHCOUNTDOWNVIEW_DAYCOLONTEXTWIDTH) {
            this.dayColonTextWidth = value;
        } else if (key == DXAHCOUNTDOWNVIEW_ISHIDEDAY) {
            this.isHideDay = value != 0;
        } else if (key == DXAHCOUNTDOWNVIEW_ISSUPPORTDAY) {
            this.isSupportDay = value != 0;
        } else {
            super.onSetIntAttribute(key, value);
        }
    }

    @Override
    public void onSetLongAttribute(long key, long value) {
        if (key == DXAHCOUNTDOWNVIEW_ELAPSEDTIME) {
            this.elapsedTime = value;
        } else {
            super.onSetLongAttribute(key, value);
        }
    }

    @Override
    public void setColonTextViewStyle(DXNativeCountDownTimerView DXNativeCountDownTimerView, int marginLeft, int marginTop, int marginRight, int marginBottom, double textSize, int textColor, String colonText) {
        // 先调用父类的处理方式
        super.setColonTextViewStyle(DXNativeCountDownTimerView, marginLeft, marginTop, marginRight, marginBottom, textSize, textColor, colonText);

        // After the parent styles the regular colons, the day colon on a day view gets the same
        // text size and color, no margins, dayColonTextWidth as its width and 0 for its height.
        if (DXNativeCountDownTimerView instanceof DXAHNativeCountDownDayTimerView) {
            DXAHNativeCountDownDayTimerView dayTimerView = (DXAHNativeCountDownDayTimerView) DXNativeCountDownTimerView;
            setTextViewStyle(dayTimerView.getTvColonDays(),
                    0,
                    0,
                    0,
                    0,
                    dayColonTextWidth,
                    0,
                    textSize,
                    textColor
            );
        }
    }

    @Override
    public void setFutureTime(DXNativeCountDownTimerView DXNativeCountDownTimerView, long futureTime, long currentTime) {
        if (!isSupportDay) {
            super.setFutureTime(DXNativeCountDownTimerView, futureTime, currentTime);
            return;
        }
        if (!(DXNativeCountDownTimerView instanceof DXAHNativeCountDownDayTimerView)) {
            return;
        }

        DXAHNativeCountDownDayTimerView dayTimerView = (DXAHNativeCountDownDayTimerView) DXNativeCountDownTimerView;
        dayTimerView.setSupportDay(isSupportDay);
        dayTimerView.setHideDay(isHideDay);

        dayTimerView.setOnLayoutChangeListener(new DXAHNativeCountDownDayTimerView.OnLayoutChangeListener() {
            @Override
            public void onChange() {
                requestLayout();
            }
        });

        // 目前，只有在elapsedTime 发生改变的情况才更新时间
        if (lastElapsedTime != elapsedTime) {
            setCountDownTime(DXNativeCountDownTimerView, getFutureTime(), getCurrentTime());
            lastElapsedTime = elapsedTime;
        }

        // With time left, it shows the countdown, refreshes the day text, starts the timer and
        // registers a new finish listener. With none left, it hides and stops the timer and posts
        // the same finish event id at once.
        if (DXNativeCountDownTimerView.getLastTime() > 0) {
            DXNativeCountDownTimerView.showCountDown();
            dayTimerView.updateCountView();
            DXNativeCountDownTimerView.getTimer().start();
            // 此处需要重新监听
            DXNativeCountDownTimerView.setOnFinishListener(new DXNativeCountDownTimerView.OnFinishListener() {
                @Override
                public void onFinish() {
                    DXEvent finishEvent = new DXEvent(-6786364507638278416L);
                    postEvent(finishEvent);
                }
            });
        } else {
            DXNativeCountDownTimerView.hideCountDown();
            DXNativeCountDownTimerView.getTimer().stop();
            DXEvent finishEvent = new DXEvent(-6786364507638278416L);
            postEvent(finishEvent);
        }
    }

    /**
     * Styles the timer digits through the parent, then gives the days text the same margins,
     * height, size and color with width 0, and its own rounded background built from the timer
     * background color and corner radius.
     */
    @Override
    public void setTimerTextViewStyle(DXNativeCountDownTimerView txtTimer, int marginLeft,
           int marginTop, int marginRight, int marginBottom,
           int txtTimerWidth, int txtTimerHeight,
           double txtTimerSize, int txtTimerColor,
           int txtTimerBgColor, int txtTimerCornerRadius) {
        super.setTimerTextViewStyle(txtTimer,
                marginLeft,
                marginTop,
                marginRight,
                marginBottom,
                txtTimerWidth,
                txtTimerHeight,
                txtTimerSize,
                txtTimerColor,
                txtTimerBgColor,
                txtTimerCornerRadius
        );
        if (!(txtTimer instanceof DXAHNativeCountDownDayTimerView)) {
            return;
        }

        TextView tvDays = ((DXAHNativeCountDownDayTimerView) txtTimer).getTvDays();
        // 内容图形化
        setTextViewStyle(tvDays,
                marginLeft,
                marginTop,
                marginRight,
                marginBottom,
                0,
                txtTimerHeight,
                txtTimerSize,
                txtTimerColor
        );
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(txtTimerCornerRadius);
        gradientDrawable.setColor(txtTimerBgColor);
        tvDays.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Factory for this widget node; like build(), it returns a new instance.
     */
    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHCountDownViewWidgetNode();
        }
    }
}
