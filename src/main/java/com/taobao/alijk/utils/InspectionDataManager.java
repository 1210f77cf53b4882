package com.taobao.alijk.utils;

import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.selvodor.model.UserInfo;

/**
 * The signed-in inspector's data the pages show: the account from the login, the unit from the
 * checked user info.
 */
public class InspectionDataManager {
    private static final InspectionDataManager sInstance = new InspectionDataManager();

    private InspectionDataManager() {
    }

    public static InspectionDataManager getInstance() {
        return sInstance;
    }

    public String getUserAccount() {
        return UserInfo.getInstance().getUserName();
    }

    public String getUserUnitName() {
        UserInfoCheckOutData data = DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull();
        return data == null ? null : data.hospitalName;
    }
}
