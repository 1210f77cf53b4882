/*
 * Request class used by AhMtopAbility. startRequest only forwards to BaseRemoteBusiness, and
 * AH_COMMON_ERROR is a message saying the reply could not be converted to JSON.
 */
package com.briretec.dinamicX.dxeventchain;

import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class AhMtopBusiness extends BaseRemoteBusiness {

    public static final String AH_COMMON_ERROR = "返回值转换成Json失败";

    @Override
    public RemoteBusiness startRequest(DianApiInData inData, Class<?> clazz, int what) {

        return super.startRequest(inData, clazz, what);
    }
}
