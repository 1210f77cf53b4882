/*
 * Hosts a FlutterBoost page in an opaque activity and keeps the status and navigation bars styled
 * for the current light or dark theme. setupSystemBars runs on create, on resume and on every
 * theme change. Resume and theme changes also queue a second run 200 ms later through a
 * main-thread handler, and queuing first cancels any pending run, so at most one is waiting. The
 * activity registers with ThemeManager on create and unregisters on destroy, where the pending run
 * is also cancelled. On start and stop it forwards the app's foreground state to FlutterBoost
 * whenever an AppStateProvider is available.
 */
package com.briretec.flutter.bridge.container;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briretec.flutter.api.AppStateProvider;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.inspect.theme.ThemeManager;
import com.briretec.llm.assistant.main.R;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

/**
 * Flutter容器 FlutterActivity
 */
public class FlutterContainerActivity extends FlutterBoostActivity implements ThemeManager.Listener {
    private static final String TAG = "FlutterContainerActivity";
    /**
     * Delay in milliseconds before setupSystemBars is applied a second time.
     */
    private static final int SYSTEM_BARS_RESTORE_DELAY_MS = 200;


    /**
     * Bound to the main looper, so the delayed restore always runs on the UI thread whatever
     * thread scheduled it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks can match it and cancel a pending run.
     */
    private final Runnable mRestoreSystemBarsRunnable = this::setupSystemBars;

    @Nullable
    private AppStateProvider getAppStateProvider() {
        // Returns null when no bridge provider is loaded, and callers then skip the foreground
        // dispatch.
        FlutterBridgeProvider provider = FlutterBridgeLoader.get();
        return provider != null ? provider.getAppStateProvider() : null;
    }

    private void scheduleSystemBarsRestore() {
        // Cancelling before posting means several resumes or theme changes within 200 ms collapse
        // into one delayed run.
        mHandler.removeCallbacks(mRestoreSystemBarsRunnable);
        mHandler.postDelayed(mRestoreSystemBarsRunnable, SYSTEM_BARS_RESTORE_DELAY_MS);
    }

    @Override
    public FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AHLog.Logd(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy, so theme callbacks only arrive
        // while the activity is alive.
        ThemeManager.addListener(this);
        setupSystemBars();
    }

    /**
     * 配置系统状态栏和导航栏颜色
     */
    private void setupSystemBars() {
        Window window = getWindow();
        // Read once, then used for both the status bar text colour and the navigation bar icons.
        boolean isDarkMode = ThemeManager.isDarkModeActive();
        int sdkInt = Build.VERSION.SDK_INT;

        // 设置状态栏为透明，由布局来控制
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // On Android, setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is set and FLAG_TRANSLUCENT_STATUS is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The colour is resolved through the themed context, so token_bg follows the active light
        // or dark theme.
        Context themed = ThemeManager.wrapThemedContext(this);
        // 设置底部导航栏背景色
        window.setNavigationBarColor(
            ContextCompat.getColor(themed, R.color.token_bg));

        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the transparent status bar.
        // In light mode LIGHT_STATUS_BAR is added so the status icons are drawn dark.
        int flags = isDarkMode
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so on older devices the
        // navigation bar icons keep their default colour.
        if (sdkInt >= Build.VERSION_CODES.O && !isDarkMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onDestroy() {
        AHLog.Logd(TAG, "onDestroy");
        ThemeManager.removeListener(this);
        // Drops any queued restore so it cannot touch the window after destruction. Exceptions
        // from super.onDestroy are logged and swallowed.
        mHandler.removeCallbacks(mRestoreSystemBarsRunnable);
        try {
            super.onDestroy();
        } catch (Exception e) {
            AHLog.Loge(TAG, "onDestroy exception", e);
        }
    }

    @Override
    public void onPause() {
        AHLog.Logd(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AHLog.Logd(TAG, "onResume");
        super.onResume();
        // 再次确保系统栏文字颜色正确
        setupSystemBars();
        // The same styling is applied again 200 ms later, overwriting any change made to the bars
        // shortly after resume.
        scheduleSystemBarsRestore();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppStateProvider appStateProvider = getAppStateProvider();
        if (appStateProvider != null) {
            // The argument is the negation of isAppForeground, so it is true when the app is in
            // the background.
            FlutterBoost.instance().dispatchBackForegroundEvent(!appStateProvider.isAppForeground());
        }
    }

    @Override
    public void onStop() {
        AHLog.Logd(TAG, "onStop");
        super.onStop();
        AppStateProvider appStateProvider = getAppStateProvider();
        if (appStateProvider != null) {
            FlutterBoost.instance().dispatchBackForegroundEvent(!appStateProvider.isAppForeground());
        }
    }

    @Override
    public void onThemeModeChanged(int nightMode) {
        // Window calls are posted to the UI thread because this callback does not fix the thread
        // it runs on.
        runOnUiThread(() -> {
            setupSystemBars();
            scheduleSystemBarsRestore();
        });
    }
}
