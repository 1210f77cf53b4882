/*
 * Holds final references to the thirteen views of the ah_debug_tools_activity_dev_simple_settings
 * layout, such as the environment spinners, switches and action texts. Static inflate and bind
 * methods build an instance from that layout. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads, and those call
 * ViewDataBinding.inflateInternal or bind with the layout id. Subclasses look up the views and
 * hand them to the constructor, so callers reach views through these fields instead of
 * findViewById.
 */
package com.briretec.debug_tools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briretec.debug_tools.R;

public abstract class AhDebugToolsActivityDevSimpleSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Spinner spinnerAccountEvn;

  @NonNull
  public final Spinner spinnerBizEvn;

  @NonNull
  public final Switch switchCmsTestEnv;

  @NonNull
  public final Switch switchDebugSecureNo;

  @NonNull
  public final Switch switchUpaasTestEnv;

  @NonNull
  public final TextView tvAccountEvn;

  @NonNull
  public final TextView tvBizEvn;

  @NonNull
  public final TextView tvForceUpdateCms;

  @NonNull
  public final TextView tvKill;

  @NonNull
  public final TextView tvShowCmsList;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout vgpOtherEnv;

  @NonNull
  public final RelativeLayout vgpTitle;

  /**
   * Receives views already found by the subclass, and passes _localFieldCount, the number of
   * observed fields, on to ViewDataBinding; the view fields are never reassigned afterwards.
   */
  public AhDebugToolsActivityDevSimpleSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Spinner spinnerAccountEvn, Spinner spinnerBizEvn,
      Switch switchCmsTestEnv, Switch switchDebugSecureNo, Switch switchUpaasTestEnv,
      TextView tvAccountEvn, TextView tvBizEvn, TextView tvForceUpdateCms, TextView tvKill,
      TextView tvShowCmsList, TextView tvTitle, LinearLayout vgpOtherEnv, RelativeLayout vgpTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinnerAccountEvn = spinnerAccountEvn;
    this.spinnerBizEvn = spinnerBizEvn;
    this.switchCmsTestEnv = switchCmsTestEnv;
    this.switchDebugSecureNo = switchDebugSecureNo;
    this.switchUpaasTestEnv = switchUpaasTestEnv;
    this.tvAccountEvn = tvAccountEvn;
    this.tvBizEvn = tvBizEvn;
    this.tvForceUpdateCms = tvForceUpdateCms;
    this.tvKill = tvKill;
    this.tvShowCmsList = tvShowCmsList;
    this.tvTitle = tvTitle;
    this.vgpOtherEnv = vgpOtherEnv;
    this.vgpTitle = vgpTitle;
  }

  @NonNull
  public static AhDebugToolsActivityDevSimpleSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument inflate but with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AhDebugToolsActivityDevSimpleSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root view is not attached and the layout_ attributes on its XML root are
    // not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static AhDebugToolsActivityDevSimpleSettingsBinding bind(@NonNull View view) {
    // Binds to a view that is already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AhDebugToolsActivityDevSimpleSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The layout id is fixed here, so every inflate path ends up inflating this one layout.
    return ViewDataBinding.<AhDebugToolsActivityDevSimpleSettingsBinding>inflateInternal(inflater, R.layout.ah_debug_tools_activity_dev_simple_settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static AhDebugToolsActivityDevSimpleSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<AhDebugToolsActivityDevSimpleSettingsBinding>inflateInternal(inflater, R.layout.ah_debug_tools_activity_dev_simple_settings, null, false, component);
  }

  @Deprecated
  public static AhDebugToolsActivityDevSimpleSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Lets ViewDataBinding build the binding for this view and layout id, then casts it to this
    // type.
    return (AhDebugToolsActivityDevSimpleSettingsBinding)bind(component, view, R.layout.ah_debug_tools_activity_dev_simple_settings);
  }
}
