/*
 * Entry point of the privacy extension. Static init sets up AliPrivacyCore with an Orange-backed
 * config adapter and then starts plugins, the recommend-switch helper and event tracking. A
 * singleton instance forwards permission status queries, permission requests and settings calls to
 * AliPrivacyCore. initCore runs its core setup at most once per process, so calling init again
 * repeats only the later steps.
 */
package com.alibaba.wireless.aliprivacyext;

import android.app.Activity;
import android.content.Context;

import com.alibaba.wireless.aliprivacy.AliPrivacyCore;
import com.alibaba.wireless.aliprivacy.ApLog;
import com.alibaba.wireless.aliprivacy.AuthRequestListener;
import com.alibaba.wireless.aliprivacy.AuthStatus;
import com.alibaba.wireless.aliprivacy.AuthType;
import com.alibaba.wireless.aliprivacy.PermissionRequestListener;
import com.alibaba.wireless.aliprivacy.router.listener.OnOpenSettingListener;
import com.alibaba.wireless.aliprivacy.util.CoreCommonUtils;
import com.alibaba.wireless.aliprivacyext.config.OrangeConfigAdapter;
import com.alibaba.wireless.aliprivacyext.plugins.PluginInitializer;
import com.alibaba.wireless.aliprivacyext.recommend.RecommendSwitchHelper;
import com.alibaba.wireless.aliprivacyext.track.EasyTrack;
import com.alibaba.wireless.aliprivacyext.track.adapter.DefaultTrackAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class AliPrivacy{

  /**
   * Set only after AliPrivacyCore.init returns, so if core setup throws the flag stays false and a
   * later call tries again.
   */
  private static final AtomicBoolean hasCoreInited = new AtomicBoolean(false);

  public static AliPrivacy getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Holder idiom: the instance is created on the first getInstance call, and class initialisation
   * makes that creation thread-safe.
   */
  public static class InstanceHolder {
    public static final AliPrivacy instance = new AliPrivacy();

    private InstanceHolder() {
    }
  }

  /**
   * init aliprivacy component
   */
  public static void init(Context context) throws Throwable {
    // Core setup comes first; the steps after it are not guarded and run again on every call to
    // init.
    initCore(context);

    PluginInitializer.init();

    RecommendSwitchHelper.init(context);

    // easytrack init
    EasyTrack.init(context);
    EasyTrack.registerAdapter(new DefaultTrackAdapter(context));
  }

  /**
   * init aliprivacy component with userInfo
   * @param userInfo userInfo
   */
  public static void init(Context context, String userInfo) throws Throwable {
    // Same order as init(Context), except the user info is registered after the recommend helper
    // starts and before tracking starts.
    initCore(context);
    PluginInitializer.init();

    RecommendSwitchHelper.init(context);
    // user info report
    RecommendSwitchHelper.registerUserInfo(userInfo);

    // easytrack init
    EasyTrack.init(context);
    EasyTrack.registerAdapter(new DefaultTrackAdapter(context));
  }

  public static synchronized void initCore(Context context) {
    // Because the method is synchronized, a second concurrent caller waits and then sees the flag
    // set, so it doesn't set up the core twice.
    if (hasCoreInited.get()) {
      ApLog.d("initCore", "already inited");
      return;
    }

    // Logging is on only for debuggable builds, and this is set before core setup so the setup's
    // own logs follow it.
    ApLog.setEnable(CoreCommonUtils.isDebug(context));

    AliPrivacyCore.init(context, new OrangeConfigAdapter(), null);
    hasCoreInited.set(true);
  }

  /**
   * Registers the user info.
   */
  public static void registerUserInfo(String userInfo) {
    RecommendSwitchHelper.registerUserInfo(userInfo);
  }

  /******************下面方法是保持与core的接口******************/

  @Deprecated
  public AuthStatus getAuthStatus(Activity activity, AuthType type) {
    return AliPrivacyCore.getAuthStatus(activity, type);
  }

  public AuthStatus getAuthStatus(Activity activity, String permission) {
    // Wraps the single permission in a one-element array for the array-based core query.
    String[] permissions = new String[1];
    permissions[0] = permission;
    return AliPrivacyCore.getAuthStatus(activity, permissions);
  }

  public void openAuthSettings(Context context) {
    AliPrivacyCore.openAuthSettings(context);
  }

  public void openAuthSettings(Context context,
                               OnOpenSettingListener openSettingListener) {
    AliPrivacyCore.openAuthSettings(context, openSettingListener);
  }

  public boolean recommendSwitchWithFromSource(String fromSource){
    // Looks up the recommend switch for the given source through RecommendSwitchHelper.
    return RecommendSwitchHelper.recommendSwitch(fromSource);
  }


  @Deprecated
  public void requestAuth(Context context, AuthType type,
                          AuthRequestListener authRequestListener) {
    AliPrivacyCore.requestAuth(context, type, authRequestListener);
  }

  public void requestAuth(Context context, String[] permissions,
                          PermissionRequestListener authRequestListener) {
    AliPrivacyCore.requestAuth(context, permissions, authRequestListener);
  }

  private AliPrivacy() {

  }
}
