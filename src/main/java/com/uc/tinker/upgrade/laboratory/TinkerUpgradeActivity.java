/*
 * Runs a test deployment of a Tinker patch. The intent's action extra picks the source: a bundled
 * asset copied to external storage, or a package downloaded from a URL into private storage.
 * Either way the file path goes to a background check-and-patch step, which ends on a success or
 * failure screen. Every step hands off by posting to one main-looper handler, so view updates and
 * step changes run on the UI thread while patching runs on a ThreadManager worker. A deploy
 * message's arg1 carries the action (0 fast, 1 URL), and a finish message carries an error number
 * plus text.
 */
package com.uc.tinker.upgrade.laboratory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.tinker.upgrade.R;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.util.FileUtil;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.util.HashMap;

/**
 * Acts as its own click listener for two buttons: cancel on the progress layout and finish on the
 * result layout.
 */
public class TinkerUpgradeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "Tinker.TinkerUpgradeActivity";

    /**
     * Intent extra key that selects the path; any value other than the two constants below,
     * including its absence, makes onCreate close the screen.
     */
    public static final String UPGRADE_ACTION = "action";
    public static final int UPGRADE_ACTION_FAST = 0;
    public static final int UPGRADE_ACTION_URL = 1;
    /**
     * Intent extra key for the package URL, read only when the URL action is chosen.
     */
    public static final String PKG_DWN_URL = "dwn_url";

    private static final String TIPS_EXTRACT_NOT_FOUND = "extract, but no found fast pkg exist. deploy fail.";
    private static final String TIPS_EXTRACT_EXCEPTION = "extract fast pkg exception.";
    private static final String TIPS_EXTRACT_SUCCESS = "extract success.";
    private static final String TIPS_DWN_START = "dwn pkg start";
    private static final String TIPS_DWN_PROCESS = "dwn pkg percent";
    private static final String TIPS_DWN_SUCCESS = "dwn pkg success";
    private static final String TIPS_INSTALL_CHECK = "patch check pkg";
    private static final String TIPS_START_INSTALL = "start patch...";
    private static final String TIPS_INSTALL_RESULT = "patch result";

    /**
     * Error number shown on the result screen when the URL action arrives with a null or empty
     * URL.
     */
    private static final int ERR_URL_EMPTY = -300;

    /**
     * onDownloadTaskSuccess rebuilds the downloaded file's path from mDownloadDir and this name,
     * so it must match the name given to the download task.
     */
    private static final String DWN_FILE_NAME = "deployment.apk";
    private static final String EXTRACT_FILE_NAME = "86e2f54411c3c69566bf3897fb900ead.temp";

    /**
     * Each code selects one step in handleMessage, and each step reads the obj and arg1 fields its
     * sender filled in.
     */
    private static final int MSG_EXTRACT_FAST_PACKAGE = 4;
    private static final int MSG_DEPLOY_PKG = 2;
    private static final int MSG_DEPLOY_FINISH = 3;
    private static final int MSG_DWN_PKG = 1;
    private static final int MSG_TIPS = 0;

    /**
     * Set in onCreate before any message is posted, so the download handler and callbacks can rely
     * on it.
     */
    private String mDownloadDir;
    private TextView mTipsTextView;

    /**
     * Bound to the main looper so messages from downloader callbacks and the patch worker thread
     * touch views only on the UI thread.
     */
    private Handler mLocalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DWN_PKG: {
                    String url = (String) msg.obj;
                    handleDwnPkg(url);
                    break;
                }
                case MSG_DEPLOY_FINISH: {
                    handleDeployFinish(msg.arg1, (String) msg.obj);
                    break;
                }
                case MSG_DEPLOY_PKG: {
                    handleInstallPkg(msg.arg1, (String) msg.obj);
                    break;
                }
                case MSG_EXTRACT_FAST_PACKAGE: {
                    handleExtractPkg();
                    break;
                }
                case MSG_TIPS: {
                    mTipsTextView.setText((String) msg.obj);
                    break;
                }
                default: {
                    TinkerLog.e(TAG, "unknown msg.what = " + msg.what);
                }
            }
        }
    };

    /**
     * Formats result text; for example errno -1000 and message m give "errno = -1000" and m on the
     * next line.
     */
    private String buildInfo(int errno, String msg) {
        return "errno = " + errno + "\n" + msg;
    }

    /**
     * Posts a message rather than setting the text directly, so it can be called from any thread.
     */
    private void changeTips(String tips) {
        mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_TIPS, tips));
    }

    /**
     * Swaps in the result layout, replacing the progress layout and its tips view; zero means
     * success and any other number means failure.
     */
    private void handleDeployFinish(int errno, String info) {
        setContentView(R.layout.upgrade_result);
        findViewById(R.id.result_finish_button).setOnClickListener(this);

        TextView resultTextView = (TextView) findViewById(R.id.deploy_result_textView);
        if (errno == 0) {
            resultTextView.setText("成功");
        } else {
            resultTextView.setText("失败");
        }

        TextView infoTextView = (TextView) findViewById(R.id.deploy_info_textView);
        infoTextView.setText(info);
    }

    private void handleDwnPkg(String url) {
        TinkerLog.i(TAG, "handleDwnPkg, url:" + url);
        CreateTaskInfo taskInfo = new CreateTaskInfo(url, mDownloadDir, DWN_FILE_NAME);
        // Sets the policy the downloader applies when a file of this name already exists in
        // mDownloadDir.
        taskInfo.existFileOperation = CreateTaskInfo.ExistFileOperation.REUSE;
        // Only the speed, start, success and failure callbacks do anything; the rest have empty
        // bodies.
        UcDownloadTask dwnTask = new UcDownloadTask(taskInfo, new UcDownloadTask.IDownloadTaskCallback() {
            @Override
            public void onDownloadTaskPause(UcDownloadTask ucDownloadTask) {

            }

            @Override
            public void onDownloadTaskResume(UcDownloadTask ucDownloadTask) {

            }

            @Override
            public void onDownloadTaskSpeedChanged(UcDownloadTask ucDownloadTask, int speed) {
                long totalSize = ucDownloadTask.getTotalSize();
                long currSize = ucDownloadTask.getCurSize();
                TinkerLog.i(TAG, "onDownloadTaskSpeedChanged, totalSize:" + totalSize
                    + ", currSize:" + currSize);
                // Shows progress as a fraction, not a percentage; for example 512 of 2048 bytes
                // shows 0.25.
                changeTips(TIPS_DWN_PROCESS + " : " + ((float) currSize / totalSize));
            }

            @Override
            public void onDownloadTaskUpdateSegmentType(UcDownloadTask ucDownloadTask, int i) {

            }

            @Override
            public void onDownloadTaskResponse(UcDownloadTask ucDownloadTask, boolean b, int i, HashMap<String, String> hashMap) {

            }

            @Override
            public void onDownloadTaskStarted(UcDownloadTask ucDownloadTask) {
                TinkerLog.i(TAG, "onDownloadTaskStarted.");
                changeTips(TIPS_DWN_START);
            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask ucDownloadTask) {
                File downloadFile = new File(mDownloadDir, DWN_FILE_NAME);
                TinkerLog.i(TAG, "onDownloadTaskSuccess.");
                changeTips(TIPS_DWN_SUCCESS);
                // arg1 of 1 marks the URL action, so handleInstallPkg skips the marker file that
                // only the fast action creates.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_PKG, 1, 0,
                    downloadFile.getAbsolutePath()));
            }

            @Override
            public void onDownloadTaskFailed(UcDownloadTask ucDownloadTask) {
                int errCode = ucDownloadTask.getLastError();
                TinkerLog.e(TAG, "onDownloadTaskFailed, errorCode:" + errCode + ", msg:" + ucDownloadTask.getLastExceptionMessage());
                // A failed download skips the patch step and goes straight to the result screen
                // with the downloader's last error code and exception message.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH, errCode,
                    0, ucDownloadTask.getLastExceptionMessage()));
            }

            @Override
            public void onDownloadTaskRetry(UcDownloadTask ucDownloadTask, int i) {

            }

            @Override
            public boolean onInterceptDownloadWorkerRetry(UcDownloadTask ucDownloadTask, DownloadWorker downloadWorker, int i) {
                return false;
            }

            @Override
            public void onTargetFileExist(CreateTaskInfo createTaskInfo) {

            }

            @Override
            public void onDownloadTaskRedirect(UcDownloadTask ucDownloadTask, String s) {

            }
        });
        dwnTask.start();
    }

    /**
     * Runs on the main thread and proceeds to install, with action 0, only if the asset copy
     * throws nothing and the output file then exists.
     */
    private void handleExtractPkg() {
        File outFile = new File(getExternalFilesDir(null), EXTRACT_FILE_NAME);
        try {
            FileUtil.extractFromAsset(this, "31d4541b8e926a24f0c9b835b68cfdf3.temp", outFile);
        } catch (Exception e) {
            changeTips(TIPS_EXTRACT_EXCEPTION + " msg:" + e.getMessage());
            return;
        }
        // Covers a copy that returns normally but leaves no file behind.
        if (!outFile.exists()) {
            changeTips(TIPS_EXTRACT_NOT_FOUND);
            return;
        }
        changeTips(TIPS_EXTRACT_SUCCESS);
        mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_PKG, 0, 0,
            outFile.getAbsolutePath()));
    }

    /**
     * Moves checking and patching off the main thread; results come back only through changeTips
     * and a MSG_DEPLOY_FINISH message.
     */
    private void handleInstallPkg(final int action, final String patchPath) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // A nonzero check result ends the run at once with that value as errno, before any
                // reporter is attached or the package file is deleted.
                LabPatchListener listener = new LabPatchListener(TinkerUpgradeActivity.this);
                int checkRet = listener.checkPatchPkg(patchPath);
                if (checkRet != 0) {
                    TinkerLog.e(TAG, "patch from url, check pkg fail.");
                    changeTips(TIPS_INSTALL_CHECK + " fail");
                    mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH,
                        checkRet, 0, buildInfo(checkRet, "check package fail.")));
                    return;
                }
                changeTips(TIPS_INSTALL_CHECK + " ok");

                // These defaults stand only when tryPatch returns false without throwing and the
                // reporter recorded no error.
                int errno = LabPatchReporter.ERRNO_UNDEFINE;
                String msg = "undefine";
                PatchResult patchResult = new PatchResult();
                LabPatchReporter reporter = new LabPatchReporter();
                boolean patchRet = false;
                try {
                    TinkerLog.i(TAG, "start patch from url...");
                    changeTips(TIPS_START_INSTALL);
                    // The reporter is attached just around tryPatch so it collects errors from
                    // this run; the finally block detaches it and deletes the package file whether
                    // patching succeeded, failed or threw.
                    TinkerManager.getInstance().attachPatchReporter(reporter);
                    long patchStartTime = SystemClock.elapsedRealtime();
                    patchRet = TinkerManager.getInstance().getUpgradePatchProcessor()
                        .tryPatch(TinkerUpgradeActivity.this, patchPath, patchResult);
                    // Uses elapsedRealtime, which is not affected by wall-clock changes, so
                    // costTime is the patch duration in milliseconds.
                    patchResult.costTime = SystemClock.elapsedRealtime() - patchStartTime;
                } catch (Throwable t) {
                    // A throwable leaves patchRet false, so the reporter branch below can still
                    // replace this errno and message if the reporter recorded an error.
                    errno = -1000;
                    msg = "patch result exception:" + t.toString();
                    TinkerLog.printErrStackTrace(TAG, t, "patch from url exception ");
                } finally {
                    TinkerManager.getInstance().detachPatchReporter();
                    new File(patchPath).delete();
                }
                if (patchRet) {
                    msg = "patch success, cost:" + patchResult.costTime;
                    errno = 0;

                    // On success only the fast action leaves an empty marker file in the app data
                    // directory; a failure to create it is just logged and does not change the
                    // reported result.
                    if (action == UPGRADE_ACTION_FAST) {
                        try {
                            File file = new File(getApplicationInfo().dataDir,
                                "5a30eabb5c25209920c7bb60972e5a87");
                            file.createNewFile();
                        } catch (Exception e) {
                            TinkerLog.printErrStackTrace(TAG, e, "create deploy fast flag file exception");
                        }
                    }
                } else if (LabPatchReporter.ERRNO_UNDEFINE != reporter.errno) {
                    // The reporter's error takes precedence when it recorded one
                    errno = reporter.errno;
                    msg = reporter.errMsg;
                }
                // Success, a check failure, a patch failure and an exception all end in one
                // MSG_DEPLOY_FINISH message, which shows the result screen.
                TinkerLog.i(TAG, "deploy finish, errno = " + errno + ", msg:" + msg);
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH,
                    errno, 0, buildInfo(errno, msg)));
            }
        });
    }

    /**
     * Cancel ends the activity and then kills the whole process, while the result screen's finish
     * button only finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            TinkerLog.i(TAG, "cancel deploy from url test");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (v.getId() == R.id.result_finish_button) {
            TinkerLog.i(TAG, "finish deploy from url");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinker_upgrade);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        mTipsTextView = (TextView) findViewById(R.id.update_tips);
        // Private download directory under the app's files dir, for example
        // filesDir/deploy_test_dwn.
        mDownloadDir = getFilesDir() + File.separator + "deploy_test_dwn";
        TinkerLog.i(TAG, "onCreate.");
        // The -1 default sends a missing extra into the unknown-action branch.
        int action = getIntent().getIntExtra(UPGRADE_ACTION, -1);
        if (action == UPGRADE_ACTION_FAST) {
            TinkerLog.i(TAG, "upgrade action fast");
            mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_EXTRACT_FAST_PACKAGE));
        } else if (UPGRADE_ACTION_URL == action) {
            TinkerLog.i(TAG, "upgrade action url");
            // The downloader is initialised only on the URL path, and before the posted download
            // message is handled.
            UcDownloader.init(TinkerUpgradeActivity.this);
            String url = getIntent().getStringExtra(PKG_DWN_URL);
            if (!TextUtils.isEmpty(url)) {
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DWN_PKG, url));
            } else {
                TinkerLog.e(TAG, "dwn_url is empty.");
                // A null or empty URL skips downloading and shows the result screen with
                // ERR_URL_EMPTY.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH, ERR_URL_EMPTY, 0,
                    "download url is empty."));
            }
        } else {
            TinkerLog.e(TAG, "unknown action:" + action);
            finish();
        }
    }
}
