/*
 * Reports each step of the patch upgrade flow as a stat event through PlatformInnerAPI.statSdk.
 * All events share one category, and the step's stage name is the action. Public stage helpers
 * (trig, request, download, patch, load) funnel into three private report methods. These attach
 * the values stored by init, the device's total memory and the numeric event id, plus an error
 * code or message when one is given. Translating helpers turn status codes, file types, exception
 * messages or elapsed times into event ids, and some of them send two events per call.
 */
package com.uc.tinker.upgrade.repoter;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.uc.tinker.upgrade.util.Utils;
import com.uc.util.base.device.MemoryUtil;

/**
 * 补丁升级事件上报
 *
 */
@SuppressWarnings("WeakerAccess")
public class EventReporter {
    private static final String TAG = "Tinker.EventReporter";

    /**
     * Event category shared by every report. The keys that follow name the entries of the stat
     * map.
     */
    private static final String EV_CT_TINKER_UPGRADE = "sdk_tinker_upgrade";
    private static final String CHILD_VER = "child_ver";
    private static final String DV = "dv";
    private static final String RAM = "ram";
    private static final String EV_ID = "ev_id";
    private static final String ERROR_CODE = "err_code";
    private static final String ERROR_MESSAGE = "err_msg";

    /**
     * Action names passed to statSdk. The int ids below are grouped by hundreds: 100s trig, 200s
     * request, 300s download, 400s patch and 500s load.
     */
    public static final String TRIG = "trig";       // 前期准备和触发过程
    public static final String REQUEST = "request"; // 请求过程
    public static final String DOWNLOAD = "download"; // 下载过程
    public static final String PATCH = "patch";     // 解析/patch合成过程
    public static final String LOAD = "load";       // 加载补丁的过程

    /**
     * ****************************************************************************************
     * <p>
     * 100-199 前期准备及触发阶段的事件埋点
     */
    public static final int TRIG_BOOT_UP = 100;             // 启动触发
    public static final int TRIG_CMS = 101;                 // cms配置触发
    public static final int TRIG_PUSH = 102;                // push触发
    public static final int TRIG_POLL = 103;                // 轮询触发
    public static final int TRIG_AUTO_ASSET = 104;
    public static final int TRIG_FAST_ASSET = 105;
    public static final int TRIG_URL = 106;                 // 使用url

    /**
     * ****************************************************************************************
     * <p>
     * 200-299 请求阶段的事件埋点
     */
    public static final int REQUEST_START = 200;            // 发起请求
    public static final int REQUEST_RESPONSE_HAS_VERSION = 201;    // 响应：有版本
    public static final int REQUEST_RESPONSE_NO_VERSION = 202;     // 响应：无版本
    public static final int REQUEST_RESPONSE_ROLLBACK = 203;       // 响应：回滚
    public static final int REQUEST_RESPONSE_CUT_PEAK = 204;       // 响应：削峰
    public static final int REQUEST_RESPONSE_FAIL = 205;           // 响应：失败


    /**
     * ****************************************************************************************
     * <p>
     * 300-399 补丁下载阶段的事件埋点
     */
    public static final int DOWNLOAD_START = 300;           // 发起下载
    public static final int DOWNLOAD_SUCCESS = 301;         // 下载成功
    public static final int DOWNLOAD_FAIL = 302;            // 下载失败

    /**
     * ****************************************************************************************
     * 400-499 补丁包解压和合成阶段
     */
    public static final int PATCH_EXCEPTION = 439;          // 补丁异常
    public static final int PATCH_TRY_CHECK_OK = 400;          // 检查合成条件成功
    public static final int PATCH_TRY_CHECK_DISABLE = 401;          // 补丁功能已关闭
    public static final int PATCH_TRY_CHECK_RUNNING = 402;          // 存在其他补丁包正在执行中
    public static final int PATCH_TRY_CHECK_INSERVICE = 403;          // 在补丁进程中
    public static final int PATCH_TRY_CHECK_NOT_EXIST = 404;          // 文件不存在
    public static final int PATCH_TRY_CHECK_GOOGLEPLAY = 405;
    public static final int PATCH_TRY_CHECK_ROM_SPACE = 406;          // 空间不足
    public static final int PATCH_TRY_CHECK_ALREADY_LOAD = 407;          // 已加载新补丁版本
    public static final int PATCH_TRY_CHECK_MEMORY_LIMIT = 408;          // 内存不足
    public static final int PATCH_TRY_CHECK_CRASH_LIMIT = 409;
    public static final int PATCH_TRY_CHECK_CONDITION_NOT_SATISFIED = 410;          // 合成条件不满足
    public static final int PATCH_TRY_CHECK_JIT = 411;

    /**
     * 包检测
     */
    public static final int PATCH_PACKAGE_CHECK_DEX_META = 422;
    public static final int PATCH_PACKAGE_CHECK_LIB_META = 423;
    public static final int PATCH_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND = 424;
    public static final int PATCH_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND = 425;
    public static final int PATCH_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL = 426;
    public static final int PATCH_PACKAGE_CHECK_META_NOT_FOUND = 427;
    public static final int PATCH_PACKAGE_CHECK_RES_META = 428;
    public static final int PATCH_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT = 429;
    /**
     * Signature failure is check code -1 in patchCheckFail. The other ids in this group come from
     * codes -2 to -9.
     */
    public static final int PATCH_PACKAGE_CHECK_SIGNATURE = 421;

    /**
     * 其他异常: 业务代码直接检测到的异常
     */
    public static final int PATH_EXTRACT_SOURCE = 433;                  // 补丁资源文件解压失败
    public static final int PATH_EXTRACT_LIB = 432;                     // 补丁文件lib解压失败

    public static final int PATH_EXTRACT_DEX = 431;                     // 补丁文件dex文件解压失败
    public static final int PATH_EXTRACT_PATCH_FILE = 434;              // 补丁文件解压失败
    public static final int PATCH_VERSION_CHECK_FAIL = 430;             // 版本不一致

    public static final int PATCH_INFO_CORRUPTED = 438;                 // 补丁文件info内容异常
    public static final int PATCH_RECEIVED = 440;                       // 收到补丁文件

    /**
     * patchDexOptFail picks the first two by matching the exception message. Any other message is
     * sent as PATCH_DEXOPT_OTHER together with the cause text.
     */
    public static final int PATCH_DEXOPT_EXIST = 435;                   // dexopt文件已存在
    public static final int PATCH_DEXOPT_FORMAT = 436;                  // 无效的oat格式异常
    public static final int PATCH_DEXOPT_OTHER = 437;                   // 未知dexopt异常

    public static final int PATCH_SERVICE_START = 420;                  // 补丁合成服务启动

    /**
     * 补丁合成结果
     */
    public static final int PATCH_SUCC = 450;
    public static final int PATCH_FAIL = 451;
    // 合成成功, 按耗时分类
    public static final int PATCH_SUCC_COST_5S_LESS = 460;
    public static final int PATCH_SUCC_COST_10S_LESS = 461;
    public static final int PATCH_SUCC_COST_30S_LESS = 462;
    public static final int PATCH_SUCC_COST_60S_LESS = 463;
    public static final int PATCH_SUCC_COST_OTHER = 464;
    // 合成失败, 按耗时分类
    public static final int PATCH_FAIL_COST_5S_LESS = 465;
    public static final int PATCH_FAIL_COST_10S_LESS = 466;
    public static final int PATCH_FAIL_COST_30S_LESS = 467;
    public static final int PATCH_FAIL_COST_60S_LESS = 468;
    public static final int PATCH_FAIL_COST_OTHER = 469;

    /**
     * ****************************************************************************************
     * <p>
     * 500-599 补丁合成后的加载阶段
     */
    // PATCH
    // 补丁文件缺失
    public static final int LOAD_PATCH_MISSING_PATCH_FILE = 515;                // 补丁文件不存在
    /**
     * loadFileNotFound maps file types 1 to 6 onto the missing-file ids. loadFileMisMatch maps
     * types 3, 5 and 6 onto the mismatch ids below.
     */
    public static final int LOAD_PATCH_MISSING_PATCH_INFO = 516;                // 补丁文件info不存在
    public static final int LOAD_PATCH_MISSING_DEX_OPT = 517;    // dexopt文件不存在
    public static final int LOAD_PATCH_MISSING_RES = 518;                // 补丁文件res文件不存在
    public static final int LOAD_PATCH_INFO_FILE_CORRUPTED = 519;                // 补丁文件info内容异常

    // 补丁文件校验失败
    public static final int LOAD_PATCH_MISMATCH_DEX = 510;           //dex检测失败
    public static final int LOAD_PATCH_MISMATCH_LIB = 511;           //lib检测失败
    public static final int LOAD_PATCH_MISMATCH_RESOURCE = 512;           //res检测失败
    public static final int LOAD_PATCH_MISSING_LIB = 514;    // lib文件不存在
    public static final int LOAD_PATCH_MISSING_DEX = 513;    // dex文件不存在

    // PACKAGE
    // Tinker包检测失败
    public static final int LOAD_PACKAGE_CHECK_SIGNATURE = 520;           //验签失败
    /**
     * loadPackageCheckFail maps check codes -1 to -9 onto 520-528. Each code has the same meaning
     * there as in patchCheckFail.
     */
    public static final int LOAD_PACKAGE_CHECK_DEX_META = 521;           //dex包检测失败
    public static final int LOAD_PACKAGE_CHECK_LIB_META = 522;           //lib包检测失败
    public static final int LOAD_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND = 523;           //apk的tinkerid为空
    public static final int LOAD_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND = 524;           //补丁tinkerid为空
    public static final int LOAD_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL = 525;           //apk和补丁tinkerid不同
    public static final int LOAD_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND = 526;           //补丁package.meta文件不存在
    public static final int LOAD_PACKAGE_CHECK_RES_META = 527;           //res包检测失败
    public static final int LOAD_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT = 528;           //apk未集成tinker

    // INTEPRET
    // 解释执行结果
    public static final int LOAD_INTERPRET_GET_INSTRUCTION_SET_ERROR = 530;           //获取指令集失败
    /**
     * loadInterpretReport uses 532 for status 0, 531 for status 2 and 530 for status 1.
     */
    public static final int LOAD_INTERPRET_INTERPRET_COMMAND_ERROR = 531;           //解释执行命令失败
    public static final int LOAD_INTERPRET_TYPE_INTERPRET_OK = 532;           //解释执行成功

    //DEX RESOURCE
    public static final int LOAD_EXCEPTION_DEX = 534;           //dex反射失败
    public static final int LOAD_EXCEPTION_DEX_CHECK = 535;           //dex检测失败
    public static final int LOAD_EXCEPTION_RESOURCE = 536;          //resource反射失败
    public static final int LOAD_EXCEPTION_RESOURCE_CHECK = 537;           //资源检测失败

    public static final int LOAD_UNKNOWN_EXCEPTION = 538;        //未知异常

    // UNCAUGHT
    public static final int LOAD_UNCAUGHT_EXCEPTION = 539;        //未捕获异常

    /**
     * Carries the exception text from loadException whenever no check-failure id already covers
     * it.
     */
    public static final int LOAD_EXCEPTION_MSG = 540;
    public static final int LOAD_CRASH_FAST_PROTECT = 541;
    //XPOSED
    public static final int LOAD_CRASH_CAUSE_XPOSED_DALVIK = 542;
    /**
     * onXposedCrash chooses between these two by the running VM.
     */
    public static final int LOAD_CRASH_CAUSE_XPOSED_ART = 543;
    public static final int LOAD_WITH_RETRY = 544;       // 兜底加载

    // SUCCESS
    // 成功的按照耗时区间
    public static final int LOAD_SUCCESS = 500;
    /**
     * loadSuccess sends LOAD_SUCCESS, then one of these buckets by cost in milliseconds, with each
     * bound inclusive.
     */
    public static final int LOAD_SUCC_COST_500_LESS = 550;
    public static final int LOAD_SUCC_COST_1000_LESS = 551;
    public static final int LOAD_SUCC_COST_3000_LESS = 552;
    public static final int LOAD_SUCC_COST_5000_LESS = 553;
    public static final int LOAD_SUCC_COST_OTHER = 554;


    /**
     * Set by init and attached to every report. Both stay empty strings until init runs.
     */
    private static String sChildVer = "";
    private static String sDv = "";

    public static void init(String childVer, String dv) {
        sChildVer = childVer;
        sDv = dv;
    }

    /**
     * Builds the common parameters, logs the event locally and sends it with the stage as action.
     * Total memory is read again on every call.
     */
    private static void report(String eventAction, int evId) {
        StatMapBuilder params = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId));
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, params);
    }

    /**
     * Same as report, but adds the message under err_msg. The patch and load helpers use it to
     * send exception cause text.
     */
    private static void reportMsg(String eventAction, int evId, String msg) {
        StatMapBuilder params = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId))
                .put(ERROR_MESSAGE, msg);
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId + ", msg=" + msg);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, params);
    }

    /**
     * Same as report, but adds the numeric error code as text under err_code.
     */
    private static void report(String eventAction, int evId, int errorCode) {
        StatMapBuilder params = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId))
                .put(ERROR_CODE, String.valueOf(errorCode));
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId + ", errCode=" + errorCode);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, params);
    }

    /**
     * Each stage helper forwards the id unchecked, so nothing limits evId to the constants above.
     */
    public static void trig(int evId) {
        report(TRIG, evId);
    }

    public static void request(int evId) {
        report(REQUEST, evId);
    }

    /**
     * Sends the request-stage event with an error code attached. downloadFail does the same for
     * the download stage.
     */
    public static void requestFail(int evId, int errorCode) {
        report(REQUEST, evId, errorCode);
    }


    public static void download(int evId) {
        report(DOWNLOAD, evId);
    }

    public static void downloadFail(int evId, int errorCode) {
        report(DOWNLOAD, evId, errorCode);
    }


    public static void patch(int evId) {
        report(PATCH, evId);
    }

    /**
     * Maps a negative package check code to its patch event id, sends that event, and returns a
     * symbolic error name. For example, -7 sends 426 and returns
     * ERROR_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL. An unlisted code sends nothing, logs a warning and
     * returns "unknown".
     */
    public static String patchCheckFail(int code) {
        TinkerLog.i(TAG, "hp_report package check failed, error = %d", code);
        String errorCode = "";
        switch (code) {
            // Each case sends its event at once. The returned name itself is never reported here.
            case -3:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_DEX_META);
                errorCode = "ERROR_PACKAGE_CHECK_DEX_META_CORRUPTED";
                break;
            case -4:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_LIB_META);
                errorCode = "ERROR_PACKAGE_CHECK_LIB_META_CORRUPTED";
                break;
            case -6:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND);
                errorCode = "ERROR_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND";
                break;
            case -5:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND);
                errorCode = "ERROR_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND";
                break;
            case -7:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL);
                errorCode = "ERROR_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL";
                break;
            case -2:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_META_NOT_FOUND);
                errorCode = "ERROR_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND";
                break;
            case -8:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_RES_META);
                errorCode = "ERROR_PACKAGE_CHECK_RESOURCE_META_CORRUPTED";
                break;
            case -9:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT);
                errorCode = "ERROR_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT";
                break;
            case -1:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_SIGNATURE);
                errorCode = "ERROR_PACKAGE_CHECK_SIGNATURE_FAIL";
                break;
            default:
                errorCode = "unknown";
                TinkerLog.w(TAG, "unknown error code for patchCheckFail");
                break;
        }
        return errorCode;
    }

    /**
     * Maps the reason a patch was not taken on to a PATCH_TRY_CHECK id. Codes outside the listed
     * set are dropped with no event and no log. PATCH_TRY_CHECK_OK is never sent from here.
     */
    public static void patchReceiveFailed(int code) {
        switch (code) {
            case -1:
                patch(EventReporter.PATCH_TRY_CHECK_DISABLE);
                break;
            case -2:
                patch(EventReporter.PATCH_TRY_CHECK_NOT_EXIST);
                break;
            case -3:
                patch(EventReporter.PATCH_TRY_CHECK_RUNNING);
                break;
            case -4:
                patch(EventReporter.PATCH_TRY_CHECK_INSERVICE);
                break;
            case -5:
                patch(EventReporter.PATCH_TRY_CHECK_JIT);
                break;
            case -6:
                patch(EventReporter.PATCH_TRY_CHECK_ALREADY_LOAD);
                break;
            case -22:
                patch(EventReporter.PATCH_TRY_CHECK_MEMORY_LIMIT);
                break;
            case -23:
                patch(EventReporter.PATCH_TRY_CHECK_CRASH_LIMIT);
                break;
            case -20:
                patch(EventReporter.PATCH_TRY_CHECK_GOOGLEPLAY);
                break;
            case -21:
                patch(EventReporter.PATCH_TRY_CHECK_ROM_SPACE);
                break;
            case -24:
                patch(EventReporter.PATCH_TRY_CHECK_CONDITION_NOT_SATISFIED);
                break;
            default:
                break;
        }
    }

    /**
     * One exception yields two events: the bare PATCH_EXCEPTION id, then the same id through
     * reportMsg with the cause text.
     */
    public static void patchException(Throwable e) {
        EventReporter.patch(EventReporter.PATCH_EXCEPTION);
        reportMsg(PATCH, PATCH_EXCEPTION, "Tinker Exception:apply tinker occur exception " + Utils.getExceptionCauseString(e));
    }

    /**
     * Only file types 1, 3, 5 and 6 select an extract id. Any other type logs a warning and sends
     * nothing.
     */
    public static void patchExtractFail(int fileType) {
        switch (fileType) {
            case 1:
                EventReporter.patch(EventReporter.PATH_EXTRACT_PATCH_FILE);
                break;
            case 3:
                EventReporter.patch(EventReporter.PATH_EXTRACT_DEX);
                break;
            case 5:
                EventReporter.patch(EventReporter.PATH_EXTRACT_LIB);
                break;
            case 6:
                EventReporter.patch(EventReporter.PATH_EXTRACT_SOURCE);
                break;
            default:
                TinkerLog.w(TAG, "unknown fileType for patchExtractFail");
                break;
        }
    }

    /**
     * Chooses by substring of the exception message. Only the fallback branch sends the cause
     * text, and it goes through reportMsg only, with no plain event first.
     */
    public static void patchDexOptFail(Throwable throwable) {
        if (throwable.getMessage().contains("checkDexOptExist failed")) {
            patch(EventReporter.PATCH_DEXOPT_EXIST);
        } else if (throwable.getMessage().contains("checkDexOptFormat failed")) {
            patch(EventReporter.PATCH_DEXOPT_FORMAT);
        } else {
            reportMsg(EventReporter.PATCH, EventReporter.PATCH_DEXOPT_OTHER, "Tinker Exception:apply tinker occur exception " + Utils.getExceptionCauseString(throwable));
        }
    }

    /**
     * Always sends the result id first, then a cost bucket.
     */
    public static void patchResult(long patchCost, boolean result) {
        if (result) {
            patch(PATCH_SUCC);
        } else {
            patch(PATCH_FAIL);
        }
        TinkerLog.i(TAG, "hp_report report apply cost = %d", patchCost);

        // A negative cost is logged and gets no bucket, though the result event has already gone
        // out.
        if (patchCost < 0) {
            TinkerLog.e(TAG, "hp_report report apply cost failed, invalid cost");
            return;
        }

        // For example, a failed apply taking 7000 ms is above 5000 and at most 10000, so the
        // sequence is 451 then 466.
        if (patchCost <= 5000) {
            patch(result ? PATCH_SUCC_COST_5S_LESS : PATCH_FAIL_COST_5S_LESS);
        } else if (patchCost <= 10000) {
            patch(result ? PATCH_SUCC_COST_10S_LESS : PATCH_FAIL_COST_10S_LESS);
        } else if (patchCost <= 30000) {
            patch(result ? PATCH_SUCC_COST_30S_LESS : PATCH_FAIL_COST_30S_LESS);
        } else if (patchCost <= 60000) {
            patch(result ? PATCH_SUCC_COST_60S_LESS : PATCH_FAIL_COST_60S_LESS);
        } else {
            patch(result ? EventReporter.PATCH_SUCC_COST_OTHER : EventReporter.PATCH_FAIL_COST_OTHER);
        }
    }

    /**
     * Shared by every load-stage helper below.
     */
    public static void load(int evId) {
        report(LOAD, evId);
    }

    /**
     * Picks an id from the Tinker load error code and, for codes -2 and -3, from the message text.
     * For example, code -2 with "checkDexInstall failed" in the message sends only 535. Any other
     * -2 message sends 534 and then 540 with the text.
     */
    public static void loadException(Throwable throwable, int errorCode) {
        boolean hasErrorMsgReported = false;
        switch (errorCode) {
            case -1:
                EventReporter.load(EventReporter.LOAD_UNKNOWN_EXCEPTION);
                break;
            case -2:
                // The substring decides between a check failure and a reflection failure. Case -3
                // applies the same test with "checkResInstall failed".
                if (throwable.getMessage().contains("checkDexInstall failed")) {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_DEX_CHECK);
                    hasErrorMsgReported = true;
                    TinkerLog.e(TAG, "tinker dex check fail:" + throwable.getMessage());
                } else {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_DEX);
                    TinkerLog.e(TAG, "tinker dex reflect fail:" + throwable.getMessage());
                }
                break;
            case -3:
                if (throwable.getMessage().contains("checkResInstall failed")) {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_RESOURCE_CHECK);
                    hasErrorMsgReported = true;
                    TinkerLog.e(TAG, "tinker res check fail:" + throwable.getMessage());
                } else {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_RESOURCE);
                    TinkerLog.e(TAG, "tinker res reflect fail:" + throwable.getMessage());
                }
                break;
            case -4:
                EventReporter.load(EventReporter.LOAD_UNCAUGHT_EXCEPTION);
                break;
            default:
                break;
        }
        // Only the two check-failure branches set the flag. Every other path sends
        // LOAD_EXCEPTION_MSG with the cause text, including unlisted codes, which send nothing
        // else.
        if (!hasErrorMsgReported) {
            reportMsg(LOAD, LOAD_EXCEPTION_MSG, "Tinker Exception:load tinker occur exception " + Utils.getExceptionCauseString(throwable));
        }
    }

    /**
     * Load-stage counterpart of patchCheckFail with the same code meanings. It returns nothing and
     * ignores unlisted codes without logging.
     */
    public static void loadPackageCheckFail(int checkStatus) {
        switch (checkStatus) {
            case -9:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT);
                break;
            case -8:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_RES_META);
                break;
            case -7:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL);
                break;
            case -6:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND);
                break;
            case -5:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND);
                break;
            case -4:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_LIB_META);
                break;
            case -3:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_DEX_META);
                break;
            case -2:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND);
                break;
            case -1:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_SIGNATURE);
                break;
            default:
                break;
        }
    }

    /**
     * Status 0 sends only the success id. Other values outside 0, 1 and 2 send nothing.
     */
    public static void loadInterpretReport(int interpret, Throwable throwable) {
        switch (interpret) {
            case 0:
                load(LOAD_INTERPRET_TYPE_INTERPRET_OK);
                break;
            case 2:
                load(LOAD_INTERPRET_INTERPRET_COMMAND_ERROR);

                // Unlike status 1, status 2 gets the plain event before this message event, so its
                // id appears twice.
                reportMsg(LOAD, LOAD_INTERPRET_INTERPRET_COMMAND_ERROR, "Tinker Exception:interpret occur exception " + Utils.getExceptionCauseString(throwable));
                break;
            case 1:
                // Status 1 sends only the message event, never a plain 530.
                reportMsg(LOAD, LOAD_INTERPRET_GET_INSTRUCTION_SET_ERROR, "Tinker Exception:interpret occur exception " + Utils.getExceptionCauseString(throwable));
                break;
            default:
                break;
        }
    }

    /**
     * Only file types 3, 5 and 6 have an id. Any other type is ignored silently.
     */
    public static void loadFileMisMatch(int fileType) {
        switch (fileType) {
            case 3:
                load(LOAD_PATCH_MISMATCH_DEX);
                break;
            case 5:
                load(LOAD_PATCH_MISMATCH_LIB);
                break;
            case 6:
                load(LOAD_PATCH_MISMATCH_RESOURCE);
                break;

        }
    }

    /**
     * Each of types 1 to 6 has an id, with type 4 meaning the missing dexopt file. Other types are
     * ignored.
     */
    public static void loadFileNotFound(int fileType) {
        switch (fileType) {
            case 1:
                load(LOAD_PATCH_MISSING_PATCH_FILE);
                break;
            case 2:
                load(LOAD_PATCH_MISSING_PATCH_INFO);
                break;
            case 3:
                load(LOAD_PATCH_MISSING_DEX);
                break;
            case 5:
                load(LOAD_PATCH_MISSING_LIB);
                break;
            case 6:
                load(LOAD_PATCH_MISSING_RES);
                break;
            case 4:
                load(EventReporter.LOAD_PATCH_MISSING_DEX_OPT);
                break;
            default:
                break;
        }
    }

    /**
     * For example, 800 ms is above 500 and at most 1000, so the sequence is 500 then 551. A
     * negative cost sends only 500 and logs an error.
     */
    public static void loadSuccess(long loadCost) {
        load(LOAD_SUCCESS);

        if (loadCost < 0) {
            TinkerLog.e(TAG, "hp_report report load cost failed, invalid cost");
            return;
        }

        if (loadCost <= 500) {
            load(LOAD_SUCC_COST_500_LESS);
        } else if (loadCost <= 1000) {
            load(LOAD_SUCC_COST_1000_LESS);
        } else if (loadCost <= 3000) {
            load(LOAD_SUCC_COST_3000_LESS);
        } else if (loadCost <= 5000) {
            load(LOAD_SUCC_COST_5000_LESS);
        } else {
            load(LOAD_SUCC_COST_OTHER);
        }
    }

    /**
     * ShareTinkerInternals.isVmArt chooses between the ART and Dalvik crash ids.
     */
    public static void onXposedCrash() {
        if (ShareTinkerInternals.isVmArt()) {
            load(LOAD_CRASH_CAUSE_XPOSED_ART);
        } else {
            load(LOAD_CRASH_CAUSE_XPOSED_DALVIK);
        }
    }
}
