/*
 * Starts asynchronous file uploads through the uploader library and reports their outcome to a
 * caller's listener. uploadFile wraps the save path, file, biz type and file type in an
 * UploaderTask and pairs it with a TaskListener that translates the library callbacks. Start and
 * progress pass straight through, cancel and failure become onError, and success parses the biz
 * result JSON for the OSS bucket and object key before building an UploadFileData. The save path
 * travels both as task meta info and inside the listener, which puts it back on the result.
 */
package com.taobao.selvodor.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileManager {
    private static final String TAG = "UploadFileManager";
    /**
     * volatile lets the double-checked locking below publish a fully constructed instance to other
     * threads.
     */
    private static volatile UploadFileManager instance = null;

    public static UploadFileManager getInstance() {
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null)
                    instance = new UploadFileManager();
            }
        }
        return instance;
    }

    public void uploadFile(String savePath, File file, String bizType, String fileType, OnUploadListener listener) {
        // The call returns at once, and results arrive later through the TaskListener. The
        // listener is called without a null check, so it must be non-null.
        UploaderCreator.get().uploadAsync(new UploaderTask(savePath, file, bizType, fileType),
            new TaskListener(savePath, listener), null);
    }

    public interface OnUploadListener {
        void onStart();

        void onUpload(double percent);

        void onError(Exception e);

        void onCompleted(UploadFileData info);
    }

    /**
     * 任务执行时回调
     */
    public class TaskListener implements ITaskListener {
        /**
         * The save path is echoed back as the path in the completed UploadFileData.
         */
        private String newFilePath;
        private OnUploadListener listener;

        public TaskListener(String savePath, OnUploadListener listener) {
            this.newFilePath = savePath;
            this.listener = listener;
        }

        @Override
        public void onStart(IUploaderTask task) {
            listener.onStart();
            //开始
        }

        @Override
        public void onProgress(IUploaderTask task, int progress) {
            //进度
            listener.onUpload(progress);
        }

        /**
         * Waiting, resuming and pausing are not passed on to the caller's listener.
         */
        @Override
        public void onWait(IUploaderTask task) {
            //等待
        }

        @Override
        public void onResume(IUploaderTask task) {
            //重启
        }

        @Override
        public void onPause(IUploaderTask task) {
            //暂停
        }

        @Override
        public void onCancel(IUploaderTask task) {
            //取消
            listener.onError(new Exception("cancel the task"));
        }

        @Override
        public void onSuccess(IUploaderTask task, ITaskResult result) {
            //成功 并在返回值中读取返回链接
            String objectKey = null, bucketName = null;
            try{
                // Any exception here, including one from a null parse result, is logged and leaves
                // both values null, so the error branch below runs.
                JSONObject object = JSON.parseObject(result.getBizResult());
                bucketName = object.getString("ossBucketName");
                objectKey = object.getString("ossObjectKey");
            } catch (Exception e){
                AHLog.Loge(TAG, "get Json data ossBucketName or ossObjectKey failed");
            }

            // Both keys are required, but the bucket name is used only for this check.
            if (!TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(objectKey)) {
                AHLog.Logi(TAG, "UploaderTask success");
                UploadFileData Info = new UploadFileData();
                Info.setPath(newFilePath);
                // The "url" holds the OSS object key, while the library's full file URL goes into
                // ossUrl.
                Info.setUrl(objectKey);
                Info.setOssUrl(result.getFileUrl());
                listener.onCompleted(Info);
            } else {
                listener.onError(new Exception("ossBucketName or ossObjectKey is null"));
            }
        }

        @Override
        public void onFailure(IUploaderTask task, TaskError error) {
            //失败
            AHLog.Loge(TAG, "UploaderTask failed:" + error.info);
            // The library's error info becomes the exception message.
            listener.onError(new Exception(error.info));
        }
    }

    /**
     * 新建上传任务
     */
    public class UploaderTask implements IUploaderTask {

        File file;
        String bizType;
        String fileType;
        String newFilePath;

        public UploaderTask(String savePath, File f, String type, String fileType) {
            this.newFilePath = savePath;
            this.file = f;
            this.bizType = type;
            this.fileType = fileType;
        }

        @Override
        public String getBizType() {
            //业务代码
            return bizType;
        }

        @Override
        public String getFilePath() {
            //文件地址
            return file.getAbsolutePath();
        }

        @Override
        public String getFileType() {
            //文件类型
            return fileType;
        }

        @Override
        public Map<String, String> getMetaInfo() {
            //自定义参数
            Map<String,String> map = new HashMap<>();
            // A new map is built on each call, carrying the save path under the key "savePath".
            map.put("savePath", newFilePath);
            return map;
        }
    }
}
