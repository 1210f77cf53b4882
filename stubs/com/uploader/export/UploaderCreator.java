// Stand-in for the ARUP uploader SDK (com.uploader.export, outside): uploads each file to the app's server
// stand-in (com.briretec.server.FileStore), which keeps its bytes; events come on the given handler's thread.
package com.uploader.export;

import android.os.Handler;
import android.os.Looper;

import com.briretec.server.FileStore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploaderCreator {
    private static final UploaderCreator INSTANCE = new UploaderCreator();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    static final String BUCKET = "briretec-upload";

    public static UploaderCreator get() {
        return INSTANCE;
    }

    public boolean uploadAsync(IUploaderTask task, ITaskListener listener, Handler handler) {
        Handler callback = handler != null ? handler : new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            callback.post(() -> listener.onStart(task));
            File file = task.getFilePath() == null ? null : new File(task.getFilePath());
            if (file == null || !file.isFile()) {
                callback.post(() -> listener.onFailure(task, new TaskError("FILE_NOT_FOUND", "file not found: " + task.getFilePath())));
                return;
            }
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                String key = task.getBizType() + "/" + System.nanoTime() + (task.getFileType() == null ? "" : task.getFileType());
                FileStore.put(BUCKET, key, bytes);
                String bizResult = "{\"ossBucketName\":\"" + BUCKET + "\",\"ossObjectKey\":\"" + key + "\"}";
                String url = FileStore.url(BUCKET, key);
                // Progress is posted once, at 100, just before success, and onWait, onPause,
                // onResume and onCancel never come; the real uploader reports progress while the
                // transfer runs.
                callback.post(() -> {
                    listener.onProgress(task, 100);
                    listener.onSuccess(task, new ITaskResult() {
                        @Override
                        public String getBizResult() {
                            return bizResult;
                        }

                        @Override
                        public String getFileUrl() {
                            return url;
                        }
                    });
                });
            } catch (Exception e) {
                callback.post(() -> listener.onFailure(task, new TaskError("IO_ERROR", String.valueOf(e.getMessage()))));
            }
        });
        return true;
    }
}
