/*
 * Keeps the app's light/dark choice (system, light or dark) in SharedPreferences and pushes it
 * into AppCompatDelegate, into UiModeManager on Android 12 and later, and into the night bits of
 * the application Resources configuration. applyPersisted must run first: it samples the system
 * night state into sSystemNightFlag, loads the saved mode into currentMode, applies it, and
 * registers the watchers. The watchers are a ComponentCallbacks2 for configuration changes and, on
 * devices where SystemDarkModeProbe.isHuaweiOrHonor() is true, a debounced settings observer. Both
 * refresh sSystemNightFlag and then reapply or notify listeners. Every apply path gets its
 * decision from resolveDelegateMode, so the delegate, UiModeManager and Resources stay in
 * agreement.
 */
package com.briretec.inspect.theme;

import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatDelegate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主题管理：支持 SYSTEM / LIGHT / DARK 三档模式。
 * 选择通过 SharedPreferences 持久化，由 {@link #applyPersisted(Context)} 通过
 * AppCompatDelegate.setDefaultNightMode() 全局应用。
 */
public final class ThemeManager {

    private static final String TAG = "ThemeManager";
    /**
     * Name of the private preferences file; KEY_MODE stores the chosen mode as a plain int.
     */
    private static final String PREFS = "hplus_theme_prefs";
    private static final String KEY_MODE = "theme_mode";

    /**
     * 一次性迁移标记：把未保存或保存为 MODE_SYSTEM 的旧选择一次性切换到 MODE_LIGHT，
     * 之后用户的任何显式选择都会保留。
     */
    private static final String KEY_DEFAULT_MIGRATED = "theme_default_migrated";

    /** 主题档位。 */
    public static final int MODE_SYSTEM = 0;
    /**
     * The int values are persisted, so renumbering them would change how saved choices are read;
     * sanitize turns anything outside 0..2 into MODE_LIGHT.
     */
    public static final int MODE_LIGHT = 1;
    public static final int MODE_DARK = 2;

    /**
     * SOURCE retention means the annotation only drives lint checks on arguments; at runtime any
     * int can still arrive, which is why setMode sanitizes.
     */
    @IntDef({MODE_SYSTEM, MODE_LIGHT, MODE_DARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}

    /**
     * 主题切换监听器：在档位切换、或 SYSTEM 档位下系统亮暗变化时回调。
     */
    public interface Listener {
        void onThemeModeChanged(@Mode int newMode);
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners from inside onThemeModeChanged,
     * because dispatch loops iterate a snapshot.
     */
    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        // addIfAbsent keeps each listener at most once, so registering the same instance twice
        // still yields one callback per change.
        LISTENERS.addIfAbsent(listener);
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    /** 当前选择的档位。 */
    private static volatile int currentMode = MODE_LIGHT;

    /**
     * 最近观察到的系统亮/暗状态。由以下路径写入：
     * <ol>
     *   <li>{@link #applyPersisted(Context)}：启动时写入；</li>
     *   <li>{@link #registerSystemModeWatcher(Context)} 注册的 onConfigurationChanged；</li>
     *   <li>{@link #reconcileHuaweiSystemNight(Context)}：华为/荣耀 settings 变更后写入。</li>
     * </ol>
     * 初始值 UI_MODE_NIGHT_UNDEFINED，表示尚未观察。读取语义：
     * <ul>
     *   <li>UI_MODE_NIGHT_UNDEFINED → 未知；</li>
     *   <li>UI_MODE_NIGHT_NO → 系统 light；</li>
     *   <li>UI_MODE_NIGHT_YES → 系统 dark。</li>
     * </ul>
     */
    private static volatile int sSystemNightFlag = Configuration.UI_MODE_NIGHT_UNDEFINED;

    /**
     * Read and written only by registerSystemModeWatcher, so repeated applyPersisted calls do not
     * stack configuration callbacks.
     */
    private static boolean sWatcherRegistered = false;

    /**
     * 华为/荣耀暗黑模式 settings 的变更监听状态，及其 debounce 用的 Handler / 待执行任务。
     */
    private static boolean sHuaweiWatcherRegistered = false;
    /**
     * Created on first Huawei-watcher registration and bound to the main looper; the observer and
     * the debounced runnable both run on it.
     */
    private static android.os.Handler sHuaweiHandler;
    /**
     * Holds the reconcile task that has not fired yet, so a newer settings change can cancel it
     * before scheduling its own.
     */
    private static Runnable sPendingHuaweiReconcile;
    private static final long HUAWEI_RECONCILE_DEBOUNCE_MS = 200L;

    /**
     * Static-only holder; never instantiated.
     */
    private ThemeManager() {}

    /**
     * 读取已持久化的选择并推给 AppCompatDelegate 全局开关，同时注册系统亮暗变化的监听。
     *
     * <p>应用前先记录当前系统亮暗作为 sSystemNightFlag 的初值。
     */
    public static void applyPersisted(Context ctx) {
        // 1) 记录系统亮暗基线；探针无结论时沿用 Configuration.uiMode 的 night 位。
        Configuration cfg = ctx.getResources().getConfiguration();
        // Keeps only the night bits, so raw is 0x00 (undefined), 0x10 (no) or 0x20 (yes).
        int raw = cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The probe result wins over raw; raw is used only when the probe is inconclusive.
        int effective = captureSystemNightFlag(ctx, raw);
        // Stored before applyToDelegate because resolveDelegateMode reads this field for SYSTEM
        // mode on the vendor devices.
        sSystemNightFlag = effective;

        // 2) 主题档位 + 默认亮色迁移
        SharedPreferences sp = prefs(ctx);
        // The migration runs once: after it, KEY_DEFAULT_MIGRATED is true and this block is
        // skipped on every later start.
        boolean migrated = sp.getBoolean(KEY_DEFAULT_MIGRATED, false);
        if (!migrated) {
            // -1 marks "never saved"; it cannot clash with a real mode value.
            int saved = sp.getInt(KEY_MODE, -1);
            // Example: saved -1 or 0 is rewritten to 1 (light); saved 2 keeps dark and only sets
            // the flag.
            if (saved == MODE_SYSTEM || saved == -1) {
                sp.edit()
                        .putInt(KEY_MODE, MODE_LIGHT)
                        .putBoolean(KEY_DEFAULT_MIGRATED, true)
                        .apply();
            } else {
                sp.edit().putBoolean(KEY_DEFAULT_MIGRATED, true).apply();
            }
        }
        // SharedPreferences.apply updates the in-memory values immediately, so this read already
        // sees the migrated value even if the disk write is pending.
        int mode = sanitize(sp.getInt(KEY_MODE, MODE_LIGHT));
        currentMode = mode;
        applyToDelegate(mode, ctx);
        // Watchers are given the application context so they are not tied to the lifetime of the
        // calling Activity.
        registerSystemModeWatcher(ctx.getApplicationContext());
        registerHuaweiDarkModeWatcher(ctx.getApplicationContext());

        // Logs raw and effective flags side by side so probe overrides can be seen.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "applyPersisted: raw=0x" + Integer.toHexString(raw)
                    + " effective=0x" + Integer.toHexString(effective)
                    + " mode=" + currentMode
                    + " delegate=" + AppCompatDelegate.getDefaultNightMode());
        }
    }

    /** 当前采样到的系统亮暗标志（仅用于调试日志 / 其他逻辑参考）。 */
    public static String getSystemNightLabel() {
        // Maps the sampled flag to a short label; any value other than NO or YES, including the
        // initial UNDEFINED, reads as UNDEF.
        switch (sSystemNightFlag) {
            case Configuration.UI_MODE_NIGHT_NO:
                return "DAY";
            case Configuration.UI_MODE_NIGHT_YES:
                return "NIGHT";
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return "UNDEF";
        }
    }

    /**
     * 把档位映射到 AppCompatDelegate.NightMode 并应用。
     * 统一经 resolveDelegateMode() 决策，保证 AppCompatDelegate 与 app 侧 Resources
     * 共享同一个决策函数。
     */
    private static void applyToDelegate(int mode, Context ctx) {
        // Returns one of MODE_NIGHT_NO, MODE_NIGHT_YES or MODE_NIGHT_FOLLOW_SYSTEM; the rest of
        // this method branches on that value.
        int delegateMode = resolveDelegateMode(mode, ctx);

        // Only used in the debug log to show the transition.
        int previous = AppCompatDelegate.getDefaultNightMode();
        AppCompatDelegate.setDefaultNightMode(delegateMode);

        // Android 12+ 同时通过 UiModeManager.setApplicationNightMode 设置应用级 night mode：
        //   - MODE_NIGHT_YES → UiModeManager.MODE_NIGHT_YES
        //   - MODE_NIGHT_NO  → UiModeManager.MODE_NIGHT_NO
        //   - FOLLOW_SYSTEM  → UiModeManager.MODE_NIGHT_AUTO，交回系统档位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ctx != null) {
            // Any failure from the system service is swallowed so the AppCompatDelegate setting
            // above still stands.
            try {
                UiModeManager uiMgr = (UiModeManager) ctx.getApplicationContext()
                        .getSystemService(Context.UI_MODE_SERVICE);
                if (uiMgr != null) {
                    int appNightMode;
                    // MODE_NIGHT_NO and any unexpected value both fall into the default and become
                    // UiModeManager.MODE_NIGHT_NO.
                    switch (delegateMode) {
                        case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                            appNightMode = UiModeManager.MODE_NIGHT_AUTO;
                            break;
                        case AppCompatDelegate.MODE_NIGHT_YES:
                            appNightMode = UiModeManager.MODE_NIGHT_YES;
                            break;
                        default:
                            appNightMode = UiModeManager.MODE_NIGHT_NO;
                            break;
                    }
                    uiMgr.setApplicationNightMode(appNightMode);
                }
            } catch (Throwable t) {
                // 调用失败时忽略，仅依赖 AppCompatDelegate。
            }
        }

        // resolveDelegateMode 返回 MODE_NIGHT_FOLLOW_SYSTEM 时，把 app Resources 的
        // Configuration.uiMode night 位拉回系统档位；否则写入目标档位对应的 night 位。
        if (delegateMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            restoreAppResourcesToSystem(ctx);
        } else if (ctx != null) {
            // Only NO or YES can reach here, so the target is 0x10 or 0x20.
            int targetNightFlag = expectedNightFlag(delegateMode);
            Resources appRes = ctx.getApplicationContext().getResources();
            int currentNight = appRes.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // 仅在 night 位与目标值不一致时才更新，只替换 NIGHT_MASK 位。
            if (currentNight != targetNightFlag) {
                // The copy keeps every other configuration field; only the night bits change.
                // Example: uiMode 0x11 with target 0x20 gives (0x11 & ~0x30) | 0x20 = 0x21.
                Configuration merged = new Configuration(appRes.getConfiguration());
                merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | targetNightFlag;
                appRes.updateConfiguration(merged, appRes.getDisplayMetrics());
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "applyToDelegate: merge night flag "
                            + "0x" + Integer.toHexString(currentNight)
                            + " -> 0x" + Integer.toHexString(targetNightFlag));
                }
            }
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // This reads ctx's own Resources, which for an Activity context can differ from the
            // application Resources updated above.
            String appliedFlag = ctx != null
                    ? Integer.toHexString(ctx.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK)
                    : "n/a";
            Log.d(TAG, "applyToDelegate: mode=" + mode
                    + " -> delegate=" + delegateMode
                    + " prevDelegate=" + previous
                    + " appliedNightFlag=0x" + appliedFlag);
        }
    }

    /**
     * 把 app Resources.Configuration.uiMode 的 night 位拉回当前档位的期望值：
     * FOLLOW_SYSTEM 时回填系统档位，否则写入 {@link #expectedNightFlag(int)}。
     * 该方法幂等，night 位已一致时不做任何更新。
     *
     * @param ctx 任意 Activity 或 Application 上下文
     */
    public static void healAppResources(Context ctx) {
        // A null context is a no-op.
        if (ctx == null) {
            return;
        }
        // Uses the same decision as applyToDelegate but touches only the application Resources;
        // AppCompatDelegate and UiModeManager are left as they are.
        int deleg = resolveDelegateMode(currentMode, ctx);
        if (deleg == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            restoreAppResourcesToSystem(ctx);
            return;
        }
        int targetNightFlag = expectedNightFlag(deleg);
        Context appCtx = ctx.getApplicationContext();
        android.content.res.Resources appRes = appCtx.getResources();
        int currentNight = appRes.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Already matching: no update, so calling this repeatedly is cheap.
        if (currentNight == targetNightFlag) {
            return;
        }
        Configuration merged = new Configuration(appRes.getConfiguration());
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | targetNightFlag;
        appRes.updateConfiguration(merged, appRes.getDisplayMetrics());
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "healAppResources: corrected night flag "
                    + "0x" + Integer.toHexString(currentNight)
                    + " -> 0x" + Integer.toHexString(targetNightFlag)
                    + " (delegate=" + deleg + ")");
        }
    }

    /** 当前选择的档位（MODE_SYSTEM / MODE_LIGHT / MODE_DARK）。 */
    public static int getMode() {
        return currentMode;
    }

    /** 返回当前主题模式对应的 AppCompat delegate night mode。 */
    public static int getResolvedDelegateMode() {
        // resolveDelegateMode never reads its context argument, so passing null is fine.
        return resolveDelegateMode(currentMode, null);
    }

    /** 判断当前实际处于深色态；SYSTEM 档位按最近观察到的系统亮暗判断。 */
    public static boolean isDarkModeActive() {
        // In SYSTEM mode an UNDEFINED flag counts as light, so this returns false until a system
        // state has been observed.
        switch (currentMode) {
            case MODE_DARK:
                return true;
            case MODE_LIGHT:
                return false;
            case MODE_SYSTEM:
            default:
                return sSystemNightFlag == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * 将 {@link #getResolvedDelegateMode()} 映射回 {@code UI_MODE_NIGHT_*} 期望标志；
     * 跟随系统时返回 -1。
     */
    public static int getExpectedNightFlag() {
        // -1 is outside the UI_MODE_NIGHT values (0x00, 0x10, 0x20), so callers can tell "follow
        // system" apart from any real flag.
        int mode = getResolvedDelegateMode();
        switch (mode) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                return Configuration.UI_MODE_NIGHT_YES;
            case AppCompatDelegate.MODE_NIGHT_NO:
                return Configuration.UI_MODE_NIGHT_NO;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
            default:
                return -1;
        }
    }

    /**
     * 以 {@link #getExpectedNightFlag()} 覆写 uiMode 的 night 位，返回包装后的 Context。
     *
     * @return 跟随系统时返回原始 Context；否则返回带覆写配置的 ContextThemeWrapper。
     */
    public static Context wrapThemedContext(Context ctx) {
        if (ctx == null) {
            return null;
        }
        int expected = getExpectedNightFlag();
        // With no override needed, the caller's own context is returned unchanged.
        if (expected == -1) {
            // 跟随系统，直接返回原始 Context。
            return ctx;
        }
        Configuration base = ctx.getResources().getConfiguration();
        Configuration merged = new Configuration(base);
        // Example: base uiMode 0x21 with an expected 0x10 becomes (0x21 & ~0x30) | 0x10 = 0x11.
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | expected;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(ctx, 0);
        // applyOverrideConfiguration must be called before the wrapper's resources are first used;
        // calling it right after construction meets that.
        wrapper.applyOverrideConfiguration(merged);
        return wrapper;
    }

    /** 确保 AppCompatDelegate 的 night mode 与当前档位一致；跟随系统时同时回填系统档位。 */
    public static void ensureApplied(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Same decision as the other apply paths, so this only acts when the delegate has drifted
        // from it.
        int deleg = resolveDelegateMode(currentMode, ctx);
        if (deleg == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // delegate 不是 FOLLOW_SYSTEM 时重新应用；否则只回填系统档位。
            if (AppCompatDelegate.getDefaultNightMode() != deleg) {
                applyToDelegate(currentMode, ctx);
            } else {
                restoreAppResourcesToSystem(ctx);
            }
            return;
        }
        // For explicit modes the full apply runs only when the global delegate differs; otherwise
        // nothing is written.
        if (AppCompatDelegate.getDefaultNightMode() != deleg) {
            applyToDelegate(currentMode, ctx);
        }
        int flag = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int expected = expectedNightFlag(deleg);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "ensureApplied: deleg=" + deleg
                    + " expected flag=0x" + Integer.toHexString(expected)
                    + " actual flag=0x" + Integer.toHexString(flag)
                    + " delegate=" + AppCompatDelegate.getDefaultNightMode());
        }
    }


    /**
     * 把 delegate night mode 映射为期望的 Resources night 位：MODE_NIGHT_YES 为 NIGHT_YES，
     * 其余为 NIGHT_NO。
     */
    private static int expectedNightFlag(int deleg) {
        // Every caller in this class passes only NO or YES; FOLLOW_SYSTEM would map to NIGHT_NO
        // here.
        return deleg == AppCompatDelegate.MODE_NIGHT_YES
                ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * 决策矩阵（用户 theme mode → delegate night mode）。返回值始终是
     * AppCompatDelegate.MODE_NIGHT_NO/YES/FOLLOW_SYSTEM 之一。
     *
     * <pre>
     *   + mode=LIGHT  → MODE_NIGHT_NO
     *   + mode=DARK   → MODE_NIGHT_YES
     *   + mode=SYSTEM
     *       - 非 Huawei/Honor → MODE_NIGHT_FOLLOW_SYSTEM
     *       - Huawei/Honor
     *           - sSystemNightFlag == UI_MODE_NIGHT_YES → MODE_NIGHT_YES
     *           - sSystemNightFlag == UI_MODE_NIGHT_NO  → MODE_NIGHT_NO
     *           - 其它                                  → MODE_NIGHT_FOLLOW_SYSTEM
     * </pre>
     */
    private static int resolveDelegateMode(int mode, Context ctx) {
        // Unknown mode values take the default branch and are treated like MODE_SYSTEM.
        switch (mode) {
            case MODE_LIGHT:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case MODE_DARK:
                return AppCompatDelegate.MODE_NIGHT_YES;
            case MODE_SYSTEM:
            default:
                // On other devices the platform's own night state is trusted, so the delegate
                // simply follows the system.
                if (!SystemDarkModeProbe.isHuaweiOrHonor()) {
                    return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }
                // On the vendor devices the sampled flag is turned into an explicit YES or NO, so
                // the delegate does not rely on the platform's follow-system behaviour there.
                if (sSystemNightFlag == Configuration.UI_MODE_NIGHT_YES) {
                    return AppCompatDelegate.MODE_NIGHT_YES;
                }
                if (sSystemNightFlag == Configuration.UI_MODE_NIGHT_NO) {
                    return AppCompatDelegate.MODE_NIGHT_NO;
                }
                // Nothing sampled yet (UNDEFINED) falls back to following the system.
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

    /**
     * 把 app Configuration.uiMode 的 night mask 回填到系统档位（仅在值不一致时做最小化更新）。
     * 系统档位未知时不做任何处理。
     */
    private static void restoreAppResourcesToSystem(Context ctx) {
        if (ctx == null) {
            return;
        }
        // The volatile field is read once into a local so the check and the write use the same
        // value.
        int targetNightFlag = sSystemNightFlag;
        // UNDEFINED (0x00) gives no target, so the current night bits are kept.
        if (targetNightFlag != Configuration.UI_MODE_NIGHT_YES
                && targetNightFlag != Configuration.UI_MODE_NIGHT_NO) {
            return;
        }
        Context appCtx = ctx.getApplicationContext();
        android.content.res.Resources appRes = appCtx.getResources();
        int currentNight = appRes.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNight == targetNightFlag) {
            return;
        }
        Configuration merged = new Configuration(appRes.getConfiguration());
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | targetNightFlag;
        appRes.updateConfiguration(merged, appRes.getDisplayMetrics());
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "restoreAppResourcesToSystem: 回填系统档位 "
                    + "0x" + Integer.toHexString(currentNight)
                    + " -> 0x" + Integer.toHexString(targetNightFlag));
        }
    }

    /**
     * Example: a corrupt stored 7 or a caller passing -1 becomes MODE_LIGHT (1).
     */
    private static int sanitize(int m) {
        if (m == MODE_LIGHT || m == MODE_DARK || m == MODE_SYSTEM) {
            return m;
        }
        return MODE_LIGHT;
    }

    /**
     * 调试自检：输出当前系统亮暗探针结果。仅在 debug build 或开启 DEBUG 日志时执行。
     */
    public static void logProbe(Context ctx, String tag) {
        // Runs when DEBUG logging is enabled for the tag or the app is debuggable.
        if (!Log.isLoggable(TAG, Log.DEBUG) && !isDebugBuild(ctx)) {
            return;
        }
        if (ctx == null) {
            return;
        }
        SystemDarkModeProbe.Result probe = SystemDarkModeProbe.probe(ctx);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, tag + " " + probe);
        }
    }

    private static boolean isDebugBuild(Context ctx) {
        try {
            // Any failure reading the application info counts as a non-debug build.
            return (ctx.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        // Always goes through the application context, so every caller shares the same preferences
        // instance.
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 监听 {@link Configuration#uiMode} 变化来持续采样系统亮暗状态，作为
     * {@link #applyPersisted(Context)} 的补充：
     * <ul>
     *   <li>SYSTEM 档位下通知所有监听者；</li>
     *   <li>LIGHT / DARK 档位下若 night 位与目标不一致则重新应用；</li>
     *   <li>整个进程至多注册一次 ComponentCallbacks2。</li>
     * </ul>
     */
    private static void registerSystemModeWatcher(Context appContext) {
        // Only the first call registers; later calls return at once.
        if (sWatcherRegistered) {
            return;
        }
        sWatcherRegistered = true;
        appContext.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Every configuration change, not only a night-mode flip, lands here and resamples
                // the system state.
                int raw = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                int effective = captureSystemNightFlag(appContext, raw);
                sSystemNightFlag = effective;
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "system night flag updated from onConfigurationChanged raw="
                            + "0x" + Integer.toHexString(raw)
                            + " effective=0x" + Integer.toHexString(effective)
                            + " mode=" + currentMode + " listeners=" + LISTENERS.size());
                }
                // 跟随系统模式：通知所有监听者按新系统态刷新。
                if (currentMode == MODE_SYSTEM) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "theme mode=SYSTEM, dispatching onThemeModeChanged to "
                                + LISTENERS.size() + " listeners");
                    }
                    for (Listener l : LISTENERS) {
                        try {
                            // A Throwable from one listener is caught so the loop still reaches
                            // the remaining listeners.
                            l.onThemeModeChanged(currentMode);
                        } catch (Throwable ignore) {
                            // 单个监听崩溃不应该影响其他监听
                        }
                    }
                    return;
                }
                // MODE_LIGHT / MODE_DARK：仅当 night 位与目标档位不一致时才重新应用。
                int deleg = resolveDelegateMode(currentMode, appContext);
                // Compared against the incoming configuration, not the application Resources, to
                // catch the system pushing its own night state over the app's choice.
                int prevNight = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                int expectedNight = expectedNightFlag(deleg);
                // Example: DARK expects 0x20; an incoming 0x10 triggers a reapply, while 0x20
                // returns early.
                if (prevNight == expectedNight) {
                    return;
                }
                applyToDelegate(currentMode, appContext);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "explicit theme mode=" + currentMode
                            + " but Resources night flag mismatch: expected="
                            + "0x" + Integer.toHexString(expectedNight)
                            + " actual=0x" + Integer.toHexString(prevNight)
                            + " → re-applied to delegate");
                }
            }

            // Memory callbacks are required by the interface but need no action here.
            @Override
            public void onLowMemory() {
            }

            @Override
            public void onTrimMemory(int level) {
            }
        });
    }

    /**
     * 注册监听 Huawei / Honor 暗黑模式相关的 settings 变更：
     * <ul>
     *   <li>{@code Settings.Secure('ui_night_mode')}</li>
     *   <li>{@code Settings.System('dark_mode_enable')}</li>
     *   <li>{@code Settings.System('HW_THEME_DARK_COLOUR_SCHEME_SWITCH')}</li>
     * </ul>
     *
     * <p>仅在 Huawei/Honor 上注册，最多一次。
     *
     * <p>回调行为：每次变更 debounce {@link #HUAWEI_RECONCILE_DEBOUNCE_MS} 毫秒，
     * 调 {@link #reconcileHuaweiSystemNight(Context)} 重新探测系统亮暗并与当前
     * sSystemNightFlag 比较，仅在实际变化时更新字段，SYSTEM 档位下再触发 delegate 重设 +
     * onThemeModeChanged 派发。
     */
    private static void registerHuaweiDarkModeWatcher(Context appContext) {
        if (sHuaweiWatcherRegistered) {
            return;
        }
        // On other devices the settings observer is never registered, and the flag stays false.
        if (!SystemDarkModeProbe.isHuaweiOrHonor()) {
            return;
        }
        if (appContext == null) {
            return;
        }
        // The flag is set only after the checks pass, so an early return here allows a later call
        // to try again.
        sHuaweiWatcherRegistered = true;

        // The handler's looper is the main one, so onChange and the debounced runnable run on the
        // main thread and share sPendingHuaweiReconcile without races.
        sHuaweiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        final Context ctx = appContext;
        android.database.ContentObserver observer = new android.database.ContentObserver(sHuaweiHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Debounce: if three settings change within 200 ms, each onChange cancels the
                // previous task and only one reconcile runs, 200 ms after the last change.
                if (sPendingHuaweiReconcile != null) {
                    sHuaweiHandler.removeCallbacks(sPendingHuaweiReconcile);
                }
                sPendingHuaweiReconcile = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before reconciling so the next onChange does not try to cancel a
                        // task that has already run.
                        sPendingHuaweiReconcile = null;
                        reconcileHuaweiSystemNight(ctx);
                    }
                };
                sHuaweiHandler.postDelayed(sPendingHuaweiReconcile, HUAWEI_RECONCILE_DEBOUNCE_MS);
            }
        };

        // A throw from any registration is swallowed; sHuaweiWatcherRegistered stays true, so
        // registration is not retried.
        try {
            android.content.ContentResolver cr = appContext.getContentResolver();
            // notifyForDescendants is false, so only changes to exactly this URI trigger the
            // observer.
            cr.registerContentObserver(
                    com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.Secure.getUriFor("ui_night_mode"),
                    false, observer);
            cr.registerContentObserver(
                    com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.System.getUriFor("dark_mode_enable"),
                    false, observer);
            cr.registerContentObserver(
                    com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings.System.getUriFor("HW_THEME_DARK_COLOUR_SCHEME_SWITCH"),
                    false, observer);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "huawei/honor dark-mode settings observer registered");
            }
        } catch (Throwable t) {
            // 注册失败时忽略
        }
    }

    /** 华为/荣耀 settings 变更后的 reconcile：重新探测系统亮暗，与 sSystemNightFlag 比较。 */
    private static void reconcileHuaweiSystemNight(Context ctx) {
        if (ctx == null) {
            return;
        }
        int before = sSystemNightFlag;
        // Passing the current flag as the fallback means an inconclusive probe returns it
        // unchanged and the method exits.
        int after = captureSystemNightFlag(ctx, before);
        if (after == before) {
            return;
        }
        sSystemNightFlag = after;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "huawei reconcile: sSystemNightFlag " + "0x" + Integer.toHexString(before)
                    + " -> 0x" + Integer.toHexString(after));
        }
        // In LIGHT or DARK mode the new flag is stored but nothing is reapplied or dispatched.
        if (currentMode == MODE_SYSTEM) {
            // 先重设 delegate，再通知监听者，保证回调里看到的是新 delegate。
            applyToDelegate(currentMode, ctx);
            for (Listener l : LISTENERS) {
                try {
                    l.onThemeModeChanged(currentMode);
                } catch (Throwable ignore) {
                    // single listener failure must not propagate
                }
            }
        }
    }

    /**
     * 采样系统亮暗状态：探针判定为深色返回 UI_MODE_NIGHT_YES，判定为浅色返回
     * UI_MODE_NIGHT_NO，无结论或 ctx 为 null 时返回传入的 rawFlag。
     */
    private static int captureSystemNightFlag(Context ctx, int rawFlag) {
        // Without a context the probe cannot run, and the raw flag passes through.
        if (ctx == null) {
            return rawFlag;
        }
        SystemDarkModeProbe.Result result = SystemDarkModeProbe.probe(ctx);
        // A conclusive probe overrides whatever the configuration reported.
        if (result.isDark()) {
            return Configuration.UI_MODE_NIGHT_YES;
        }
        if (result.isLight()) {
            return Configuration.UI_MODE_NIGHT_NO;
        }
        return rawFlag;
    }

    /**
     * Sanitizes, persists, applies and then notifies listeners; the context is needed both for
     * preferences and for the apply step.
     */
    public static void setMode(Context ctx, @Mode int mode) {
        int sanitized = sanitize(mode);
        // Same mode: nothing is persisted and no listener is called, but the delegate and
        // Resources are still reapplied, which corrects any drift.
        if (sanitized == currentMode) {
            // 档位未变：不持久化、不通知监听者，仅重新应用一次 delegate。
            applyToDelegate(sanitized, ctx);
            return;
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "setMode: " + currentMode + " -> " + sanitized
                    + " (system flag=" + getSystemNightLabel() + ")");
        }
        // currentMode is updated before applying because resolveDelegateMode and the watchers read
        // it.
        currentMode = sanitized;
        // apply writes asynchronously; the in-memory value is visible at once to later reads.
        prefs(ctx).edit().putInt(KEY_MODE, sanitized).apply();
        applyToDelegate(sanitized, ctx);
        AppCompatDelegate.getDefaultNightMode();

        // 在 delegate 切换之后通知监听者，保证回调时已处于新主题态。
        for (Listener l : LISTENERS) {
            try {
                l.onThemeModeChanged(sanitized);
            } catch (Throwable ignore) {
                // 单个监听崩溃不应该中断广播
            }
        }
    }
}
