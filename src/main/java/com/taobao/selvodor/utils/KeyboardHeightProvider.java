/*
 * Measures the on-screen keyboard height by showing an invisible popup that is zero pixels wide
 * and as tall as the screen over the activity's content view. Because the popup resizes for soft
 * input, its global-layout listener reads the visible display frame and computes the height as
 * real screen height minus frame bottom minus navigation bar. The height is stored per
 * orientation, and the observer is told only when it changes. start() shows the popup once the
 * content view has a window token, and close() stops all later callbacks and dismisses it.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.briretec.client.uitils.ThreadManager;

import lombok.SneakyThrows;

public class KeyboardHeightProvider extends PopupWindow {
    private static final String TAG = "sample_KeyboardHeightProvider";

    private View popupView;

    private View parentView;

    private Activity activity;

    private KeyboardHeightObserver observer;

    /**
     * Last reported heights per orientation. They start at 0, so a layout with no keyboard open
     * sends no notification.
     */
    private int keyboardLandscapeHeight = 0;

    private int keyboardPortraitHeight = 0;

    // 标记是否已关闭
    private volatile boolean isClosed = false;

    /**
     * Clears itself through close(); the null check only guards the view reference.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 检查popupView是否已销毁
                    if (popupView != null) {
                        handleOnGlobalLayout();
                    }
                }
            };

    public KeyboardHeightProvider(Activity activity, EditText... editText) {
        super(activity);
        this.activity = activity;
        FrameLayout mainLayout = new FrameLayout(activity);
        this.popupView = mainLayout;
        setContentView(this.popupView);

        // ADJUST_RESIZE shrinks this popup's window around the keyboard, which is what makes its
        // visible frame track the keyboard's top edge.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        parentView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup out of sight, while full height lets its frame bottom follow
        // the keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Deferred because the content view may not have a window token yet, and start() silently
        // skips showing without one.
        ThreadManager.postDelayed(2, () -> start(), 100L);
        if (editText != null) {
            for (EditText e : editText) {
                // Replaces any focus listener already set on these fields, and re-shows the popup
                // whenever one gains focus.
                e.setOnFocusChangeListener((view, b) -> {
                    if (b) {
                        start();
                    }
                });
            }
        }

    }

    /**
     * 获取导航栏高度
     */
    @SneakyThrows
    private int getNavigationBarHeight() {
        // When the decor view is attached, the stable bottom inset gives the navigation bar height
        // whether or not the bar is currently hidden.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            return insets.getStableInsetBottom();
        }

        // 无 insets 时通过资源获取
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 检查设备是否有物理或虚拟导航栏
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            DisplayMetrics metrics = new DisplayMetrics();

            com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getRealMetrics(display, realMetrics);

            com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(display, metrics);

            // The real display being taller than the app's display area is taken to mean a
            // navigation bar occupies the difference.
            if (com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(realMetrics) > com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(metrics)) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    /**
     * 获取屏幕真实高度
     */
    @SneakyThrows
    private int getRealScreenHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getRealMetrics(display, metrics);

        return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(metrics);
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleOnGlobalLayout() {
        // 如果已关闭或活动已销毁，直接返回
        if (isClosed || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getScreenOrientation();
        int navigationBarHeight = getNavigationBarHeight();
        // With a real height of 2400, a frame bottom of 1500 and a bar of 120, the keyboard height
        // is 780. With the keyboard closed and a frame bottom of 2280, it is 0.
        int keyboardHeight = getRealScreenHeight() - rect.bottom - navigationBarHeight;

        if (keyboardHeight < 0) {
            keyboardHeight = 0;
        }
        getRealScreenHeight();

        // Portrait and landscape each keep their own height, so rotating does not count as a
        // change by itself.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (keyboardPortraitHeight != keyboardHeight) {
                keyboardPortraitHeight = keyboardHeight;

                notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation);
            }
        } else {
            if (keyboardLandscapeHeight != keyboardHeight) {
                keyboardLandscapeHeight = keyboardHeight;

                notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation);
            }
        }
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        // 如果已关闭或observer为null，直接返回
        if (observer != null && !isClosed) {
            // Only positive portrait heights go to the cache, so a closed keyboard or a landscape
            // value never overwrites it.
            if (height > 0 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                KeyboardHeightCache.save(activity, height);
            }
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }

    /**
     * Call this when the activity goes away. After it runs, neither start() nor the layout
     * listener does any more work.
     */
    public void close() {
        // 标记为已关闭，防止后续回调执行
        isClosed = true;

        // 清除observer
        this.observer = null;

        // 移除全局布局监听器
        if (this.popupView != null) {
            this.popupView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }


        // 安全地关闭PopupWindow
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Heights measured before an observer is set still update the stored values, so they are not
     * re-sent until they change again.
     */
    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    public void start() {
        // 检查是否已关闭或活动已销毁
        if (isClosed || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // isShowing stops a second show, and the token check avoids showing against a window that
        // is not attached yet.
        if (!isShowing() && parentView.getWindowToken() != null) {
            try {
                // A transparent background keeps the popup invisible.
                setBackgroundDrawable(new ColorDrawable(0));
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            } catch (Exception e) {
            }
        }
    }

}
