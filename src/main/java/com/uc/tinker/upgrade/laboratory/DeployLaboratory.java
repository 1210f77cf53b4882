/*
 * Drives test deployment of patches in three ways. The fast path and the URL path hand off to
 * TinkerUpgradeActivity through an intent whose "action" extra is 0 or 1. The asset path extracts
 * a bundled patch, checks it with LabPatchListener and applies it in the background through
 * TinkerManager's upgrade processor, with a LabPatchReporter attached for that attempt. Each stage
 * writes a JSON status record to external storage, and only a verified success creates a marker in
 * the data directory that stops later redeploys. URL deploys must pass a host list and a SHA-1
 * signature check, and rollback URLs clean the patch directly.
 */
package com.uc.tinker.upgrade.laboratory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.tinker.upgrade.util.FileUtil;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.log.Log;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 补丁部署实验室。与TinkerUpgradeActivity配合使用，便捷打补丁。
 */
public class DeployLaboratory {

    private static final String TAG = "Tinker.DeployLaboratory";

    /**
     * Name of the marker file in the app data directory; its presence means the asset patch was
     * already applied, and deployFromAsset creates it only after upgradeSuccess confirms the
     * install.
     */
    private static final String DEPLOY_FROM_ASSET_FLAG = "4ceaf19fb3d0a70e329fcd3777bb05ea";
    /**
     * Bundled asset that deployFromAsset extracts and patches; its presence alone decides whether
     * an auto deploy happens.
     */
    private static final String ASSET_DEPLOY_PACKAGE = "73d567e50104a3370b5f022724dc41e8.temp";
    /**
     * JSON status record in the external files directory; it is deleted at the start of each
     * background run and rewritten at each stage, so it holds the latest state.
     */
    private static final String INSTALL_RECORD_FILE = "aerie_deploy_result.txt";
    /**
     * Temporary extraction target for the asset patch, deleted in the finally once patching ends.
     */
    private static final String DECOMPRESS_FROM_ASSET_FILE = "c473abaa8ca1fe38c9b3f84f3c16fdae.temp";

    private static final int INSTALL_OK = 0;
    /**
     * STATUS_DONE marks every terminal outcome, success or failure, and the errno written beside
     * it tells them apart; STATUS_INSTALLING is written only while tryPatch is under way.
     */
    private static final String STATUS_DONE = "done";
    private static final String STATUS_INSTALLING = "patch...";

    /**
     * isLegalSonicUrl accepts only an exact string match between Uri.getHost() and one of these
     * entries; the port and path are not part of the match.
     */
    private static final List<String> SONIC_HOST = Arrays.asList("patch-host1.example",
                                                                 "patch-host2.example",
                                                                 "patch-host3.example",
                                                                 "patch-host4.example",
                                                                 "patch-host5.example",
                                                                 "patch-host6.example");
    // 符合条件的自动回滚链接的path末尾字符串
    private static final String ROLLBACK_BASE = "rollback_base";
    private static final String ROLLBACK_PREVIOUS = "rollback_previous";

    /**
     * The application object from getInstance, so the instance does not hold on to any activity.
     */
    private Context mContext;
    private static DeployLaboratory sInstance;

    private DeployLaboratory(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton; TinkerManager must already hold its application-like object on the first
     * call, because its application becomes the context for every later call.
     */
    public static synchronized DeployLaboratory getInstance() {
        if (null == sInstance) {
            sInstance = new DeployLaboratory(TinkerManager.getInstance().getApplicationLike().getApplication());
        }
        return sInstance;
    }

    // 快速部署，交由TinkerUpgradeActivity处理。
    public synchronized boolean deployFast() {
       // Presence of this asset marks a fast-deploy build; without it the method returns before
       // looking at any marker.
       if (!assetExist("31d4541b8e926a24f0c9b835b68cfdf3.temp")) {
           TinkerLog.i(TAG, "this isn't a fast deploy package.");
           return false;
       }
       // An existing marker in the data directory suppresses a relaunch; this method only checks
       // for it.
       final File flagFile = new File(mContext.getApplicationInfo().dataDir, "5a30eabb5c25209920c7bb60972e5a87");
       if (flagFile.exists()) {
           TinkerLog.d(TAG, "deploy fast from asset has done. return");
           return false;
       }
       EventReporter.trig(105);
       Intent intent = new Intent(mContext, TinkerUpgradeActivity.class);
       // Action 0 separates this launch from deployFromUrl's, which passes 1 together with the
       // download URL.
       intent.putExtra("action", 0);
       // NEW_TASK is required because mContext is the application, not an activity.
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       mContext.startActivity(intent);
       // True only means the activity was started, not that a patch was applied.
       return true;
    }

    // 自动部署，后台从asset打补丁。
    public synchronized boolean deployFromAsset() {
        if (!assetExist(ASSET_DEPLOY_PACKAGE)) {
            TinkerLog.i(TAG, "this isn't a auto deploy package.");
            return false;
        }
        final Context context = mContext;
        // Checked before scheduling, so once a successful run creates this marker, later calls
        // return false without touching the record file.
        final File flagFile = new File(mContext.getApplicationInfo().dataDir, DEPLOY_FROM_ASSET_FLAG);
        if (flagFile.exists()) {
            TinkerLog.d(TAG, "deploy from assets has exist. return directory.");
            return false;
        }

        // 延迟8秒后在后台执行。
        ThreadManager.postDelayed(3, new Runnable() {
            @Override
            public void run() {
                EventReporter.trig(104);
                // Deleting the old record first keeps a result from an earlier run from being read
                // as this run's outcome.
                File installResult = new File(context.getExternalFilesDir(null), INSTALL_RECORD_FILE);
                if (installResult.exists()) {
                    FileUtils.delete(installResult);
                }
                // 开始解压asset内补丁
                File decompressTarget = new File(context.getExternalFilesDir(null), DECOMPRESS_FROM_ASSET_FILE);
                try {
                    FileUtil.extractFromAsset(mContext, ASSET_DEPLOY_PACKAGE, decompressTarget);
                } catch (Exception e) {
                    // -999 marks extraction failure; this return comes before the try below, so
                    // the reporter is never attached on this path.
                    writeUpdateInfo(STATUS_DONE, -999, "unzip " + ASSET_DEPLOY_PACKAGE + " fail, cause:" + e.getCause(), installResult);
                    return;
                }

                final PatchResult patchResult = new PatchResult();
                final LabPatchReporter patchReporter = new LabPatchReporter();
                boolean successful;
                try {
                    LabPatchListener patchListener = new LabPatchListener(mContext);
                    // A non-zero check result is written as the errno as is; the return still runs
                    // the finally, so the temp file is deleted and the reporter detach still
                    // happens.
                    int patchCheck = patchListener.checkPatchPkg(decompressTarget.getAbsolutePath());
                    if (patchCheck != 0) {
                       TinkerLog.e(TAG, "patch from asset, check fail.");
                       writeUpdateInfo(STATUS_DONE, patchCheck, "check pkg fail.", installResult);
                       return;
                    }
                    TinkerLog.d(TAG, "patch " + "deploy.apk"  + " from assets.");
                    writeUpdateInfo(STATUS_INSTALLING, INSTALL_OK, "start patch patch.", installResult);
                    // The reporter is attached only around tryPatch so its errno and errMsg
                    // describe this attempt; the finally detaches it on every exit.
                    TinkerManager.getInstance().attachPatchReporter(patchReporter);
                    successful = TinkerManager.getInstance().getUpgradePatchProcessor()
                            .tryPatch(mContext, decompressTarget.getAbsolutePath(), patchResult);
                } catch (Throwable thr) {
                    TinkerLog.printErrStackTrace(TAG, thr, "Upgrade try patch exception:");
                    // -1000 covers any Throwable from the check or the patch step, with its
                    // toString as the message.
                    writeUpdateInfo(STATUS_DONE, -1000, "patch exception:" + thr.toString(), installResult);
                    return;
                } finally {
                    // Runs on all three exits from the try: normal completion, the check-fail
                    // return and the catch return.
                    FileUtils.delete(decompressTarget);
                    TinkerManager.getInstance().detachPatchReporter();
                }
                if (successful) {
                    // A true result from tryPatch is not taken as final; the patch info on disk
                    // must also show a new version that is not flagged for removal.
                    if (upgradeSuccess()) {
                        TinkerLog.i(TAG, "upgrade from asset success.");
                        writeUpdateInfo(STATUS_DONE, INSTALL_OK, "upgrade from asset success.", installResult);
                        try {
                            // The marker is created only here, so any failed run leaves the next
                            // deployFromAsset call free to try again; a failure to create it is
                            // only logged.
                            flagFile.createNewFile();
                        } catch (IOException e) {
                            TinkerLog.printErrStackTrace(TAG, e, "create asset deploy flag file exception");
                        }
                    } else {
                        TinkerLog.e(TAG, "upgrade from asset fail when last check.");
                        // -888 means tryPatch reported success but the on-disk patch info did not
                        // confirm it.
                        writeUpdateInfo(STATUS_DONE, -888, "patch fail on last check", installResult);
                    }
                } else {
                    TinkerLog.e(TAG, "upgrade from asset fail, " + patchReporter.toString());
                    // The errno is -101 to -105 when a reporter failure callback fired, otherwise
                    // the reporter's default -100 with message "unknown".
                    writeUpdateInfo(STATUS_DONE, patchReporter.errno, patchReporter.errMsg, installResult);
                }
            }
        }, 8 * 1000);
        // True means the job was scheduled; the outcome is only visible in the record file.
        return true;
    }

    // 在线部署：回滚链接直接清除补丁，其余交由TinkerUpgradeActivity下载处理。
    public synchronized void deployFromUrl(String url) {
        // A URL that passes this check always contains '?', so the indexOf calls below are
        // non-negative.
        if (!isLegalSonicUrl(url)) {
            TinkerLog.e(TAG, "deployFromUrl, illegal url:" + url);
            return;
        }
        EventReporter.trig(106);
        String urlPath = url.substring(0, url.indexOf("?"));
        String deployPath = urlPath.substring(urlPath.lastIndexOf("/") + 1);
        if (TextUtils.equals(deployPath, ROLLBACK_PREVIOUS) || TextUtils.equals(deployPath, ROLLBACK_BASE)) {
            TinkerApplicationHelper.cleanPatch(TinkerManager.getInstance().getApplicationLike());
            TinkerLog.d(TAG, "rollback success.");
            return;
        }
        // Any other validated URL is passed on as dwn_url for TinkerUpgradeActivity to download.
        Intent intent = new Intent(mContext, TinkerUpgradeActivity.class);
        intent.putExtra("action", 1);
        intent.putExtra("dwn_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // 强制回滚
    public synchronized void forceRollback() {
        // Cleans the patch without any URL or signature check.
        TinkerApplicationHelper.cleanPatch(TinkerManager.getInstance().getApplicationLike());
        TinkerLog.d(TAG, "force rollback success.");
    }

    // 待部署的patch是否存在于asset内
    private boolean assetExist(String assetPack) {
        // Opening the stream is the existence test; the stream is closed in the finally on both
        // outcomes.
        InputStream deployIn = null;
        try {
            deployIn = mContext.getAssets().open(assetPack);
        } catch (Exception e) {
            TinkerLog.d(TAG, "asset doesn't contain:" + assetPack);
            return false;
        } finally {
            IoUtils.safeClose(deployIn);
        }
        return true;
    }

    private boolean upgradeSuccess() {
        String patchDirectoryPath = Tinker.with(mContext).getPatchDirectory().getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectoryPath);
        File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectoryPath);
        try {
            // Reading under the lock file keeps a concurrent writer from producing half-written
            // info; any exception, including a failed read, falls through to false.
            SharePatchInfo patchInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            // Success needs a non-empty newVersion that is not marked for removal.
            if (patchInfo != null
                    && !ShareTinkerInternals.isNullOrNil(patchInfo.newVersion)
                    && !patchInfo.isRemoveNewVersion
                    && !TextUtils.isEmpty(patchInfo.newVersion)) {
                return true;
            }
        } catch (Throwable thr) {
            TinkerLog.printErrStackTrace(TAG, thr, "upgradeSuccess exception:");
        }
        return false;
    }

    private void writeUpdateInfo(String status, int errCode, String message, File toFile) {
        JSONObject updaterInfo = new JSONObject();
        FileOutputStream out = null;
        try {
            updaterInfo.put("status",status);
            // The code is stored as a string, so -999 is written as "-999".
            updaterInfo.put("errno",String.valueOf(errCode));
            updaterInfo.put("message",message);
            // FileOutputStream truncates the file, so each call replaces the whole record rather
            // than appending.
            out = new FileOutputStream(toFile);
            // getBytes uses the platform default charset.
            byte[] bytes = updaterInfo.toString().getBytes();
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // Failures are only logged; callers cannot tell whether the record was written.
            Log.e(TAG, "write updater info fail.", e);
        } finally {
            IoUtils.safeClose(out);
        }
    }

    //权限校验
    private boolean isLegalSonicUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "sonic url content:" + url);
            Uri uri = Uri.parse(url);
            if (SONIC_HOST.contains(uri.getHost())) {
                int queryIndex = url.indexOf("?");
                // A URL with no query carries no signature, so it is rejected.
                if (queryIndex < 0) {
                    return false;
                }
                // The signed text uses the URL up to the '?', so scheme, host and path are all
                // covered by the signature.
                String expected = url.substring(0, queryIndex);
                // Missing keys give "", and values are taken raw with no percent-decoding; n goes
                // into the signed text and y is the signature.
                String n = getUrlValueByKey(url, "n");
                String y = getUrlValueByKey(url, "y");
                String base = "!!e0525d?aw!";
                // The salt is rebuilt from slices of the literal: characters 3 to 6, then '#',
                // then character 7 onward, then characters 0 to 2.
                base = base.substring(3, 7) + "#" + base.substring(7) + base.substring(0, 3);
                // Signed text is salt + URL-before-query + salt + n + URL-before-query; its SHA-1
                // in URL-safe Base64 must equal y exactly.
                String actual = genBaseSh1(base + expected + base + n + expected);
                // A digest failure gives null, and a missing y is "", so neither case can match.
                return TextUtils.equals(y, actual);
            }
        }
        return false;
    }

    private String getUrlValueByKey(String url, String key) {
        // Callers only pass URLs that contain '?'; without one, prefix would be -1 and the whole
        // URL would be split as the query.
        final int prefix = url.indexOf("?");
        String temp = url.substring(prefix + 1);
        String[] params = temp.split("&");
        for (String param: params) {
            // Matching on "key=" keeps key n from matching a parameter like nn=1; the first match
            // wins, e.g. "a?n=7&y=Q" with key y gives "Q".
            if (param.startsWith(key + "=")) {
                return param.substring(key.length() + 1);
            }
        }
        return "";
    }

    private String genBaseSh1(String arg) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so signer and checker must agree on it
            // for non-ASCII URLs.
            byte[] bytes = arg.getBytes();
            messageDigest.update(bytes);
            byte[] shBytes = messageDigest.digest();
            // The flags are distinct bits, so adding them equals OR-ing them; the 20-byte SHA-1
            // becomes 27 characters with no padding or line breaks.
            return Base64.encodeToString(shBytes, Base64.URL_SAFE + Base64.NO_WRAP + Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e(TAG, "genBaseSh1 exception", e);
        }
        // Null signals a digest failure, which isLegalSonicUrl treats as a mismatch.
        return null;
    }
}
