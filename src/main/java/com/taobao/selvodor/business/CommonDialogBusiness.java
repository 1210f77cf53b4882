/*
 * Requests the data for a DX-type common alert on a doctor page. The stored doctor id, the page
 * route and any caller extras go into one map, which is sent as a JSON string. Fixed scene, dialog
 * and paging params and the app and OS versions are sent alongside it.
 */
package com.taobao.selvodor.business;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.storage.DoctorStorage;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class CommonDialogBusiness extends BaseRemoteBusiness {
    public static final String API_GET_DX_DIALOG_DATA = "mtop.briretec.mobile.app.card.getCommonData";
    public static final int s_RT_GET_DX_DIALOG_DATA = 11;

    /**
     * Lombok's SneakyThrows rethrows any checked exception from the calls below without a throws
     * clause.
     */
    @SneakyThrows
    public RemoteBusiness getDxDialogData(String page, Map otherExtensions) {
        DianApiInData inData = new DianApiInData();
        inData.setNEED_ECODE(true);
        Map extensions = new HashMap();
        extensions.put("doctorId", DoctorStorage.getInstance().getDoctorId());
        extensions.put("pageRoute", page);
        // Added last, so a caller key named doctorId or pageRoute overwrites the value put above;
        // a null map makes HashMap.putAll throw NullPointerException.
        extensions.putAll(otherExtensions);
        inData.setAPI_NAME(API_GET_DX_DIALOG_DATA);
        inData.setVERSION("1.0");
        inData.addDataParam("sceneType", "doctorPageCommonAlert");
        inData.addDataParam("dialogType", "DX");
        // Both pageNo and page are sent as 1.
        inData.addDataParam("pageNo", "1");
        inData.addDataParam("page", "1");
        inData.addDataParam("appVersion", GlobalConfig.getVersion());
        inData.addDataParam("osVersion", Build.VERSION.getRELEASE());
        // The whole map travels as one JSON string param, e.g. {"doctorId":…,"pageRoute":"home"}
        // for page "home" and an empty extras map.
        inData.addDataParam("extensions", JSONObject.toJSONString(extensions));
        return startRequest(inData, JSONObject.class, s_RT_GET_DX_DIALOG_DATA);
    }
}
