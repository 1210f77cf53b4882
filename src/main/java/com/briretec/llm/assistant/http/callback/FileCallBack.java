/*
 * Runs on OkHttp's thread as RequestCall's parse step, streaming the body to disk in 8 KB chunks.
 * Progress for each chunk is posted to the main thread through OkHttpUtils, and the written file
 * becomes the value passed to onResponse.
 */
package com.briretec.llm.assistant.http.callback;

import com.briretec.llm.assistant.http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Saves the response body as destFileDir/destFileName and reports progress on the main thread. */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws IOException {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty body");
        File dir = new File(destFileDir);
        // A directory that is missing and cannot be created aborts with an IOException, which
        // RequestCall reports through onError.
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("can not create " + dir);
        File file = new File(dir, destFileName);
        // contentLength is -1 when the length is unknown; progress then stays 0 instead of
        // dividing by it.
        final long total = body.contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        // Both streams close even when a read or write throws; an existing file with the same name
        // is overwritten.
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // For example, 16384 of 65536 bytes gives 0.25. The final local gives each posted
                // callback this chunk's own value.
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                OkHttpUtils.runOnMain(() -> inProgress(progress, total, id));
            }
            fos.flush();
        }
        return file;
    }
}
