/*
 * Routes a checked user record from the home-page and login flows into DoctorInfoCacheManager and,
 * for a user whose authState is 0, opens the enter-page URL carried by that record through
 * AHRouter. On the home-page path a null record clears the cached user instead of caching one. A
 * record without a URL produces a toast instead of navigation.
 */
package com.briretec.aichat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.briretec.client.uitils.MessageUtils;
import com.briretec.router.core.AHRouter;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;

public class AhAicHomaPageManager {

    private static AhAicHomaPageManager instance = new AhAicHomaPageManager();

    public static AhAicHomaPageManager getInstance() {
        return instance;
    }

    public void handleHomePageUserInfo(Context context, UserInfoCheckOutData userInfoCheckOutData) {
        if (userInfoCheckOutData == null) {
            DoctorInfoCacheManager.getInstance().clearData();
            return;
        }
        DoctorInfoCacheManager.getInstance().setUserInfoData(userInfoCheckOutData);
        // The home-page path opens the enter page only when whetherFirstLogin is exactly the
        // string "true" and authState is 0, so a non-first login with authState 0 does not
        // navigate from here.
        if ("true".equals(userInfoCheckOutData.whetherFirstLogin) && userInfoCheckOutData.authState == 0){
            jumpToEnterPage(context, userInfoCheckOutData);
        }
    }

    /** An unverified user (authState 0) is sent to the enter page. */
    public static boolean isEnterHomePageStatus(int authState) {
        return authState == 0;
    }

    /** After a login: caches the checked user and opens the enter page for an unverified user. */
    public void handleLoginPageUserInfo(Context context, UserInfoCheckOutData userInfoCheckOutData, boolean fromLogin) {
        DoctorInfoCacheManager.getInstance().setUserInfoData(userInfoCheckOutData);
        if (isEnterHomePageStatus(userInfoCheckOutData.authState)) {
            jumpToEnterPage(context, userInfoCheckOutData);
        }
    }

    public void jumpToEnterPage(Context context, UserInfoCheckOutData userInfoCheckOutData) {
        String enterPageUrl = userInfoCheckOutData.enterPageUrl;
        // A null or empty URL shows a toast and opens no route.
        if (TextUtils.isEmpty(enterPageUrl)) {
            MessageUtils.showToast("入驻链接还没有好，可以先入驻医蝶谷，然后再打上大模型医生的标");
            return;
        }
        AHRouter.open(context, enterPageUrl);
    }

}
