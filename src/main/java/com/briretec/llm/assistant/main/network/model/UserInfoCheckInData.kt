/*
 * Request model for the platform user info check, which also attaches the app key, app version and
 * OS release as data params.
 */
package com.briretec.llm.assistant.main.network.model

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.DianApiInData

class UserInfoCheckInData : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.platform.user.info.check"
        VERSION_2 = "1.0"
        // Among these request models, only this one turns NEED_ECODE on.
        NEED_ECODE = true
        // These values are read from GlobalConfig and Build when the object is constructed, not
        // when the request is sent.
        addDataParam("appKey", GlobalConfig.getAppKey())
        addDataParam("appVersion", GlobalConfig.getVersion())
        addDataParam("osVersion",Build.VERSION.getRELEASE())
    }
}
