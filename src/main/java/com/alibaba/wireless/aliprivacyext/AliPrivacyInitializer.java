/*
 * Serializable initialiser that starts the privacy component from an Application; the param map is
 * ignored.
 */
package com.alibaba.wireless.aliprivacyext;

import android.app.Application;

import java.io.Serializable;
import java.util.HashMap;

public class AliPrivacyInitializer implements Serializable {
  public void init(Application application, HashMap<String, Object> param) throws Throwable{
    AliPrivacy.init(application);
  }
}
