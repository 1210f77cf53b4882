// Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt): no payment goes through; each order
// answers "cancelled by the user" (6001) unless a test has set another answer with answerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that later payments answer (Alipay's 9000 is a paid order). */
    public static void answerForTest(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = sResultStatus;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付失败");
        result.put("result", "");
        return result;
    }
}
