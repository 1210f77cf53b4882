/*
 * Linear adapter for lists without nesting that also answers sticky and linkage queries by
 * position. The tab id is read from the item's raw JSON at "itemData" then "tabId", and stickiness
 * comes from the item's stick flag.
 */
package com.briretec.ahdxcontainer.linear;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.render.AHDXCViewTypeGenerator;
import com.briretec.ahdxcontainer.render.AHDXContainerRenderManager;
import com.briretec.ahdxcontainer.view.sticky.IRecyclerItemLinkableChecker;
import com.briretec.ahdxcontainer.view.sticky.IRecyclerItemStickyChecker;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;

import java.util.List;

/**
 * 无嵌套线性adapter
 **/
public class AHDXCDSimpleLinearAdapter extends AHDXCBaseLinearAdapter implements IRecyclerItemStickyChecker, IRecyclerItemLinkableChecker {

    private static final String TAG = "AHDXCLinearAdapter";

    public AHDXCDSimpleLinearAdapter(List<AHDXCDataItem> dataList, AHDXCViewTypeGenerator viewTypeGenerator, AHDXContainerRenderManager renderManager) {
        super(dataList, viewTypeGenerator, renderManager);
    }

    @Override
    public String getTabId(int position) {
        // No list or a position out of range gives an empty tab id.
        if (mList == null || position < 0 || position >= mList.size()) {
            return "";
        }
        AHDXCDataItem dataItem = mList.get(position);
        // A missing itemData object or tabId also gives "".
        String tabId = JsonUtils.safeGetValueV2(JsonUtils.safeGetJsonObject(dataItem.rawJsonObj, "itemData"), "tabId", String.class, "");
        return tabId;
    }

    @Override
    public boolean shouldSticky(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return false;
        }
        AHDXCDataItem dataItem = mList.get(position);
        // A missing or unparsable flag counts as not sticky.
        boolean isStick = DXDataUtils.safeParseBoolean(dataItem.getIsStick(), false);
        return isStick;
    }
}
