// Stand-in for the DinamicX engine's native countdown view (outside SDK; the app's code names it in its own
// package): hours, minutes, seconds and milliseconds counting down to a future time, with colons and a
// "see more" text.
package com.briretec.dinamicX.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretec.dinamicX.R;
import com.taobao.android.dinamic.view.HandlerTimer;

public class DXNativeCountDownTimerView extends LinearLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    protected HandlerTimer mTimer;
    private View container;
    private TextView hour, minute, second, milli, seeMore;
    private TextView colonHour, colonMinute, colonMilli;
    private long futureTime;
    private long currentTime;
    private long setAt;
    private boolean showMilliSecond;
    private int milliSecondDigitCount = 1;
    private boolean showSeeMoreText;
    private OnFinishListener onFinishListener;

    public DXNativeCountDownTimerView(Context context) {
        this(context, null);
    }

    public DXNativeCountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXNativeCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getLayoutId() {
        return R.layout.alih_dinamicx_count_down_time;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        container = findViewById(R.id.ahdx_countdown_container);
        hour = findViewById(R.id.tv_hours);
        minute = findViewById(R.id.tv_minutes);
        second = findViewById(R.id.tv_seconds);
        milli = findViewById(R.id.tv_milli);
        colonHour = findViewById(R.id.tv_colon_hours);
        colonMinute = findViewById(R.id.tv_colon_minutes);
        colonMilli = findViewById(R.id.tv_colon_milli);
        seeMore = findViewById(R.id.tv_see_more);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getCountDownTimerContainer() { return container; }
    public TextView getHour() { return hour; }
    public TextView getMinute() { return minute; }
    public TextView getSecond() { return second; }
    public TextView getMilli() { return milli; }
    public TextView getSeeMoreView() { return seeMore; }
    public TextView[] getColonViews() { return new TextView[]{colonHour, colonMinute, colonMilli}; }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        this.setAt = SystemClock.elapsedRealtime();
    }

    public void setFutureTime(long futureTime) {
        this.futureTime = futureTime;
    }

    /** Milliseconds left: the future time less the current time, less the time passed since it was set. */
    public long getLastTime() {
        return futureTime - currentTime - (SystemClock.elapsedRealtime() - setAt);
    }

    public void setShowMilliSecond(boolean show) {
        showMilliSecond = show;
        milli.setVisibility(show ? VISIBLE : GONE);
        colonMilli.setVisibility(show ? VISIBLE : GONE);
    }

    public int getMilliSecondDigitCount() { return milliSecondDigitCount; }

    public void setMilliSecondDigitCount(int count) { milliSecondDigitCount = count; }

    public void setShowSeeMoreText(boolean show) {
        showSeeMoreText = show;
        seeMore.setVisibility(show ? VISIBLE : GONE);
    }

    public OnFinishListener getOnFinishListener() { return onFinishListener; }

    public void setOnFinishListener(OnFinishListener listener) { onFinishListener = listener; }

    public void showCountDown() {
        container.setVisibility(VISIBLE);
    }

    public void hideCountDown() {
        container.setVisibility(GONE);
    }

    public HandlerTimer getTimer() {
        if (mTimer == null) {
            mTimer = new HandlerTimer(showMilliSecond ? 50 : 1000, this::updateCountView);
        }
        return mTimer;
    }

    public void updateCountView() {
        if (showMilliSecond) {
            updateCountDownViewTimeWithMilli();
        } else {
            updateCountDownViewTime();
        }
    }

    public void updateCountDownViewTime() {
        long last = getLastTime();
        if (last <= 0) {
            setTimes(0);
            finish();
            return;
        }
        setTimes(last);
        showCountDown();
    }

    public void updateCountDownViewTimeWithMilli() {
        long last = getLastTime();
        if (last <= 0) {
            setTimes(0);
            milli.setText(milliSecondDigitCount == 2 ? "00" : "0");
            finish();
            return;
        }
        setTimes(last);
        long ms = last % 1000;
        milli.setText(milliSecondDigitCount == 2 ? String.format("%02d", ms / 10) : String.valueOf(ms / 100));
        showCountDown();
    }

    private void setTimes(long last) {
        long seconds = last / 1000;
        hour.setText(String.format("%02d", seconds / 3600));
        minute.setText(String.format("%02d", seconds / 60 % 60));
        second.setText(String.format("%02d", seconds % 60));
    }

    private void finish() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }
}
