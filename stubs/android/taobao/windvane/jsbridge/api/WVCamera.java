// Stand-in for WindVane's camera plugin (outside web container SDK; the camera is a device): "takePhoto" lets the
// user pick or take a picture through the system's activities and answers with its content URL; uploads are not
// part of the stand-in and fail.
package android.taobao.windvane.jsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WVCamera extends WVApiPlugin {
    public static final int REQUEST_PICK_PHOTO = 4001;
    protected boolean isAlive;
    private WVCallBackContext mCallback;
    private String mParams;
    private static Class<?> uploadService;

    /** The service that uploads taken pictures (kept; uploads are not part of the stand-in). */
    public static void registerUploadService(Class<?> service) {
        uploadService = service;
    }

    private void initTakePhoto(WVCallBackContext callback, String params) {
        mCallback = callback;
        mParams = params;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("takePhoto".equals(action)) {
            if (!(mContext instanceof Activity)) {
                callback.error("no activity");
                return true;
            }
            isAlive = true;
            initTakePhoto(callback, params);
            String mode = "";
            try {
                mode = new JSONObject(params).optString("mode");
            } catch (JSONException ignored) {
                // no mode: pick from the gallery
            }
            Intent intent = "camera".equals(mode) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((Activity) mContext).startActivityForResult(intent, REQUEST_PICK_PHOTO);
            return true;
        }
        if ("confirmUploadPhoto".equals(action)) {
            callback.error("upload not available");
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO || mCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null) {
            WVResult result = new WVResult();
            result.addData("url", uri.toString());
            result.addData("localPath", uri.toString());
            mCallback.success(result);
        } else {
            mCallback.error("canceled");
        }
        mCallback = null;
    }
}
