package com.uc.platform.base.service.apkinfo;

import com.uc.platform.base.service.IService;

/** Describes the installed app to the platform. */
public interface IApkInfoService extends IService {
    String getAppVersionName();

    String getAppPrd();

    String getAppPfid();

    String getAppBuildSequence();

    String getAppSubversion();
}
