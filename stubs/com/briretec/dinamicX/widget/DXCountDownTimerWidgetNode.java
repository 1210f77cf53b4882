// Stand-in for the DinamicX engine's countdown widget (outside SDK; the app's code names it in its own
// package): the timer's styles and times, applied to a DXNativeCountDownTimerView.
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretec.dinamicX.view.DXNativeCountDownTimerView;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class DXCountDownTimerWidgetNode extends DXWidgetNode {
    /**
     * None of DXWidgetNode's attribute callbacks are overridden in this stub, so these fields are
     * never filled from a template and every render uses the initial values shown, including a
     * futureTime and currentTime of 0, whereas a DinamicX widget node receives its values through
     * those callbacks.
     */
    private long futureTime;
    private long currentTime;
    private boolean showMilliSecond;
    private int milliSecondDigitCount = 1;
    private int timerTextColor = 0xFFFFFFFF;
    private int timerBackgroundColor = 0xFFFF5000;
    private double timerTextSize = 24;
    private int timerCornerRadius;
    private int colonTextColor = 0xFFFF5000;
    private double colonTextSize = 24;
    private String colonText = ":";
    private boolean showSeeMoreText;
    private String seeMoreText = "";
    private int seeMoreTextColor = 0xFF333333;
    private double seeMoreTextSize = 24;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXCountDownTimerWidgetNode();
    }

    @Override
    public View onCreateView(Context context) {
        return new DXNativeCountDownTimerView(context);
    }

    @Override
    public void onRenderView(Context context, View view) {
        if (!(view instanceof DXNativeCountDownTimerView)) {
            return;
        }
        DXNativeCountDownTimerView timerView = (DXNativeCountDownTimerView) view;
        timerView.setShowMilliSecond(showMilliSecond);
        timerView.setMilliSecondDigitCount(milliSecondDigitCount);
        timerView.setShowSeeMoreText(showSeeMoreText);
        setTimerTextViewStyle(timerView, 0, 0, 0, 0, 0, 0, timerTextSize, timerTextColor, timerBackgroundColor, timerCornerRadius);
        setColonTextViewStyle(timerView, 0, 0, 0, 0, colonTextSize, colonTextColor, colonText);
        setSeeMoreTextViewStyle(timerView, seeMoreText, 0, 0, 0, 0, seeMoreTextSize, seeMoreTextColor);
        setFutureTime(timerView, futureTime, currentTime);
    }

    public void setTimerTextViewStyle(DXNativeCountDownTimerView view, int marginLeft, int marginTop, int marginRight,
                                      int marginBottom, int width, int height, double textSize, int textColor,
                                      int backgroundColor, int cornerRadius) {
        for (TextView tv : new TextView[]{view.getHour(), view.getMinute(), view.getSecond(), view.getMilli()}) {
            setTextViewStyle(tv, marginLeft, marginTop, marginRight, marginBottom, width, height, textSize, textColor);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(cornerRadius);
            background.setColor(backgroundColor);
            tv.setBackground(background);
        }
    }

    public void setColonTextViewStyle(DXNativeCountDownTimerView view, int marginLeft, int marginTop, int marginRight,
                                      int marginBottom, double textSize, int textColor, String colonText) {
        for (TextView tv : view.getColonViews()) {
            setTextViewStyle(tv, marginLeft, marginTop, marginRight, marginBottom, 0, 0, textSize, textColor);
            tv.setText(colonText);
        }
    }

    public void setSeeMoreTextViewStyle(DXNativeCountDownTimerView view, String text, int marginLeft, int marginTop,
                                        int marginRight, int marginBottom, double textSize, int textColor) {
        setTextViewStyle(view.getSeeMoreView(), marginLeft, marginTop, marginRight, marginBottom, 0, 0, textSize, textColor);
        view.getSeeMoreView().setText(text);
    }

    public void setTextViewStyle(TextView tv, int marginLeft, int marginTop, int marginRight, int marginBottom,
                                 int width, int height, double textSize, int textColor) {
        if (tv == null) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        tv.setTextColor(textColor);
    }

    /** Starts the countdown when time is left, else hides it. */
    public void setFutureTime(DXNativeCountDownTimerView view, long futureTime, long currentTime) {
        view.setCurrentTime(currentTime);
        view.setFutureTime(futureTime);
        if (view.getLastTime() > 0) {
            view.showCountDown();
            view.updateCountView();
            view.getTimer().start();
        } else {
            view.hideCountDown();
        }
    }

    public long getFutureTime() { return futureTime; }
    public long getCurrentTime() { return currentTime; }
    public boolean isShowMilliSecond() { return showMilliSecond; }
    public int getMilliSecondDigitCount() { return milliSecondDigitCount; }
    public int getTimerTextColor() { return timerTextColor; }
    public int getTimerBackgroundColor() { return timerBackgroundColor; }
    /**
     * The margin, width and height getters give a fixed 0 in this stub, matching the zeros
     * onRenderView passes, so every text view gets wrap-content size and no margins, whereas a
     * DinamicX node takes these from its template attributes.
     */
    public int getTimerTextMarginLeft() { return 0; }
    public int getTimerTextMarginTop() { return 0; }
    public int getTimerTextMarginRight() { return 0; }
    public int getTimerTextMarginBottom() { return 0; }
    public int getTimerTextWidth() { return 0; }
    public int getTimerTextHeight() { return 0; }
    public double getTimerTextSize() { return timerTextSize; }
    public int getTimerCornerRadius() { return timerCornerRadius; }
    public int getColonTextColor() { return colonTextColor; }
    public int getColonTextMarginLeft() { return 0; }
    public int getColonTextMarginTop() { return 0; }
    public int getColonTextMarginRight() { return 0; }
    public int getColonTextMarginBottom() { return 0; }
    public double getColonTextSize() { return colonTextSize; }
    public String getColonText() { return colonText; }
    public boolean isShowSeeMoreText() { return showSeeMoreText; }
    public String getSeeMoreText() { return seeMoreText; }
    public int getSeeMoreTextColor() { return seeMoreTextColor; }
    public int getSeeMoreTextMarginLeft() { return 0; }
    public int getSeeMoreTextMarginTop() { return 0; }
    public int getSeeMoreTextMarginRight() { return 0; }
    public int getSeeMoreTextMarginBottom() { return 0; }
    public double getSeeMoreTextSize() { return seeMoreTextSize; }
}
