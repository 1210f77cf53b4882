/*
 * Connects a Flutter engine to native speech recognition and a recording overlay through one
 * method channel and one event channel. Dart calls go through onMethodCall to handlers that start,
 * stop or cancel a lazily created AsrInputController, or that show, hide and restyle a
 * VoiceRecordingOverlay on the main thread. Recognition results come back through
 * VoiceAsrInputBridge to sendVoiceEvent and out through the EventSink set by onListen.
 * isAsrRunning is shared with the bridge and gates which results reach Dart. registerWith must run
 * before any traffic, and dispose unbinds both channels, destroys the controller and drops the
 * overlay and any queued main-thread work.
 */
package com.briretec.inspect.flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.flutter.api.AppStateProvider;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.llm.assistant.component.AHVoiceWaveView;
import com.briretec.llm.assistant.component.VoiceRecordingOverlay;
import com.briretec.llm.assistant.main.asr.AsrInputController;
import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * 语音输入 Flutter MethodChannel 桥接插件
 *
 * <p>通道：{@code com.briretec.llm.assistant/voice}
 *
 * <p>Flutter → Android 方法：
 * <ul>
 *   <li>{@code startRecording} — 启动语音识别，返回 {@code bool}（是否成功启动）</li>
 *   <li>{@code stopRecording} — 停止语音识别</li>
 *   <li>{@code cancelRecording} — 取消语音识别</li>
 *   <li>{@code showOverlay} — 显示录音波纹蒙层</li>
 *   <li>{@code hideOverlay} — 隐藏录音波纹蒙层</li>
 *   <li>{@code setWaveStyle} — 设置波纹样式 {@code Map{ "style": int }}</li>
 * </ul>
 *
 * <p>Android → Flutter 事件通道：{@code com.briretec.llm.assistant/voice_events}
 * <ul>
 *   <li>{@code partialResult} — 语音中间识别结果 {@code Map{ "type", "text", "cursorPosition" }}</li>
 *   <li>{@code finalResult} — 最终识别结果 {@code Map{ "type", "text", "cursorPosition" }}</li>
 * </ul>
 */
public class VoiceBridgePlugin implements MethodCallHandler, EventChannel.StreamHandler {

    private static final String TAG = "VoiceBridgePlugin";
    private static final String CHANNEL_NAME = "com.briretec.llm.assistant/voice";
    private static final String EVENT_CHANNEL_NAME = "com.briretec.llm.assistant/voice_events";
    /**
     * Wave height in dp, used when showOverlay receives no positive waveHeight.
     */
    private static final double DEFAULT_WAVE_HEIGHT_DP = 300D;

    /**
     * Used by the bridge for toasts, and as its context when no foreground Activity is reported.
     */
    final Context context;
    /**
     * Overlay work, stop and cancel requests, and event delivery are all posted to this
     * main-looper handler; dispose empties its queue.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the start, cancel and dispose paths and cleared by the bridge, which may run on other
     * threads. It is true from an accepted start until a final result, cancel, error toast or
     * dispose.
     */
    @SuppressWarnings("java:S3077")
    volatile boolean isAsrRunning = false;

    @Nullable
    private MethodChannel methodChannel;

    @Nullable
    private EventChannel eventChannel;

    /**
     * Non-null only between onListen and onCancel; events sent while it is null are dropped.
     */
    @Nullable
    private EventChannel.EventSink eventSink;

    @Nullable
    private AsrInputController asrController;

    @Nullable
    private VoiceRecordingOverlay voiceOverlay;

    /**
     * The Activity the current overlay was built for; a different foreground Activity forces a new
     * overlay.
     */
    @Nullable
    private Activity voiceOverlayActivity;

    /**
     * The decor view the overlay was last shown on, kept so the overlay can be hidden from that
     * same view.
     */
    @Nullable
    private View voiceOverlayAnchor;

    public VoiceBridgePlugin(@NonNull Context context) {
        this.context = context;
    }

    /**
     * clamp(7, 0, 5) is 5 and clamp(-2, 0, 5) is 0; if min exceeds max, the result is min.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public void registerWith(@NonNull FlutterEngine flutterEngine) {
        // Both channels use the engine's binary messenger, so the Dart side must listen on these
        // exact channel names.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENT_CHANNEL_NAME);
        eventChannel.setStreamHandler(this);
        AHLog.Logd(TAG, "VoiceBridgePlugin 已注册");
    }

    public void dispose() {
        // 解除 Channel 绑定
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }
        // 释放 ASR 资源
        if (asrController != null) {
            asrController.destroy();
            asrController = null;
        }
        isAsrRunning = false;
        hideOverlayInternal();
        // Removes queued stop, cancel, overlay and event runnables so that none of them run
        // against released state.
        mainHandler.removeCallbacksAndMessages(null);
        eventSink = null;
        AHLog.Logd(TAG, "VoiceBridgePlugin 已释放");
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
        AHLog.Logd(TAG, "voice event stream attached");
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
        AHLog.Logd(TAG, "voice event stream detached");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Exceptions thrown synchronously by a handler become a VOICE_ERROR reply; handlers that
        // post work report their own errors through runOnMain.
        try {
            switch (call.method) {
                case "startRecording":
                    handleStartRecording(result);
                    break;
                case "stopRecording":
                    handleStopRecording(result);
                    break;
                case "cancelRecording":
                    handleCancelRecording(result);
                    break;
                case "showOverlay":
                    handleShowOverlay(call, result);
                    break;
                case "hideOverlay":
                    handleHideOverlay(result);
                    break;
                case "setWaveStyle":
                    handleSetWaveStyle(call, result);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "处理 voice 方法失败: " + call.method, e);
            result.error("VOICE_ERROR", e.getMessage(), null);
        }
    }

    // ---- 内部方法处理 ----

    private void handleStartRecording(@NonNull Result result) {
        AsrInputController controller = getAsrController();
        // A second start while already recording answers false and leaves the running session
        // untouched.
        if (controller.isRecording()) {
            result.success(false);
            return;
        }
        // The flag mirrors whether the controller accepted the click, so a rejected start keeps
        // results gated off.
        boolean accepted = controller.handleVoiceClick();
        isAsrRunning = accepted;
        result.success(accepted);
    }

    private void handleStopRecording(@NonNull Result result) {
        // The stop is posted and the reply is sent at once, so Dart sees success before
        // recognition actually stops. isAsrRunning stays set here so that the final result can
        // still arrive.
        mainHandler.post(() -> {
            AsrInputController controller = asrController;
            if (controller != null && controller.isRecording()) {
                controller.stopAsr();
            }
        });
        result.success(null);
    }

    private void handleCancelRecording(@NonNull Result result) {
        isAsrRunning = false;
        // Clearing the flag first drops any result that arrives before the posted cancel runs;
        // with no controller yet, nothing is created or cancelled.
        if (asrController != null) mainHandler.post(() -> getAsrController().cancelAsr());
        result.success(null);
    }

    private void handleShowOverlay(@NonNull MethodCall call, @NonNull Result result) {
        Number styleArg = call.argument("style");
        Number bottomOffsetArg = call.argument("bottomOffset");
        Number breathStyleArg = call.argument("breathStyle");
        Number horizontalInsetArg = call.argument("horizontalInset");
        Number cornerRadiusArg = call.argument("cornerRadius");
        Number waveHeightArg = call.argument("waveHeight");
        Number maskHeightArg = call.argument("maskHeight");
        // Each missing argument defaults to 0, meaning the normal wave, no bottom offset, the big
        // breath style, no inset, square corners and, for waveHeight, DEFAULT_WAVE_HEIGHT_DP.
        int style = styleArg != null ? styleArg.intValue() : 0;
        double bottomOffset = bottomOffsetArg != null ? bottomOffsetArg.doubleValue() : 0D;
        int breathStyle = breathStyleArg != null ? breathStyleArg.intValue() : 0;
        double horizontalInset = horizontalInsetArg != null ? horizontalInsetArg.doubleValue() : 0D;
        double cornerRadius = cornerRadiusArg != null ? cornerRadiusArg.doubleValue() : 0D;
        double waveHeight = waveHeightArg != null ? waveHeightArg.doubleValue() : 0D;
        double maskHeight = maskHeightArg != null ? maskHeightArg.doubleValue() : 0D;

        runOnMain("showOverlay", result,
                () -> showOverlayInternal(style, bottomOffset, breathStyle, horizontalInset, cornerRadius, waveHeight, maskHeight));
    }

    private void handleHideOverlay(@NonNull Result result) {
        runOnMain("hideOverlay", result, this::hideOverlayInternal);
    }

    private void handleSetWaveStyle(@NonNull MethodCall call, @NonNull Result result) {
        Number styleArg = call.argument("style");
        final int style = styleArg != null ? styleArg.intValue() : 0;
        runOnMain("setWaveStyle", result, () -> setWaveStyleInternal(style));
    }

    // ---- 业务执行（主线程）----

    private void showOverlayInternal(int style, double bottomOffset, int breathStyle,
                                      double horizontalInset, double cornerRadius,
                                      double waveHeight, double maskHeight) {
        // This is thrown inside runOnMain, so Dart receives a VOICE_ERROR with this message
        // instead of a crash.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("no foreground Activity");
        }
        VoiceRecordingOverlay overlay = ensureVoiceOverlay(activity);
        // An overlay still attached from an earlier show is detached first, so it can be shown
        // again on the current decor view.
        if (overlay.getParent() != null) {
            detachVoiceOverlay(overlay);
        }
        View anchor = activity.getWindow().getDecorView();
        voiceOverlayAnchor = anchor;

        // 未传入有效波纹高度时使用默认高度
        double safeHeight = waveHeight > 0 ? waveHeight : DEFAULT_WAVE_HEIGHT_DP;
        // The bottom margin is computed from the anchor's current window insets before the overlay
        // is shown.
        overlay.setWaveMarginBottom(resolveWaveBottomMarginPx(activity, anchor, bottomOffset));
        overlay.setWaveHeightAndHorizontalMargin(
                dpToPx(activity, safeHeight),
                dpToPx(activity, Math.max(0D, horizontalInset)));
        // Breath style 1 selects the small breath with TOP clipping; any other value selects the
        // big breath with CENTER clipping.
        overlay.handleBreathStyle(resolveBreathStyle(breathStyle));
        overlay.setBackgroundClipMode(resolveBackgroundClipMode(breathStyle));
        overlay.setBackgroundCornerRadius((float) Math.max(0D, cornerRadius));
        overlay.showVoiceOverlay(anchor, false, activity.getWindow());
        overlay.show();
        overlay.setWaveStyle(resolveWaveStyle(style));
    }

    @NonNull
    private AHVoiceWaveView.VoiceWaveStyle resolveWaveStyle(int style) {
        return style == 1 ? AHVoiceWaveView.VoiceWaveStyle.CANCEL : AHVoiceWaveView.VoiceWaveStyle.NORMAL;
    }

    @NonNull
    private AHVoiceWaveView.VoiceWaveBackBreathStyle resolveBreathStyle(int breathStyle) {
        return breathStyle == 1 ? AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL : AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG;
    }

    @NonNull
    private AHVoiceWaveView.BackgroundClipMode resolveBackgroundClipMode(int breathStyle) {
        // breathStyle=1 (SMALL) 使用 TOP 裁剪，其余情况使用 CENTER 裁剪
        return breathStyle == 1 ? AHVoiceWaveView.BackgroundClipMode.TOP : AHVoiceWaveView.BackgroundClipMode.CENTER;
    }

    /**
     * 复用已有蒙层，仅在 Activity 变化时重新创建实例
     */
    @NonNull
    private VoiceRecordingOverlay ensureVoiceOverlay(@NonNull Activity activity) {
        // A change of Activity hides and discards the old overlay before a new one is built with
        // the new Activity.
        if (voiceOverlay == null || voiceOverlayActivity != activity) {
            hideOverlayInternal();
            voiceOverlay = new VoiceRecordingOverlay(activity);
            voiceOverlayActivity = activity;
        }
        return voiceOverlay;
    }

    @NonNull
    private AsrInputController getAsrController() {
        if (asrController == null) {
            // The bridge gets this plugin so it can read and clear isAsrRunning, reach the context
            // and send events.
            asrController = new AsrInputController(new VoiceAsrInputBridge(this));
            // 监听音量变化，推送到 voiceOverlay
            asrController.setOnVolumeChangedListener(value -> {
                // Volume is clamped to the range 0 to 1, so 1.4 becomes 1.0. The overlay captured
                // at this moment is updated on the main thread; with no overlay, the value is
                // dropped.
                float clampedValue = Math.max(0f, Math.min(1f, value));
                VoiceRecordingOverlay overlay = voiceOverlay;
                if (overlay != null) {
                    mainHandler.post(() -> overlay.updatePower(clampedValue));
                }
                // The listener is a Kotlin function type, so it has to return Unit.
                return Unit.INSTANCE;
            });
        }
        return asrController;
    }

    @Nullable
    final Activity getCurrentActivity() {
        // Returns null when no bridge provider or no app state provider is registered.
        FlutterBridgeProvider provider = FlutterBridgeLoader.get();
        if (provider == null) {
            return null;
        }
        AppStateProvider appStateProvider = provider.getAppStateProvider();
        return appStateProvider == null ? null : appStateProvider.getForegroundActivity();
    }

    private void hideOverlayInternal() {
        VoiceRecordingOverlay overlay = voiceOverlay;
        if (overlay != null) {
            detachVoiceOverlay(overlay);
            overlay.hide();
        }
        // Clearing all three fields lets the next showOverlay build a fresh overlay for whichever
        // Activity is in front.
        voiceOverlay = null;
        voiceOverlayActivity = null;
        voiceOverlayAnchor = null;
    }

    private void detachVoiceOverlay(@NonNull VoiceRecordingOverlay overlay) {
        View anchor = voiceOverlayAnchor;
        if (anchor != null) {
            // The overlay is hidden through the anchor it was shown on and then removed from any
            // ViewGroup that still holds it.
            overlay.hideVoiceOverlay(anchor);
        }
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private int dpToPx(@NonNull Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 300 dp at density 2.75 gives 825 px after rounding.
        return Math.round((float) dp * density);
    }

    /**
     * 计算波纹底部外边距：偏移量大于 0 时叠加底部导航栏的 inset。
     */
    private int resolveWaveBottomMarginPx(@NonNull Activity activity, @NonNull View anchor, double gravityOffsetDp) {
        // Negative offsets count as 0 dp.
        int offsetPx = dpToPx(activity, Math.max(0D, gravityOffsetDp));
        // With no positive offset, the navigation bar inset is not added at all.
        if (gravityOffsetDp <= 0D) {
            return offsetPx;
        }

        WindowInsets insets = anchor.getRootWindowInsets();
        if (insets == null) {
            return offsetPx;
        }

        int insetBottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 on, the navigation bar inset is counted even while the bar is hidden;
            // older versions use the stable bottom inset, floored at 0. For example, 16 dp at
            // density 3 plus a 63 px bar gives 111 px.
            insetBottom = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
        } else {
            @SuppressWarnings("deprecation")
            int compatInset = Math.max(0, insets.getStableInsetBottom());
            insetBottom = compatInset;
        }
        return offsetPx + insetBottom;
    }

    /**
     * This only affects an overlay that is currently held; with none, the style is not remembered
     * for the next showOverlay.
     */
    void setWaveStyleInternal(int style) {
        VoiceRecordingOverlay overlay = voiceOverlay;
        if (overlay != null) {
            overlay.setWaveStyle(resolveWaveStyle(style));
        }
    }

    // ---- 统一事件投递（post 到主线程）----

    final void sendVoiceEvent(@NonNull String type, @NonNull String text, int cursorPosition) {
        // Checked here to skip building the map, and checked again in deliverVoiceEvent because
        // onCancel or dispose can clear the sink before the posted runnable runs.
        if (eventSink == null) return;
        final Map<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("text", text);
        event.put("cursorPosition", cursorPosition);
        mainHandler.post(() -> deliverVoiceEvent(event));
    }

    private void deliverVoiceEvent(Map<String, Object> event) {
        EventChannel.EventSink sink = eventSink;
        if (sink == null) {
            return;
        }
        sink.success(event);
    }

    private void runOnMain(@NonNull String method,
                           @NonNull Result result,
                           @NonNull Runnable action) {
        // Replies success only when the action completes and turns any exception into a
        // VOICE_ERROR, so a run of this wrapper answers Dart once.
        Runnable safeAction = new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                    result.success(null);
                } catch (Exception e) {
                    AHLog.Loge(TAG, "处理 voice 方法失败: " + method, e);
                    result.error("VOICE_ERROR", e.getMessage(), null);
                }
            }
        };
        // Runs inline when already on the main thread and otherwise posts; a post removed by
        // dispose never replies to Dart.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safeAction.run();
        } else {
            mainHandler.post(safeAction);
        }
    }
}
