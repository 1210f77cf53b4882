/*
 * Decides whether the system is in dark mode. It first reads every signal it knows: three vendor
 * Settings keys, the UiModeManager night mode and the night bits of Configuration.uiMode. Only
 * then does it choose among them in a fixed priority. The vendor keys decide only when the
 * manufacturer check passes; otherwise they are still read and kept for diagnostics. All members
 * are static and keep no state, so each probe call reads the system afresh and packs the chosen
 * state, the source tag and all raw values into an immutable Result, whose toString formats them
 * for logs.
 */
package com.briretec.inspect.theme;

import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;

/**
 * 双通道系统深色模式检测。
 *
 * <p>输出三态：{@link #DARK} / {@link #LIGHT} / {@link #UNKNOWN}（拿不到信号返 -1，不猜）。
 * <p><b>返回值映射是固定契约</b>：
 * <pre>
 *   1  = 用户系统切到了深色（DARK）
 *   0  = 用户系统切到了浅色（LIGHT）
 *  -1  = 拿不到信号（UNKNOWN），业务方需自行决策
 * </pre>
 *
 * <p><b>通道 1：Settings（OEM 定制信号）</b>
 * <ul>
 *   <li>华为/荣耀：Secure.ui_night_mode（1=浅色 2=深色）</li>
 *   <li>华为/荣耀：System.dark_mode_enable（0=关 1=开）</li>
 *   <li>华为/荣耀：System.HW_THEME_DARK_COLOUR_SCHEME_SWITCH（0=关 1=开）</li>
 * </ul>
 *
 * <p><b>通道 2：Android 公共 API（跨厂商兜底）</b>
 * <ul>
 *   <li>UiModeManager.getNightMode() → 0=自动/1=浅色/2=深色/3=自定义</li>
 *   <li>Configuration.uiMode → UI_MODE_NIGHT_YES(32)=深色 / UI_MODE_NIGHT_NO(16)=浅色</li>
 * </ul>
 *
 * <p><b>决策链</b>：
 * <ol>
 *   <li>Settings 华为专属信号命中 → 用之</li>
 *   <li>UiModeManager == 2(YES) → 深色</li>
 *   <li>UiModeManager == 1(NO) → 浅色</li>
 *   <li>Configuration.uiMode 命中 → 兜底</li>
 *   <li>否则 → -1 (UNKNOWN)</li>
 * </ol>
 *
 * <p>典型用法：
 * <pre>{@code
 *   SystemDarkModeProbe.Result r = SystemDarkModeProbe.probe(ctx);
 *   if (r.isDark())  { 深色资源 }
 *   else if (r.isLight()) { 浅色资源 }
 *   else { UNKNOWN：自行决策（默认浅色或看 App 当前状态） }
 * }</pre>
 */
public final class SystemDarkModeProbe {

    private static final String TAG = "SystemDarkModeProbe";

    /** 系统深色模式：用户已切到系统深色 */
    public static final int  DARK     =  1;
    /** 系统深色模式：用户已切到系统浅色 */
    public static final int  LIGHT     =  0;
    /** 系统深色模式：拿不到信号，返 -1，不猜 */
    public static final int  UNKNOWN      = -1;

    /** 字段缺失或读取失败时的取值 */
    private static final int ABSENT    = -1;

    /*———————— 通道 1：Settings（厂商私有字段） ————————*/

    /**
     * key=ui_night_mode（华为/荣耀专用）：
     * <ul>
     *   <li>1 = 浅色</li>
     *   <li>2 = 深色</li>
     * </ul>
     */
    private static final String KEY_SECURE_UI_NIGHT_MODE        = "ui_night_mode";

    /** key=dark_mode_enable（华为：0=关 1=开） */
    private static final String KEY_SYSTEM_DARK_MODE_ENABLE     = "dark_mode_enable";

    /** key=HW_THEME_DARK_COLOUR_SCHEME_SWITCH（华为：0=关 1=开） */
    private static final String KEY_SYSTEM_LEGACY_HW_SWITCH     = "HW_THEME_DARK_COLOUR_SCHEME_SWITCH";

    /**
     * No instances are made; every entry point is static.
     */
    private SystemDarkModeProbe() { }

    /* =====================================================================
     * 公开 API
     * ===================================================================== */

    /**
     * 判断系统当前是否处于深色模式。
     *
     * @param context 应用或 Activity Context，可为 null
     * @return true=系统深色，false=系统浅色或拿不到信号
     */
    public static boolean isSystemDark(Context context) {
        // This runs a full probe, with all its reads, on every call. To tell LIGHT apart from
        // UNKNOWN, call probe and check isKnown.
        return probe(context).state == DARK;
    }

    /**
     * 返回系统深色模式检测结果和原始信号。
     *
     * @param context 应用或 Activity Context，可为 null
     * @return Result 包含状态码、来源、原始字段值，用于日志上报分析
     */
    public static Result probe(Context context) {
        // The manufacturer is read first and is not guarded here, so a Throwable from it is
        // rethrown by isHuaweiOrHonor and probe returns no Result.
        final boolean isHw = isHuaweiOrHonor();
        // A null context gives a null resolver, so the three Settings values stay ABSENT; the two
        // readers that follow handle a null context themselves.
        final ContentResolver cr = context == null ? null : context.getApplicationContext().getContentResolver();

        /* ---- Step 1：读取华为专属 Settings 字段 ---- */
        int rawSecureUiNightMode   = ABSENT;
        int rawSystemDarkModeEnable= ABSENT;
        int rawLegacyHwSwitch      = ABSENT;

        // The keys are read whatever the manufacturer, so their raw values appear in Result even
        // when they cannot decide the state.
        if (cr != null) {
            rawSecureUiNightMode    = readSetting(cr, true,  KEY_SECURE_UI_NIGHT_MODE);
            rawSystemDarkModeEnable = readSetting(cr, false, KEY_SYSTEM_DARK_MODE_ENABLE);
            rawLegacyHwSwitch       = readSetting(cr, false, KEY_SYSTEM_LEGACY_HW_SWITCH);
        }

        /* ---- Step 2：读取 UiModeManager（候补，跨厂商兜底） ---- */
        int rawUiModeManagerNight = readUiModeManagerNight(context);

        /* ---- Step 3：读取 Configuration.uiMode（兜底） ---- */
        int rawConfigNight = readConfigNight(context);

        /* ---- Step 4：决策 ---- */
        int  state;
        String sourceTag;

        // On the vendor path only a Secure value of 2 or 1 is decisive. Any other Secure value,
        // such as 0 or 3, falls through to dark_mode_enable and then to the older switch key.
        if (isHw) {
            /* ===== 华为/荣耀路径 ===== */
            if (rawSecureUiNightMode == 2) {
                // Secure.ui_night_mode=2 → 深色
                state = DARK; sourceTag = "huawei:Secure.ui_night_mode";
            } else if (rawSecureUiNightMode == 1) {
                // Secure.ui_night_mode=1 → 浅色
                 state = LIGHT; sourceTag = "huawei:Secure.ui_night_mode";
            } else if (rawSystemDarkModeEnable != ABSENT) {
                // System.dark_mode_enable
                int v = rawSystemDarkModeEnable;
                 // Any present value other than 1 counts as LIGHT. For example, Secure absent and
                 // dark_mode_enable=0 gives LIGHT with the dark_mode_enable source tag.
                 state = (v == 1) ? DARK: LIGHT;
                sourceTag = "huawei:System.dark_mode_enable";
            } else if (rawLegacyHwSwitch != ABSENT) {
                // System.HW_THEME_DARK_COLOUR_SCHEME_SWITCH
                int v = rawLegacyHwSwitch;
                 state = (v == 1) ? DARK: LIGHT;
                sourceTag = "huawei:System.HW_THEME_DARK_COLOUR_SCHEME_SWITCH";
            } else {
                 // No vendor key decided, so the public APIs below get their turn.
                 state = UNKNOWN;
                sourceTag = "none";
            }
        } else {
            /* ===== 非华为：直接走公共 API ===== */
             state = UNKNOWN;
            // Off the vendor path the Settings values never decide, even when present; state
            // starts UNKNOWN so that Steps 5 and 6 make the choice.
            sourceTag = "none";
        }

        /* ---- Step 5：公共 API 候补 ---- */
        if (state == UNKNOWN) {
            // Only 2 and 1 decide here. The values 0 (auto), 3 (custom) and -1 leave UNKNOWN for
            // the Configuration fallback: for example, auto mode with uiMode reporting night YES
            // ends as DARK with source "Configuration".
            if (rawUiModeManagerNight == 2) {
                 state = DARK; sourceTag = "UiModeManager";
            } else if (rawUiModeManagerNight == 1) {
                 state = LIGHT; sourceTag = "UiModeManager";
            }
        }

        /* ---- Step 6：Configuration.uiMode 兜底 ---- */
        if (state == UNKNOWN && rawConfigNight != UNKNOWN) {
             // readConfigNight already returns 1, 0 or -1, the same codes as DARK, LIGHT and
             // UNKNOWN, so its value is copied unchanged; this relies on those constants keeping
             // their values.
             state = rawConfigNight;
            sourceTag = "Configuration";
        }

        // Every path that reaches here returns a Result, with source "none" when nothing decided.
        return new Result(state, sourceTag, isHw,
                rawSecureUiNightMode, rawSystemDarkModeEnable, rawLegacyHwSwitch,
                rawUiModeManagerNight, rawConfigNight);
    }

    /* =====================================================================
     * 内部工具
     * ===================================================================== */

    public static boolean isHuaweiOrHonor() {
        try {
            String m = Build.getMANUFACTURER();
            // The comparison ignores case, so any mixed-case spelling of either name matches; a
            // null manufacturer makes both checks false.
            return "HUAWEI".equalsIgnoreCase(m) || "HONOR".equalsIgnoreCase(m);
        } catch (Throwable t) {
            // The original Throwable, checked or not, is rethrown instead of falling back to a
            // guess.
            throw sneakyThrow(t);
        }
    }

    /** 读取 Secure 或 System 字段，-1 表示不存在/拿不到。 */
    private static int readSetting(ContentResolver cr, boolean secure, String key) {
        // A missing key returns the -1 default, so an absent key and a key stored as -1 look the
        // same; a Throwable from either read also maps to ABSENT and probe carries on.
        try {
            if (secure) {
                return Settings.Secure.getInt(cr, key, -1);
            } else {
                return Settings.System.getInt(cr, key, -1);
            }
        } catch (Throwable ignored) {
            return ABSENT;
        }
    }

    /**
     * 读取 UiModeManager.getNightMode()。
     * @return -1=拿不到（含 Context 为空、异常）/0=自动/1=浅色/2=深色/3=自定义
     */
    private static int readUiModeManagerNight(Context ctx) {
        try {
            Context app = ctx == null ? null : ctx.getApplicationContext();
            UiModeManager mgr = app == null ? null : (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
            return mgr == null ? -1 : mgr.getNightMode();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * 读取 Configuration.uiMode（UI_MODE_NIGHT_YES=32→深色 / UI_MODE_NIGHT_NO=16→浅色）。
     * 与 UiModeManager 值域完全不同。
     */
    private static int readConfigNight(Context ctx) {
        try {
            Context       app = ctx == null ? null : ctx.getApplicationContext();
            Resources res = app == null ? null : app.getResources();
            if (res == null) return -1;
            Configuration cfg  = res.getConfiguration();
            // Masking keeps only the night bits. For example, uiMode 0x21 is NIGHT_YES (0x20) plus
            // TYPE_NORMAL (0x01); masked, it gives 0x20 and so returns 1. UI_MODE_NIGHT_UNDEFINED
            // (0) matches neither test.
            int maskType = cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (maskType == Configuration.UI_MODE_NIGHT_YES) return 1;
            if (maskType == Configuration.UI_MODE_NIGHT_NO) return 0;
        } catch (Throwable ignored) {
            
        }
        // Reached when the night bits match neither test, and after any Throwable.
        return -1;
    }

    /** 原样抛出 AOP 替换方法可能声明的受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to the type variable is unchecked and erased, so the original Throwable is
        // thrown unchanged with no throws clause needed. The RuntimeException return type only
        // lets callers write throw sneakyThrow(t); the method never returns normally.
        throw (T) t;
    }

    /* =====================================================================
     * 结果类
     * ===================================================================== */

    /**
     * 运行 probe 后的完整结果，含最终状态码和各路径原始值（用于上报分析）。
     */
    public static final class Result {
        /** 最终判定：{@link SystemDarkModeProbe#DARK} / {@link SystemDarkModeProbe#LIGHT} / {@link SystemDarkModeProbe#UNKNOWN} */
        public final int state;

        /**
         * 判定来源，取值之一：
         * <ul>
         *   <li>"huawei:Secure.ui_night_mode"           ← 华为主路径</li>
         *   <li>"huawei:System.dark_mode_enable"        ← 华为字段</li>
         *   <li>"huawei:System.HW_THEME_DARK..."        ← 华为字段</li>
         *   <li>"UiModeManager"                         ← 公共 API 候补</li>
         *   <li>"Configuration"                         ← uiMode 兜底</li>
         *   <li>"none"                                  ← 全部拿不到，UNKNOWN</li>
         * </ul>
         */
        public final String source;

        /** 调试用：当前是否判定为华为/荣耀 */
        public final boolean huawei;

        /** 调试用：Secure.ui_night_mode 原始值（-1=字段不存在或读取失败） */
        public final int rawSecureUiNightMode;

        /** 调试用：System.dark_mode_enable 原始值（-1=字段不存在或读取失败） */
        public final int rawSystemDarkModeEnable;

        /** 调试用：HW_THEME_DARK... 原始值（-1=字段不存在或读取失败） */
        public final int rawSystemLegacyHwSwitch;

        /** 调试用：UiModeManager 原始值（-1=拿不到/0=自动/1=浅色/2=深色/3=自定义） */
        public final int rawUiModeManagerNight;

        /** 调试用：Configuration.uiMode 映射值（0=浅色/1=深色/-1=无效） */
        public final int rawConfigNight;

        /**
         * All fields are final and set once here; the values are stored as given, with no checks.
         */
        public Result(int state, String source, boolean huawei,
                      int rawSecureUiNightMode, int rawSystemDarkModeEnable, int rawSystemLegacyHwSwitch,
                      int rawUiModeManagerNight, int rawConfigNight) {
            this.state                       = state;
            this.source                      = source;
            this.huawei                      = huawei;
            this.rawSecureUiNightMode        = rawSecureUiNightMode;
            this.rawSystemDarkModeEnable     = rawSystemDarkModeEnable;
            this.rawSystemLegacyHwSwitch     = rawSystemLegacyHwSwitch;
            this.rawUiModeManagerNight       = rawUiModeManagerNight;
            this.rawConfigNight              = rawConfigNight;
        }

        /** 系统深色 */
        public boolean isDark()    { return state == DARK; }
        /** 系统浅色 */
        public boolean isLight()   { return state == LIGHT; }
        /** 拿到了有效信号 */
        public boolean isKnown()   { return state != UNKNOWN; }

        @Override
        public String toString() {
            // Manufacturer and SDK level are read when toString runs, not stored at probe time; a
            // Throwable while building the text is rethrown unchanged.
            try {
                return "SystemDarkModeProbe{"
                        + "state="               + stateLabel(state)
                        + ", source="            + source
                        + ", manufacturer="      + Build.getMANUFACTURER()
                        + ", isHuaweiOrHonor="   + huawei
                        + ", sdk="               + android.os.Build.VERSION.SDK_INT
                        + " | raw[Secure.ui_night_mode="              + rawSecureUiNightMode
                        + ", System.dark_mode_enable="        + rawSystemDarkModeEnable
                        + ", System.HW_THEME_DARK_COLOUR_SCHEME_SWITCH=" + rawSystemLegacyHwSwitch
                        + ", UiModeManager="                  + uiModeMgrLabel(rawUiModeManagerNight)
                        + ", Configuration="                  + stateLabel(rawConfigNight)
                        + "]}";
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        /** 将内部状态码转为可读标签 */
        private static String stateLabel(int s) {
            // Any code other than 1 or 0 prints UNKNOWN. This method also labels rawConfigNight,
            // which uses the same 1/0/-1 codes.
            switch (s) {
                case  DARK:    return "DARK";
                case  LIGHT:   return "LIGHT";
                case  UNKNOWN: return "UNKNOWN";
                default:       return "UNKNOWN";
            }
        }

        /** 将 UiModeManager 返回值转为可读标签 */
        private static String uiModeMgrLabel(int v) {
            // Values outside -1 to 3 print as the bare number.
            switch (v) {
                case -1: return "ABSENT";
                case  0: return "AUTO(0)";
                case  1: return "NO(1)";
                case  2: return "YES(2)";
                case  3: return "CUSTOM(3)";
                default: return String.valueOf(v);
            }
        }
    }
}
