/*
 * ViewGroup that lays its pages side by side in a row, each as wide and tall as the pager, and
 * scrolls its content horizontally as the user drags. Pages come from a MyPagerAdapter:
 * setMyPagerAdapter adds one child per index, onMeasure sizes every child to the pager and
 * onLayout places child i one pager width after child i - 1. The gesture detector turns each drag
 * step into a scrollBy call, so the content moves by exactly the drag distance.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends ViewGroup {
    public interface MyPagerAdapter{
        int getLength();

        View getView(int index);
    }

    public Context mContext;
    public MyPagerAdapter myPagerAdapter;
    public GestureDetector gestureDetector;

    /**
     * Views added by initView, in page order.
     */
    public List<View> list = new ArrayList<>();

    public MyViewPager(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init(){
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and moves the content left to reveal later pages.
                scrollBy((int) distanceX, 0);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    /**
     * Hands every touch to the detector and keeps the gesture, so a drag reaches onScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Appends pages to any children already present, so setting an adapter twice adds its pages
     * again.
     */
    private void initView() {
        if (null != myPagerAdapter) {
            for (int i = 0; i < myPagerAdapter.getLength(); i++) {
                addView(myPagerAdapter.getView(i));
                list.add(myPagerAdapter.getView(i));
            }
        }
    }

    /**
     * Measures each child to the pager's own size, the size onLayout gives it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childs = getChildCount();
        for (int i=0; i<childs; i++) {
            View child = getChildAt(i);
            // With a width of 1080 px the third child (i = 2) spans x 2160 to 3240, reached by
            // scrolling 2160 px.
            child.layout(getWidth() * i, 0, getWidth() * (i + 1), b - t);
        }
    }

    public void setMyPagerAdapter(MyPagerAdapter adapter) {
        this.myPagerAdapter = adapter;
        initView();
    }
}
