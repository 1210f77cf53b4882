/*
 * Downloads a patch file into the app cache, renames its copy with the patch version and hands it
 * to Tinker to apply. onUpdate() in TinkerManager calls startDownload() and checks isDownloading()
 * first. The static URL set is filled when a download starts and emptied by the success or failure
 * callback. init() must supply the Application before getCatchDir() or the success path runs.
 */
package com.uc.tinker.upgrade;

import android.app.Application;
import android.net.Uri;

import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.tinker.upgrade.monitor.PatchMonitor;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.tinker.upgrade.util.DebugUtils;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TinkerPatchDownloader {
    private static final String TAG = "Tinker.TinkerPatchDownloader";
    /**
     * Created lazily by getInstance() with double-checked locking.
     */
    private static TinkerPatchDownloader instance;

    private Application application;
    private String patchCacheDir;
    /**
     * URLs whose download has started and not yet reported success or failure; a pause leaves the
     * URL in the set.
     */
    private static Set<String> downloadingUrlSet = new HashSet<>();

    public static TinkerPatchDownloader getInstance() {
        if (instance == null) {
            synchronized (TinkerPatchDownloader.class) {
                if (instance == null) {
                    instance = new TinkerPatchDownloader();
                }
            }
        }
        return instance;
    }

    public static boolean isDownloading(String url) {
        return downloadingUrlSet.contains(url);
    }

    public void copyLibAndWrite(String version, String fileName) {
        File writeFile = null;
        try {

            String catchDir = getCatchDir();
            String [] filePath = fileName.split(".ipatch");

            File srcFile = new File(catchDir + fileName);
            // split drops trailing empty strings, so the array is empty only when the name is
            // nothing but the ".ipatch" match.
            if(filePath.length > 0 && srcFile.exists()) {
                writeFile = new File(catchDir + filePath[0] + "@" + version + ".apk");
                if(writeFile.exists()) {
                    writeFile.delete();
                }
                writeFile.createNewFile();
                FileInputStream inputStream = new FileInputStream(srcFile);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(writeFile);
                    // At least one byte, so read() can still progress when available() reports 0.
                    byte[] buf = new byte[Math.max(inputStream.available(), 1)];
                    int n;
                    while ((n = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, n);
                    }
                    outputStream.flush();
                } finally {
                    try {
                        inputStream.close();
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
                srcFile.delete();
            }
        } catch (IOException ignored) {
            if (writeFile != null) {
                writeFile.delete();
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Cached after the first call and ending in "/", so file names are simply appended;
     * getApplication() must already be set by init().
     */
    public String getCatchDir() {
        if (TextUtils.isEmpty(patchCacheDir)) {
            patchCacheDir = getApplication().getCacheDir().getPath() + "/ah_instantpatch/";
        }

        return patchCacheDir;
    }

    public String getFileName(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    public void init(Application context) {
        application = context;
    }

    /**
     * The file is saved under the URL's last path segment in the cache dir. The URL goes into the
     * downloading set before the task starts, so a second onUpdate() for it is ignored until a
     * callback removes it.
     */
    public void startDownload(final String version, final String url) {
        String fileName = getFileName(url);

        CreateTaskInfo createTaskInfo = new CreateTaskInfo(url, getCatchDir(), fileName);
        createTaskInfo.existFileOperation = CreateTaskInfo.ExistFileOperation.REUSE;

        downloadingUrlSet.add(url);

        PatchMonitor.log(TAG, "download", null, "start version:" + version);

        EventReporter.download(300);

        // Captured once so both stat calls report the elapsed download time.
        final long startTime = System.currentTimeMillis();
        UcDownloadTask ucDownloadTask = new UcDownloadTask(createTaskInfo, new UcDownloadTask.IDownloadTaskCallback() {
            @Override
            public void onDownloadTaskFailed(UcDownloadTask ucDownloadTask) {
                PatchMonitor.stat("download", false,
                        System.currentTimeMillis() - startTime,
                        String.valueOf(ucDownloadTask.getLastError()),
                        ucDownloadTask.getLastExceptionMessage(),
                        version);
                PatchMonitor.log(TAG, "download", "FAIL",
                        "errorCode:" + ucDownloadTask.getLastError()
                                + ";errorMsg:" + ucDownloadTask.getLastExceptionMessage());

                EventReporter.downloadFail(302, ucDownloadTask.getLastError());

                // Removing the URL lets a later onUpdate() try this patch again.
                downloadingUrlSet.remove(url);

                DebugUtils.show("下载补丁包失败：" + ucDownloadTask.getLastExceptionMessage());
            }

            @Override
            public void onDownloadTaskPause(UcDownloadTask ucDownloadTask) {

            }

            @Override
            public void onDownloadTaskRedirect(UcDownloadTask ucDownloadTask, String s) {

            }

            @Override
            public void onDownloadTaskResponse(UcDownloadTask ucDownloadTask, boolean b, int i, HashMap<String, String> hashMap) {

            }

            @Override
            public void onDownloadTaskResume(UcDownloadTask ucDownloadTask) {

            }

            @Override
            public void onDownloadTaskRetry(UcDownloadTask ucDownloadTask, int i) {
                PatchMonitor.log(TAG, "download", "RETRY", "retryCount:" + i);
            }

            @Override
            public void onDownloadTaskSpeedChanged(UcDownloadTask ucDownloadTask, int i) {

            }

            @Override
            public void onDownloadTaskStarted(UcDownloadTask ucDownloadTask) {
            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask ucDownloadTask) {
                PatchMonitor.stat("download", true, System.currentTimeMillis() - startTime, "0", "", version);
                PatchMonitor.log(TAG, "download", "SUCCESS", null);

                EventReporter.download(301);

                downloadingUrlSet.remove(url);

                DebugUtils.show("下载补丁包成功");

                String srcFileName = getFileName(url);
                String [] fileNames = srcFileName.split(".ipatch");

                if(fileNames.length > 0) {
                    // The apply step runs only if the versioned copy exists; otherwise the success
                    // ends with nothing handed to Tinker.
                    copyLibAndWrite(version, srcFileName);

                    String copyFileName = getCatchDir() + fileNames[0] + "@" + version + ".apk";
                    if (!new File(copyFileName).exists()) {
                        return;
                    }
                    // Stores the patch version under the copied file's full path as the key.
                    SharedPreferencesUtil.putStringValue(copyFileName, version);


                    TinkerInstaller.onReceiveUpgradePatch(getApplication(), copyFileName);
                }
            }

            @Override
            public void onDownloadTaskUpdateSegmentType(UcDownloadTask ucDownloadTask, int i) {

            }

            @Override
            public boolean onInterceptDownloadWorkerRetry(UcDownloadTask ucDownloadTask, DownloadWorker downloadWorker, int i) {
                return false;
            }

            @Override
            public void onTargetFileExist(CreateTaskInfo createTaskInfo) {

            }
        });

        ucDownloadTask.start();
    }
}
