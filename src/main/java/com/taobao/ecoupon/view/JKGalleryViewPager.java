package com.taobao.ecoupon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's pager: pages of zoomable pictures ({@link com.taobao.ecoupon.view.photoview.PhotoView}
 * keeps the drag while zoomed in).
 */
public class JKGalleryViewPager extends ViewPager {

    public JKGalleryViewPager(Context context) {
        super(context);
    }

    public JKGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
