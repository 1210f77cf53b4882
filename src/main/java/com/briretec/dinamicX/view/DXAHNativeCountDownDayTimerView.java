/*
 * Extends the parent countdown view with a days field shown before the hours. When day support is
 * on, both parent update paths are redirected to methods here that split the remaining
 * milliseconds from getLastTime into days, hours, minutes, seconds and optionally milliseconds. At
 * zero or below they show zeros, stop and drop the shared timer, and call the finish listener.
 * updateCountView sets the days views' visibility before delegating to the parent, then calls the
 * layout listener when the days field disappears or its text changes length.
 */
package com.briretec.dinamicX.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briretec.dinamicX.R;
import com.taobao.android.dinamic.view.HandlerTimer;

/**
 * 倒计时原生视图
 */
public class DXAHNativeCountDownDayTimerView extends DXNativeCountDownTimerView {

    /**
     * 是否支持day
     */
    private boolean isSupportDay = true;

    /**
     * 是否隐藏day
     */
    private boolean isHideDay = true;

    /**
     * 剩余day View
     */
    private TextView tvDays;
    /**
     * 冒号 View
     */
    private TextView tvColonDays;

    /**
     * 原先展示天数
     */
    private String tvDayStr;

    /**
     * Called when the days field becomes GONE or the length of its text changes, for example from
     * "10天" to "9天", so the host can lay out again around the new width.
     */
    public interface OnLayoutChangeListener {
        void onChange();
    }

    private OnLayoutChangeListener onLayoutChangeListener;

    public DXAHNativeCountDownDayTimerView(Context context) {
        super(context);
    }

    public DXAHNativeCountDownDayTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DXAHNativeCountDownDayTimerView(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        // The layout must provide tv_days and tv_colon_days, which init binds after the parent's
        // own setup.
        return R.layout.alih_dinamicx_count_down_time;
    }

    public TextView getTvColonDays() {
        return tvColonDays;
    }

    public TextView getTvDays() {
        return tvDays;
    }

    @Override
    public void init() {
        super.init();
        // Until this runs tvDays and tvColonDays are null, and the update methods below
        // dereference them.
        tvDays = findViewById(R.id.tv_days);
        tvColonDays = findViewById(R.id.tv_colon_days);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only read by updateCountView; when true the days views are hidden for less than a full day
     * instead of always shown.
     */
    public void setHideDay(boolean hideDay) {
        isHideDay = hideDay;
    }

    public void setOnLayoutChangeListener(final OnLayoutChangeListener onLayoutChangeListener) {
        this.onLayoutChangeListener = onLayoutChangeListener;
    }

    /**
     * Read on every update; false hands formatting back to the parent and keeps the days views
     * GONE.
     */
    public void setSupportDay(boolean supportDay) {
        isSupportDay = supportDay;
    }

    public void updateCountDownDayViewTimeWithMilli() {
        if (getCountDownTimerContainer() == null) {
            return;
        }

        // 毫秒时间还是原来的时间
        long lastTime = getLastTime();
        // 毫秒要展示的时间需要除以10，目前仅支持两位数
        if (lastTime > 0) {
            // days 用1天的毫秒数来除
            long days = lastTime / (24 * 60 * 60 * 1000);
            // days - 天数*1天的毫秒数 的值
            lastTime -= (days * (24 * 60 * 60 * 1000));

            // Example: 90,061,234ms is 1 day (86,400,000) with 3,661,234 left, then 1 hour, 1
            // minute, 1 second and 234ms. The day constant fits in an int before it is applied to
            // the long.
            long hour = lastTime / (60 * 60 * 1000);
            lastTime = lastTime - (hour * (60 * 60 * 1000));

            long minute = lastTime / (60 * 1000);
            lastTime = lastTime - (minute * (60 * 1000));

            long second = lastTime / (1000);
            lastTime = lastTime - (second * (1000));

            long milSecond = lastTime / 1;

            // Hours stay below 24 and minutes and seconds below 60, so two digits each suffice;
            // days are not capped.
            int hourTen = (int) (hour / 10);
            int hourSingle = (int) (hour % 10);
            int minuteTen = (int) (minute / 10);
            int minuteSingle = (int) (minute % 10);
            int secondTen = (int) (second / 10);
            int secondSingle = (int) (second % 10);
            // From 234ms these give 2 and 3, shown as "2" with one digit or "23" with two; any
            // other digit count leaves the milli view as it was.
            int milSecondFirstBit = (int) (milSecond / 100);
            int milSecondSecondBit = (int) (milSecond % 100 / 10);

            tvDays.setText(days + "天");

            getHour().setText(hourTen + "" + hourSingle + "");
            getMinute().setText(minuteTen + "" + minuteSingle + "");
            getSecond().setText(secondTen + "" + secondSingle + "");

            if (getMilliSecondDigitCount() == 1) {
                getMilli().setText(milSecondFirstBit + "");
            } else if (getMilliSecondDigitCount() == 2) {
                getMilli().setText(milSecondFirstBit + "" + milSecondSecondBit);
            }

            showCountDown();

        } else {
            hideCountDown();
            getTvDays().setText("0天");
            getHour().setText("00");
            getMinute().setText("00");
            getSecond().setText("00");
            if (getMilliSecondDigitCount() == 1) {
                getMilli().setText("0");
            } else if (getMilliSecondDigitCount() == 2) {
                getMilli().setText("00");
            }
            // The timer is stopped and the field cleared before the finish listener is told.
            HandlerTimer timer = mTimer;
            if (timer != null) {
                timer.stop();
                mTimer = null;
            }
            if (getOnFinishListener() != null) {
                getOnFinishListener().onFinish();
            }
        }
    }

    @Override
    public void updateCountDownViewTime() {
        // With day support off the parent's formatting is used unchanged; the millisecond override
        // below branches the same way.
        if (!isSupportDay) {
            super.updateCountDownViewTime();
        } else {
            updateCountDownViewWithDayTime();
        }
    }

    @Override
    public void updateCountDownViewTimeWithMilli() {
        if (!isSupportDay) {
            super.updateCountDownViewTimeWithMilli();
        } else {
            updateCountDownDayViewTimeWithMilli();
        }
    }

    public void updateCountDownViewWithDayTime() {
        // it is not safe to update the time view if this view is not initialized
        if (getCountDownTimerContainer() == null) {
            return;
        }
        // 毫秒时间还是原来的时间
        long lastTime = getLastTime();
        if (lastTime > 0) {
            // days 用1天的毫秒数来除
            long days = lastTime / (24 * 60 * 60 * 1000);
            // days - 天数*1天的毫秒数 的值
            lastTime -= (days * (24 * 60 * 60 * 1000));

            long hour = lastTime / (60 * 60 * 1000);
            lastTime = lastTime - (hour * (60 * 60 * 1000));

            long minute = lastTime / (60 * 1000);
            lastTime = lastTime - (minute * (60 * 1000));

            // Leftover milliseconds are dropped, so 59,999ms remaining shows seconds as "59".
            long second = lastTime / (1000);

            int hourTen = (int) (hour / 10);
            int hourSingle = (int) (hour % 10);
            int minuteTen = (int) (minute / 10);
            int minuteSingle = (int) (minute % 10);
            int secondTen = (int) (second / 10);
            int secondSingle = (int) (second % 10);

            tvDays.setText(days + "天");

            getHour().setText(hourTen + "" + hourSingle + "");
            getMinute().setText(minuteTen + "" + minuteSingle + "");
            getSecond().setText(secondTen + "" + secondSingle + "");
            showCountDown();

        } else {
            // Same reset as the millisecond path, except the milli view is left untouched.
            hideCountDown();
            tvDays.setText("0天");
            getHour().setText("00");
            getMinute().setText("00");
            getSecond().setText("00");
            HandlerTimer timer = mTimer;
            if (timer != null) {
                timer.stop();
                mTimer = null;
            }
            if (getOnFinishListener() != null) {
                getOnFinishListener().onFinish();
            }
        }
    }

    @Override
    public void updateCountView() {
        if (isSupportDay) {
            long lastTime = getLastTime();
            if (isHideDay) {
                // Exactly one day (86,400,000ms) already shows the days field.
                if (lastTime >= 24 * 60 * 60 * 1000) {
                    tvDays.setVisibility(VISIBLE);
                    tvColonDays.setVisibility(VISIBLE);
                } else {
                    // The listener fires only on the change to GONE, and before the views are
                    // hidden.
                    if (tvDays.getVisibility() != GONE) {
                        if (onLayoutChangeListener != null) {
                            onLayoutChangeListener.onChange();
                        }
                    }
                    tvDays.setVisibility(GONE);
                    tvColonDays.setVisibility(GONE);
                }
            } else {
                tvDays.setVisibility(VISIBLE);
                tvColonDays.setVisibility(VISIBLE);
            }
        } else {
            tvDays.setVisibility(GONE);
            tvColonDays.setVisibility(GONE);
        }

        // Visibility is settled before the parent update; the length check below then reads the
        // days text as it stands after that update.
        super.updateCountView();

        if (isSupportDay) {
            // tvDayStr is null on the first pass, so nothing is reported until a previous text
            // exists; only length is compared, so "12天" to "11天" fires nothing.
            if (tvDayStr != null && tvDayStr.length() != tvDays.getText().toString().length()) {
                if (onLayoutChangeListener != null) {
                    onLayoutChangeListener.onChange();
                }
            }
            tvDayStr = tvDays.getText().toString();
        }
    }
}
