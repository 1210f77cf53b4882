/*
 * Sends the home-page user info check with the app key, app version and OS release. It returns the
 * RemoteBusiness whose result class is UserInfoCheckOutData.
 */
package com.taobao.selvodor.business;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import lombok.SneakyThrows;

public class HomeInfoBusiness extends BaseRemoteBusiness {

    private static final String USER_INFO_CHECK = "mtop.briretec.doctor.llm.platform.user.info.check";
    public static final int s_RT_USER_INFO_CHECK = 1;

    /**
     * SneakyThrows lets checked exceptions from the calls below escape undeclared; sceneType is
     * fixed to doctorHomePage and extensions is sent blank rather than left out.
     */
    @SneakyThrows
    public RemoteBusiness getUserInfoCheck() {
        DianApiInData inData = new DianApiInData();
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        inData.setAPI_NAME(USER_INFO_CHECK);
        inData.addDataParam("appKey", GlobalConfig.getAppKey());
        inData.addDataParam("appVersion", GlobalConfig.getVersion());
        inData.addDataParam("osVersion", Build.VERSION.getRELEASE());
        inData.addDataParam("sceneType", "doctorHomePage");
        inData.addDataParam("extensions", "");
        return startRequest(inData, UserInfoCheckOutData.class, s_RT_USER_INFO_CHECK);
    }
}
