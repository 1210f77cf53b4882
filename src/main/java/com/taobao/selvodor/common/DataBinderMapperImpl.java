/*
 * Data binding mapper with no layouts of its own. Its layout table is empty and its binding id
 * table holds only id 0, so it produces no bindings itself and lists the base adapters mapper as
 * its one dependency.
 */
package com.taobao.selvodor.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
      // SparseIntArray.get returns 0 for a missing key and the table is empty, so
      // localizedLayoutId is 0 for every layoutId and the method returns null.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
          final Object tag = view.getTag();
          if(tag == null) {
              throw new RuntimeException("view must have a tag");
          }
      }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
      // Returns null for a null or empty array before views[0] is read.
      if(views == null || views.length == 0) {
          return null;
      }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
          final Object tag = views[0].getTag();
          if(tag == null) {
              throw new RuntimeException("view must have a tag");
          }
      }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once; an unknown tag gives a null Integer, which is also mapped to 0
    // instead of being unboxed.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns "_all" for 0 and null for any other id, since SparseArray.get yields null for
    // missing keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data binding framework also consults this dependency for layouts this mapper does not
    // know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is paired with the name _all, matching BR._all.
      sKeys.put(0, "_all");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);

    private InnerLayoutIdLookup() {
    }
  }
}
