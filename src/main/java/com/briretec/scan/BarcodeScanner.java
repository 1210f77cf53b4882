/*
 * Process-wide entry point that launches a scan page and relays its outcome to the caller.
 * startScan stores the caller's callback under the BarcodeScanner.class lock, then builds an
 * intent: the configured page if it resolves to an activity, otherwise BaseScanActivity. It passes
 * the ScanConfig values as extras under the KEY_* constants and starts the intent as a new task.
 * The scan page reports back through getScanCallback(), whose inner callback forwards the first
 * result or failure to the stored callback, clears it, and logs through ScanMonitorUtil. Starting
 * another scan replaces a callback that is still pending.
 */
package com.briretec.scan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briretec.scan.util.ScanMonitorUtil;
import com.alipay.mobile.mascanengine.MaScanResult;

import java.util.HashMap;

public class BarcodeScanner{

    /**
     * Holder idiom: the JVM creates the single instance when Holder is initialized, which
     * getInstance triggers, without any explicit locking.
     */
    public static final class Holder {
        private static final BarcodeScanner instance = new BarcodeScanner();

        private Holder() {}
    }

    public static BarcodeScanner getInstance() {
        return BarcodeScanner.Holder.instance;
    }

    /**
     * 启用/禁用 调试模式
     * @param enable {@code true} 打开调试模式，{@code false} 关闭调试模式
     */
    public void enableDebug(boolean enable){
        DebugConfig.enableDebug(enable);
    }

    /**
     * Caller callback for the scan in progress; startScan sets it and the inner callback clears it
     * after forwarding once, and every shown access holds the BarcodeScanner.class lock.
     */
    private BarcodeScanCallback mScanCallback;

    /**
     * Wrapper handed to scan pages so that reports reach the caller at most once: after the first
     * scanResult or fail, mScanCallback is null and any later report is only logged and monitored.
     */
    private BarcodeScanCallback innerScanCallback = new BarcodeScanCallback() {

        @Override
        public void fail(int code, String message) {
            synchronized (BarcodeScanner.class){
                if (mScanCallback != null){
                    mScanCallback.fail(code, message);
                    mScanCallback = null;
                }

                ScanMonitorUtil.log("scan result back", "failed", "error code: "+code+"; error message: "+message);
                // Only UNKNOWN and OPEN_CAMERA_FAIL are committed as failure records; CANCEL,
                // CAMERA_PERMISSION_DENIED, NO_CONTENT and any other code are only logged.
                if (code == UNKNOWN ||
                        code == OPEN_CAMERA_FAIL){
                    HashMap<String, String> data = new HashMap<>();

                    data.put("errorCode", String.valueOf(code));
                    data.put("errorMsg", message);
                    data.put("action", "scan result back");
                    ScanMonitorUtil.commitFail(data);
                }
            }
        }

        @Override
        public void scanResult(MaScanResult result) {
            synchronized (BarcodeScanner.class){
                if (mScanCallback != null){
                    mScanCallback.scanResult(result);
                    mScanCallback = null;
                }

                // Logging and the success commit run whether or not a caller was still waiting for
                // this result.
                ScanMonitorUtil.log("scan result back", "success", "url: "+result.text);
                HashMap<String, String> data = new HashMap<>();
                data.put("url", result.text);
                data.put("action", "scan result back");
                ScanMonitorUtil.commitSuccess(data);
            }
        }
    };

    /**
     * Scan pages report through this wrapper instead of the caller's callback, so the one-shot
     * forwarding and the monitoring apply to every outcome.
     */
    public BarcodeScanCallback getScanCallback() {
        return innerScanCallback;
    }

    private BarcodeScanner(){
    }

    // key for current activity to get
    public static final String KEY_TORCH_VIEW_AVAILABILITY = "TORCH_VIEW_AVAILABLE";
    /**
     * Extra keys read back by BaseScanActivity.initView; the same keys label the values in the
     * start-scan log entry.
     */
    public static final String KEY_RECT_SIDE_VISIBILITY = "RECT_SIDE_VISIBLE";
    public static final String KEY_RECT_SIDE_COLOR = "RECT_SIDE_COLOR";
    public static final String KEY_SHADOW_COLOR = "RECT_SHADOW_COLOR";

    /**
     * use default scan page
     */
    public void startScan(@NonNull Context ctx, @NonNull BarcodeScanCallback callback){
        // A builder with no setters gives torch available, rect side visible, both colors 0 and a
        // null page class name.
        ScanConfig config = new ScanConfig.ConfigBuilder().build(); // a default builder
        // Passing a null intent makes the private overload start BaseScanActivity.
        startScan(ctx, callback, null, config);
    }

    public void startScan(@NonNull Context ctx, @NonNull ScanConfig config, @NonNull BarcodeScanCallback callback){
        // This intent is used only if it resolves to an activity in the private overload;
        // otherwise the default page is started instead.
        Intent intent = ScanPageHelper.getRealScanPageIntent(ctx, config.getPageClassName());
        startScan(ctx, callback, intent, config);
    }

    private void startScan(@NonNull Context ctx, @NonNull BarcodeScanCallback callback,
                           Intent intent, ScanConfig config){
        // The callback is replaced before anything else, so a callback left from an earlier
        // unfinished scan is dropped without being notified.
        synchronized (BarcodeScanner.class){
            mScanCallback = callback;
        }
        // With a null context the callback is still stored, but no page starts and nothing is
        // logged.
        if(ctx != null){
            PackageManager pm = ctx.getPackageManager();

            // fall back to the default scan page when no usable page intent is given
            if (intent == null || intent.resolveActivity(pm) == null){
                intent = new Intent(ctx, BaseScanActivity.class);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_TORCH_VIEW_AVAILABILITY, config.getTorchAvailability());
            bundle.putBoolean(KEY_RECT_SIDE_VISIBILITY, config.getRectSideVisibility());
            bundle.putInt(KEY_RECT_SIDE_COLOR, config.getRectSideColor());
            bundle.putInt(KEY_SHADOW_COLOR, config.getShadowColor());

            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start the page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            ctx.startActivity(intent);

            HashMap<String, String> data = new HashMap<>();
            // The log records the requested class name even when the fallback page was started
            // instead.
            data.put("ScanActivityPageType", config.getPageClassName());
            data.put(KEY_TORCH_VIEW_AVAILABILITY, String.valueOf(config.getTorchAvailability()));
            data.put(KEY_RECT_SIDE_VISIBILITY, String.valueOf(config.getRectSideVisibility()));
            data.put(KEY_RECT_SIDE_COLOR, String.valueOf(config.getRectSideColor()));
            data.put(KEY_SHADOW_COLOR, String.valueOf(config.getShadowColor()));

            ScanMonitorUtil.log("start scan", "success", null, data);
        }
    }

}
