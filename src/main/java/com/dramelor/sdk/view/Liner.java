/*
 * Detects taps on a LinearLayout from raw touch events and reports single taps to an
 * OnWebViewOnClickListener. It tells single taps apart from long presses, drags and quick double
 * taps. onTouchEvent updates the timing, position and tap-count fields and schedules two Runnables
 * on a Handler: a single-tap task posted when a tap is lifted, and a long-press task posted on a
 * press. A later press cancels the pending single tap, so a tap is reported only when no new press
 * arrives within MAX_SINGLE_CLICK_TIME after the lift.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class Liner extends LinearLayout {

    public interface OnWebViewOnClickListener {
        void onClick();
    }

    public OnWebViewOnClickListener webViewOnClickListener;

    public void setWebViewOnClickListener(OnWebViewOnClickListener onCreatOrEditListener) {
        this.webViewOnClickListener = onCreatOrEditListener;
    }


    public Liner(Context context) {
        super(context);
    }

    public Liner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Liner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long mLastDownTime;
    public long mLastUpTime;
    public int mDownX;
    public int mDownY;
    public int mUpX;
    public int mUpY;
    public int mMoveX;
    public int mMoveY;
    public int  mClickcount;
    public long mFirstClick;
    public long mSecondClick;

    public  boolean isDoubleClick = false;

    /**
     * Serves both as the longest press that still counts as a tap and as the longest gap between
     * two presses that counts as a double tap.
     */
    public  int MAX_LONG_PRESS_TIME = 350 ;   //350毫秒内为长按或双击

    /**
     * Delay before a lifted tap is reported; a second press must arrive within this window to
     * cancel the pending single tap.
     */
    public  int MAX_SINGLE_CLICK_TIME = 50 ;   //避免单击和双击冲突

    public  int MAX_MOVE_FOR_CLICK = 50 ;   //稍微容错的判定范围，移动X像素或者Y像素即视为不是"按"这个动作

    /**
     * Created on the thread that constructs the view, so both tasks run on that thread's looper.
     */
    public Handler mBaseHandler = new Handler();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mLastDownTime =  System.currentTimeMillis();
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                mClickcount++;
                if (mSingleClickTask != null)
                    mBaseHandler.removeCallbacks(mSingleClickTask);

                // The long-press task is posted on each press except while a double tap is
                // flagged; when it runs, it only clears the tap count.
                if (!isDoubleClick)
                    mBaseHandler.postDelayed(mLongPressTask, MAX_LONG_PRESS_TIME);



                // With the defaults, a press, a lift and a second press 30 ms after the lift
                // cancel the single tap before it runs, and the count reaches 2 within 350 ms of
                // the first press, so this is a double tap and both tasks are dropped. If the
                // second press comes more than 50 ms after the lift, the single tap has already
                // fired and cleared the count, so that press starts a new count of 1.
                if(1 == mClickcount) {
                    mFirstClick = System.currentTimeMillis();
                }else if(2 == mClickcount) {
                    mSecondClick = System.currentTimeMillis();
                    if(mSecondClick - mFirstClick <= MAX_LONG_PRESS_TIME){
                        //双击
                        isDoubleClick = true;
                        mClickcount = 0;
                        mFirstClick = 0;
                        mSecondClick = 0;
                        mBaseHandler.removeCallbacks(mSingleClickTask);
                        mBaseHandler.removeCallbacks(mLongPressTask);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                mMoveX = (int) event.getX();
                mMoveY = (int) event.getY();

                int offsetX = Math.abs(mMoveX - mDownX);
                int offsetY = Math.abs(mMoveY - mDownY);
                // Both axes must move past the tolerance to cancel the pending tasks; a move along
                // only one axis keeps them.
                if (offsetX > MAX_MOVE_FOR_CLICK && offsetY > MAX_MOVE_FOR_CLICK) {
                    // 如果移动了,则移除长按事件
                    mBaseHandler.removeCallbacks(mLongPressTask);
                    mBaseHandler.removeCallbacks(mSingleClickTask);
                    isDoubleClick = false;
                    mClickcount = 0;
                }

                // A move of 5 or more pixels on both axes clears the tap count and the double-tap
                // flag without cancelling pending tasks.
                if(offsetX >=5 && offsetY >=5){
                    //按下移动了,清空计数
                    isDoubleClick = false;
                    mClickcount = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                mLastUpTime = System.currentTimeMillis();
                mUpX = (int) event.getX();
                mUpY = (int) event.getY();

                int offsetX2 = Math.abs(mUpX - mDownX);
                int offsetY2 = Math.abs(mUpY - mDownY);
                // 如果移动了,则不再判定为单击事件
                if (offsetX2 > MAX_MOVE_FOR_CLICK || offsetY2 > MAX_MOVE_FOR_CLICK) {
                    mClickcount = 0;
                }
                else {
                    long time =  mLastUpTime - mLastDownTime ;
                    // A press held up to MAX_LONG_PRESS_TIME is a tap. The single tap is not
                    // posted while a double tap is flagged, so the second press of a double tap
                    // reports nothing.
                    if (time <= MAX_LONG_PRESS_TIME) {
                        mBaseHandler.removeCallbacks(mLongPressTask);
                        if (!isDoubleClick){
                            mBaseHandler.postDelayed(mSingleClickTask, MAX_SINGLE_CLICK_TIME);
                        }
                    }else{
                        mClickcount = 0;
                    }
                }

                // The double-tap flag lasts only until the lift of the press that set it.
                if(isDoubleClick){
                    isDoubleClick = false;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 单击事件, 等待双击事件的超时后触发
     */

    public Runnable mSingleClickTask = new Runnable() {
        @Override
        public void run() {
            // 触发单击事件
            mClickcount = 0;
            // The listener may be null; the tap then only resets the count.
            if (webViewOnClickListener != null) {
                webViewOnClickListener.onClick();
            }
        }
    };
    /**
     * 长按事件触发的runnable
     */
    public Runnable mLongPressTask = new Runnable() {
        @Override
        public void run() {
            // 双击次数清零
            mClickcount = 0;
        }
    };

}
