/*
 * List item that parses its template info through AHDXParseData and takes its adapter item type
 * from the given provider, keeping 0 when no provider is passed.
 */
package com.briretec.ahdxcontainer;

import com.alibaba.fastjson.JSONObject;
import com.briretec.client.view.recyclerview.AHAdapterItemType;

public class AHDXListItemData extends AHDXParseData implements AHAdapterItemType {
  public int itemType;

  public AHDXListItemData(JSONObject data, AHDXAdapterViewTypeProvider viewTypeProvider) {
    super(data);

    if (viewTypeProvider != null) {
      // dXTemplateItem is already set by the superclass constructor at this point.
      this.itemType = viewTypeProvider.getItemTypeForTemplate(dXTemplateItem);
    }
  }

  @Override
  public int getItemType() {
    return itemType;
  }
}
