/*
 * A state-list drawable that wraps each added Bitmap in a BitmapDrawable and remembers the
 * wrappers, so destroy can recycle every bitmap it was given. After destroy, the drawable must not
 * be drawn again, because drawing a recycled bitmap fails.
 */
package com.taobao.alijk.view.banner;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.taobao.alijk.SelvodorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * StateListdrawable的封装,
 * 特点在于它的每个bitmap交由外部Bitmap引用，
 * 内部只引用每个Bitmap的包装类BitmapDrawable
 *
 */
public class StateListBitmapDrawable extends StateListDrawable {

    List<BitmapDrawable> mBitmapDrawables = new ArrayList<BitmapDrawable>();

    /**
     * 参考StateListDrawable的addState方法，用Bitmap包装成BitmapDrawable后添加
     */
    public void addState(int[] stateSet, Bitmap bitmap) {
        // The wrapper uses the application's resources, so density scaling follows the app rather
        // than any particular view.
        BitmapDrawable dr = new BitmapDrawable(SelvodorConfig.getApplication().getResources(), bitmap);
        super.addState(stateSet, dr);
        mBitmapDrawables.add(dr);
    }

    /**
     * 回收图片
     */
    public void destroy(){
        for(BitmapDrawable dr : mBitmapDrawables){
            if(dr.getBitmap() != null){
                dr.getBitmap().recycle();
            }
        }
    }
}
