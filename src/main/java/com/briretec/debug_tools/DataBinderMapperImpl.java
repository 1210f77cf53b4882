/*
 * Resolves the one settings-screen layout to its binding class and maps between layout resource
 * ids, view tag strings and binding ids. getDataBinder turns a resource layout id into a local id
 * through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag, and only then builds
 * AhDebugToolsActivityDevSimpleSettingsBindingImpl. getLayoutId goes the other way, from tag to
 * resource id, through InnerLayoutIdLookup. convertBrIdToString reads InnerBrLookup.
 * collectDependencies hands over the base adapters mapper so its bindings are resolved as well.
 */
package com.briretec.debug_tools;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briretec.debug_tools.databinding.AhDebugToolsActivityDevSimpleSettingsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local id for the only supported layout; it must be above zero, because getDataBinder treats 0
   * as an unhandled layout.
   */
  private static final int LAYOUT_AHDEBUGTOOLSACTIVITYDEVSIMPLESETTINGS = 1;

  /**
   * SparseIntArray.get returns 0 for a missing key, so any layout id not put here resolves to 0
   * and is skipped.
   */
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.briretec.debug_tools.R.layout.ah_debug_tools_activity_dev_simple_settings, LAYOUT_AHDEBUGTOOLSACTIVITYDEVSIMPLESETTINGS);
  }

  public DataBinderMapperImpl() {
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AHDEBUGTOOLSACTIVITYDEVSIMPLESETTINGS: {
          if ("layout/ah_debug_tools_activity_dev_simple_settings_0".equals(tag)) {
            return new AhDebugToolsActivityDevSimpleSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ah_debug_tools_activity_dev_simple_settings is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  public static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Binding id 0 matches BR._all.
      sKeys.put(0, "_all");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // Keyed by the same tag string that getDataBinder compares against.
      sKeys.put("layout/ah_debug_tools_activity_dev_simple_settings_0", com.briretec.debug_tools.R.layout.ah_debug_tools_activity_dev_simple_settings);
    }

    private InnerLayoutIdLookup() {
    }
  }
}
