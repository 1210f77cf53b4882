/*
 * Issues the risk-check call with no data params, only the API name, version 1.0 and NEED_ECODE
 * on, and returns the RemoteBusiness whose result class is CheckRisksOutData.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.CheckRisksOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class CheckRisksBusiness extends BaseRemoteBusiness {

    private static final String CHECK_RISKS = "mtop.briretec.account.doctor.checkRisks";

    public static final int s_RT_CHECK_RISKS = 50;

    /**
     * Takes no arguments, so every call sends an identical request under request type 50.
     */
    public RemoteBusiness checkRisks() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(CHECK_RISKS);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        return startRequest(inData, CheckRisksOutData.class, s_RT_CHECK_RISKS);
    }
}
