/*
 * Hands out adapter item type numbers per template name, so one name always maps to the same
 * number within one provider. Numbers are assigned the first time a name is seen, counting up from
 * itemTypeMin. Templates that are null or have a blank name get ITEM_TYPE_DEFAULT.
 */
package com.briretec.ahdxcontainer;

import com.briretec.ahdxcontainer.utils.StringUtils;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.HashMap;
import java.util.Map;

/**
 * DX 类型的Adapter数据类型分配，保证多个 Adapter 中得到的类型相同
 */
public class AHDXAdapterViewTypeProvider {
  private final Map<String, Integer> itemTypeMap = new HashMap<>();

  private final int itemTypeMin;
  private final int itemTypeMax;

  /**
   * Next number to hand out; it starts at itemTypeMin and grows by one for each new name.
   */
  private int currViewType;

  public static final int ITEM_TYPE_DEFAULT = Integer.MAX_VALUE;
  public static final int ITEM_TYPE_MIN_DEFAULT = 10000;
  public static final int ITEM_TYPE_MAX_DEFAULT = 20000;

  private AHDXAdapterViewTypeProvider(int itemTypeMin, int itemTypeMax) {
    this.itemTypeMin = itemTypeMin;
    this.itemTypeMax = itemTypeMax;
    this.currViewType = itemTypeMin;
  }

  /**
   * Checks against the default 10000–20000 range inclusive, not a provider's own bounds, so
   * ITEM_TYPE_DEFAULT (Integer.MAX_VALUE) is never treated as a DX type.
   */
  public static boolean isDXItemType(int itemType) {
    return ITEM_TYPE_MIN_DEFAULT <= itemType && itemType <= ITEM_TYPE_MAX_DEFAULT;
  }

  public static AHDXAdapterViewTypeProvider newInstance() {
    return newInstance(ITEM_TYPE_MIN_DEFAULT, ITEM_TYPE_MAX_DEFAULT);
  }

  public static AHDXAdapterViewTypeProvider newInstance(int itemTypeMin, int itemTypeMax) {
    return new AHDXAdapterViewTypeProvider(itemTypeMin, itemTypeMax);
  }

  public int getItemTypeForTemplate(DXTemplateItem dxTemplateItem) {
    if (dxTemplateItem == null || !StringUtils.isNotBlank(dxTemplateItem.name)) {
      return ITEM_TYPE_DEFAULT;
    }

    // Example with the defaults: the first name "a" gets 10000, then "b" gets 10001, and "a" again
    // returns 10000 from the map.
    Integer itemType = itemTypeMap.get(dxTemplateItem.name);
    if (itemType == null) {
      itemType = currViewType++;
      itemTypeMap.put(dxTemplateItem.name, itemType);
    }

    return itemType;
  }

  public int getItemTypeMax() {
    return itemTypeMax;
  }
  public int getItemTypeMin() {
    return itemTypeMin;
  }
}
