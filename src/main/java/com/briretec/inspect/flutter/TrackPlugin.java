/*
 * Receives tracking calls from Flutter on a MethodChannel and forwards them to the injected
 * TrackProvider after checking their arguments. The owner constructs the plugin with a provider.
 * It then calls registerWith to open the channel on an engine, with this object as handler, and
 * calls dispose to detach it. onMethodCall dispatches by method name to one handler per event
 * type. Each handler reads string arguments and an optional params map, answers INVALID_ARGUMENT
 * when a required field is missing, converts params to strings, calls the provider and then
 * replies success with null.
 */
package com.briretec.inspect.flutter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.flutter.api.TrackProvider;
import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点 MethodChannel 插件
 * <p>
 * 负责处理 Flutter 侧的埋点调用，将其转发到 TrackProvider
 */
public class TrackPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = "TrackPlugin";

    /**
     * Channel 名称
     */
    private static final String CHANNEL_NAME = "com.briretec.llm.assistant/track";

    private final Context context;

    /**
     * Set by registerWith and cleared by dispose, so it is null before registration and after
     * release. A second dispose sees null and skips the unhook.
     */
    private MethodChannel channel;

    /**
     * Receives every accepted event. An exception thrown from it becomes a TRACK_ERROR reply in
     * onMethodCall.
     */
    private final TrackProvider trackProvider;

    public TrackPlugin(@NonNull Context context, @NonNull TrackProvider trackProvider) {
        this.context = context;
        this.trackProvider = trackProvider;
    }

    /**
     * 注册插件到 FlutterEngine
     *
     * @param flutterEngine FlutterEngine 实例
     */
    public void registerWith(@NonNull FlutterEngine flutterEngine) {
        // Builds the channel on the engine's Dart executor messenger under CHANNEL_NAME. The Dart
        // side must use the same name for its calls to arrive here.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);

        AHLog.Logd(TAG, "TrackPlugin 已注册");
    }

    /**
     * 释放资源
     */
    public void dispose() {
        if (channel != null) {
            // Clearing the handler stops further calls from reaching this object. The field is
            // then nulled so a repeated dispose skips this block.
            channel.setMethodCallHandler(null);
            channel = null;
        }
        AHLog.Logd(TAG, "TrackPlugin 已释放");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        AHLog.Logd(TAG, "收到 Flutter 埋点调用: " + call.method);

        // Each path replies exactly once: a handler sends success or INVALID_ARGUMENT, an unknown
        // method gets notImplemented, and any exception is logged and answered with TRACK_ERROR.
        // Handlers call result.success only after the provider returns, so a provider failure
        // never leads to a second reply.
        try {
            switch (call.method) {
                case "trackClicked":
                    handleTrackClicked(call, result);
                    break;
                case "trackExposure":
                    handleTrackExposure(call, result);
                    break;
                case "trackPageAppear":
                    handleTrackPageAppear(call, result);
                    break;
                case "trackCustom":
                    handleTrackCustom(call, result);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "处理埋点调用失败: " + call.method, e);
            result.error("TRACK_ERROR", "埋点调用失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理点击事件埋点
     *
     * @param call   方法调用
     * @param result 结果回调
     */
    private void handleTrackClicked(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The generic call.argument result is cast to String on assignment. A non-string value
        // from Dart therefore throws ClassCastException here, and onMethodCall reports it as
        // TRACK_ERROR.
        String page = call.argument("page");
        String arg1 = call.argument("arg1");
        String arg2 = call.argument("arg2");
        String arg3 = call.argument("arg3");
        String spm = call.argument("spm");
        @SuppressWarnings("unchecked")
        Map<String, Object> params = call.argument("params");

        // page, arg1 and spm are required and are checked in that order, so only the first missing
        // or empty one is reported. arg2, arg3 and params may be null and are passed on as they
        // are.
        if (page == null || page.isEmpty()) {
            result.error("INVALID_ARGUMENT", "page 参数不能为空", null);
            return;
        }

        if (arg1 == null || arg1.isEmpty()) {
            result.error("INVALID_ARGUMENT", "arg1 参数不能为空", null);
            return;
        }

        if (spm == null || spm.isEmpty()) {
            result.error("INVALID_ARGUMENT", "spm 参数不能为空", null);
            return;
        }

        // 将 Object 类型的 params 转为 String 类型（保留 null 值）
        Map<String, String> stringParams = convertParamsNullable(params);

        // Params go through convertParamsNullable here, so keys whose value is null still reach
        // the provider.
        trackProvider.trackClicked(page, arg1, arg2, arg3, spm, stringParams);

        AHLog.Logd(TAG, "点击事件埋点: page=" + page + ", arg1=" + arg1 + ", spm=" + spm);
        result.success(null);
    }

    /**
     * 处理曝光事件埋点
     *
     * @param call   方法调用
     * @param result 结果回调
     */
    private void handleTrackExposure(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Reads the same arguments and enforces the same required fields as handleTrackClicked,
        // including the null-keeping params conversion. Only the provider method and the log text
        // differ.
        String page = call.argument("page");
        String arg1 = call.argument("arg1");
        String arg2 = call.argument("arg2");
        String arg3 = call.argument("arg3");
        String spm = call.argument("spm");
        @SuppressWarnings("unchecked")
        Map<String, Object> params = call.argument("params");

        if (page == null || page.isEmpty()) {
            result.error("INVALID_ARGUMENT", "page 参数不能为空", null);
            return;
        }

        if (arg1 == null || arg1.isEmpty()) {
            result.error("INVALID_ARGUMENT", "arg1 参数不能为空", null);
            return;
        }

        if (spm == null || spm.isEmpty()) {
            result.error("INVALID_ARGUMENT", "spm 参数不能为空", null);
            return;
        }

        // 将 Object 类型的 params 转为 String 类型（保留 null 值）
        Map<String, String> stringParams = convertParamsNullable(params);

        trackProvider.trackExposure(page, arg1, arg2, arg3, spm, stringParams);

        AHLog.Logd(TAG, "曝光事件埋点: page=" + page + ", arg1=" + arg1 + ", spm=" + spm);
        result.success(null);
    }

    /**
     * 处理页面曝光埋点
     *
     * @param call   方法调用
     * @param result 结果回调
     */
    private void handleTrackPageAppear(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String page = call.argument("page");
        String arg1 = call.argument("arg1");
        String arg2 = call.argument("arg2");
        String arg3 = call.argument("arg3");
        @SuppressWarnings("unchecked")
        Map<String, Object> params = call.argument("params");

        // Only page is required for this event, and spm is not read at all.
        if (page == null || page.isEmpty()) {
            result.error("INVALID_ARGUMENT", "page 参数不能为空", null);
            return;
        }

        // arg1 默认为 page
        if (arg1 == null) {
            // Only null falls back to page. An empty arg1 stays "" and is passed on, while a
            // missing arg1 with page "home" becomes "home".
            arg1 = page;
        }

        // 将 Object 类型的 params 转为 String 类型
        Map<String, String> stringParams = convertParams(params);

        // Unlike the click and exposure handlers, params here went through convertParams, so
        // entries whose value is null are dropped before the provider sees them.
        trackProvider.trackPageAppear(page, arg1, arg2, arg3, stringParams);

        AHLog.Logd(TAG, "页面曝光埋点: page=" + page + ", arg1=" + arg1);
        result.success(null);
    }

    /**
     * 处理自定义埋点
     *
     * @param call   方法调用
     * @param result 结果回调
     */
    private void handleTrackCustom(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String page = call.argument("page");
        String arg1 = call.argument("arg1");
        String arg2 = call.argument("arg2");
        String arg3 = call.argument("arg3");
        @SuppressWarnings("unchecked")
        Map<String, Object> params = call.argument("params");

        // page and arg1 are both required, but spm is not read. As in handleTrackPageAppear,
        // params entries with null values are dropped.
        if (page == null || page.isEmpty()) {
            result.error("INVALID_ARGUMENT", "page 参数不能为空", null);
            return;
        }

        if (arg1 == null || arg1.isEmpty()) {
            result.error("INVALID_ARGUMENT", "arg1 参数不能为空", null);
            return;
        }

        // 将 Object 类型的 params 转为 String 类型
        Map<String, String> stringParams = convertParams(params);

        trackProvider.trackCustom(page, arg1, arg2, arg3, stringParams);

        AHLog.Logd(TAG, "自定义埋点: page=" + page + ", arg1=" + arg1);
        result.success(null);
    }

    /**
     * 转换参数类型
     * <p>
     * 将 Map&lt;String, Object&gt; 转为 Map&lt;String, String&gt;
     *
     * @param params Object 类型参数
     * @return String 类型参数
     */
    @Nullable
    private Map<String, String> convertParams(@Nullable Map<String, Object> params) {
        // Both null and empty input yield null rather than an empty map, so the provider receives
        // null whenever there is nothing to send.
        if (params == null || params.isEmpty()) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        // Values become strings through String.valueOf, so 3 becomes "3" and true becomes "true".
        // Null values are skipped, so {"a": null, "b": 1} yields {"b": "1"}.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        // If every value was null, for example {"a": null}, the map ends up empty and null is
        // returned, just as for no params.
        return result.isEmpty() ? null : result;
    }

    /**
     * 转换参数类型（保留 null 值）
     * <p>
     * 将 Map&lt;String, Object&gt; 转为 Map&lt;String, String&gt;
     *
     * @param params Object 类型参数
     * @return String 类型参数
     */
    @Nullable
    private Map<String, String> convertParamsNullable(@Nullable Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        // Keys whose value is null stay in the map with a null value, so {"a": null} yields {"a":
        // null}. The map is non-empty whenever the input was, so this method returns null only for
        // null or empty input.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // 保留 null 值
            result.put(entry.getKey(), value != null ? String.valueOf(value) : null);
        }

        return result.isEmpty() ? null : result;
    }
}
