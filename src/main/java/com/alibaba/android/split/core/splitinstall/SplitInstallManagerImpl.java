/*
 * Implements the split install manager by forwarding most calls to a SplitInstallService while
 * keeping two local views: installed modules from SplitInstallInfoProvider and modules queued for
 * deferred uninstall in DeferredunInstallLocalCache. Listener registration goes to the
 * process-wide SplitInstallListenerRegistry, so every manager instance shares one listener set.
 * startInstall checks both local views to decide whether a request needs the service or can be
 * answered at once with a main-thread post.
 */
package com.alibaba.android.split.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.split.core.tasks.Task;
import com.alibaba.android.split.core.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class SplitInstallManagerImpl implements SplitInstallManager {
    private final Handler handler;
    private final DeferredunInstallLocalCache deferredunInstallLocalCache;
    private final SplitInstallInfoProvider splitInstallInfoProvider;
    private final SplitInstallListenerRegistry splitInstallListenerRegistry;
    private final SplitInstallService splitInstallService;

    /**
     * Uses the app's own package name to look up installed modules.
     */
    public SplitInstallManagerImpl(SplitInstallService splitInstallService, Context context) {
        this(splitInstallService, context, context.getPackageName());
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task<Void> cancelInstall(int sessionId) {
        return this.splitInstallService.cancelInstall(sessionId);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task deferredInstall(List modules) {
        return this.splitInstallService.deferredInstall(modules);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task deferredUninstall(List modules) {
        // Records the modules before the service call, so a startInstall issued right after still
        // sees them as pending removal and is sent to the service.
        this.deferredunInstallLocalCache.addModules(modules);
        return this.splitInstallService.deferredUninstall(modules);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Set getInstalledModules() {
        return this.splitInstallInfoProvider.getInstalledModules();
    }

    public SplitInstallListenerRegistry getRegistry() {
        return this.splitInstallListenerRegistry;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task getSessionState(int sessionId) {
        return this.splitInstallService.getSessionState(sessionId);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task getSessionStates() {
        return this.splitInstallService.getSessionStates();
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
        this.splitInstallListenerRegistry.registerListener(listener);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final boolean startConfirmationDialogForResult(SplitInstallSessionState sessionState, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Only status 8 with a non-null resolution PendingIntent launches the dialog; any other
        // state returns false without touching the activity.
        if (sessionState.status() == 8 && sessionState.resolutionIntent() != null) {
            activity.startIntentSenderForResult(sessionState.resolutionIntent().getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        }
        return false;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final Task<Integer> startInstall(SplitInstallRequest request) {
        request.getLanguages().isEmpty();
        List moduleNames = request.getModuleNames();
        // If any requested module is not installed yet, the whole list goes to the service, with
        // an empty set as the second argument.
        if (!getInstalledModules().containsAll(moduleNames)) {
            return this.splitInstallService.startInstall(request.getModuleNames(), new HashSet());
        }
        // If every module is installed but some are queued for deferred uninstall, the request
        // also goes to the service: for request [a, b], installed {a, b, c} and cache {b}, the
        // shared b makes disjoint false.
        if (!Collections.disjoint(request.getModuleNames(), this.deferredunInstallLocalCache.getModules())) {
            return this.splitInstallService.startInstall(request.getModuleNames(), new HashSet());
        }
        // Nothing needs the service, so SplitInstalledStateRunnable runs later on the main looper
        // and the caller receives a task built from 0 instead of a session id from the service.
        SplitInstalledStateRunnable runnable = new SplitInstalledStateRunnable(this, request);
        this.handler.post(runnable);
        return Tasks.createTask(0);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallManager
    public final synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
        this.splitInstallListenerRegistry.unregisterListener(listener);
    }

    private SplitInstallManagerImpl(SplitInstallService splitInstallService, Context context, String packageName) {
        // Main-looper handler, so the runnable posted by startInstall runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.splitInstallInfoProvider = new SplitInstallInfoProvider(context, packageName);
        this.splitInstallService = splitInstallService;
        this.splitInstallListenerRegistry = SplitInstallListenerRegistry.getInstance(context);
        this.deferredunInstallLocalCache = new DeferredunInstallLocalCache(context);
    }
}
