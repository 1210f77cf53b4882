/*
 * Config adapter for the privacy core: once registered, it subscribes to the aliprivacy_config
 * Orange group and requests that group's configs. Later changes arrive through
 * OrangeConfigUpdateListener, which passes them to the core.
 */
package com.alibaba.wireless.aliprivacyext.config;

import com.alibaba.wireless.aliprivacy.adapter.IConfigAdapter;
import com.taobao.orange.OrangeConfig;

public class OrangeConfigAdapter implements IConfigAdapter {

  public static final String CONFIG_GROUP = "aliprivacy_config" ;

  @Override
  public void onRegistered() {
    OrangeConfig.getInstance().registerListener(new String[]{CONFIG_GROUP}, new OrangeConfigUpdateListener(this));
    OrangeConfig.getInstance().getConfigs(CONFIG_GROUP);
  }

}
