package com.briretec.aichat.module;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.selvodor.business.BaseRemoteBusiness;

/**
 * Asks the server whether the signed-in user may use the debug tools; only a success answer allows them.
 */
public class DebugModel extends BaseRemoteBusiness {

    private static final String API_DEBUG_CHECK = "mtop.briretec.doctor.llm.debug.check";

    public static final int s_RT_DEBUG_CHECK = 1;

    public void requestDebug(IRemoteBusinessRequestListener listener) {
        setRemoteBusinessRequestListener(listener);
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_DEBUG_CHECK);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        startRequest(inData, null, s_RT_DEBUG_CHECK);
    }
}
