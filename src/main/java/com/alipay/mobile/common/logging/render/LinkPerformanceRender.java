/*
 * Builds one text log record that starts with the literal D-LM and ends with $$, with columns
 * appended in a fixed order through LoggingUtil.appendParam. renderCommonPb takes its business
 * columns from the field map that LinkTransactionService extracts from a wire Message.
 * renderFullLink leaves those columns empty and appends a caller-given full-link string at the
 * end. Both fill the same context, device and hardware columns, take a sequence id from
 * BaseRender, and write a sample rate: the smaller of the strategy's hit rate and a maximum, with
 * 1000 as the fallback.
 */
package com.alipay.mobile.common.logging.render;

import android.text.TextUtils;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.alipay.fulllink.msg.FieldInfo;
import com.alipay.mobile.common.logging.api.DeviceInfo;
import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.LogEvent;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.abtest.AbtestInfoGetter;
import com.alipay.mobile.common.logging.helper.DeviceHWRenderHelper;
import com.alipay.mobile.common.logging.process.LinkTransactionService;
import com.alipay.mobile.common.logging.strategy.LogStrategyManager;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.common.logging.util.NetUtil;
import com.squareup.wire.Message;

import java.util.Map;

public class LinkPerformanceRender extends BaseRender {

    /**
     * LinkMessage的索引
     */
    public static int bizTypeIndex = 1;
    /**
     * With bizTypeIndex, these are keys into the field map. Keys 1 to 7 have fixed roles, and any
     * key above maxRateIndex becomes a trailing column in renderCommonPb. The fields are static
     * and non-final, so changing one shifts the lookups in both renderCommonPb and getMinHitRate.
     */
    public static int sequenceIndex = 2;
    public static int spmIndex = 3;
    public static int abtestKeyIndex = 4;
    public static int bizFieldIndex = 5;
    public static int deviceFieldIndex = 6;
    public static int maxRateIndex = 7;

    public LinkPerformanceRender(LogContext logContext) {
        super (logContext);
    }

    /**
     * Returns null for a null message or an empty field map. Keys 2 to 6 are read below without a
     * null check, so a map lacking one of them throws NullPointerException to the caller.
     */
    public final String renderCommonPb(Message commonObj) throws Throwable {
        if (commonObj == null) {
            return null;
        }
        Map<Integer, FieldInfo> filedMap = LinkTransactionService.getFieldMap(commonObj);
        if (filedMap == null || filedMap.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("D-LM");
        LoggingUtil.appendParam(sb, "c");
        String bizType = LinkTransactionService.getBizTypeFromMessage(commonObj);
        LoggingUtil.appendParam(sb, bizType);
        // The stored sequence value is written plus one, so an intValue of 0 becomes the column
        // "1". getMinHitRate adds the same one before asking the strategy, so the two must stay
        // aligned.
        LoggingUtil.appendParam(sb, String.valueOf(filedMap.get(Integer.valueOf(sequenceIndex)).intValue + 1));
        LoggingUtil.appendParam(sb, "1");
        LoggingUtil.appendParam(sb, LoggingUtil.getNowTime());
        LoggingUtil.appendParam(sb, this.logContext.getProductId());
        LoggingUtil.appendParam(sb, this.logContext.getProductVersion());
        LoggingUtil.appendParam(sb, this.logContext.getProductVersion());
        LoggingUtil.appendParam(sb, this.logContext.getChannelId());
        LoggingUtil.appendParam(sb, this.logContext.getSourceId());
        LoggingUtil.appendParam(sb, this.logContext.getHotpatchVersion());
        // This empty column keeps every later column at its fixed position; the same holds for the
        // empty value appended after the hit rate.
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, this.logContext.getUserId());
        LoggingUtil.appendParam(sb, this.logContext.getSessionId());
        LoggingUtil.appendParam(sb, filedMap.get(Integer.valueOf(spmIndex)).stringValue);
        LoggingUtil.appendParam(sb, filedMap.get(Integer.valueOf(abtestKeyIndex)).stringValue);
        AbtestInfoGetter abtestInfoGetter = this.logContext.getAbtestInfoGetter();
        String logForSpmID = "";
        // The abtest log is looked up only when a getter exists and the abtest key is non-empty. A
        // missing getter, an empty result or any exception leaves an empty string, so the column
        // is always written and the record keeps its shape.
        try {
            String stringValue = filedMap.get(Integer.valueOf(abtestKeyIndex)).stringValue;
            if (!(abtestInfoGetter == null || TextUtils.isEmpty(stringValue))) {
                logForSpmID = abtestInfoGetter.getLogForSpmID(stringValue);
                if (TextUtils.isEmpty(logForSpmID)) {
                    logForSpmID = "";
                }
            }
        } catch (Throwable e) {
            // ignored, an empty abtest log is appended
        }
        LoggingUtil.appendParam(sb, logForSpmID);
        LoggingUtil.appendParam(sb, filedMap.get(Integer.valueOf(bizFieldIndex)).stringValue);
        LoggingUtil.appendParam(sb, String.valueOf(getMinHitRate(filedMap)));
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, this.logContext.getClientId());
        LoggingUtil.appendParam(sb, this.logContext.getDeviceId());
        String deviceField = filedMap.get(Integer.valueOf(deviceFieldIndex)).stringValue;
        LoggingUtil.appendParam(sb, deviceField);
        LoggingUtil.appendParam(sb, Build.getMANUFACTURER());
        LoggingUtil.appendParam(sb, Build.getMODEL());
        LoggingUtil.appendParam(sb, Build.VERSION.getRELEASE());
        LoggingUtil.appendParam(sb, NetUtil.getNetworkTypeOptimized(this.logContext.getApplicationContext()));
        LoggingUtil.appendParam(sb, this.logContext.getLanguage());
        LoggingUtil.appendParam(sb, DeviceInfo.getInstance(this.logContext.getApplicationContext()).getResolution());
        LoggingUtil.appendParam(sb, String.valueOf(DeviceHWRenderHelper.getNumCoresOfCPU()) + "-" + String.valueOf(DeviceHWRenderHelper.getCPUMaxFreqMHz()) + "-" + String.valueOf(DeviceHWRenderHelper.getTotalMem(this.logContext.getApplicationContext())));
        LoggingUtil.appendParam(sb, BaseRender.nextSequenceId());
        // Trailing columns run from key 8 up to the map size, which assumes the keys are
        // contiguous. A map of size 9 appends keys 8 and 9, but a gap would reach a missing key
        // and throw NullPointerException.
        for (int i = maxRateIndex + 1; i <= filedMap.size(); i++) {
            LoggingUtil.appendParam(sb, filedMap.get(Integer.valueOf(i)).stringValue);
        }
        // Only the length is traced, and it is taken before the $$ terminator is added, so it is
        // two characters short of the returned string.
        LoggerFactory.getTraceLogger().info("LinkTransactionService", "commonPB_perf: " + sb.length());
        sb.append("$$");
        return sb.toString();
    }

    /**
     * Get the hit rate for biz.
     *
     * @return biz hit rate
     */
    private static int getMinHitRate(Map<Integer, FieldInfo> fieldMap) {
        // Takes the smaller of two rates: the strategy's hit rate for the biz type at level
        // sequence plus one, and the maximum stored under maxRateIndex. For 300 and 500 it returns
        // 300. A negative value on either side, a missing key or any other exception gives 1000,
        // so the method never throws.
        try {
            int maxHitRate = fieldMap.get(Integer.valueOf(maxRateIndex)).intValue;
            int logHitRate = Integer.valueOf(LogStrategyManager.getInstance().getHitTestRate(fieldMap.get(Integer.valueOf(bizTypeIndex)).stringValue, fieldMap.get(Integer.valueOf(sequenceIndex)).intValue + 1));
            return (logHitRate < 0 || maxHitRate < 0) ? 1000 : logHitRate < maxHitRate ? logHitRate : maxHitRate;
        } catch (Throwable e) {
            return 1000;
        }
    }

    /**
     * Returns null only for a null fullLink. The layout mirrors renderCommonPb, but the biz type
     * is fixed to fulllink and the sequence column to 2. The SPM, abtest, biz and device-field
     * columns are empty, no field-map columns are written, and the payload goes last through
     * appendMergeParam.
     */
    public final String renderFullLink(String fullLink, int maxRate) throws Throwable {
        if (fullLink == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("D-LM");
        LoggingUtil.appendParam(sb, "c");
        String bizType = "fulllink";
        LoggingUtil.appendParam(sb, bizType);
        LoggingUtil.appendParam(sb, "2");
        LoggingUtil.appendParam(sb, "1");
        LoggingUtil.appendParam(sb, LoggingUtil.getNowTime());
        LoggingUtil.appendParam(sb, this.logContext.getProductId());
        LoggingUtil.appendParam(sb, this.logContext.getProductVersion());
        LoggingUtil.appendParam(sb, this.logContext.getProductVersion());
        LoggingUtil.appendParam(sb, this.logContext.getChannelId());
        LoggingUtil.appendParam(sb, this.logContext.getSourceId());
        LoggingUtil.appendParam(sb, this.logContext.getHotpatchVersion());
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, this.logContext.getUserId());
        LoggingUtil.appendParam(sb, this.logContext.getSessionId());
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, String.valueOf(getFullLinkHitRate(maxRate)));
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, this.logContext.getClientId());
        LoggingUtil.appendParam(sb, this.logContext.getDeviceId());
        LoggingUtil.appendParam(sb, "");
        LoggingUtil.appendParam(sb, Build.getMANUFACTURER());
        LoggingUtil.appendParam(sb, Build.getMODEL());
        LoggingUtil.appendParam(sb, Build.VERSION.getRELEASE());
        LoggingUtil.appendParam(sb, NetUtil.getNetworkTypeOptimized(this.logContext.getApplicationContext()));
        LoggingUtil.appendParam(sb, this.logContext.getLanguage());
        LoggingUtil.appendParam(sb, DeviceInfo.getInstance(this.logContext.getApplicationContext()).getResolution());
        LoggingUtil.appendParam(sb, String.valueOf(DeviceHWRenderHelper.getNumCoresOfCPU()) + "-" + String.valueOf(DeviceHWRenderHelper.getCPUMaxFreqMHz()) + "-" + String.valueOf(DeviceHWRenderHelper.getTotalMem(this.logContext.getApplicationContext())));
        LoggingUtil.appendParam(sb, BaseRender.nextSequenceId());
        LoggingUtil.appendMergeParam(sb, fullLink);
        // Unlike renderCommonPb, the whole record is traced here, still without the $$ terminator.
        LoggerFactory.getTraceLogger().info("LinkTransactionService", "fulllink_perf: " + sb.toString());
        sb.append("$$");
        return sb.toString();
    }

    /**
     * Get the hit rate for fulllink.
     *
     * @return fulllink hit rate
     */
    private static int getFullLinkHitRate(int maxRate) {
        // Looks up the strategy rate for the fixed fulllink type at the INFO level number and caps
        // it by maxRate: a strategy rate of 200 with maxRate 100 gives 100. A negative value on
        // either side, or any exception, gives 1000.
        try {
            int hitRate = Integer.valueOf(LogStrategyManager.getInstance().getHitTestRate("fulllink", LogEvent.Level.INFO.levelInt));
            return (hitRate < 0 || maxRate < 0) ? 1000 : hitRate < maxRate ? hitRate : maxRate;
        } catch (Throwable e) {
            return 1000;
        }
    }

}
