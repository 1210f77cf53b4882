/*
 * Connects ThemeManager to a Flutter MethodChannel in both directions. registerWith opens the
 * channel and adds this object as a ThemeManager listener, and dispose removes both. Flutter's
 * getMode returns the stored mode with the resolved dark flag. setMode stores a new mode and
 * restarts the home activity in a fresh task. Mode changes reported by ThemeManager are pushed
 * back to Flutter on the main thread as onModeChanged.
 */
package com.briretec.inspect.flutter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.briretec.inspect.theme.ThemeManager;
import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 主题桥接插件
 *
 * 负责：
 *  1. Flutter -> Native：读取/写入当前主题模式（getMode/setMode）。
 *  2. Native -> Flutter：监听 ThemeManager 的模式变化并推送 onModeChanged。
 */

public class ThemePlugin implements MethodChannel.MethodCallHandler, ThemeManager.Listener {
    private static final String TAG = "ThemePlugin";

    private static final String CHANNEL_NAME = "com.briretec.llm.assistant/theme";

    private final Context context;
    private MethodChannel  channel;
    /**
     * Bound to the main looper, so pushes to Flutter run on the UI thread whatever thread
     * ThemeManager notifies on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThemePlugin(@NonNull Context context) {
        // 持有 ApplicationContext
        this.context = context.getApplicationContext();
    }

    /**
     * 绑定到指定的 FlutterEngine。
     */
    public void registerWith(@NonNull FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        ThemeManager.addListener(this);
        AHLog.Logd(TAG, "ThemePlugin 已注册");
    }

    /**
     * 解绑插件并取消监听。
     */
    public void dispose() {
        ThemeManager.removeListener(this);
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        AHLog.Logd(TAG, "ThemePlugin 已释放");
    }

    // ================== MethodChannel 回调 ==================

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getMode": {
                int mode     = ThemeManager.getMode();
                boolean dark = ThemeManager.isDarkModeActive();

                AHLog.Logd(TAG, "getMode -> " + mode + ", isDark=" + dark);

                Map<String, Object> data = new HashMap<>();
                // The mode and isDark keys match the map onThemeModeChanged sends, so Flutter can
                // read the reply and the push the same way.
                data.put("mode",   mode);
                data.put("isDark", dark);
                result.success(data);
                break;
            }
            case "setMode": {
                // argument gives null when mode is absent; a value that is not an Integer fails
                // here with ClassCastException.
                Integer mode = call.argument("mode");
                if (mode == null) {
                    result.error("INVALID_ARGUMENT", "mode 不能为空", null);
                    return;
                }

                AHLog.Logd(TAG, "setMode request: " + ThemeManager.getMode() + " -> " + mode);

                // Unboxes mode for the comparison. An unchanged mode is acknowledged without
                // calling ThemeManager or restarting, so repeating setMode with the same value has
                // no effect.
                if (ThemeManager.getMode() == mode) {
                    result.success(null);
                    return;
                }

                ThemeManager.setMode(context, mode);
                // The reply goes out before the home activity is started.
                result.success(null);
                // 模式切换后以新任务重新启动首页
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(),
                                    "com.briretec.llm.assistant.main.home.MainActivity");
                // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
                // clears any existing task that would hold the activity first, so the home screen
                // is rebuilt under the new mode.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    // ================== ThemeManager.Listener ==================

    @Override
    public void onThemeModeChanged(int mode) {
        if (channel == null) {
            // 插件未注册或已被释放
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("mode",   mode);
        // isDark is read when the change is reported, not when the posted call runs.
        data.put("isDark", ThemeManager.isDarkModeActive());

        AHLog.Logd(TAG, "onThemeModeChanged -> Flutter, mode=" + mode
                + ", isDark=" + data.get("isDark"));

        // 在主线程调用 invokeMethod
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // channel is read again when this runs. If dispose ran in between, it is null and
                // the resulting exception is caught and logged below.
                try {
                    channel.invokeMethod("onModeChanged", data);
                } catch (Throwable t) {
                    AHLog.Loge(TAG, "invokeMethod onModeChanged failed", t);
                }
            }
        });
    }
}
