/*
 * Static helpers that read screen metrics. getScreenSize and getScreenDensity use the
 * application's resources from SelvodorConfig. getScreenWidth and getScreenHeight query the window
 * manager's default display for the given context. px2dip converts pixels to density-independent
 * pixels using the context's density.
 */
package com.taobao.alijk.view.banner;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.taobao.alijk.SelvodorConfig;

public class ScreenUtil {

	public static Point getScreenSize() throws Throwable  {
		DisplayMetrics dm = SelvodorConfig.getApplication().getResources().getDisplayMetrics();
		// The point holds the width and height in pixels from the application's display metrics.
		return new Point(
				com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm),
				com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(dm));
	}
	
	/**
     * 获取手机屏幕的密度
     */
    public static float getScreenDensity(){
        DisplayMetrics displayMetrics = SelvodorConfig.getApplication().getResources().getDisplayMetrics();
        return displayMetrics.density; 
	}
    
    /**
     * 获取手机屏幕的高度
     */
    public static int getScreenHeight(Context context) throws Throwable  {
        WindowManager wm = (WindowManager)    
        context.getSystemService(Context.WINDOW_SERVICE);    
        // The metrics object is filled by the Display.getMetrics call on the window manager's
        // default display.
        DisplayMetrics dm = new DisplayMetrics();
        Display.getMetrics(wm.getDefaultDisplay(), dm);
        return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(dm);
	}	  
    
    /**
     * 获取手机屏幕的宽度
     */
    public static int getScreenWidth(Context context) throws Throwable  {
        WindowManager wm = (WindowManager)    
        context.getSystemService(Context.WINDOW_SERVICE);    
        DisplayMetrics dm = new DisplayMetrics();
        Display.getMetrics(wm.getDefaultDisplay(), dm);
        return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm);
	}	
    
    
    /**
     * 根据手机的分辨率从 px 转成为 dp
     */
    public static int px2dip(Context context, float px){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp. For example, 100 px at density 3
        // gives 33.33 + 0.5, which becomes 34.
        return (int)(px / scale + 0.5f);
    }

	
}
