/*
 * Default texts and the visitor home page URL for the privacy dialogs, passed to
 * PrivacyConfigService through PrivacyPolicyHandler.setUiConfig.
 */
package com.briretec.client.privacy.dialog;

import android.text.TextUtils;

public class UIConfig {
     // 二次弹框默认标题
     public String defaultFirstDialogTitle;
     // 二次弹框默认内容
     public String defaultFirstDialogContent;
     // 第一次更新最新隐私清单弹框默认标题
     public String defaultUpdateDialogTitle;
     // 第一次更新最新隐私清单弹框默认内容
     public String defaultUpdateDialogContent;
     // 拒绝后进入首页地址，如果配置了该值，则表示支持preview模式
     public String homePageUrl;

     /**
      * True exactly when homePageUrl is neither null nor empty.
      */
     public boolean isSupportPreviewMode() {
          return !TextUtils.isEmpty(homePageUrl);
     }
}
