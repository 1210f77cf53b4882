/*
 * Packs a common-fields message, an optional event message and a business payload (a message or
 * raw bytes) into one AntTrackerAllFieldsPB; doRender returns it serialized, Base64-encoded and
 * ended with $$. Before serializing, the common-fields object is filled in place with context,
 * network and device values, and an empty appId on the event is filled, so the caller's messages
 * are changed. decodeSchema works the other way on stored text. It splits the text on $$, decrypts
 * items marked with 1_, parses each one and repacks them all into one Base64-encoded
 * AntTrackerReportDatasPB.
 */
package com.alipay.mobile.common.logging.render;

import android.text.TextUtils;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.alipay.anttracker.common.AntTrackerAllFieldsPB;
import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.anttracker.common.AntTrackerReportDatasPB;
import com.alipay.fulllink.msg.ProtobufUtil;
import com.alipay.mobile.common.logging.api.DeviceInfo;
import com.alipay.mobile.common.logging.api.IRender;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.encrypt.LogEncryptClient;
import com.alipay.mobile.common.logging.helper.DeviceHWRenderHelper;
import com.alipay.mobile.common.logging.strategy.LogStrategyManager;
import com.alipay.mobile.common.logging.strategy.StoreFloodManager;
import com.alipay.mobile.common.logging.util.Base64;
import com.alipay.mobile.common.logging.util.DeviceUtil;
import com.alipay.mobile.common.logging.util.NetUtil;
import com.squareup.wire.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;

import okio.ByteString;

public class SchemaRender implements IRender {

    /**
     * Only one of bizMessage and bizBytes is set, depending on which constructor ran; buildPayload
     * checks bizBytes first.
     */
    private Message commonMessage;
    private Message eventMessage;
    private Message bizMessage;
    private byte[] bizBytes;

    private SchemaRender(Message commonMessage, Message eventMessage, Message bizMessage) {
        this.commonMessage = commonMessage;
        this.eventMessage = eventMessage;
        this.bizMessage = bizMessage;
    }

    /**
     * Factory for a business payload given as a message. The messages are serialized only when
     * doRender runs, so later changes to them show up in the output.
     */
    public static SchemaRender create(Message commonMessage, Message eventMessage, Message bizMessage) {
        return new SchemaRender(commonMessage, eventMessage, bizMessage);
    }

    /**
     * Sets appId through reflection only when the field is null or its string form is empty. It
     * takes the context param appID and, when that is empty, the storage param. The field must be
     * declared on the message's own class, and any reflection failure is swallowed, leaving the
     * message unchanged.
     */
    private static void fillAppId(Message eventMessage) {
        if(eventMessage == null) {
            return;
        }
        try {
            Field field = eventMessage.getClass().getDeclaredField("appId");
            if (field.get(eventMessage) == null || TextUtils.isEmpty(String.valueOf(field.get(eventMessage)))) {
                String appID = LoggerFactory.getLogContext().getContextParam("appID");
                field.set(eventMessage, TextUtils.isEmpty(appID) ? LoggerFactory.getLogContext().getStorageParam("appID"):appID);
            }
        }catch (Throwable t){
            //ignored
        }
    }

    @Override
    public String doRender() {
        // Any failure while building or encoding is logged and turned into an empty string, so
        // callers never see an exception, and in that case no $$ terminator is added.
        try {
            return Base64.encode(buildPayload()) + "$$";
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("SchemaRender", "doRender ex: " + e.toString(), e);
        }
        return "";
    }


    public static SchemaRender create(Message commonMessage, Message eventMessage, byte[] bizBytes) {
        return new SchemaRender(commonMessage, eventMessage, bizBytes);
    }

    private byte[] buildPayload(){
        // Common fields are filled and appId is set before the event message is serialized, so
        // both changes reach the output bytes.
        AntTrackerCommonFieldsPB commonFields = setCommonFields(this.commonMessage);
        fillAppId(eventMessage);
        AntTrackerAllFieldsPB allFields = new AntTrackerAllFieldsPB();
        allFields.commonFields = commonFields;
        if (this.eventMessage != null) {
            allFields.eventFields = ByteString.of(ProtobufUtil.toBytes(this.eventMessage));
        } else {
            allFields.eventFields = null;
        }
        // Raw bytes take precedence over a business message; with neither, bizFields stays null.
        if (this.bizBytes != null) {
            allFields.bizFields = ByteString.of(this.bizBytes);
        } else if (this.bizMessage != null) {
            allFields.bizFields = ByteString.of(ProtobufUtil.toBytes(this.bizMessage));
        } else {
            allFields.bizFields = null;
        }

        byte[] buffer = ProtobufUtil.toBytes(allFields);
        int len = buffer.length;
        String bizType = commonFields.bizType;
        return buffer;
    }

    private SchemaRender(Message commonMessage, Message eventMessage, byte[] bizBytes) {
        this.commonMessage = commonMessage;
        this.eventMessage = eventMessage;
        this.bizBytes = bizBytes;
    }

    /**
     * Casts the message, so it must be an AntTrackerCommonFieldsPB. A wrong type, a null message,
     * a null sampleLevel or any failing getter is logged and makes the method return null. The
     * same object is updated and returned: eventTime is kept only when it is already positive, and
     * the other fields below are overwritten on each call.
     */
    private static AntTrackerCommonFieldsPB setCommonFields(Message commonMsg) {
        try {
            AntTrackerCommonFieldsPB commonFieldsPB = (AntTrackerCommonFieldsPB) commonMsg;
            if(commonFieldsPB.eventTime == null || commonFieldsPB.eventTime <= 0) {
                commonFieldsPB.eventTime = System.currentTimeMillis();
            }
            commonFieldsPB.logTime = System.currentTimeMillis();
            commonFieldsPB.platformId = LoggerFactory.getLogContext().getProductId();
            commonFieldsPB.clientVersion = LoggerFactory.getLogContext().getProductVersion();
            commonFieldsPB.clientId = LoggerFactory.getLogContext().getClientId();
            commonFieldsPB.sessionId = LoggerFactory.getLogContext().getSessionId();
            commonFieldsPB.userId = LoggerFactory.getLogContext().getUserId();
            // The sample rate comes from the strategy for this biz type at the message's own
            // sampleLevel, which must therefore be set before rendering.
            commonFieldsPB.sampleRate = Integer.valueOf(LogStrategyManager.getInstance().getHitTestRate(commonFieldsPB.bizType, commonFieldsPB.sampleLevel.intValue()));
            commonFieldsPB.sysVersion = Build.VERSION.getRELEASE();
            commonFieldsPB.sysType = "android";
            commonFieldsPB.netType = NetUtil.getNetworkTypeOptimizedV2AfterStartup(LoggerFactory.getLogContext().getApplicationContext());
            commonFieldsPB.carrier = NetUtil.getCarrier(LoggerFactory.getLogContext().getApplicationContext());
            commonFieldsPB.deviceModel = Build.getMODEL();
            commonFieldsPB.channelId = LoggerFactory.getLogContext().getChannelId();
            commonFieldsPB.utdid = LoggerFactory.getLogContext().getDeviceId();
            commonFieldsPB.language = LoggerFactory.getLogContext().getLanguage();
            commonFieldsPB.cpuCoreNum = DeviceHWRenderHelper.getNumCoresOfCPUAfterStartup();
            commonFieldsPB.cpuMaxFreq = DeviceHWRenderHelper.getCPUMaxFreqMHzAfterStartup();
            commonFieldsPB.totalMem = (int)DeviceHWRenderHelper.getTotalMemAfterStartup(LoggerFactory.getLogContext().getApplicationContext());
            commonFieldsPB.hpVersion = LoggerFactory.getLogContext().getHotpatchVersion();
            commonFieldsPB.hpDesc = LoggerFactory.getLogContext().getHotpatchDesc();
            commonFieldsPB.hpBundleVersion = LoggerFactory.getLogContext().getHotpatchBundleVersion();
            commonFieldsPB.resolution = DeviceInfo.getResolutionAfterStartup(LoggerFactory.getLogContext().getApplicationContext());
            commonFieldsPB.processName = LoggerFactory.getProcessInfo().getProcessAlias();
            // The sequence id comes from the same BaseRender counter that LinkPerformanceRender
            // uses, so both kinds of record draw from one sequence.
            commonFieldsPB.seqId = Long.valueOf(BaseRender.nextSequenceId());
            commonFieldsPB.adId = DeviceUtil.getAndroidId(LoggerFactory.getLogContext().getApplicationContext());
            commonFieldsPB.innerVersion = LoggerFactory.getLogContext().getReleaseCode();
            commonFieldsPB.timeZone = TimeZone.getDefault().getID();
            commonFieldsPB.voiceOver = DeviceInfo.getInstance(LoggerFactory.getLogContext().getApplicationContext()).getIsAccessibilityEnabled();
            commonFieldsPB.romVersion = LoggerFactory.getDeviceProperty().getRomVersion();
            commonFieldsPB.brand = LoggerFactory.getDeviceProperty().getBrandName();
            return commonFieldsPB;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("SchemaRender", "setCommonFields ex:" + e, e);
        }
        return null;
    }


    /**
     * 解密schema数据
     */
    public static String decodeSchema(String totalData, File itemFile, String extra) {
        // Without an encryption client, the input is returned untouched, with no splitting or
        // repacking.
        LogEncryptClient logEncryptClient = LoggerFactory.getLogContext().getLogEncryptClient();
        if (logEncryptClient == null) {
            return totalData;
        }
        // Splits on the literal $$ that doRender appends. String.split drops trailing empty pieces
        // and the loop skips other empty ones, so "A$$1_B$$" yields the two items A and 1_B.
        String[] itemDatas = totalData.split("\\$\\$");
        int size = itemDatas.length;
        try {
            AntTrackerReportDatasPB allDatas = new AntTrackerReportDatasPB();
            allDatas.pdatas = new ArrayList<AntTrackerAllFieldsPB>();
            for(int i=0;i<size;i++) {
                String itemData = itemDatas[i];
                if (TextUtils.isEmpty(itemData)) {
                    continue;
                }
                AntTrackerAllFieldsPB report = null;
                // Items prefixed with 1_ are decrypted after the two-character prefix is removed,
                // then Base64-decoded and parsed; a failure here drops only that item. Unprefixed
                // items are decoded and parsed directly, and a failure there aborts the whole
                // batch, which then returns an empty string.
                if (itemData.startsWith("1_")) {
                    try {
                        String decData = logEncryptClient.decrypt(itemData.substring(2));
                        if (!TextUtils.isEmpty(decData)) {
                            report = (AntTrackerAllFieldsPB) ProtobufUtil.parseFrom(AntTrackerAllFieldsPB.class, Base64.decode(decData));
                        }
                    }catch (Throwable t) {
                        t.toString();
                        itemFile.getName();
                    }
                } else {
                    report = (AntTrackerAllFieldsPB) ProtobufUtil.parseFrom(AntTrackerAllFieldsPB.class, Base64.decode(itemData));
                }
                if (report != null) {
                    //每一个数据中都加上
                    if (StoreFloodManager.getInstance().getDelayUploadConfig().isFloodRateEnabled()) {
                        report.commonFields.floodRate = StoreFloodManager.getInstance().getFloodRate(report.commonFields.bizType);
                    }
                    if (!TextUtils.isEmpty(extra) && extra.contains("floodDischarge")) {
                        report.commonFields.floodEvent = extra;
                    }
                    allDatas.pdatas.add(report);
                }
            }
            // The whole batch becomes one Base64 string with no $$ terminator. If no item parsed,
            // it encodes a message whose list is empty.
            return Base64.encode(ProtobufUtil.toBytes(allDatas));
        } catch (Throwable e2) {
            LoggerFactory.getTraceLogger().warn("SchemaRender", "decodeSchema ex2:" + e2, e2);
        }
        return "";
    }
}
