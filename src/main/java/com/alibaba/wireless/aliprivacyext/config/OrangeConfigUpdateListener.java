/*
 * Handles Orange config change callbacks: it loads the key-value map of the changed group, passes
 * it to AliPrivacyCore.onConfigUpdate, then logs it.
 */
package com.alibaba.wireless.aliprivacyext.config;

import com.alibaba.wireless.aliprivacy.AliPrivacyCore;
import com.alibaba.wireless.aliprivacy.ApLog;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListener;

import java.util.Map;

class OrangeConfigUpdateListener implements OrangeConfigListener {

  final OrangeConfigAdapter adapter;

  public OrangeConfigUpdateListener(OrangeConfigAdapter adapter){
    this.adapter = adapter;
  }

  @Override
  public void onConfigUpdate(String s) {
    Map<String, String> map = OrangeConfig.getInstance().getConfigs(s);
    // The map is passed on even when it is null; only the log line below checks for null.
    AliPrivacyCore.onConfigUpdate(map);

    ApLog.d("OrangeConfigAdapter", map != null?map.toString():"empty");
  }
}
