/*
 * Launches the image-picker activity, holding the caller's callback until a result comes back, and
 * manages a camera cache directory. Each openAlbum overload fills in defaults and passes down to
 * the eight-argument version. That version ignores calls made within 500 ms of the last accepted
 * one, stores the callback, and starts AlbumSwitchAcitivity with the options as intent extras.
 * success or cancel then invokes the stored callback once and clears it, while onDestroy drops it
 * without notifying. One shared instance holds this state, and a newer openAlbum call replaces any
 * callback still pending.
 */
package com.taobao.selvodor.album.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.briretec.client.uicore.R;
import com.taobao.alijk.album.controller.AlbumSwitchAcitivity;

import java.io.File;
import java.util.Calendar;

/**
 *  图片选择器Helper类
 */

public class AlbumHelper {
    public static final String TAG = "AlbumHelper";
    /**
     * Extra keys under which openAlbum stores the crop options.
     */
    public static final String INTENT_BUNLDE_KEY_NEED_CROP = "NEED_CROP";
    public static final String INTENT_BUNLDE_KEY_CROP_CIRCLE = "CROP_CIRCLE";
    public static final String INTENT_BUNLDE_KEY_CROP_PROPORTION = "PROPORTION";

    /**
     * Minimum gap in milliseconds between accepted openAlbum calls, measured against
     * lastClickTime.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile AlbumHelper instance;
    private Callback callback;
    private static String CAMERA_OUT_PUT_PATH = "/briretec/cameia/";

    private AlbumHelper() {

    }

    public static AlbumHelper getInstance() {
        if (instance == null) {
            synchronized (AlbumHelper.class) {
                if (instance == null){
                    instance = new AlbumHelper();
                }
            }
        }
        return instance;
    }

    public File getCameraCacheDir(Context context) {
        // "mounted" is the external-storage state meaning it is usable; otherwise the same subpath
        // goes under internal app storage.
        return "mounted".equals(Environment.getExternalStorageState()) ?
                new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAMERA_OUT_PUT_PATH) :
                new File(context.getFilesDir(), CAMERA_OUT_PUT_PATH);
    }

    /**
     * Skips the directory if it is absent and deletes its whole tree if present.
     */
    public void clearCameraCache(Context context) {
        File file = getCameraCacheDir(context);
        if (file.exists()) {
            delete(file);
        }
    }

    public void openAlbum(Context mContext, Callback callback) {
        // Defaults to a single photo.
        openAlbum(mContext, callback, 1);
    }

    public void openAlbum(Context mContext, Callback callback, int maxPhotoNumber) {
        // Uses the resource primary color as the theme.
        openAlbum(mContext, callback, maxPhotoNumber, mContext.getResources().getColor(R.color.ah_color_base_primary));
    }

    public void openAlbum(Context mContext, Callback callback, int maxPhotoNumber, int themeColor) {
        openAlbum(mContext, callback, maxPhotoNumber, themeColor, false, false);
    }

    public void openAlbum(Context mContext, Callback callback, int maxPhotoNumber, int themeColor, boolean needCrop, boolean isCircle) {
        // Defaults to no crop, a 1.0 (square) proportion and mode 0.
        openAlbum(mContext, callback, maxPhotoNumber, themeColor, needCrop, isCircle, 1.0f, 0);
    }

    public void openAlbum(Context mContext, Callback callback, int maxPhotoNumber, int themeColor, boolean needCrop, boolean isCircle, float proportion){
        openAlbum(mContext, callback, maxPhotoNumber, themeColor, needCrop, isCircle, proportion, 0);
    }

    /**
     * 图片选择器入口
     * @param mContext            context
     * @param callback          回调
     * @param maxPhotoNumber    最大照片数量
     * @param themeColor        主题颜色
     * @param needCrop          是否裁剪照片
     * @param isCircle          是否裁剪为圆形
     * @param proportion        宽高比例（1.0为正方形）
     * @param mode              图片集保存策略
     */
    public void openAlbum(Context mContext, Callback callback, int maxPhotoNumber, int themeColor, boolean needCrop, boolean isCircle, float proportion, int mode) {
        // lastClickTime starts at 0, so the first call passes. A second call 300 ms later fails
        // 300 > 500 and is dropped silently, leaving the earlier callback in place.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            this.callback = callback;
            Intent intent = new Intent();
            intent.setClass(mContext, AlbumSwitchAcitivity.class);
            intent.putExtra("max_photo_number", maxPhotoNumber);
            intent.putExtra("theme_color", themeColor);
            intent.putExtra(INTENT_BUNLDE_KEY_NEED_CROP, needCrop);
            intent.putExtra(INTENT_BUNLDE_KEY_CROP_CIRCLE, isCircle);
            intent.putExtra(INTENT_BUNLDE_KEY_CROP_PROPORTION, proportion);
            intent.putExtra("INTENT_BUNDLE_KEY_MODE", mode);

            if (!(mContext instanceof Activity)) {
                // A context that is not an Activity has no task to start into, so the activity
                // must be given a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Notifies cancellation at most once, because the callback is cleared after use.
     */
    public void cancel() {
        if (callback != null) {
            callback.cancel();
            callback = null;
        }
    }

    /**
     * Delivers the chosen paths at most once, then clears the callback so later calls do nothing.
     */
    public void success(String[] imagePath) {
        if (callback != null) {
            callback.success(imagePath);
            callback = null;
        }
    }

    /**
     * Drops the callback without notifying it.
     */
    public void onDestroy() {
        if (callback != null){
            callback = null;
        }
    }

    /**
     * Deletes depth-first, children before their directory, because a directory must be empty to
     * delete. A null listing still attempts to delete the directory, and failed deletions are
     * ignored.
     */
    private void delete(File root) {
        if (root.isFile()) {
            root.delete();
            return;
        }
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files == null || files.length == 0) {
                root.delete();
                return;
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                root.delete();
            }
        }
    }

    /**
     * Implemented by callers of openAlbum. Exactly one of its methods fires per accepted open,
     * unless onDestroy or a newer open clears it first.
     */
    public interface Callback {
        void success(String[] imagePath);
        void cancel();

    }
}
