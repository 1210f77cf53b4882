/*
 * Runs one save-as request. onCreate reads the extras and opens the system create-document picker,
 * then onActivityResult hands the chosen Uri, or null, to NativeBridgePlugin.onProxyPickResult and
 * finishes. requestKey is the shared state: every path that reports sets it to null afterwards. As
 * a result, onDestroy sends a cancel only when nothing has been reported yet and the activity is
 * not being rebuilt for a configuration change.
 */
package com.briretec.inspect.flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taobao.diandian.util.AHLog;

/**
 * Android 侧调起系统另存为面板，并将结果回传给 NativeBridgePlugin。
 *
 * <p>Intent extras：
 * <ul>
 *   <li>{@code requestKey} — 回调匹配键</li>
 *   <li>{@code fileName}   — 建议文件名</li>
 *   <li>{@code mime}       — MIME 类型，缺省为 application/octet-stream</li>
 *   <li>{@code dialogTitle}— 对话框标题（仅日志）</li>
 * </ul>
 */
public class SaveFilePickerActivity extends Activity {

    static final String EXTRA_REQUEST_KEY  = "requestKey";
    static final String EXTRA_FILE_NAME    = "fileName";
    static final String EXTRA_MIME         = "mime";
    static final String EXTRA_DIALOG_TITLE = "dialogTitle";

    /**
     * onActivityResult matches on this code. Any other code finishes without reporting, which
     * leaves requestKey set so that onDestroy sends the cancel.
     */
    private static final int REQUEST_CREATE_DOCUMENT = 23294;
    private static final String TAG = "SaveFilePickerActivity";

    @Nullable
    private String requestKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestKey = intent != null ? intent.getStringExtra(EXTRA_REQUEST_KEY) : null;
        final String fileName    = intent != null ? intent.getStringExtra(EXTRA_FILE_NAME)    : null;
        final String dialogTitle = intent != null ? intent.getStringExtra(EXTRA_DIALOG_TITLE) : null;
        final String mime        = intent != null ? intent.getStringExtra(EXTRA_MIME)         : null;

        // A request key without a file name is reported as a cancel (null uri) right away; a missing
        // key reports nothing. Clearing requestKey keeps onDestroy from reporting it again.
        if (requestKey == null || fileName == null || fileName.isEmpty()) {
            AHLog.Loge(TAG, "缺少必要参数，直接结束: requestKey=" + requestKey + " fileName=" + fileName);
            NativeBridgePlugin.onProxyPickResult(requestKey, null);
            requestKey = null;
            finish();
            return;
        }
        // Recreated (e.g. rotated) while the picker is open: its result comes to this instance.
        if (savedInstanceState != null) {
            return;
        }

        try {
            Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            createIntent.addCategory(Intent.CATEGORY_OPENABLE);
            final String mimeType = (mime != null && !mime.isEmpty())
                    ? mime : "application/octet-stream";
            createIntent.setType(mimeType);
            // The suggested file name goes in as the document title the picker shows; dialogTitle
            // is only logged.
            createIntent.putExtra(Intent.EXTRA_TITLE, fileName);
            if (dialogTitle != null && !dialogTitle.isEmpty()) {
                AHLog.Logd(TAG, "pickSaveFilePath dialogTitle=" + dialogTitle);
            }
            startActivityForResult(createIntent, REQUEST_CREATE_DOCUMENT);
        } catch (Exception e) {
            // If no app handles the intent or the start throws, the request is reported as
            // cancelled at once instead of waiting for a result.
            AHLog.Loge(TAG, "启动 ACTION_CREATE_DOCUMENT 失败, requestKey=" + requestKey, e);
            NativeBridgePlugin.onProxyPickResult(requestKey, null);
            requestKey = null;
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CREATE_DOCUMENT) {
            finish();
            return;
        }
        Uri uri = null;
        // A non-OK result or a reply without data leaves uri null, the same value a cancel
        // reports.
        if (resultCode == RESULT_OK && data != null) {
            uri = data.getData();
        }
        AHLog.Logd(TAG, "onActivityResult requestKey=" + requestKey
                + " resultCode=" + resultCode + " uri=" + uri);
        NativeBridgePlugin.onProxyPickResult(requestKey, uri);
        // Clearing the key before finish stops onDestroy from sending a second result for the same
        // request.
        requestKey = null;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁时仍未回传的 requestKey 按取消处理（配置变更重建时不算）
        if (requestKey != null && !isChangingConfigurations()) {
            AHLog.Logw(TAG, "onDestroy 时仍有未回传的 requestKey，按取消处理: " + requestKey);
            NativeBridgePlugin.onProxyPickResult(requestKey, null);
            requestKey = null;
        }
    }
}
