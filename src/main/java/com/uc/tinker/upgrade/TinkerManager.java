/*
 * Sets up Tinker hot patching once per process and drives the app's patch lifecycle through the
 * single instance that init() creates. init() has to run before getInstance(): it prepares
 * preferences and the downloader, builds the four wrapper reporters, listeners and processors that
 * outside code can later attach to, and installs Tinker with them. onUpdate() turns patch data
 * from JSON into a PathInfo. It then either rolls back the applied patch through forceRollback(),
 * or passes the URL to TinkerPatchDownloader when the version beats the one stored under
 * "tinkerpatch_effective_version". The other methods read Tinker's load result and patch info
 * files to report versions, find native library paths and load libraries from the patch.
 */
package com.uc.tinker.upgrade;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.crash.UpdateUncaughtExceptionHandler;
import com.uc.tinker.upgrade.model.PathInfo;
import com.uc.tinker.upgrade.monitor.PatchMonitor;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.tinker.upgrade.repoter.LoadReporterWrapper;
import com.uc.tinker.upgrade.repoter.PatchListenerWrapper;
import com.uc.tinker.upgrade.repoter.PatchReporterWrapper;
import com.uc.tinker.upgrade.repoter.UpgradePatchProcessorWrapper;
import com.uc.tinker.upgrade.service.UpgradePatchResultService;
import com.uc.tinker.upgrade.util.DebugUtils;
import com.uc.tinker.upgrade.util.LocalTinkerLogImp;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;
import com.uc.tinker.upgrade.util.Utils;

import java.io.File;
import java.util.Map;

public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";

    private static final String DEPLOYMENT_NAME = "deployment";

    /**
     * Set as the first step of init(), so getInstance() throws until init() has run and a second
     * init() call always throws.
     */
    private static boolean isInitialized = false;

    private static TinkerManager sInstance = null;

    /**
     * Created once in init() and passed to TinkerInstaller.install(); the attach and detach
     * methods forward outside reporters, listeners and processors to these wrappers, so they must
     * not be replaced after install.
     */
    private static LoadReporterWrapper sLoadReporterWrapper;
    private static PatchReporterWrapper sPatchReporterWrapper;
    private static PatchListenerWrapper sPatchListenerWrapper;
    private static UpgradePatchProcessorWrapper sUpgradePatchProcessorWrapper;

    private ApplicationLike mApplicationLike;

    private TinkerManager(ApplicationLike applicationLike) {
        mApplicationLike = applicationLike;
    }

    public static TinkerManager getInstance() {
        if (!isInitialized) {
            throw new RuntimeException("Tinker.TinkerManager should call init() before getInstance()");
        }
        return sInstance;
    }

    /**
     * Builds <patch dir>/<version dir>/lib/lib/<abi>/<libName> for the current patch version. It
     * returns null when no version is recorded, the patch directory is null or the file does not
     * exist, so callers can fall back to the built-in library.
     */
    public static String getMergedSoPathIfExists(ApplicationLike applicationLike, String abi, String libName) {
        String version = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        if (TextUtils.isEmpty(version)) {
            return null;
        }

        File patchDir = SharePatchFileUtil.getPatchDirectory(applicationLike.getApplication());
        if (patchDir == null) {
            return null;
        }
        File tinkerDir = new File( patchDir.getAbsolutePath() + "/"
                + SharePatchFileUtil.getPatchVersionDirectory(version));
        File soFile = new File(tinkerDir.getAbsolutePath() + "/" + "lib" + "/lib/" + abi + "/" + libName);
        if (soFile.exists()) {
            return soFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Compares versions as integers when both parse, for example stored "5" and incoming "7" gives
     * true, and an empty stored value counts as 0. If either value is not numeric, any textual
     * difference counts as new, so stored "7" and incoming "7a" also gives true.
     */
    private boolean hasNewVersion(PathInfo pathInfo) {

        String effectiveVer = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0");
        try {
            int curVer = TextUtils.isEmpty(effectiveVer) ? 0 : Integer.parseInt(effectiveVer);
            return Integer.parseInt(pathInfo.patchVersion) > curVer;
        } catch (NumberFormatException e) {
            TinkerLog.w(TAG, "non-numeric patch version:" + pathInfo.patchVersion + ", effective:" + effectiveVer);
            return !TextUtils.equals(pathInfo.patchVersion, effectiveVer);
        }
    }

    /**
     * The order matters. Preferences come first because later steps read the effective version.
     * sInstance must exist before EventReporter.init() calls getDeployDv(). The wrappers must
     * exist before install receives them.
     */
    public static synchronized void init(ApplicationLike appLike, TinkerUpgradeConfig config) {
        if (isInitialized) {
            throw new RuntimeException("Tinker.TinkerManager TinkerManager has initialized!");
        }
        
        isInitialized = true;

        SharedPreferencesUtil.init(appLike.getApplication());

        // 初始化补丁下载器
        TinkerPatchDownloader.getInstance().init(appLike.getApplication());

        // 注册异常监听
        Thread.setDefaultUncaughtExceptionHandler(new UpdateUncaughtExceptionHandler());

        // 实例化
        sInstance = new TinkerManager(appLike);

        // getDeployDv() reads the Tinker result intent of this instance's ApplicationLike, which
        // is why the instance is built just above.
        EventReporter.init(config.getChildVer(), sInstance.getDeployDv());
        
        //we can set our own log implement
        TinkerLog.setTinkerLogImp(new LocalTinkerLogImp());

        // 封装可以attach外部listener和reporter的统一listener和reporter
        sLoadReporterWrapper = new LoadReporterWrapper(appLike.getApplication());
        sPatchReporterWrapper = new PatchReporterWrapper(appLike.getApplication());
        sPatchListenerWrapper = new PatchListenerWrapper(appLike.getApplication());
        sUpgradePatchProcessorWrapper = new UpgradePatchProcessorWrapper();

        System.currentTimeMillis();
        try {
            // An install failure is only logged and sent to PatchMonitor, not rethrown, so app
            // startup goes on and upgrade retry is still enabled below.
            TinkerInstaller.install(appLike,
                    sLoadReporterWrapper, sPatchReporterWrapper, sPatchListenerWrapper,
                    UpgradePatchResultService.class,
                    sUpgradePatchProcessorWrapper);

            String effectVer = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0");
            AHLog.Logi(TAG, "TinkerInstaller.install finish:" + effectVer);
            PatchMonitor.log(TAG, "init", "SUCCESS", "patchVersion=" + effectVer);
        } catch (Exception e) {
            e.printStackTrace();
            String effectVer = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0");
            AHLog.Loge(TAG, "TinkerInstaller.install exception:" + effectVer, e);
            PatchMonitor.log(TAG, "init", "FAIL",  "TinkerInstaller.install " + effectVer + " exception:" + e.getMessage());
        }

        UpgradePatchRetry.getInstance(appLike.getApplication()).setRetryEnable(true);
    }

    /**
     * Installs the patch's native libraries only when the Tinker result intent reports
     * ERROR_LOAD_OK; any other code, or any Throwable on the way, gives false.
     */
    public static boolean installNativeLibraryABIWithoutTinkerInstalled(ApplicationLike applicationLike, String slibName) {
        try {
            Intent tinkerResultIntent = applicationLike.getTinkerResultIntent();

            if (ShareIntentUtil.getIntentReturnCode(tinkerResultIntent) == ShareConstants.ERROR_LOAD_OK) {
                return TinkerLoadLibrary.installNativeLibraryABIWithoutTinkerInstalled(applicationLike, slibName);
            }
        } catch (Throwable thr) {
            TinkerLog.printErrStackTrace(TAG, thr, "installNativeLibraryABIWithoutTinkerInstalled exception:");
        }
        return false;
    }

    public static void setCustomSourceSoPath(String abi, String implName) {
        if (!TextUtils.isEmpty(abi)) {
            // Tinker 1.9.14 takes no custom source path: the patch's libraries for the ABI are
            // installed instead, and implName is not used.
            TinkerLoadLibrary.installNavitveLibraryABI(getInstance().getApplication(), abi);
        }
    }

    /**
     * Reachable only through getInstance(), so the static wrapper has already been created by
     * init().
     */
    public void attachLoadReporter(LoadReporter loadReporter) {
        sLoadReporterWrapper.attach(loadReporter);
    }

    public void attachPatchListener(PatchListener patchListener) {
        sPatchListenerWrapper.attach(patchListener);
    }

    public void attachPatchProcessor(AbstractPatch patchProcessor) {
        sUpgradePatchProcessorWrapper.attach(patchProcessor);
    }

    public void attachPatchReporter(PatchReporter patchReporter) {
        sPatchReporterWrapper.attach(patchReporter);
    }

    /**
     * Patch cost time that Tinker recorded in its load result intent for this launch.
     */
    public long deployCost() {
        Intent tinkerResultIntent = mApplicationLike.getTinkerResultIntent();
        return ShareIntentUtil.getIntentPatchCostTime(tinkerResultIntent);
    }

    public void detachLoadReporter() {
        sLoadReporterWrapper.detach();
    }

    public void detachPatchListener() {
        sPatchListenerWrapper.detach();
    }

    public void detachPatchProcessor() {
        sUpgradePatchProcessorWrapper.detach();
    }

    public void detachPatchReporter() {
        sPatchReporterWrapper.detach();
    }
    
    /**
     * Deletes nothing itself. It reads the patch info under its lock file, sets isRemoveNewVersion
     * and writes it back under the same lock. It returns false when the patch directory or info
     * file is missing, or when the info cannot be read or rewritten, and throws if no application
     * is available.
     */
    public boolean forceRollback() {
        TinkerLog.i(TAG, "force rollback");
        if (mApplicationLike == null || mApplicationLike.getApplication() == null) {
            throw new TinkerRuntimeException("tinkerApplication is null");
        }

        File patchDirectory = SharePatchFileUtil.getPatchDirectory(mApplicationLike.getApplication());
        if (!patchDirectory.exists()) {
            TinkerLog.w(TAG, "try to clean patch while there're not any applied patches.");
            return false;
        }
        File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectory.getAbsolutePath());
        if (!patchInfoFile.exists()) {
            TinkerLog.w(TAG, "try to clean patch while patch info file does not exist.");
            return false;
        }

        boolean isSuccessful = false;
        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectory.getAbsolutePath());
        SharePatchInfo rollbackInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
        if (rollbackInfo != null) {
            rollbackInfo.isRemoveNewVersion = true;
            isSuccessful = SharePatchInfo.rewritePatchInfoFileWithLock(patchInfoFile, rollbackInfo, patchInfoLockFile);
        }

        return isSuccessful;
    }
    public Application getApplication() {
        if(mApplicationLike != null) {
            return mApplicationLike.getApplication();
        }
        return null;
    }

    public ApplicationLike getApplicationLike() {
        return mApplicationLike;
    }

    /**
     * Tinker ID from the APK manifest, passed through Utils.formatDv.
     */
    public String getBaseDv() {
        return Utils.formatDv(ShareTinkerInternals.getManifestTinkerID(mApplicationLike.getApplication()));
    }

    /**
     * Prefers the NEW_TINKER_ID from the loaded patch's package config, formatted the same way as
     * the base ID. With no patch loaded or an empty ID it falls back to getBaseDv(), so it never
     * returns the patch value unformatted.
     */
    public String getDeployDv() {
        String baseDv = getBaseDv();
        String deployDv = null;

        Map<String, String> pkgConfig = ShareIntentUtil.getIntentPackageConfig(mApplicationLike.getTinkerResultIntent());
        if (pkgConfig != null && pkgConfig.containsKey(ShareConstants.NEW_TINKER_ID)) {
            deployDv =  pkgConfig.get(ShareConstants.NEW_TINKER_ID);
            if (!TextUtils.isEmpty(deployDv)) {
                deployDv = Utils.formatDv(deployDv);
            }
        }

        TinkerLog.i(TAG, "getDeployDv --> baseDv:" + baseDv + ", deployDv:" + deployDv);

        return !TextUtils.isEmpty(deployDv) ? deployDv : baseDv;
    }

    /**
     * Returns <libraryDirectory>/lib/<abi> only when native library patching is enabled, a patch
     * is loaded and its load result lists libs; it does not check that the ABI folder exists.
     */
    public String getDeploySoPath(String abi) {
        Tinker tinker = Tinker.with(mApplicationLike.getApplication());
        if (tinker.isEnabledForNativeLib() && tinker.isTinkerLoaded()) {
            TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
            if (loadResult.libs != null) {
                String soPath = loadResult.libraryDirectory + "/lib/" + abi;
                TinkerLog.w(TAG, "deploy libs path:" + soPath);
                return soPath;
            }
        }

        TinkerLog.w(TAG, "no deploy libs");
        return null;
    }

    public UpgradePatch getUpgradePatchProcessor() {
        return sUpgradePatchProcessorWrapper;
    }

    /**
     * Returns the patch info's newVersion only when it is non-empty and differs from oldVersion,
     * meaning a patch other than the running one is recorded. It returns null when there is no
     * info file, the versions match, or reading throws.
     */
    public String getUpgraded() {
        Tinker tinker = Tinker.with(mApplicationLike.getApplication());
        String directoryPath = tinker.getPatchDirectory().getAbsolutePath();

        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(directoryPath);
        File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(directoryPath);
        try {
            SharePatchInfo sharePatchInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            String newVer = sharePatchInfo != null ? sharePatchInfo.newVersion : null;
            String oldVer = sharePatchInfo != null ? sharePatchInfo.oldVersion : null;
            if (sharePatchInfo != null && !ShareTinkerInternals.isNullOrNil(newVer) && !TextUtils.equals(oldVer, newVer)) {
                return sharePatchInfo.newVersion;
            }
        } catch (Throwable throwable) {
            TinkerLog.printErrStackTrace(TAG, throwable, "hasUpgrade() exception:");
        }
        return null;
    }

    /**
     * "foo" and "libfoo" both become "libfoo.so", and "libfoo.so" is kept as is. The file is then
     * looked up inside the deployed ABI folder found by getDeploySoPath().
     */
    public boolean hasDeployIt(String soName, String abi) {
        // normalize to the "lib<name>.so" file name
        if (!soName.startsWith("lib")) {
            soName = "lib" + soName;
        }
        if (!soName.endsWith(".so")) {
            soName = soName + ".so";
        }
        if (!TextUtils.isEmpty(getDeploySoPath(abi))) {
            TinkerLoadResult loadResult = Tinker.with(mApplicationLike.getApplication()).getTinkerLoadResultIfPresent();
            if (loadResult != null) {
                File soFile = new File(loadResult.libraryDirectory + "/lib/" + abi + "/" + soName);
                return soFile.exists();
            }
        }
        return false;
    }

    /**
     * Only a rollback request or a non-empty patch URL gets past the early returns. A rollback
     * always ends the call, whether or not anything was rolled back.
     */
    public void onUpdate(boolean active, JSONObject data, final String from) {
        if (data == null) {
            return;
        }

        PathInfo pathInfo = PathInfo.create(data);
        PatchMonitor.log(TAG, "onUpdate", null,"from:" + from + ";patchInfo:" + pathInfo);

        final String patchUrl = pathInfo.patchUrl;
        if (TextUtils.isEmpty(patchUrl) && !pathInfo.rollback) {
            DebugUtils.show("热修复无数据");
            return;
        }

        if (pathInfo.rollback) {
            DebugUtils.show("热修复开始回撤了");
            // Rolls back only when an effective version is recorded. It clears that version only
            // after forceRollback() succeeds, so a failed rollback is retried on the next rollback
            // request.
            if (!TextUtils.isEmpty(
                    SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", ""))) {
                if (TinkerManager.getInstance().forceRollback()) {
                    SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", "");
                    EventReporter.request(203);

                    DebugUtils.show("热修复回撤成功了");
                    PatchMonitor.log(TAG, "onUpdate", null, "from:" + from + ";rollback success");
                }
            }
            return;
        }

        // Skips the request while the same URL is still downloading or Tinker's patch service is
        // running. A different URL is not blocked by a download already in progress.
        if (!TinkerPatchDownloader.isDownloading(patchUrl)
                && !TinkerServiceInternals.isTinkerPatchServiceRunning(TinkerManager.getInstance().getApplication())) {

            if (hasNewVersion(pathInfo)) {
                PatchMonitor.log(TAG, "onUpdate", null, "to download...");
                DebugUtils.updateFrom(from);

                DebugUtils.show("开始下载补丁包");
                EventReporter.request(201);
                PatchMonitor.stat("revupdate", true, 0L, "0","", pathInfo.patchVersion);
                // The effective version is not updated here; the download only hands the patch
                // file to Tinker when it succeeds.
                TinkerPatchDownloader.getInstance().startDownload(pathInfo.patchVersion, patchUrl);
            } else {
                DebugUtils.show("无需修复");
                EventReporter.request(202);
                PatchMonitor.log(TAG, "onUpdate", null, "from:" + from + ";no new version");
            }
        } else {
            //正在下载或打补丁中，拦截
            PatchMonitor.log(TAG, "onUpdate", null,"from:" + from + ";patch running...");
            DebugUtils.show("正在热修复中");
        }
    }

    /**
     * Synchronized so that concurrent callers report this event one at a time.
     */
    public synchronized void reportStart() {
        EventReporter.request(200);
    }

    /**
     * Loads libName from the patch's "lib/<abi>" folder only when native library patching is
     * enabled and a patch is loaded; otherwise it returns false, leaving the normal system load to
     * the caller.
     */
    public boolean systemLoadSo(String libName, String abi) {
        Tinker tinker = Tinker.with(mApplicationLike.getApplication());
        if (tinker.isEnabledForNativeLib() && tinker.isTinkerLoaded()) {
            return TinkerLoadLibrary.loadLibraryFromTinker(mApplicationLike.getApplication(), "lib/" + abi, libName);
        }
        return false;
    }
}
