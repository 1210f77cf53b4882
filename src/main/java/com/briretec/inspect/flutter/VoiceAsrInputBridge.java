/*
 * Adapts the plugin to the AsrInputBridge interface so that an AsrInputController can push
 * recognition results back to Flutter. Partial results are forwarded as events only while the
 * plugin's isAsrRunning flag is set. A final result clears that flag and then either sends a
 * finalResult event or, for empty text, shows a toast.
 */
package com.briretec.inspect.flutter;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.llm.assistant.main.asr.AsrInputBridge;
import com.briretec.llm.assistant.main.asr.InputSnapshot;

class VoiceAsrInputBridge implements AsrInputBridge {

    private final VoiceBridgePlugin plugin;

    VoiceAsrInputBridge(VoiceBridgePlugin plugin) {
        this.plugin = plugin;
    }

    @Nullable
    @Override
    public Context getContext() {
        // 优先使用前台 Activity，否则退回插件持有的 Context
        Activity activity = plugin.getCurrentActivity();
        return activity != null ? activity : plugin.context;
    }

    @NonNull
    @Override
    public InputSnapshot getInputSnapshot() {
        // 不向 ASR 提供已有的输入内容
        return new InputSnapshot("", 0);
    }

    @Override
    public void setInputText(@NonNull String text, int cursorPosition, boolean isFinal) {
        // Results that arrive after a cancel, a dispose, an error toast or an earlier final result
        // are dropped, because each of those clears isAsrRunning.
        if (!plugin.isAsrRunning) {
            return;
        }

        // Keeps the cursor inside the text: a cursor of 12 on a 5-character text becomes 5, and -1
        // becomes 0.
        final int safeCursor = VoiceBridgePlugin.clamp(cursorPosition, 0, text.length());

        if (!isFinal) {
            plugin.sendVoiceEvent("partialResult", text, safeCursor);
            return;
        }

        // The flag is cleared before delivery, so this final result is the last one accepted for
        // the session.
        plugin.isAsrRunning = false;
        if (text.isEmpty()) {
            Toast.makeText(plugin.context, "未识别到语音内容", Toast.LENGTH_SHORT).show();
        } else {
            plugin.sendVoiceEvent("finalResult", text, safeCursor);
        }
    }

    @Override
    public void updateVoiceState(boolean isListening) {
        // 无需处理
    }

    @Override
    public void showToast(@NonNull String message) {
        // Any toast request from the controller ends the session flag, and the toast itself is
        // posted to the main thread.
        plugin.isAsrRunning = false;
        plugin.mainHandler.post(() -> showToastMessage(message));
    }

    private void showToastMessage(String message) {
        Toast.makeText(plugin.context, message, Toast.LENGTH_SHORT).show();
    }
}
