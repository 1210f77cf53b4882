/*
 * Decides whether a screen should render dark and writes the matching night bit into Android
 * configurations. isNightMode checks, in order, an installed NightModeSource, the activity's
 * explicit local AppCompat mode, the explicit app-wide default, and then the context's own
 * configuration bit. wrapBaseContext, themedResourceContext and healAppResources each rewrite only
 * the night bits of a configuration copy. They return early when the bits already match or, for
 * two of them, when no explicit default is set.
 */
package com.uc.alijkwebview.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * 夜间模式：对齐方式 {@code android.content.res.Configuration.UI_MODE_NIGHT_*} + {@link AppCompatDelegate#getDefaultNightMode()}。优先与应用局部设置一致。
 */
public final class WebViewNightMode {

    private static final String TAG = "WebViewDark";

    /**
     * An optional hook that, once installed with setNightModeSource, overrides every other rule in
     * isNightMode.
     */
    public interface NightModeSource {
        boolean isNightMode();
    }

    /**
     * Marked volatile so a source set on one thread is seen by isNightMode on another.
     */
    private static volatile NightModeSource sNightModeSource;

    private WebViewNightMode() {
    }

    public static boolean isNightMode(Context context) {
        int systemNight = rawNightFlag(context);
        // The field is read once into a local, so a concurrent setNightModeSource(null) cannot
        // clear it between the check and the call.
        NightModeSource source = sNightModeSource;
        if (source != null) {
            boolean r = source.isNightMode();
            return r;
        }
        int resolved;
        // Only an AppCompatActivity has a delegate with a local mode; other contexts, such as the
        // application, go straight to the default.
        if (context instanceof AppCompatActivity) {
            resolved = ((AppCompatActivity) context).getDelegate().getLocalNightMode();
        } else {
            resolved = AppCompatDelegate.MODE_NIGHT_UNSPECIFIED;
        }
        // Follow-system, auto and unspecified modes map to 0 here, so only an explicit YES or NO
        // ends the search at this step.
        int local = explicitNightFlag(resolved);
        boolean r;
        if (local != 0) {
            r = local == Configuration.UI_MODE_NIGHT_YES;
            return r;
        }
        int defaultMode = AppCompatDelegate.getDefaultNightMode();
        int defaultExplicit = explicitNightFlag(defaultMode);
        if (defaultExplicit != 0) {
            r = defaultExplicit == Configuration.UI_MODE_NIGHT_YES;
            return r;
        }
        // Example: with no source, an unspecified local mode and a follow-system default, a
        // configuration whose night bits are UI_MODE_NIGHT_YES gives true. A null context gives 0
        // and so false.
        r = systemNight == Configuration.UI_MODE_NIGHT_YES;
        return r;
    }

    public static void setNightModeSource(NightModeSource source) {
        sNightModeSource = source;
    }

    /**
     * 将 {@link AppCompatDelegate#getDefaultNightMode()} 同步到当前 Activity 的 {@link AppCompatDelegate#getLocalNightMode()}。
     */
    public static void syncLocalNightMode(AppCompatDelegate delegate) {
        if (delegate == null) {
            return;
        }
        int want = AppCompatDelegate.getDefaultNightMode();
        int beforeLocal = delegate.getLocalNightMode();
        // A mode outside the accepted list, such as unspecified, leaves the delegate's local mode
        // as it was.
        if (isSupportedLocalNightMode(want)) {
            delegate.setLocalNightMode(want);
        }
    }

    private static boolean isSupportedLocalNightMode(int mode) {
        return mode == AppCompatDelegate.MODE_NIGHT_AUTO_TIME
                || mode == AppCompatDelegate.MODE_NIGHT_NO
                || mode == AppCompatDelegate.MODE_NIGHT_YES
                || mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                || mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    }

    /**
     * Returns 0 for null; otherwise returns uiMode masked down to its night bits.
     */
    private static int rawNightFlag(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Maps an AppCompat mode to a configuration night flag, with 0 meaning no explicit choice.
     */
    private static int explicitNightFlag(int mode) {
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return Configuration.UI_MODE_NIGHT_YES;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return Configuration.UI_MODE_NIGHT_NO;
        }
        return 0;
    }

    public static Context wrapBaseContext(Context baseContext) {
        if (baseContext == null) {
            return baseContext;
        }
        int want = AppCompatDelegate.getDefaultNightMode();
        int target = explicitNightFlag(want);
        int beforeFlag = baseContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // Without an explicit YES or NO default, the context's existing configuration stands.
        if (target == 0) {
            return baseContext;
        }
        if (beforeFlag == target) {
            return baseContext;
        }
        Configuration merged = new Configuration(baseContext.getResources().getConfiguration());
        // Clears the night bits and ORs in the target while keeping the other uiMode bits. For
        // example, a normal-type uiMode with NIGHT_NO keeps its type and gains NIGHT_YES.
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | target;
        return baseContext.createConfigurationContext(merged);
    }

    /**
     * 为资源访问包一层与当前 {@link #isNightMode(Context)} 一致的 {@link Configuration}。
     */
    public static Context themedResourceContext(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike wrapBaseContext, this follows the whole isNightMode chain, so a source or a local
        // mode can also set the flag.
        boolean night = isNightMode(context);
        int targetFlag = night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        Configuration cfg = context.getResources().getConfiguration();
        int currentFlag = cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentFlag == targetFlag) {
            return context;
        }
        Configuration merged = new Configuration(cfg);
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | targetFlag;
        String before = nightStr(currentFlag);
        String after = nightStr(targetFlag);
        return context.createConfigurationContext(merged);
    }

    /**
     * Returns "NO", "YES", "UNDEF" for a zero flag (including a null context), or the flag in hex.
     */
    public static String debugResNight(Context context) {
        int flag = rawNightFlag(context);
        return nightStr(flag);
    }

    public static void healAppResources(Context context) {
        if (context == null) {
            return;
        }
        int want = AppCompatDelegate.getDefaultNightMode();
        int target = explicitNightFlag(want);
        if (target == 0) {
            return;
        }
        Context app = context.getApplicationContext();
        Resources appRes = app.getResources();
        int before = appRes.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (before == target) {
            return;
        }
        Configuration merged = new Configuration(appRes.getConfiguration());
        merged.uiMode = (merged.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | target;
        // updateConfiguration changes the shared application Resources in place, so later lookups
        // through the application context see the forced night bit.
        appRes.updateConfiguration(merged, appRes.getDisplayMetrics());
    }

    private static String modeStr(int mode) {
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return "NO";
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return "YES";
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return "FOLLOW_SYSTEM";
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY) {
            return "AUTO_BATTERY";
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
            return "UNSPECIFIED";
        }
        // Modes without a name here, such as auto-time, fall back to their decimal value.
        return String.valueOf(mode);
    }

    private static String nightStr(int flag) {
        if (flag == Configuration.UI_MODE_NIGHT_NO) {
            return "NO";
        }
        if (flag == Configuration.UI_MODE_NIGHT_YES) {
            return "YES";
        }
        if (flag == 0) {
            return "UNDEF";
        }
        return "0x" + Integer.toHexString(flag);
    }
}
