/*
 * Holds three debug environment settings in static fields, saves each to the default preference
 * file under its own key, and reloads them from there in initEnv. In initEnv the caller's
 * arguments are only defaults for keys that were never written. Getters return the in-memory
 * values, so before initEnv runs they report false, false and 0.
 */
package com.briretec.debug_tools.tools;

public class DeveloperManager {
    private static int sBizEvnPosition;
    private static boolean sDebugSecureNo;

    // 是否是Upass测试环境
    private static boolean isUpassEnv;

    private final static int ENV_TEST = 1;
    private final static int ENV_RELEASE = 0;

    private DeveloperManager() {

    }

    /**
     * INSTANCE is created when getInstance first touches Holder; because the state is static, the
     * singleton only fronts shared values.
     */
    public static class Holder {
        private static final DeveloperManager INSTANCE = new DeveloperManager();

        private Holder() {}
    }

    public static DeveloperManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isDebugSecureNo() {
        return sDebugSecureNo;
    }

    public boolean isUpaasTestEvn() {
        return isUpassEnv;
    }

    private static void setNeedRequestCMSAll(boolean needAll) {
        SharedPreferencesUtil.putBooleanValue("ah_debug_tools_need_request_cms_all", needAll);
    }

    /**
     * The write is skipped when the value is unchanged, so repeated calls cost no preference
     * apply; the two boolean setters below follow the same rule.
     */
    public void changeBizEvnPosition(int biz) {
        if (sBizEvnPosition == biz) {
            return;
        } else {
            sBizEvnPosition = biz;
            SharedPreferencesUtil.putIntValue("ah_debug_tools_biz_evn", biz);
        }
    }

    public void changeDebugSecureNo(boolean secure) {
        if (sDebugSecureNo == secure) {
            return;
        } else {
            sDebugSecureNo = secure;
            SharedPreferencesUtil.putBooleanValue("ah_debug_tools_enable_debug_secure_no", secure);
        }
    }

    public void changeUpaasTestEvn(boolean useUpassTest) {
        if (isUpassEnv == useUpassTest) {
            return;
        } else {
            isUpassEnv = useUpassTest;
            SharedPreferencesUtil.putBooleanValue("ah_debug_tools_enable_upass_test_env", useUpassTest);
        }
    }

    public int getBizEnvPosition() {
        return sBizEvnPosition;
    }

    /**
     * The two-argument form passes false as the default for the Upass flag.
     */
    public void initEnv(boolean secureNo, int bizevn) {
        initEnv(secureNo, bizevn, false);
    }


    public void initEnv(boolean secureNo, int bizevn, boolean upaasTest) {
        sDebugSecureNo = SharedPreferencesUtil.getBooleanValue(
                "ah_debug_tools_enable_debug_secure_no",
                secureNo);

        sBizEvnPosition = SharedPreferencesUtil.getIntValue("ah_debug_tools_biz_evn", bizevn);

        isUpassEnv = SharedPreferencesUtil.getBooleanValue(
                "ah_debug_tools_enable_upass_test_env",
                upaasTest);
    }
}
