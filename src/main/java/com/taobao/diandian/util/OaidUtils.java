/*
 * Reports an app event together with the device's OAID and Android ID, both to a server API
 * through OAIDBusiness and to BDConvert through BytedanceAdUtil.reportRegister. reportOAID waits
 * for a non-empty OAID through PollingExecutor.waitOaidReady. It then runs reportOaidInternal,
 * which sends the server report first and the BDConvert registration second. initOaid asks
 * UTAnalytics to fetch the OAID when none is stored yet.
 */
package com.taobao.diandian.util;

import android.text.TextUtils;

import com.alibaba.analytics.core.SimpleVariables;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.orange.OrangeConfig;
import com.ut.mini.UTAnalytics;

public class OaidUtils {

    private static final String TAG = "OaidUtils";

    public static void reportOaidInternal(String eventType) {
        doReportTask(eventType);
    }

    public static void doReport(String eventType) {
        AHLog.Logi(TAG, "doReport:" + eventType);
        new OAIDBusiness().report(eventType, null);
    }

    /**
     * The limit is the "oaidEnableLevel" key, which defaults to "2"; unparsable text becomes 0.
     * With the default, levels 1 and 2 go ahead and level 3 does not.
     */
    public static void initOaid(int intervalLevel) {
        int value = StringUtils.parserInt(OrangeConfig.getInstance().getConfig("briretec_aichat_main",
                "oaidEnableLevel", "2"));
        if (intervalLevel <= value) {
            // The request is skipped when an OAID is already present, so repeated calls do not ask
            // again.
            if (TextUtils.isEmpty(SimpleVariables.getInstance().getOaid())) {
                AHLog.Logi(TAG, "agreeToGetOaid");
                UTAnalytics.getInstance().agreeToGetOaid();
            }
        }
    }


    private static void doReportTask(String eventType) {
        doReport(eventType);
        BytedanceAdUtil.reportRegister(eventType);
    }

    public static void reportOAID(String eventType) {
        AHLog.Logi(TAG, "reportOAID:" + eventType);
        // If the OAID does not appear before the polling time limit, the action is dropped and
        // neither report is sent.
        PollingExecutor.waitOaidReady(new PollingExecutor.Action() {
            @Override
            public void run() {
                OaidUtils.reportOaidInternal(eventType);
            }
        });
    }


    public static class OAIDBusiness extends BaseRemoteBusiness {

        private static final String API_NAME = "mtop.briretec.doctor.llm.app.event.log.collect"; //mtop api名称
        public static final int s_REQ_CODE = 0x1001;

        /**
         * Builds a version 1.0 request with the appEventType, oaid and android parameters, reading
         * the identifiers when it is called. doReport calls this without waiting for the OAID, so
         * the oaid value may be empty.
         */
        public RemoteBusiness report(String eventType, IRemoteBusinessRequestListener callback) {
            DianApiInData mtopInData = new DianApiInData();
            mtopInData.setNEED_ECODE(false);
            mtopInData.setAPI_NAME(API_NAME);
            mtopInData.setVERSION("1.0");
            mtopInData.addDataParam("appEventType", eventType);
            mtopInData.addDataParam("oaid", SimpleVariables.getInstance().getOaid());
            mtopInData.addDataParam("android", AHDeviceInfoUtils.getAndroidId());
            // The request carries code s_REQ_CODE and the caller's listener, which doReport passes
            // as null.
            return startRequest(mtopInData, null, s_REQ_CODE, null, callback);
        }

    }
}
