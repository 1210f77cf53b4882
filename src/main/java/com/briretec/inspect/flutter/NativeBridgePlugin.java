/*
 * Exposes app-level native features to Flutter over one MethodChannel: onMethodCall sends each
 * method name to a private handler that replies through the Result it was given. Most handlers
 * reply at once. Permission requests, the save-file picker and file writes reply later, from
 * permission callbacks, from the static onProxyPickResult entry or from the single I/O thread, and
 * the picker and I/O paths post their replies to the main looper. Saving a file takes three steps:
 * pickSaveFilePath holds the call under a random request key and starts SaveFilePickerActivity;
 * the pick result is exchanged for a random token mapped to the chosen Uri; then
 * writeSaveFileFromPath or cancelSaveFile uses up that token. registerWith must run before
 * native-to-Flutter sends can work, and dispose tears down the channel, the executor and both
 * maps.
 */
package com.briretec.inspect.flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.flutter.api.AppStateProvider;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.router.core.AHRouter;
import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.engine.FlutterEngine;

import lombok.SneakyThrows;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 原生能力桥接插件
 * <p>
 * 提供应用级原生能力供 Flutter 调用：
 * <ul>
 *   <li>显示 Toast</li>
 *   <li>获取设备信息</li>
 *   <li>获取应用版本</li>
 *   <li>跳转原生页面</li>
 *   <li>权限请求</li>
 * </ul>
 *
 */
public class NativeBridgePlugin implements MethodCallHandler {

    private static final String TAG = "NativeBridgePlugin";

    /**
     * Channel name the Dart side must use as well; if the two sides differ, no call reaches this
     * handler.
     */
    private static final String CHANNEL_NAME = "com.briretec.llm.assistant/native_bridge";

    /**
     * Used for resources, the package manager, the content resolver and toasts, so it must stay
     * valid for the plugin's lifetime.
     */
    private final Context context;

    /**
     * Null until registerWith runs and again after dispose; the send methods check it and skip the
     * send when it is null.
     */
    @Nullable
    private MethodChannel channel;

    /**
     * Static handle so the static onProxyPickResult can reach the live plugin; each constructor
     * call overwrites it, so the most recently built instance receives pick results. Volatile
     * makes the write visible to whichever thread delivers the result.
     */
    private static volatile NativeBridgePlugin sInstance;

    /**
     * Maps each request key from handlePickSaveFilePath to the Flutter call still waiting for the
     * user's pick; an entry is removed exactly once, on delivery or when the launch fails.
     */
    private final Map<String, PendingPick> pendingPickMap = new ConcurrentHashMap<>();

    /**
     * Maps each token handed to Flutter to the picked Uri. A token is single-use: a write attempt
     * or a cancel removes it, after which writes with it fail with token_invalid.
     */
    private final Map<String, Uri> saveFileTokenMap = new ConcurrentHashMap<>();

    /**
     * One worker thread, so file writes run one at a time in the order they were submitted and
     * never block the main thread.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared main-looper handler used to deliver Result replies from the background write thread
     * and from pick results.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 环境标识：预发 */
    private static final String ENV_PRE = "pre";
    /** 环境标识：生产 */
    private static final String ENV_PROD = "prod";
    /** 生产环境的 bizEnv 值 */
    private static final String BIZ_ENV_RELEASE = "release";

    /**
     * Registering in sInstance here means a picker result is routed to this plugin even before
     * registerWith is called.
     */
    public NativeBridgePlugin(@NonNull Context context) {
        this.context = context;
        sInstance = this;
    }

    /**
     * Holds a Flutter reply waiting for the picker, plus the cleaned file name used as the display
     * fallback when the provider reports no name.
     */
    public static final class PendingPick {
        final MethodChannel.Result result;
        final String fileName;
        public PendingPick(@NonNull MethodChannel.Result result,
                           @NonNull String fileName) {
            this.result = result;
            this.fileName = fileName;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Any exception thrown by a handler falls to the catch below and becomes an ERROR reply
        // carrying the exception message; unknown method names get notImplemented.
        AHLog.Logd(TAG, "收到 Flutter 调用: " + call.method);
        try {
            switch (call.method) {
                case "showToast": handleShowToast(call, result); break;
                case "getDeviceInfo": handleGetDeviceInfo(call, result); break;
                case "getAppVersion": handleGetAppVersion(call, result); break;
                case "openNativePage": handleOpenNativePage(call, result); break;
                case "requestPermission": handleRequestPermission(call, result); break;
                case "ensureMicrophonePermission":
                    handleEnsureMicrophonePermission(result); break;
                case "getWebViewDebugHeadersForUrl":
                    handleGetWebViewDebugHeadersForUrl(call, result); break;
                case "getAppEnv": handleGetAppEnv(result); break;
                case "pickSaveFilePath": handlePickSaveFilePath(call, result); break;
                case "writeSaveFileFromPath":
                    handleWriteSaveFileFromPath(call, result); break;
                case "cancelSaveFile": handleCancelSaveFile(call, result); break;
                case "openSavedFile": handleOpenSavedFile(call, result); break;
                default: result.notImplemented();
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "处理方法调用失败: " + call.method, e);
            result.error("ERROR", "处理失败: " + e.getMessage(), null);
        }
    }

    /**
     * Binds the channel to the engine's messenger and makes this object its handler; the send
     * methods only work after this call.
     */
    public void registerWith(@NonNull FlutterEngine engine) {
        channel = new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        AHLog.Logd(TAG, "NativeBridgePlugin 已注册");
    }

    public void sendEventToFlutter(@NonNull String type, @Nullable Object data) {
        // Copies the field into a local so that a dispose running at the same time cannot null it
        // between the check and the posted call.
        MethodChannel ch = channel;
        if (ch == null) {
            AHLog.Logw(TAG, "Channel 未初始化，无法发送事件");
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("data", data);
        // Flutter channel calls must run on the platform (main) thread, so the call is posted
        // there; the reply is only logged and never returned to the caller.
        new Handler(Looper.getMainLooper()).post(() ->
            ch.invokeMethod("onNativeEvent", event, new Result() {
                @Override public void success(@Nullable Object r) {
                    AHLog.Logd(TAG, "发送事件到 Flutter 成功: " + r);
                }
                @Override public void error(@NonNull String c, @Nullable String m, @Nullable Object d) {
                    AHLog.Loge(TAG, "发送事件到 Flutter 失败: " + m);
                }
                @Override public void notImplemented() {
                    AHLog.Logw(TAG, "Flutter 未实现该方法");
                }
            })
        );
    }

    public void sendMessageToFlutter(@NonNull String message) {
        // Same pattern as sendEventToFlutter, but it invokes onNativeMessage with the argument map
        // {"message": message}.
        MethodChannel ch = channel;
        if (ch == null) {
            AHLog.Logw(TAG, "Channel 未初始化，无法发送消息");
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("message", message);
        new Handler(Looper.getMainLooper()).post(() ->
            ch.invokeMethod("onNativeMessage", arguments, new Result() {
                @Override public void success(@Nullable Object r) {
                    AHLog.Logd(TAG, "发送消息到 Flutter 成功: " + r);
                }
                @Override public void error(@NonNull String c, @Nullable String m, @Nullable Object d) {
                    AHLog.Loge(TAG, "发送消息到 Flutter 失败: " + m);
                }
                @Override public void notImplemented() {
                    AHLog.Logw(TAG, "Flutter 未实现该方法");
                }
            })
        );
    }

    public void dispose() {
        if (channel != null) {
            // Removing the handler first stops new Flutter calls from reaching a plugin that is
            // being torn down.
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // shutdown lets writes already queued finish; a later writeSaveFileFromPath submission is
        // rejected, and that exception becomes an ERROR reply through onMethodCall's catch.
        ioExecutor.shutdown();
        pendingPickMap.clear();
        saveFileTokenMap.clear();
        // Clears the static only when it still points here, so disposing an old instance does not
        // detach a newer one.
        if (sInstance == this) {
            sInstance = null;
        }
        AHLog.Logd(TAG, "NativeBridgePlugin 已释放");
    }

    private void handleShowToast(@NonNull MethodCall call, @NonNull Result result) {
        String message = call.argument("message");
        String duration = call.argument("duration");
        if (message == null || message.isEmpty()) {
            result.error("INVALID_ARGUMENT", "消息不能为空", null);
            return;
        }
        // Any duration other than exactly "long" (including null) falls back to LENGTH_SHORT.
        int toastDuration = "long".equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // The reply is sent before the toast appears; the toast is posted because it must be shown
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> showToast(message, toastDuration));
        result.success(null);
    }

    @SneakyThrows
    private void handleGetDeviceInfo(@NonNull MethodCall call, @NonNull Result result) {
        Map<String, Object> deviceInfo = new HashMap<>();
        // Brand, model, manufacturer and OS release are read through the imported Build wrapper,
        // while SDK_INT and DEVICE come straight from android.os.Build.
        deviceInfo.put("brand", Build.getBRAND());
        deviceInfo.put("model", Build.getMODEL());
        deviceInfo.put("manufacturer", Build.getMANUFACTURER());
        deviceInfo.put("osVersion", Build.VERSION.getRELEASE());
        deviceInfo.put("sdkInt", android.os.Build.VERSION.SDK_INT);
        deviceInfo.put("device", android.os.Build.DEVICE);

        android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width and height are pixel counts from the app's current DisplayMetrics, so they can
        // change with orientation.
        deviceInfo.put("screenWidth",
                com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(displayMetrics));
        deviceInfo.put("screenHeight",
                com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(displayMetrics));
        deviceInfo.put("density", displayMetrics.density);
        deviceInfo.put("densityDpi", displayMetrics.densityDpi);

        AHLog.Logd(TAG, "获取设备信息成功: " + deviceInfo);
        result.success(deviceInfo);
    }

    private void handleGetAppVersion(@NonNull MethodCall call, @NonNull Result result) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The reply combines name and code, for example versionName "1.2.0" and versionCode 42
            // give "1.2.0 (42)".
            String version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
            AHLog.Logd(TAG, "获取应用版本: " + version);
            result.success(version);
        } catch (PackageManager.NameNotFoundException e) {
            AHLog.Loge(TAG, "获取应用版本失败", e);
            result.error("ERROR", "获取版本失败", null);
        }
    }

    private void handleOpenNativePage(@NonNull MethodCall call, @NonNull Result result) {
        String routeName = call.argument("pageName");
        Map<String, Object> params = call.argument("params");

        AHLog.Logd(TAG, "打开原生页面: " + routeName + ", 参数: " + params);

        // The activity is checked before pageName, so with no foreground activity the reply is
        // NO_ACTIVITY even when pageName is also empty.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            AHLog.Loge(TAG, "无法获取当前 Activity，无法跳转原生页面: " + routeName);
            result.error("NO_ACTIVITY", "无法获取当前 Activity", null);
            return;
        }

        if (routeName == null || routeName.isEmpty()) {
            result.error("INVALID_ARGUMENT", "pageName 不能为空", null);
            return;
        }

        // The router takes string values only: entries with null values are dropped and the rest
        // are turned into strings, so {"id": 7, "tag": null} becomes {"id": "7"}. A null or empty
        // map is passed on as null.
        HashMap<String, String> stringParams = null;
        if (params != null && !params.isEmpty()) {
            stringParams = new HashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    stringParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }

        AHRouter.open(activity, routeName, stringParams);
        result.success(true);
    }

    /**
     * 检查并请求麦克风权限
     */
    private void handleEnsureMicrophonePermission(@NonNull Result result) {
        // A missing foreground activity is reported as an error, not as false, so Dart can tell
        // "no screen" apart from "denied".
        Activity activity = getCurrentActivity();
        if (activity == null) {
            AHLog.Loge(TAG, "无法获取当前 Activity，无法请求麦克风权限");
            result.error("NO_ACTIVITY", "无法获取当前 Activity", null);
            return;
        }

        // When the permission is already granted the reply is true at once and no request is
        // shown.
        if (activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            AHLog.Logd(TAG, "麦克风权限已授权，直接返回 true");
            result.success(true);
            return;
        }

        ArrayList<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.RECORD_AUDIO);

        // The pending Result is answered later from the grant or deny callback, true on grant and
        // false plus a toast on denial.
        AhPermissionUtil.buildPermissionTask(activity,
                        perms.toArray(new String[0]))
                .setTaskOnPermissionGranted(() -> {
                    AHLog.Logd(TAG, "麦克风权限授权成功");
                    result.success(true);
                })
                .setTaskOnPermissionDenied(() -> {
                    onMicrophonePermissionDenied(activity, result);
                })
                .execute();
    }

    private void handleGetWebViewDebugHeadersForUrl(
            @NonNull MethodCall call,
            @NonNull Result result) {
        result.success(Collections.emptyMap());
    }

    private void handleRequestPermission(@NonNull MethodCall call, @NonNull Result result) {
        String permission = call.argument("permission");
        AHLog.Logd(TAG, "请求权限: " + permission);

        if (permission == null || permission.isEmpty()) {
            result.error("INVALID_ARGUMENT", "permission 不能为空", null);
            return;
        }

        // Short names are mapped, for example "camera" becomes android.permission.CAMERA; any
        // other string is passed through as a raw permission name.
        String androidPermission = resolvePermission(permission);

        Activity activity = getCurrentActivity();
        if (activity == null) {
            AHLog.Loge(TAG, "无法获取当前 Activity，无法请求权限: " + androidPermission);
            result.error("NO_ACTIVITY", "无法获取当前 Activity", null);
            return;
        }

        // A denial is reported as success(false) rather than as an error, so the Dart call only
        // fails for bad arguments or a missing activity.
        AhPermissionUtil.buildPermissionTask(activity, new String[]{androidPermission})
                .setTaskOnPermissionGranted(() -> result.success(true))
                .setTaskOnPermissionDenied(() -> result.success(false))
                .execute();
    }

    // ==================== 保存文件相关 ====================

    private void handlePickSaveFilePath(@NonNull MethodCall call, @NonNull Result result) {
        String fileName = call.argument("fileName");
        String dialogTitle = call.argument("dialogTitle");

        // A name made only of spaces fails here, before the path is stripped.
        if (fileName == null || fileName.trim().isEmpty()) {
            result.error("invalid_args", "fileName 不能为空", null);
            return;
        }
        // Keeps only the last path segment so the name cannot carry directories, for example
        // "a/b/report.docx" gives "report.docx". "/" gives an empty name, which the next check
        // rejects.
        String safeName = new File(fileName).getName();
        if (safeName.isEmpty()) {
            result.error("invalid_args", "fileName 非法", null);
            return;
        }

        Activity activity = getCurrentActivity();
        if (activity == null) {
            AHLog.Loge(TAG, "pickSaveFilePath: 无法获取当前 Activity");
            result.error("NO_ACTIVITY", "无法获取当前 Activity", null);
            return;
        }

        // The MIME type comes from the extension of the cleaned name and goes to the picker along
        // with the title.
        String mime = resolveMimeType(safeName);

        // A random key ties this pending reply to the later onProxyPickResult call; it is stored
        // before the activity starts so that a fast result still finds it.
        String requestKey = UUID.randomUUID().toString();
        pendingPickMap.put(requestKey, new PendingPick(result, safeName));

        try {
            Intent intent = new Intent(activity, SaveFilePickerActivity.class);
            intent.putExtra("requestKey", requestKey);
            intent.putExtra("fileName", safeName);
            intent.putExtra("dialogTitle", dialogTitle);
            intent.putExtra("mime", mime);
            activity.startActivity(intent);
            AHLog.Logd(TAG, "pickSaveFilePath: 已启动代理 Activity, requestKey=" +
                    requestKey + " fileName=" + safeName + " mime=" + mime);
        } catch (Exception e) {
            // The entry is removed on launch failure so the held Result is not answered twice or
            // kept forever.
            pendingPickMap.remove(requestKey);
            AHLog.Loge(TAG, "pickSaveFilePath: 启动代理 Activity 失败", e);
            result.error("present_failed", "无法启动文件选择器: " + e.getMessage(), null);
        }
    }

    /**
     * 拿到用户最终选定的 (或取消) 的 SAF Uri，然后把 token 回执给挂起的 Flutter 调用。
     *
     * @param uri 为 null 表示用户取消
     */
    public static void onProxyPickResult(@Nullable String requestKey, @Nullable Uri uri) {
        // Reads the volatile field once so the null check and the call use the same instance.
        NativeBridgePlugin inst = sInstance;
        if (inst == null) {
            AHLog.Logw(TAG, "onProxyPickResult: 插件实例已释放，丢弃结果 requestKey=" + requestKey);
            return;
        }
        inst.handleProxyPickResult(requestKey, uri);
    }

    private void handleProxyPickResult(@Nullable String requestKey, @Nullable Uri uri) {
        // A null key cannot match any entry, so the result is dropped without a reply.
        if (requestKey == null) return;
        // remove makes delivery one-shot: a duplicate result for the same key finds nothing and is
        // only logged.
        PendingPick pending = pendingPickMap.remove(requestKey);
        if (pending == null) {
            AHLog.Logw(TAG, "handleProxyPickResult: 未找到挂起请求（可能已回调），requestKey=" + requestKey);
            return;
        }

        // A cancelled pick replies null rather than an error.
        if (uri == null) {
            AHLog.Logd(TAG, "handleProxyPickResult: 用户取消, requestKey=" + requestKey);
            mainHandler.post(() -> pending.result.success(null));
            return;
        }

        try {
            android.content.ContentResolver resolver = context.getContentResolver();
            // Asks for lasting read/write access to the picked Uri; failure is only logged because
            // the write may still work with the temporary grant.
            resolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            AHLog.Logw(TAG, "takePersistableUriPermission 失败(忽略): " + e.getMessage());
        }
        // Flutter gets an opaque random token instead of the Uri; only this map can turn it back
        // into the destination.
        String token = UUID.randomUUID().toString();
        saveFileTokenMap.put(token, uri);

        // Prefers the provider's display name, then the cleaned file name, then the Uri string.
        String displayPath = resolveDisplayPath(uri, pending.fileName);
        Map<String, Object> payload = new HashMap<>();
        payload.put("token", token);
        payload.put("displayPath", displayPath);

        AHLog.Logd(TAG, "handleProxyPickResult: 选定成功 token=" + token +
                " displayPath=" + displayPath);
        // The reply map is {token, displayPath}, posted because this method may be called off the
        // main thread.
        mainHandler.post(() -> pending.result.success(payload));
    }

    private void handleWriteSaveFileFromPath(@NonNull MethodCall call, @NonNull Result result) {
        String token = call.argument("token");
        String tempFilePath = call.argument("tempFilePath");

        if (token == null || token.isEmpty()
                || tempFilePath == null || tempFilePath.isEmpty()) {
            result.error("invalid_args", "token/tempFilePath 不能为空", null);
            return;
        }
        // An unknown token or one already used gives token_invalid, because every write attempt
        // and every cancel removes its token.
        Uri uri = saveFileTokenMap.get(token);
        if (uri == null) {
            result.error("token_invalid", "token 无效或已过期", null);
            return;
        }
        // Only existence is checked here; read errors in the temp file show up later as a
        // write_failed reply.
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            result.error("temp_file_not_found", "临时文件不存在", null);
            return;
        }

        // The copy runs on the single I/O thread; the Result is answered from there through
        // mainHandler.
        ioExecutor.execute(() -> writeSaveFileFromPath(uri, tempFile, token, result));
    }

    private void writeSaveFileFromPath(@NonNull Uri uri,
                                       @NonNull File tempFile,
                                       @NonNull String token,
                                       @NonNull Result result) {
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            // Opens the destination through the content resolver, so the Uri can be any document
            // the picker returned; a null stream is turned into an IOException so it takes the
            // same error path.
            outputStream = context.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("openOutputStream 返回 null");
            }
            inputStream = new FileInputStream(tempFile);
            byte[] buffer = new byte[COPY_BUFFER_SIZE];
            int read;
            // Copies in chunks of COPY_BUFFER_SIZE; a 20,000-byte file typically needs reads of
            // 8192, 8192 and 3616 bytes before read returns -1.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();

            // savedPath is the Uri string, which is the value handleOpenSavedFile later expects
            // back.
            String savedPath = uri.toString();
            AHLog.Logd(TAG, "writeSaveFileFromPath: 写入成功 token=" + token +
                    " savedPath=" + savedPath);
            mainHandler.post(() -> {
                Map<String, Object> response = new HashMap<>();
                response.put("savedPath", savedPath);
                result.success(response);
            });
        } catch (Exception e) {
            AHLog.Loge(TAG, "writeSaveFileFromPath: 写入失败 token=" + token, e);
            // A null exception message is replaced by a fixed default, so Dart always receives
            // text.
            String msg = e.getMessage() != null ? e.getMessage() : "写入失败";
            mainHandler.post(() -> result.error("write_failed", msg, null));
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            // The token is removed whether the write succeeded or failed, so a retry needs a new
            // pick.
            saveFileTokenMap.remove(token);
        }
    }

    private void handleCancelSaveFile(@NonNull MethodCall call, @NonNull Result result) {
        String token = call.argument("token");
        if (token != null && !token.isEmpty()) {
            // Removing first makes the cancel idempotent: a second cancel with the same token
            // finds no Uri and does nothing more.
            Uri uri = saveFileTokenMap.remove(token);
            if (uri != null) {
                try {
                    android.content.ContentResolver resolver = context.getContentResolver();
                    // Gives back the lasting access taken in handleProxyPickResult; failure is
                    // only logged.
                    resolver.releasePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    AHLog.Logw(TAG, "releasePersistableUriPermission 失败(忽略): " + e.getMessage());
                }
            }
            AHLog.Logd(TAG, "cancelSaveFile: token=" + token + " removed=" + (uri != null));
        }
        // The reply is always success, even for a missing or unknown token.
        result.success(null);
    }

    private void handleOpenSavedFile(@NonNull MethodCall call, @NonNull Result result) {
        String savedPath = call.argument("savedPath");
        if (savedPath == null || savedPath.isEmpty()) {
            result.error("INVALID_ARGS", "savedPath 不能为空", null);
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            AHLog.Loge(TAG, "openSavedFile: 无法获取当前 Activity");
            result.error("NO_ACTIVITY", "无法获取当前 Activity", null);
            return;
        }
        // The reply is success before the viewer starts, so launch failures inside openSavedFile
        // are only logged and never reach Dart.
        mainHandler.post(() -> openSavedFile(savedPath, activity));
        result.success(null);
    }

    private static final String MIME_DOCX =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private static final String MIME_PPTX =
            "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    private static final String MIME_HTML = "text/html";
    private static final String MIME_OCTET_STREAM = "application/octet-stream";

    private static final int COPY_BUFFER_SIZE = 8192;

    /**
     * Matches on the lower-cased suffix only, for example "Report.DOCX" gives MIME_DOCX and
     * "notes.txt" gives application/octet-stream.
     */
    private static String resolveMimeType(@NonNull String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".docx")) return MIME_DOCX;
        if (lower.endsWith(".pptx")) return MIME_PPTX;
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return MIME_HTML;
        return MIME_OCTET_STREAM;
    }

    /**
     * Swallows close errors so that cleanup in a finally block cannot replace the reply already
     * chosen.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) { }
        }
    }

    @SneakyThrows
    private String resolveDisplayPath(@NonNull Uri uri, @Nullable String fallback) {
        try {
            // The cursor is closed by try-with-resources; a null cursor, an empty cursor or a
            // missing DISPLAY_NAME column falls through to the fallback.
            try (Cursor cursor = ContentResolver.query(context.getContentResolver(), uri,
                    null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        String name = cursor.getString(idx);
                        if (name != null && !name.isEmpty()) return name;
                    }
                }
            }
        } catch (Exception e) {
            AHLog.Logw(TAG, "resolveDisplayPath: 查询显示名失败(忽略): " + e.getMessage());
        }
        // Null and empty fallback are treated alike, and in both cases the Uri string is used.
        return fallback == null || fallback.isEmpty() ? uri.toString() : fallback;
    }

    private void openSavedFile(String savedPath, Activity activity) {
        try {
            Uri savedUri = Uri.parse(savedPath);
            String storedMime = null;
            // Only content Uris are asked for their stored type; other schemes, or a provider that
            // gives no type, fall back to the suffix of the whole path string.
            if ("content".equals(savedUri.getScheme())) {
                android.content.ContentResolver resolver = context.getContentResolver();
                storedMime = resolver.getType(savedUri);
            }
            if (storedMime == null || storedMime.isEmpty()) {
                storedMime = resolveMimeType(savedPath);
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(savedUri, storedMime);
            // NEW_TASK allows the start outside the normal task flow, and the read grant lets the
            // chosen viewer open the content Uri.
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(viewIntent);

            AHLog.Logd(TAG, "openSavedFile: 已请求系统打开 " + savedPath +
                    " mime=" + storedMime);
        } catch (Exception e) {
            AHLog.Loge(TAG, "openSavedFile: 打开失败 " + savedPath, e);
        }
    }

    /**
     * 获取当前前台 Activity
     */
    @Nullable
    private Activity getCurrentActivity() {
        // Returns null when no bridge provider is loaded or it has no app-state provider; callers
        // turn null into a NO_ACTIVITY error.
        FlutterBridgeProvider bridgeProvider = FlutterBridgeLoader.get();
        if (bridgeProvider == null) {
            return null;
        }
        AppStateProvider appStateProvider = bridgeProvider.getAppStateProvider();
        if (appStateProvider != null) {
            return appStateProvider.getForegroundActivity();
        }
        return null;
    }

    /**
     * 用户拒绝麦克风权限时的处理
     */
    private static void onMicrophonePermissionDenied(Activity activity, Result result) {
        AHLog.Logd(TAG, "麦克风权限被拒绝");
        // The toast is posted to the main thread while the reply false is sent at once, without
        // waiting for the toast.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(activity, "权限被拒绝，请授权后使用该功能", Toast.LENGTH_SHORT).show();
        });
        result.success(false);
    }

    // ==================== 应用环境 ====================

    /**
     * 获取应用环境标识（通过 FlutterBridgeLoader 获取 AppStateProvider）
     * <ul>
     *   <li>"prod" = 生产环境 (bizEnv == "release")</li>
     *   <li>"pre"  = 预发环境（其他所有情况）</li>
     * </ul>
     */
    private void handleGetAppEnv(@NonNull Result result) {
        // Starts from the pre value so that a missing provider or a null bizEnv also reports pre;
        // equals on the constant handles null.
        String appEnv = ENV_PRE;

        FlutterBridgeProvider bridgeProvider = FlutterBridgeLoader.get();
        String bizEnv = null;
        if (bridgeProvider != null) {
            AppStateProvider appStateProvider = bridgeProvider.getAppStateProvider();
            if (appStateProvider != null) {
                bizEnv = appStateProvider.getBizEnv();
            }
        }
        // bizEnv == "release" 为生产环境，其他均为预发
        if (BIZ_ENV_RELEASE.equals(bizEnv)) {
            appEnv = ENV_PROD;
        }

        AHLog.Logd(TAG, "获取应用环境: bizEnv=" + bizEnv + ", appEnv=" + appEnv);
        result.success(appEnv);
    }

    // ==================== 权限映射 ====================

    /**
     * 将 Flutter 侧简化的权限名称（如 "storage"、"camera"）映射为 Android 标准权限字符串。
     * 如果传入的字符串不在映射表中，则原样返回（容错处理）。
     */
    private static String resolvePermission(String flutterPermission) {
        // Matching is exact and case-sensitive, so "Camera" is not mapped and is passed through
        // unchanged.
        switch (flutterPermission) {
            case "camera":
                return Manifest.permission.CAMERA;
            case "storage":
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case "microphone":
                return Manifest.permission.RECORD_AUDIO;
            case "location":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            default:
                return flutterPermission;
        }
    }

    private void showToast(String message, int duration) {
        // Must run on the main thread; the only caller, handleShowToast, posts it there.
        Toast.makeText(context, message, duration).show();
        AHLog.Logd(TAG, "显示 Toast: " + message);
    }
}
