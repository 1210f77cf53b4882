/*
 * Keeps one process-wide SplitCompat that finds split files on disk and makes them usable by the
 * running app. install or setInstance stores the first instance through compareAndSet, then
 * initialize wires the PluginManager and, in the main process only, the split loader holders.
 * doInstall calls load, which skips splits the package already declares or this instance already
 * loaded, and registers the rest with the PluginManager. For each of those it adds resources,
 * native libs and a class loader, then sets a status. splitIds records what succeeded so that
 * installActivity can reapply resources to later contexts, which means install or setInstance must
 * run first.
 */
package com.alibaba.android.split.core.splitcompat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;

import com.alibaba.android.split.BeanFactory;
import com.alibaba.android.split.EnvironmentUtils;
import com.alibaba.android.split.IMonitor;
import com.alibaba.android.split.SplitIdGetterHolder;
import com.alibaba.android.split.core.internal.ObjectInvoker;
import com.alibaba.android.split.core.internal.SplitApkChecker;
import com.alibaba.android.split.core.internal.SplitLoadException;
import com.alibaba.android.split.core.internal.SplitLoaderInternal;
import com.alibaba.android.split.core.plugin.PluginContext;
import com.alibaba.android.split.core.plugin.PluginManager;
import com.alibaba.android.split.core.splitinstall.SplitCompatLoader;
import com.alibaba.android.split.core.splitinstall.SplitLoaderHolder;
import com.alibaba.android.split.core.utils.PluginUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SplitCompat {

    private static final String SO_SUFFIX = ".so";

    public static final String PLUGIN_NAME = "com_taobao_plugin";

    /**
     * Read only by load: on deferred installs it decides whether split resources are added and
     * whether the status becomes INSTALLED (true) or EMULATED (false).
     */
    public volatile boolean mHotSwap = true;

    /**
     * One-shot: the first doInstall in the main process clears it and schedules the bundled asset
     * load, so later calls skip that step.
     */
    public volatile boolean mLocalMode;

    /**
     * Selects createPluginResource and injectClassLoader instead of addSplitResource and
     * appendClassLoader, and gates the aggregate reports in doInstall.
     */
    public volatile boolean mFullReplace;

    public volatile boolean mAutoInstallAfterDownload = true;

    /**
     * May be null; every commit in this class checks for null first.
     */
    public IMonitor mMonitor = null;

    private final Context context;
    /**
     * Ids that load installed, shared by load, getSplitNames and installSplitResources; writes and
     * iteration lock on this set itself, and getSplitIds hands out the same live set.
     */
    private final Set<String> splitIds = new HashSet<String>();
    private PluginManager mPluginManager;
    public final SplitFileLogic mSplitFileLogic;

    /**
     * Stays null until the first install or setInstance wins the compareAndSet; the static methods
     * read the instance from here.
     */
    private static final AtomicReference<SplitCompat> sInstance = new AtomicReference<SplitCompat>(null);

    private SplitCompat(Context context) {
        this.context = context;
        mMonitor = BeanFactory.getInstance(IMonitor.class);
        mPluginManager = PluginManager.getInstance();

        try {
            /*
             * with enough available space use the full file logic; otherwise only when the plugin is already emulated,
             * else fall back to the reduced file logic
             */
            if (EnvironmentUtils.isHasMoreAvaliableSpace()) {
                mSplitFileLogic = new SplitFileLogic(context);
            } else if (!EnvironmentUtils.isHasMoreAvaliableSpace() && (new SplitFileLogic(context)).isEmulated(PLUGIN_NAME)) {
                mSplitFileLogic = new SplitFileLogic(context);
            } else {
                mSplitFileLogic = new SplitFileLogic(context, false);
            }
        } catch (Exception ex) {
            // Any failure while choosing or building the file logic, including the probe instance,
            // becomes a SplitLoadException, so a constructed SplitCompat always has
            // mSplitFileLogic assigned.
            throw new SplitLoadException("Failed to initialize FileStorage", ex);
        }
    }

    public Context getContext() {
        return context;
    }

    public Set<String> getSplitIds() {
        return splitIds;
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    private static boolean isNotSupport() {
        return false;
    }

    private static boolean doInstall(Context context, boolean defer) {

        // Reads sInstance without a null check, so install or setInstance must have stored an
        // instance before this runs.
        if (sInstance.get().mLocalMode && isInMainProcess(context)) {

            sInstance.get().mLocalMode = false;

            // Runs one second later on the schedule executor and uses SplitLoaderHolder, which
            // initialize sets only in the main process, the same condition checked here; only
            // IOException is reported, with code -1.
            ThreadPoolFactory.getScheduleExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        AssetFileDescriptor afd = context.getAssets().openFd(PLUGIN_NAME + SO_SUFFIX);
                        SplitLoaderHolder.INSTANCE.get().load(PLUGIN_NAME, afd);
                    } catch (IOException e) {
                        if (sInstance.get().mMonitor != null) {
                            sInstance.get().mMonitor.commit(PLUGIN_NAME, false, "load", 0L, -1, e.getMessage(), SplitCompat.getInstance().getVersionCode());
                        }
                        e.printStackTrace();
                    }
                }
            }, 1, TimeUnit.SECONDS);
        }

        try {

            long a = System.currentTimeMillis();

            boolean installSuccss = sInstance.get().load(context, defer);

            // The event name becomes "load1" when PluginUtils reports first use after install,
            // else "load"; only successful, non-deferred, full-replace runs are reported.
            if (!defer) {
                if (sInstance.get().mMonitor != null && installSuccss && sInstance.get().mFullReplace) {
                    sInstance.get().mMonitor.commit(PLUGIN_NAME, true, "load" + (PluginUtils.isFirstUseAfterInstall(context) ? "1" : ""), System.currentTimeMillis() - a, 0, "", SplitCompat.getInstance().getVersionCode());
                }
            }

            return installSuccss;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported only when not deferred, the plugin is emulated and full
            // replace is on; every exception still makes the method return false.
            if (!defer && sInstance.get().mMonitor != null && sInstance.get().mSplitFileLogic.isEmulated(PLUGIN_NAME) && sInstance.get().mFullReplace) {
                sInstance.get().mMonitor.commit(PLUGIN_NAME, false, "load", 0L, -1, e.getMessage(), SplitCompat.getInstance().getVersionCode());
            }
            return false;
        }
    }

    public static SplitFileLogic getFileLogic(SplitCompat context) {
        return context.mSplitFileLogic;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode() {
        try {
            int version = sInstance.get().context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static SplitCompat getInstance() {
        return sInstance.get();
    }

    public static boolean hasInstance() {
        return sInstance.get() != null;
    }

    /**
     * PluginManager.init runs in every process, but the checker, loader and listener registry are
     * created only in the main process, where the loader goes into SplitLoaderHolder for later
     * lookups.
     */
    private void initialize() {

        mPluginManager.init(this);

        if(isInMainProcess(context)) {
            Executor executor = ThreadPoolFactory.getExecutor();
            ObjectInvoker sourceInvoker = new ObjectInvoker();
            // sInstance already holds this object here, because initialize is called only by the
            // compareAndSet winner.
            SplitApkChecker splitChecker = new SplitApkChecker(context, sInstance.get().mSplitFileLogic, sourceInvoker);
            SplitCompatLoader splitCompatLoader = new SplitCompatLoader();
            SplitLoaderInternal splitLoaderInternal = new SplitLoaderInternal(context, executor, splitChecker, sInstance.get().mSplitFileLogic, splitCompatLoader);
            SplitLoaderHolder.set(splitLoaderInternal);
            SplitIdGetterHolder.set(new SplitIdGetterImpl(sInstance.get()));
            executor.execute(new SplitInstallListenerRegistryInitRunnable(context));
        }
    }

    /**
     * Builds a new SplitCompat, and with it its file logic, even when one already exists. Only the
     * winning instance receives the flags and runs initialize, and no splits are loaded here.
     */
    public static void setInstance(Context context, boolean localMode, boolean enableFullReplace, boolean enableHotSwap, boolean installAfterDownload) {

        SplitCompat instance = new SplitCompat(context);
        AtomicReference<SplitCompat> atomicReference = sInstance;

        boolean newInstall;
        // compareAndSet succeeds only while the reference is null; otherwise the non-null check
        // ends the loop without storing, so the loop repeats only if both checks fail.
        while (true) {
            if (atomicReference.compareAndSet(null, instance)) {
                newInstall = true;
                break;
            }
            if (atomicReference.get() != null) {
                newInstall = false;
                break;
            }
        }

        if (newInstall) {

            instance.mLocalMode = localMode;
            instance.mFullReplace = enableFullReplace;
            instance.mHotSwap = enableHotSwap;
            instance.mAutoInstallAfterDownload = installAfterDownload;
            instance.initialize();
        }
    }

    /**
     * When this call creates the instance, the flags keep their field defaults: hot swap on, local
     * mode off, full replace off, auto install on. Either way it ends with a non-deferred
     * doInstall.
     */
    public static boolean install(Context context) {

        SplitCompat instance = new SplitCompat(context);
        AtomicReference<SplitCompat> atomicReference = sInstance;

        boolean newInstall;
        while (true) {
            if (atomicReference.compareAndSet(null, instance)) {
                newInstall = true;
                break;
            }
            if (atomicReference.get() != null) {
                newInstall = false;
                break;
            }
        }

        if (!newInstall) {
            instance = sInstance.get();
        }
        if (newInstall) {
            instance.initialize();
        }

        return doInstall(context, false);
    }

    /**
     * Reapplies the resources of every split in splitIds to the given context; any exception from
     * that step is turned into a false return.
     */
    public static boolean installActivity(Context context) {
        if (isNotSupport()) {
            return false;
        }
        SplitCompat instance = sInstance.get();
        if (instance == null) {
            throw new IllegalStateException("SplitCompat.installActivity can only be called if SplitCompat.install is first called at startup on application context.");
        }
        try {
            instance.installSplitResources(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deferred path: load cleans files on the calling thread, stores INSTALLED or EMULATED instead
     * of LOADED, and reports "install" events.
     */
    public static boolean installDefferd(Context context) {
        return doInstall(context, true);
    }

    /**
     * The main process is the one whose name equals the package name; returns false when the
     * running-process list is null or has no entry with this pid and name.
     */
    public static boolean isInMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the instance so two loads never walk the split list at once.
     */
    private synchronized final boolean load(Context context, boolean defer) throws Exception {

        final long start = System.currentTimeMillis();

        // Non-deferred loads clean on the background executor, and only in the main process;
        // deferred loads clean on this thread before the valid split infos are read.
        if (!defer) {
            if (isInMainProcess(context)) {
                ThreadPoolFactory.getExecutor().execute(new SplitFileCleaner(this));
            }
        } else {
            mSplitFileLogic.clean();
        }

        // Splits to skip: those the installed package declares plus those this instance already
        // loaded.
        List installedSplitIds = getSplitNames(context);

        Set<SplitInfo> splitInfos = mSplitFileLogic.validSplitInfos();

        HashSet abiMismatchedFiles = new HashSet();

        // For example, if the package declares "a" and the disk holds "a" and "b", only "b" goes
        // on to be loaded.
        Iterator iterator = splitInfos.iterator();
        while (iterator.hasNext()) {
            SplitInfo splitInfo = (SplitInfo)iterator.next();
            if (installedSplitIds.contains(splitInfo.getSplitId())) {
                iterator.remove();
            }
        }

        if (abiMismatchedFiles != null && !abiMismatchedFiles.isEmpty()) {
            SplitApksCleaner filesCleaner = new SplitApksCleaner(this, abiMismatchedFiles);
            ThreadPoolFactory.getExecutor().execute(filesCleaner);
        }

        // Returns false in both modes when no new split remains.
        if (splitInfos.size() == 0) {
            splitInfos.toString();
            return false;
        }
        Set<SplitInfo> splitInfosSet = new HashSet<SplitInfo>(splitInfos.size());

        for (SplitInfo si : splitInfos) {
            splitInfosSet.add(si);
        }

        HashSet<File> paths = new HashSet<File>();
        for (SplitInfo info : splitInfosSet) {
            // Registers each info with the PluginManager once, before its installed state is
            // checked.
            if (!mPluginManager.contains(info)) {
                mPluginManager.addSplitInfo(info);
            }

            // Splits the PluginManager already counts as installed are not counted again, and
            // their files are not added to paths.
            if (mPluginManager.installed(info)) {
                continue;
            }

            /*install the plugin if it is emulated or deferred*/
            if (mPluginManager.isEmulated(info.getSplitId()) || defer) {
                // Resources are set up when not deferred, or when deferred with hot swap. A
                // deferred full-replace run adds no resources, because createPluginResource runs
                // only when not deferred.
                if ((defer && mHotSwap) || !defer) {
                    /*with full replace create the plugin resources, otherwise add the split resources*/
                    if (mFullReplace) {
                        if (!defer) {
                            mPluginManager.createPluginResource(context, info.getSplitId());
                        }
                    } else {
                        mPluginManager.addSplitResource(context, info.getSplitId());
                    }
                }

                /*sync the native libs according to the hot swap and full replace settings*/
                mPluginManager.synchronizeNativeLibs(context.getClassLoader(), defer, mHotSwap, mFullReplace, info);


                boolean classLoaderInstalled;
                /*with full replace and not deferred, inject the plugin classloader*/
                if (mFullReplace && !defer) {
                    classLoaderInstalled = mPluginManager.injectClassLoader(info);
                } else {
                    /*load plugin*/
                    classLoaderInstalled = mPluginManager.appendClassLoader(context.getClassLoader(), info, defer, mFullReplace);
                }

                // A split whose class loader fails is removed from the PluginManager and skipped,
                // so it never reaches splitIds or paths.
                if (!classLoaderInstalled) {
                    mPluginManager.removePlugin(info.getSplitId());
                    continue;
                }

                new StringBuilder(String.valueOf(info.getSplitId()).length() + 30);

                /*deferred install only installs the plugin, it does not load it*/
                if (defer) {
                    if (!mHotSwap) {
                        mPluginManager.setStatus(info.getSplitId(), PluginContext.Status.EMULATED);
                    } else {
                        mPluginManager.setStatus(info.getSplitId(), PluginContext.Status.INSTALLED);
                    }
                } else {
                    mPluginManager.setStatus(info.getSplitId(), PluginContext.Status.LOADED);
                }

                // Only a split the PluginManager now reports as installed is recorded; its monitor
                // timing counts from the start of this load, not from the start of this split.
                if (mPluginManager.installed(info)) {
                    synchronized (splitIds) {
                        splitIds.add(info.getSplitId());
                        paths.add(info.getSplitFile());

                        if (sInstance.get().mMonitor != null) {
                            if (defer) {
                                sInstance.get().mMonitor.commit(info.getSplitId(), true, "install", System.currentTimeMillis() - start, 0, "", SplitCompat.getInstance().getVersionCode());
                            } else {
                                sInstance.get().mMonitor.commit(info.getSplitId(), true, "load", System.currentTimeMillis() - start, 0, "", SplitCompat.getInstance().getVersionCode());
                            }
                        }
                    }
                }
            }
        }

        // Non-deferred runs with no newly recorded file return false. Deferred runs return true
        // even then, and resources are updated only with the new paths.
        if (paths.size() == 0 && !defer) {
            return false;
        } else if (paths.size() > 0) {
            mPluginManager.updateSplitResources(context, paths);
        }

        return true;
    }

    /**
     * Called by installActivity; uses the same full-replace choice as load, under the splitIds
     * lock.
     */
    private final void installSplitResources(Context context) throws Exception {

        synchronized (splitIds) {
            for (String splitId : splitIds) {
                if (mFullReplace) {
                    mPluginManager.createPluginResource(context, splitId);
                } else {
                    mPluginManager.addSplitResource(context, splitId);
                }
            }
        }
    }

    /**
     * Throws IOException when the package itself cannot be found; a null splitNames array leaves
     * only the already-loaded ids.
     */
    private List getSplitNames(Context applicationContext) throws IOException {

        String applicationPackageName = applicationContext.getPackageName();
        String[] splitFiles;

        ArrayList result = new ArrayList();

        try {
            PackageManager pm = applicationContext.getPackageManager();
            splitFiles = pm.getPackageInfo(applicationPackageName, 0).splitNames;
            if (splitFiles != null) {
                result.addAll(Arrays.asList(splitFiles));
            }
        } catch (PackageManager.NameNotFoundException cause) {
            throw new IOException(String.format("Cannot load data for application '%s'", cause));
        }

        result.addAll(splitIds);

        return result;
    }

    /**
     * Deletes the file logic's version directory; an IOException is printed, not rethrown.
     */
    public void rollBack() {
        if (mSplitFileLogic != null) {
            try {
                SplitFileLogic.delete(mSplitFileLogic.versionDir());
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the existence of the mark file as the flag, and reports false when the mark file
     * cannot be resolved.
     */
    public boolean isMarkEnabled() {
        boolean enabled = false;
        if (mSplitFileLogic != null) {
            try {
                enabled = mSplitFileLogic.markFile().exists();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Does nothing when the mark file is already absent.
     */
    public void markDisabled() {
        if (mSplitFileLogic != null) {
            try {
                if (mSplitFileLogic.markFile().exists()) {
                    mSplitFileLogic.markFile().delete();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the mark file only when it is missing, so calling this repeatedly leaves one file.
     */
    public void markEnabled() {
        if (mSplitFileLogic != null) {
            try {
                if (!mSplitFileLogic.markFile().exists()) {
                    mSplitFileLogic.markFile().createNewFile();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the file logic and reports false when there is none.
     */
    public boolean isEmulated(String splitId) {
        boolean emulated = false;
        if (mSplitFileLogic != null) {
            emulated = mSplitFileLogic.isEmulated(splitId);
        }
        return emulated;
    }

}
