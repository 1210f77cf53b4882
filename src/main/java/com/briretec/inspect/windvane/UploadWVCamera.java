/*
 * Camera bridge plugin with two extra behaviours. For "takePhoto" with album "custom" outside
 * camera mode, it shows the app's own album picker instead of the stock flow. It then feeds each
 * picked image through WVCamera's private zoomPicAndCallback by reflection, reusing the private
 * mParams state that initTakePhoto prepares. For "confirmUploadPhoto", it uploads a file from the
 * WindVane cache directory and returns its URLs. Every other action goes to the superclass.
 */
package com.briretec.inspect.windvane;

import android.taobao.windvane.cache.WVCacheManager;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.util.DigestUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.briretec.llm.assistant.component.AlbumPickerDialogFragment;
import com.taobao.selvodor.manager.UploadFileData;
import com.taobao.selvodor.manager.UploadFileManager;
import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKWVCamera;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWVCamera extends JKWVCamera {
    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if ("takePhoto".equals(action)) {
            String album = null;
            String mode = null;
            // A limit above 1 is what later selects the multi-image path. Any JSON parse error
            // leaves album null, so the request falls through to the superclass.
            int limit = 1;
            try {
                JSONObject object = new JSONObject(params);
                album = object.optString("album");
                mode = object.optString("mode");
                if ("1".equals(object.optString("mutipleSelection"))) {// 多选时默认最多9张
                    // maxSelect is read only when mutipleSelection is "1", and it defaults to 9
                    // when absent.
                    limit = object.optInt("maxSelect", 9);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("custom".equals(album) && !"camera".equals(mode) && this.mContext instanceof FragmentActivity) {
                try {
                    isAlive = true;
                    // initTakePhoto is what fills the private mParams. If this reflective call
                    // fails, the failure is only printed and the picker still opens; the result
                    // handlers then report PARAMS_NOT_INITIALIZED.
                    Method method = WVCamera.class.getDeclaredMethod("initTakePhoto", WVCallBackContext.class, String.class);
                    method.setAccessible(true);
                    method.invoke(this, callback, params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // isMultiSelect uses the raw limit, while the picker gets at least 1. With
                // maxSelect 0, for example, the picker allows 1 and the single-image path is used.
                final boolean isMultiSelect = limit > 1;
                AlbumPickerDialogFragment.Companion.show(((FragmentActivity) this.mContext).getSupportFragmentManager(), Math.max(1, limit), false,
                        list -> handleAlbumResult(isMultiSelect, callback, list));
                return true;
            }
            return super.execute(action, params, callback);
        }

        if ("confirmUploadPhoto".equals(action)) {
            //正式上传
            AHLog.Logd("UploadWVCamera","confirmUploadPhoto:" + params);
            com.alibaba.fastjson.JSONObject requestJSon = JSON.parseObject(params);
            String imgPath = requestJSon.getString("path");
            String bizCode = requestJSon.getString("bizCode");
            requestJSon.getString("v");
            // Only a path that resolves inside the WindVane cache directory is uploaded; anything
            // else gets an INVALID_PATH error.
            File imgFile = resolveCacheFile(imgPath);
            if (imgFile == null) {
                WVResult r = new WVResult();
                r.addData("msg", "INVALID_PATH");
                callback.error(r);
                return true;
            }
            // The object key is "doctorimages/Android_upload_image_" plus the current millisecond
            // time, with suffix ".png". The upload listener replies to page script only on
            // completion or error.
            UploadFileManager.getInstance().uploadFile(
                    "doctorimages/"+"Android_upload_image_" + System.currentTimeMillis(),
                    imgFile, bizCode, ".png", new UploadFileManager.OnUploadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onUpload(double percent) {

                        }

                        @Override
                        public void onCompleted(UploadFileData uploadFileData) {
                            AHLog.Logd("UploadWVCamera","onCompleted:" + JSON.toJSONString(uploadFileData));
                            // The success payload is built by string concatenation: resourceURL
                            // comes from getOssUrl and ossKey from getUrl.
                            callback.success("{\"resourceURL\":\"" + uploadFileData.getOssUrl() + "\", \"ossKey\":\"" + uploadFileData.getUrl() + "\"}");
                        }

                        @Override
                        public void onError(Exception e) {
                            callback.error(e.getMessage());
                        }
                    });
            return true;
        }
        return super.execute(action, params, callback);
    }

    /**
     * Canonicalizes both the cache directory and the path before comparing them, so ".." segments
     * and links are resolved first. For example, with cache "/c", the path "/c/../etc/x" becomes
     * "/etc/x", which does not start with "/c/", so the method returns null. Appending the
     * separator also rejects the cache directory itself and sibling names such as "/cx". It
     * returns null for a null path, a missing cache directory or an IOException.
     */
    private static File resolveCacheFile(String path) {
        if (path == null) {
            return null;
        }
        String cacheDir = WVCacheManager.getInstance().getCacheDir(true);
        if (cacheDir == null) {
            return null;
        }
        try {
            String base = new File(cacheDir).getCanonicalPath();
            File target = new File(path).getCanonicalFile();
            if (target.getPath().startsWith(base + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Kotlin callback for the picker, which must return Unit. The first element of each Pair is
     * cast to a String path. When multi-select is allowed, even a single pick takes the
     * multi-image path.
     */
    private Unit handleAlbumResult(boolean isMultiSelect, WVCallBackContext callback, List<? extends Pair<?, ?>> list) {
        if (list == null || list.isEmpty()) {
            WVResult wvResult = new WVResult();
            wvResult.addData("msg", "CANCELED_BY_USER");
            callback.error(wvResult);
        } else {
            if (isMultiSelect) {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    paths.add((String) list.get(i).getFirst());
                }
                handleMultiPhotoSelected(paths, callback);
            } else {
                String path = (String) list.get(0).getFirst();
                handlePhotoSelected(path, callback);
            }
        }
        return Unit.INSTANCE;
    }

     /**
     * 处理多图选择结果
     */
    private void handleMultiPhotoSelected(List<String> paths, WVCallBackContext callback) {
        // Each image gets its own copy of mParams, made through the params class's constructor
        // that takes the camera and an existing params object. All copies share one JSONArray, so
        // by the time the last image is processed the array holds an entry for every image.
        try {
            Class<?> paramsClass = null;
            Constructor<?> ctorParams = null;
            Method zoomM = null;
            
            Field mParamsField = WVCamera.class.getDeclaredField("mParams");
            mParamsField.setAccessible(true);
            Object mParams = mParamsField.get(this);
            if (mParams == null) {
                WVResult r = new WVResult();
                r.addData("msg", "PARAMS_NOT_INITIALIZED");
                callback.error(r);
                return;
            }
            String cacheDir = WVCacheManager.getInstance().getCacheDir(true);
            if (cacheDir == null) {
                WVResult r = new WVResult();
                r.addData("msg", "NO_CACHEDIR");
                callback.error(r);
                return;
            }
            
            // 反射获取参数类的构造方法和压缩回调方法
            paramsClass = mParams.getClass();
            ctorParams = paramsClass.getDeclaredConstructor(WVCamera.class, paramsClass);
            ctorParams.setAccessible(true);
            zoomM = WVCamera.class.getDeclaredMethod("zoomPicAndCallback", String.class, String.class, paramsClass);
            zoomM.setAccessible(true);
            
            // 准备回调JSON数组
            JSONArray imagesArray = new JSONArray();
            final int totalCount = paths.size();
            
            // 为每张图片分别创建参数并处理
            for (int index = 0; index < totalCount; index++) {
                String currentPath = paths.get(index);
                
                // 为当前图片创建独立的参数对象
                Object currentParams = ctorParams.newInstance(this, mParams);
                
                // 为每张图片生成URL
                String uniqueUrl = "//127.0.0.1/wvcache/photo.jpg?_wvcrc=1&t=" + System.currentTimeMillis();
                // The cache file name is the MD5 hex of the generated URL, matching how the
                // single-image path derives mLocalPath.
                String localPath = cacheDir + File.separator + DigestUtils.md5ToHex(uniqueUrl);
                
                // 设置当前图片的参数
                Field localUrlField = paramsClass.getField("localUrl");
                localUrlField.set(currentParams, uniqueUrl);
                
                Field mutipleSelectionField = paramsClass.getField("mutipleSelection");
                mutipleSelectionField.set(currentParams, "1");
                
                // 创建图片信息JSON对象（每张图片处理完成后就添加）
                JSONObject imgJson = new JSONObject();
                imgJson.put("url", uniqueUrl);
                imgJson.put("localPath", localPath);
                imagesArray.put(imgJson);
                // 如果是最后一张图片，设置images
                if (index == totalCount - 1) {
                    Field imagesField = paramsClass.getField("images");
                    imagesField.set(currentParams, imagesArray);
                } else {
                     // 标记当前不是最后一张图片
                    Field imageIndexField = paramsClass.getField("isLastPic");
                    imageIndexField.set(currentParams, Boolean.valueOf(false));
                }
                // 处理当前图片
                zoomM.invoke(UploadWVCamera.this, currentPath, localPath, currentParams);
                // 每张图片处理后添加延迟，控制处理节奏
                if (index < totalCount - 1) {
                    try {
                        Thread.sleep(100); // 每张图片之间延迟100ms
                    } catch (Exception sleepException) {
                        // 忽略中断
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            WVResult r = new WVResult();
            r.addData("msg", "MULTI_PHOTO_PROCESS_ERROR");
            callback.error(r);
        }
    }
    
    /**
     * 处理选中的照片
     */
    private void handlePhotoSelected(String path, WVCallBackContext callback) {
        try {
            // 设置 localUrl
            Field mParamsF = WVCamera.class.getDeclaredField("mParams");
            mParamsF.setAccessible(true);
            // This path changes the shared mParams in place instead of copying it as the
            // multi-image path does.
            Object mParams = mParamsF.get(this);
            if (mParams == null) {
                WVResult r = new WVResult();
                r.addData("msg", "PARAMS_NOT_INITIALIZED");
                callback.error(r);
                return;
            }

            String localUrl = "//127.0.0.1/wvcache/photo.jpg?_wvcrc=1&t=" + System.currentTimeMillis();
            Field urlF = mParams.getClass().getField("localUrl");
            // localUrl is written before the cache directory check, so it stays set even when
            // NO_CACHEDIR is returned.
            urlF.set(mParams, localUrl);
            
            // 计算 mLocalPath
            String cacheDir = WVCacheManager.getInstance().getCacheDir(true);
            if (cacheDir == null) {
                WVResult r = new WVResult();
                r.addData("msg", "NO_CACHEDIR");
                callback.error(r);
                return;
            }

            String localPath = cacheDir + File.separator + DigestUtils.md5ToHex(localUrl);

            // 反射调用 zoomPicAndCallback()
            Class<?> paramsClass = mParams.getClass();
            Field mLocalPathF = WVCamera.class.getDeclaredField("mLocalPath");
            mLocalPathF.setAccessible(true);
            // mLocalPath is set on the camera before zoomPicAndCallback runs, so both the field
            // and the argument carry the same local path.
            mLocalPathF.set(this, localPath);
            Method zoomM = WVCamera.class.getDeclaredMethod("zoomPicAndCallback", String.class, String.class, paramsClass);
            zoomM.setAccessible(true);
            
            zoomM.invoke(this, path, localPath, mParams);
        } catch (Exception e) {
            e.printStackTrace();
            WVResult r = new WVResult();
            r.addData("msg", "PHOTO_PROCESS_ERROR");
            callback.error(r);
        }
    }
}
