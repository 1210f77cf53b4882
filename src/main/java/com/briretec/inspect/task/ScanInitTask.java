/*
 * Registers the explanation shown when asking for each of four permissions: camera, read external
 * storage, write external storage and microphone.
 */
package com.briretec.inspect.task;

import android.Manifest;

import com.briretec.ahpermission.security.bean.AhPermissionSecurityDescBean;
import com.briretec.ahpermission.security.util.AhPermissionSecurityDescProvider;
import com.briretec.boottask.Task;

public class ScanInitTask extends Task {
    public ScanInitTask(int priority) {
        super(priority, "ScanInitTask");
    }

    @Override
    public void run() {
        // 安全权限告知
        AhPermissionSecurityDescProvider.putSecurityDesc(Manifest.permission.CAMERA, new AhPermissionSecurityDescBean("相机访问权限", "为帮助您使用问答发送图片、扫码、修改头像等需要拍照的服务，申请访问您的相机权限"));
        // Both storage permissions get the same media title and text, so a prompt for either one
        // explains photo album and storage use.
        AhPermissionSecurityDescProvider.putSecurityDesc(Manifest.permission.READ_EXTERNAL_STORAGE, new AhPermissionSecurityDescBean("媒体访问权限", "为帮助您使用问答发送图片、下载文献、扫码、修改头像等需要使用相册和存储的服务，申请访问您的相册权限"));
        AhPermissionSecurityDescProvider.putSecurityDesc(Manifest.permission.WRITE_EXTERNAL_STORAGE, new AhPermissionSecurityDescBean("媒体访问权限", "为帮助您使用问答发送图片、下载文献、扫码、修改头像等需要使用相册和存储的服务，申请访问您的相册权限"));
        AhPermissionSecurityDescProvider.putSecurityDesc(Manifest.permission.RECORD_AUDIO, new AhPermissionSecurityDescBean("麦克风访问权限", "为帮助您使用问答语音输入等需要使用麦克风的服务，申请访问您的麦克风权限"));
    }
}
