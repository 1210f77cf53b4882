/*
 * Android 8.0 workaround: when an activity has a fixed screen orientation and a translucent or
 * floating theme, it clears the orientation to unspecified. It works through reflection on hidden
 * framework members: the activity's ActivityInfo, that class's isFixedOrientation and
 * isTranslucentOrFloating methods, and the internal Window styleable. Contexts that are not
 * activities are ignored.
 */
package com.briretec.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class VersionO implements VersionAdapterManager.Impl {
    @Override
    public void adapterVersion(Context context) {
        // Only an Activity carries the ActivityInfo that gets changed; the boolean result is
        // dropped.
        if(context instanceof Activity){
            adapterFullscreen((Activity)context);
        }
    }

    /**
     * android 8.0 上，Activity 方向固定且主题为透明或浮动时，取消固定方向
     * @param activity
     * @return 反射失败时返回false
     */
    private boolean adapterFullscreen(Activity activity) {
        //判断是否O版本
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                //获取ActivityInfo对象
                Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
                //设置允许访问
                mActivityInfoField.setAccessible(true);
                //得到对象
                ActivityInfo info = (ActivityInfo) mActivityInfoField.get(activity);
                Method isFixedOrientation = info.getClass().getDeclaredMethod("isFixedOrientation");
                isFixedOrientation.setAccessible(true);
                boolean result = (boolean) isFixedOrientation.invoke(info);
                //如果是固定方向
                if (result) {
                    //这里得到的是"com.android.internal.R.styleable"
                    Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
                    Field windowField = styleableClass.getDeclaredField("Window");
                    //获取属性
                    windowField.setAccessible(true);
                    // Reads the Window attributes from the activity's current theme, which are
                    // what isTranslucentOrFloating inspects.
                    TypedArray typedArray = activity.obtainStyledAttributes((int[]) windowField.get(null));
                    try {
                        //这里调用private static boolean isTranslucentOrFloating(TypedArray ta)
                        Method isTranslucentOrFloating = info.getClass().getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
                        isTranslucentOrFloating.setAccessible(true);
                        // Invoked with a null receiver because the method is static.
                        boolean translucentOrFloating = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
                        if (translucentOrFloating) {
                            // Changes the field on the ActivityInfo instance the activity itself
                            // holds, so the activity's requested orientation becomes unspecified.
                            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        }
                        isTranslucentOrFloating.setAccessible(false);
                    } finally {
                        // Recycled in finally so the TypedArray is released even when the
                        // reflective lookup or call throws.
                        typedArray.recycle();
                    }
                }
                mActivityInfoField.setAccessible(false);
                isFixedOrientation.setAccessible(false);
                return true;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            // Any lookup or invocation failure ends here and leaves the orientation as it was.
            return false;
        }else {
            // Other releases need no change and report success.
            return true;
        }
    }
}
