/*
 * Serves a WebView file-input request by letting the user pick a gallery image, take a photo or
 * record a video, then hands the resulting Uri to the WebView callback. selectFile or selectFiles
 * stores the callback and either starts video capture or shows a gallery/camera dialog; each
 * branch first asks for runtime permissions, then starts an activity for result. The hosting
 * Activity must forward its onActivityResult here, where the request code selects how the Uri is
 * read. Every path, including cancel, denial and failure, ends by invoking the stored callbacks
 * once with a Uri or null.
 */
package com.uc.alijkwebview.taobao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.uitils.MessageUtils;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.uihelper.HoloAlertBuilderFactory;
import com.uc.alijkwebview.wireless.common.util.TMAppStatusUtil;

import java.io.File;

/**
 * The Context passed in must be an Activity, because several methods cast it to start activities
 * for result.
 */
public class JKFileChooseUtil {

    /**
     * Request codes 1, 2 and 3 let onActivityResult tell gallery, photo and video results apart.
     */
    private final static int REQ_CODE_PICK_IMAGE = 1;
    private final static int REQ_CODE_START_CAMERA = 2;
    private final static int REQ_CODE_START_VIDEO = 3;
    /**
     * One-shot callbacks: whichever is set receives the result and is then cleared, so a second
     * result is dropped.
     */
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mUploadFiles;
    /**
     * Set by startCamera before the camera starts and read back in onActivityResult to find the
     * captured image file.
     */
    private String cameraFileSavePath;

    private Context mContext;

    public JKFileChooseUtil(Context context) {
        mContext = context;
    }

    /**
     * Multi-file entry point: only the first accept type is checked to decide between video
     * capture and the image dialog.
     */
    public void selectFiles(ValueCallback<Uri[]> valueCallback, String[] acceptTypes) {
        mUploadFiles = valueCallback;
        // With no accept types nothing can be chosen, so the callback gets null at once.
        if (acceptTypes == null || acceptTypes.length == 0) {
            invokeFilesChooseCallback(null);
            return;
        }
        if (isVideo(acceptTypes[0])) {
            recordVideo((Activity) mContext);
            return;
        }
        Dialog dialog = createDialog();
        dialog.show();
    }

    /**
     * Single-file entry point; same flow as selectFiles but the result goes to the single-Uri
     * callback.
     */
    public void selectFile(ValueCallback<Uri> valueCallback, String acceptType) {
        mUploadFile = valueCallback;
        if (isVideo(acceptType)) {
            recordVideo((Activity) mContext);
            return;
        }
        Dialog dialog = createDialog();
        dialog.show();
    }

    /**
     * Each branch delivers null unless the result code is RESULT_OK and a Uri was found, then
     * wraps a non-null Uri in a one-element array for the multi-file callback.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Uri result = null;
        Uri[] results = null;
        switch (reqCode) {
            case REQ_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                    // A successful result without data still reaches the callback as null, after a
                    // failure toast.
                    if (result == null) {
                        MessageUtils.showToast(mContext.getString(R.string.tm_str_shine_pic_get_image_failed), 4000);
                    }
                }
                invokeFileChooseCallback(result);
                if (result != null) {
                    results = new Uri[]{result};
                }
                invokeFilesChooseCallback(results);
                break;
            case REQ_CODE_START_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the path chosen in startCamera, so the image is taken
                    // from that file rather than from the returned Intent.
                    File imageFile = new File(cameraFileSavePath);
                    if (imageFile.exists()) {
                        result = Uri.fromFile(imageFile);
                    } else {
                        result = null;
                        MessageUtils.showToast(mContext.getString(R.string.tm_str_shine_pic_get_image_failed), 4000);
                    }
                }
                invokeFileChooseCallback(result);
                if (result != null) {
                    results = new Uri[]{result};
                }
                invokeFilesChooseCallback(results);
                break;
            case REQ_CODE_START_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                    if (result == null) {
                        MessageUtils.showToast(mContext.getString(R.string.tm_str_shine_pic_get_video_failed), 4000);
                    }
                }
                invokeFileChooseCallback(result);
                if (result != null) {
                    results = new Uri[]{result};
                }
                invokeFilesChooseCallback(results);
                break;
        }
    }

    /**
     * Asks for the camera permission first; on denial the user sees a toast asking to enable it in
     * settings and both callbacks get null.
     */
    public void recordVideo(final Activity activity) {
        AhPermissionUtil.buildPermissionTask(mContext, new String[]{"android.permission.CAMERA"})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        startVideo(activity);
                    }
                }).setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showToast("请到设置中开启" + getAppName() + "的相机权限");
                        invokeFileChooseCallback(null);
                        invokeFilesChooseCallback(null);
                    }
                }).execute();
    }

    /**
     * Starts the system video recorder; the result returns as REQ_CODE_START_VIDEO.
     */
    private void startVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality and the duration limit is 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        activity.startActivityForResult(intent, REQ_CODE_START_VIDEO);
    }

    /**
     * Two-item chooser: index 0 opens the gallery, index 1 the camera.
     */
    private Dialog createDialog() {
        HoloAlertBuilderFactory.StylizedAlertBuilder stylizedAlertBuilder = HoloAlertBuilderFactory.createStylizedBuilder(mContext);
        stylizedAlertBuilder.setTitle(mContext.getString(R.string.tm_str_shine_pic_picture_pick))
                .setItems(new String[]{
                                mContext.getString(R.string.tm_str_shine_pic_picture_pick_gallery),
                                mContext.getString(R.string.tm_str_shine_pic_picture_pick_camera)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startImagePick();
                                } else if (which == 1) {
                                    startCamera();
                                }
                            }
                        });
        // Back press or outside touch cancels the dialog, and the cancel listener releases the
        // pending callbacks with null so the page is not left waiting.
        stylizedAlertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                invokeFileChooseCallback(null);
                invokeFilesChooseCallback(null);
            }
        });
        stylizedAlertBuilder.setCancelable(true);
        return stylizedAlertBuilder.create();
    }

    /**
     * Clearing the field after delivery ensures the callback fires at most once per request.
     */
    private void invokeFileChooseCallback(Uri uri) {
        if (mUploadFile != null) {
            mUploadFile.onReceiveValue(uri);
            mUploadFile = null;
        }
    }

    private void invokeFilesChooseCallback(Uri[] uris) {
        if (mUploadFiles != null) {
            mUploadFiles.onReceiveValue(uris);
            mUploadFiles = null;
        }
    }

    /**
     * Needs both storage permissions before opening the image picker.
     */
    private void startImagePick() {
        AhPermissionUtil.buildPermissionTask(mContext, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Prefers a specific gallery package when it is installed; otherwise the
                        // system picks a handler.
                        if (TMAppStatusUtil.isPackageInstalled(mContext, "com.android.gallery3d")) {
                            intent.setPackage("com.android.gallery3d");
                        }
                        // If no activity can handle the pick intent, the exception is caught and
                        // the callbacks get null instead.
                        try {
                            ((Activity) mContext).startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            invokeFileChooseCallback(null);
                            invokeFilesChooseCallback(null);
                        }
                    }
                }).setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showToast("请到设置中开启" + getAppName() + "的存储权限");
                        invokeFileChooseCallback(null);
                        invokeFilesChooseCallback(null);
                    }
                }).execute();
    }

    /**
     * Creates a target file path, then starts the camera with a FileProvider Uri for that file.
     */
    private void startCamera() {
        AhPermissionUtil.buildPermissionTask(mContext, new String[]{"android.permission.CAMERA"})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        // Null means no writable picture directory, in which case the request ends
                        // with null.
                        cameraFileSavePath = JKFileUtil.getSavePicPathWithRandomName(mContext);
                        if (cameraFileSavePath == null) {
                            MessageUtils.showToast(mContext.getString(R.string.tm_str_shine_pic_get_path_failed), 4000);
                            invokeFileChooseCallback(null);
                            invokeFilesChooseCallback(null);
                            return;
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority is the package name plus ".provider", which must match the
                        // FileProvider declared for this app.
                        Uri imageLink =FileProvider.getUriForFile(mContext, mContext.getPackageName()+".provider", new File(cameraFileSavePath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageLink);
                        ((Activity) mContext).startActivityForResult(intent, REQ_CODE_START_CAMERA);
                    }
                }).setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showToast("请到设置中开启" + getAppName() + "的相机权限");
                        invokeFileChooseCallback(null);
                        invokeFilesChooseCallback(null);
                    }
                }).execute();
    }

    private boolean isVideo(String acceptType) {
        if (!TextUtils.isEmpty(acceptType) && "video/*".equals(acceptType)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the app label for the permission toasts.
     */
    private String getAppName() {
        CharSequence appName = mContext.getPackageManager()
                .getApplicationLabel(mContext.getApplicationInfo());
        if (appName != null) {
            return appName.toString();
        }
        // Falls back to a generic word meaning "app" when the label is null.
        return "应用";
    }
}
