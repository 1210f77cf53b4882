/*
 * Requests the client .so configuration for bizType "advisory_live" and parses the reply into
 * SoConfigOutdata, handing the result to the caller's listener.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.SoConfigOutdata;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class SoBussiness extends BaseRemoteBusiness{
    public static final String API_GET_SO_CONFIG = "mtop.briretec.common.media.client.so.config.get";


    public  RemoteBusiness getSoConfig(IRemoteBusinessRequestListener remoteBusinessRequestListener) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_SO_CONFIG);
        inData.setVERSION("1.0");
        inData.addDataParam("bizType", "advisory_live");
        // Sends GET through the base class, passing the input object itself as the option
        // parameter; unlike the other request classes here, it does not set NEED_ECODE.
        return startRequest(inData, SoConfigOutdata.class, -84469844, inData, remoteBusinessRequestListener);
    }


}
