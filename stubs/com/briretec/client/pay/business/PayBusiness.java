// Stand-in for the app's Alipay payment module (billing service, not rebuilt): asks the server stand-in for the
// user's bound pay account; with no such API there the answer is an error (no account bound).
package com.briretec.client.pay.business;

import com.briretec.client.pay.business.out.UserAccountOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;

public class PayBusiness extends BaseRemoteBusiness {
    public static final String API_PAY_ACCOUNT = "mtop.briretec.pay.account.get";

    public RemoteBusiness getPayAccountInfo() {
        DianApiInData in = new DianApiInData();
        in.setAPI_NAME(API_PAY_ACCOUNT);
        in.setVERSION("1.0");
        return startRequest(in, UserAccountOutData.class, 0);
    }
}
