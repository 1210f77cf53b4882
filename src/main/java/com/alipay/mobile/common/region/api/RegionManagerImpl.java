/*
 * Tracks the app's current region in memory and keeps it in a private preferences file.
 * `loadRegion` must run first: it stores the context and picks the starting region. `start` then
 * checks a one-shot restart marker in the main process. A change runs as `beginRegionChange`, then
 * any number of `updateCurrentRegion` calls, then `endRegionChange`, which queues a log strategy
 * query. `setIsSuicide` writes the marker that the next launch's `start` reads.
 */
package com.alipay.mobile.common.region.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.common.logging.util.LoggingAsyncTaskExecutor;

final class RegionManagerImpl implements RegionManager, RegionManager.Mutator {

    private static final String TAG = "RegionManagerImpl";

    private Context appContext;

    /**
     * 当前 region
     */
    @Nullable
    @Region
    private String currentRegion = null;

    /**
     * 迁移之前的 region
     */
    @Nullable
    @Region
    private String previousRegion = null;

    /**
     * 是否正在迁移
     */
    private boolean regionChanging = false;

    /**
     * 是否是 主框架正在迁移
     */
    private boolean frameworkRegionChanging = false;

    /**
     * 本次启动是否是迁移自杀的
     */
    private boolean bootFromChangeRegionSuicide = false;

    /**
     * Set by `loadRegion` when the force flag is on and the stored region is not CN. `start` then
     * overwrites the stored value with CN.
     */
    private boolean forceToCn = false;

    /**
     * 迁移的源
     */
    @Nullable
    @Region
    private String fromRegion = null;

    /**
     * 迁移的目标
     */
    @Nullable
    @Region
    private String toRegion = null;

    /**
     * Returns true only if the marker from `setIsSuicide(true)` is present, the restart came
     * within the time limit, and the region helper process exists. The marker is removed before
     * any check, so one marker affects at most one start.
     */
    private boolean consumeSuicideState() {
        TraceLogger traceLogger = LoggerFactory.getTraceLogger();
        SharedPreferences regionSp = getRegionPreferences(appContext);

        boolean suicide = regionSp.getBoolean(RegionState.KEY_CHANGE_REGION_SUICIDE, false);
        regionSp.edit().remove(RegionState.KEY_CHANGE_REGION_SUICIDE).apply();
        if (!suicide) {
            return false;
        }

        traceLogger.debug(TAG, "has change region suicide key");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // If no timestamp was saved, the -15000 default makes `timeUsed` equal uptime plus 15000,
        // which exceeds the limit for any positive uptime.
        long st = sp.getLong(RegionState.KEY_CHANGE_REGION_SUICIDE_TIME, RegionState.KEY_SUICIDE_TIME_INIT_VALUE);
        sp.edit().remove(RegionState.KEY_CHANGE_REGION_SUICIDE_TIME).apply();

        // 时间限定
        long timeUsed = SystemClock.elapsedRealtime() - st;
        traceLogger.debug(TAG, "change region time: " + timeUsed);
        if (timeUsed > RegionState.MAX_CHANGE_REGION_SUICIDE_TIME_CONSUMPTION) {
            traceLogger.error(TAG, "change region timeout: " + timeUsed);
            return false;
        }

        // region helper 进程存在
        if (!LoggerFactory.getProcessInfo().isRegionHelperProcessExist()) {
            traceLogger.error(TAG, "region_helper process not exist");
            return false;
        }
        traceLogger.debug(TAG, "boot from change region suicide");
        return true;
    }

    /**
     * Runs the query on the IO executor so that `endRegionChange` does not wait for it. A failure
     * to queue the task is only logged.
     */
    private void requestLogConfig() {
        try {
            LoggingAsyncTaskExecutor.executeIO(new Runnable() {
                @Override
                public void run() {
                    TraceLogger traceLogger = LoggerFactory.getTraceLogger();
                    traceLogger.debug(TAG, "region change, request log config.");
                    LoggerFactory.getLogContext().queryStrategy("regionchange", true);
                }
            });
        } catch (Throwable e) {
            TraceLogger traceLogger = LoggerFactory.getTraceLogger();
            traceLogger.error(TAG, "innerLogsdkRegionProcess ex=" + e);
        }
    }

    /**
     * Must precede every method that uses `appContext`. A missing or empty stored value becomes
     * CN.
     */
    public void loadRegion(@NonNull Context context) {
        appContext = context;
        SharedPreferences sp = getRegionPreferences(context);
        String cachedRegion = sp.getString(RegionState.KEY_CURRENT_REGION, null);
        if (TextUtils.isEmpty(cachedRegion)) {
            cachedRegion = "CN";
        }

        final SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
        // Forcing applies only when the stored region differs from CN. The stored value itself is
        // left unchanged here until `start` runs.
        if (defaultSP.getBoolean(RegionState.KEY_CHANGE_REGION_FORCE_TO_CN, false)
                && !"CN".equals(cachedRegion)) {
            forceToCn = true;
            currentRegion = "CN";
        } else {
            currentRegion = cachedRegion;
        }
    }

    public void start() {
        TraceLogger traceLogger = LoggerFactory.getTraceLogger();
        // `bootFromChangeRegionSuicide` is assigned nowhere else, so outside the main process it
        // stays false.
        if (LoggerFactory.getProcessInfo().isMainProcess()) {
            bootFromChangeRegionSuicide = consumeSuicideState();
        }

        traceLogger.debug(TAG, "start: current region = " + getCurrentRegion() + ", boot from suicide: " + bootFromChangeRegionSuicide + ", forceCn: " + forceToCn);

        if (forceToCn) {
            SharedPreferences sp = getRegionPreferences(appContext);
            // The old value is read before the overwrite only so it can be logged.
            String prevRegion = sp.getString(RegionState.KEY_CURRENT_REGION, null);
            sp.edit().putString(RegionState.KEY_CURRENT_REGION, "CN").apply();
            traceLogger.debug(TAG, "force cn, original region: " + prevRegion);
        }
    }

    /**
     * Returns this same object because the class also implements `Mutator`. Callers reach the
     * write methods without a separate instance.
     */
    @Override
    @Nullable
    public Mutator mutate() {
        return this;
    }

    @Override
    public boolean isRegionChanging() {
        return regionChanging;
    }

    /**
     * Empty names throw before any field changes. `currentRegion` is not touched here; only
     * `updateCurrentRegion` changes it.
     */
    @Override
    public void beginRegionChange(@NonNull @Region String fromRegion, @NonNull @Region String toRegion) {
        LoggerFactory.getTraceLogger().debug(TAG, "beginRegionChange() called with: fromRegion = [" + fromRegion + "], toRegion = [" + toRegion + "]");
        if (TextUtils.isEmpty(fromRegion) || TextUtils.isEmpty(toRegion)) {
            throw new IllegalArgumentException("from or to is null: " + fromRegion + ", " + toRegion);
        }
        this.fromRegion = fromRegion;
        this.toRegion = toRegion;
        this.regionChanging = true;
        LoggerFactory.getTraceLogger().debug(TAG, "begin chang region, from " + fromRegion + " to " + toRegion);
    }

    /**
     * The marker goes to the region file and the timestamp to default preferences. Both use
     * `commit`, so they are written before returning, which matters if the process is killed right
     * after. Passing false removes both.
     */
    @Override
    public void setIsSuicide(boolean suicide) {
        LoggerFactory.getTraceLogger().debug(TAG, "set suicide: " + suicide);
        SharedPreferences logSp = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences regionSp = getRegionPreferences(appContext);
        SharedPreferences.Editor edit = regionSp.edit();
        SharedPreferences.Editor editor = logSp.edit();
        if (suicide) {
            edit.putBoolean(RegionState.KEY_CHANGE_REGION_SUICIDE, true);
            editor.putLong(RegionState.KEY_CHANGE_REGION_SUICIDE_TIME,
                    SystemClock.elapsedRealtime());
        } else {
            edit.remove(RegionState.KEY_CHANGE_REGION_SUICIDE);
            editor.remove(RegionState.KEY_CHANGE_REGION_SUICIDE_TIME);
        }
        edit.commit();
        editor.commit();
    }

    /**
     * Valid only while a change is in progress. Example: current is CN and the update is to X, so
     * previous becomes CN and current becomes X. Repeating X returns early and keeps previous as
     * CN.
     */
    @Override
    public void updateCurrentRegion(@NonNull @Region String region) {
        LoggerFactory.getTraceLogger().debug(TAG, "updateCurrentRegion() called with: region = [" + region + "]");
        if (!isRegionChanging()) {
            throw new IllegalStateException("region not changing");
        }
        if (TextUtils.isEmpty(region)) {
            throw new IllegalArgumentException("region cannot be null, should be Region.XX");
        }
        if (currentRegion != null && currentRegion.equals(region)) {
            do {
                TraceLogger logger = LoggerFactory.getTraceLogger();
                logger.debug(TAG, "region already set: " + region);
            } while (false);
            return;
        }
        String prevRegion = currentRegion;
        String prevPrevRegion = previousRegion;
        currentRegion = region;
        previousRegion = prevRegion;
        // persist it
        getRegionPreferences(appContext).edit().putString(RegionState.KEY_CURRENT_REGION, currentRegion).commit();

        TraceLogger traceLogger = LoggerFactory.getTraceLogger();
        traceLogger.debug(TAG, "region changed from " + prevRegion + " to " + region +
                ", prevRegion from " + prevPrevRegion + " to " + previousRegion);
    }

    /**
     * Clears the in-progress flag and the endpoints but keeps `currentRegion`, `previousRegion`
     * and `frameworkRegionChanging`.
     */
    @Override
    public void endRegionChange() {
        LoggerFactory.getTraceLogger().debug(TAG, "endRegionChange() called");
        String toRegion = this.toRegion;
        regionChanging = false;
        fromRegion = null;
        this.toRegion = null;
        LoggerFactory.getTraceLogger().debug(TAG, "end region change, new region: " + currentRegion + ", toRegion: " + toRegion);
        requestLogConfig();
    }

    @Override
    public void setFrameworkRegionChanging(boolean changing) {
        LoggerFactory.getTraceLogger().debug(TAG, "setFrameworkRegionChanging() called with: changing = [" + changing + "]");
        // Turning the framework flag on needs an active region change. Turning it off is allowed
        // at any time.
        if (changing && !regionChanging) {
            throw new IllegalStateException("region not changing: " + frameworkRegionChanging + ", from=" + fromRegion + ", to=" + toRegion);
        }
        boolean prevState = frameworkRegionChanging;
        frameworkRegionChanging = changing;
        LoggerFactory.getTraceLogger().debug(TAG, "framework region changing: from=" + prevState + ", to=" + changing +
                ", region from=" + fromRegion + ", to=" + toRegion);
    }

    @SuppressLint("WrongConstant")
    @Override
    @NonNull
    public String getCurrentRegion() {
        // Returns empty rather than null before `loadRegion` has set a value.
        return currentRegion == null ? "" : currentRegion;
    }

    /**
     * Held only in memory, so it is null until the first update in this process that changes the
     * region.
     */
    @Nullable
    @Override
    public String getPreviousRegionSinceStart() {
        return previousRegion;
    }

    @Override
    @Nullable
    public String getFromRegion() {
        return fromRegion;
    }

    @Override
    @Nullable
    public String getToRegion() {
        return toRegion;
    }

    @Override
    public boolean isFrameworkRegionChanging() {
        return frameworkRegionChanging;
    }

    @Override
    public boolean isBootFromChangeRegionSuicide() {
        return bootFromChangeRegionSuicide;
    }

    @Override
    public boolean isForceToCn() {
        return forceToCn;
    }

    /**
     * Private file for the region and marker. The timestamp and force flag live in the default
     * preferences instead.
     */
    private static SharedPreferences getRegionPreferences(Context context) {
        return context.getSharedPreferences(RegionState.FILE_REGION, Context.MODE_PRIVATE);
    }

    private static class RegionState {
        private static final String FILE_REGION = "framework_preferences";
        private static final String KEY_CURRENT_REGION = "framework_current_region";
        private static final String KEY_CHANGE_REGION_SUICIDE = "framework_change_region_suicide";
        private static final String KEY_CHANGE_REGION_SUICIDE_TIME = "framework_change_region_suicide_time";
        private static final String KEY_CHANGE_REGION_FORCE_TO_CN = "change_region_force_to_cn";
        private static final long KEY_SUICIDE_TIME_INIT_VALUE = -15000L;
        /**
         * 15 seconds; `consumeSuicideState` rejects a marker older than this.
         */
        private static final long MAX_CHANGE_REGION_SUICIDE_TIME_CONSUMPTION = 15 * DateUtils.SECOND_IN_MILLIS;
    }
}
