package com.uc.tinker.upgrade.crash;

import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.repoter.EventReporter;

/**
 * Installed by TinkerManager.init: a crash while a patch is loaded is reported as a load
 * exception before the previous handler takes it.
 */
public class UpdateUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (TinkerApplicationHelper.isTinkerLoadSuccess(TinkerManager.getInstance().getApplicationLike())) {
                EventReporter.loadException(ex, ShareConstants.ERROR_LOAD_EXCEPTION_UNCAUGHT);
            }
        } catch (Throwable ignored) {
            // reporting must not hide the crash
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
