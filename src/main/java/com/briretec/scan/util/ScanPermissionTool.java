/*
 * Checks and requests the runtime permissions the scan flow needs. checkCameraPermission only
 * reads the current grant state. The two request methods each build an AhPermissionUtil task for a
 * single permission, which runs the caller's runnable when granted and shows a toast when denied.
 */
package com.briretec.scan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.uitils.MessageUtils;

public class ScanPermissionTool {

    public boolean checkCameraPermission(@NonNull Context mActivity) {
        // Any result other than PERMISSION_GRANTED gives false, including PermissionChecker's
        // denied-by-app-op result.
        return PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void requestAlbumPermission(Activity activity, Runnable successRunnable) {
        // Requests READ_EXTERNAL_STORAGE. On denial the caller's runnable is not run, and the
        // toast tells the user that album access is off and asks them to grant storage access.
        AhPermissionUtil.buildPermissionTask(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).
                setTaskOnPermissionGranted(successRunnable).
                setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showToast("相册权限未开启，请授权应用访问外部存储");
                    }
                }).execute();
    }

    public void requestCameraPermission(Activity activity, Runnable runnable) {
        AhPermissionUtil.buildPermissionTask(activity,
                new String[]{Manifest.permission.CAMERA}).
                setTaskOnPermissionGranted(runnable).
                setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        // On camera denial the runnable is skipped, and the toast points the user
                        // to local pictures instead.
                        MessageUtils.showToast("相机权限未开启，您可使用本地图片");
                    }
                }).execute();
    }
}
