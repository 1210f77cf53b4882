/*
 * Builds FrameLayout parameters for a floating card and its inner float window from an item's
 * extension values. The gravity name picks the card's vertical placement and the window's
 * horizontal placement through the two maps in Constants.FloatWindowKey. Only the margin on the
 * matching side is set, converted from dp to pixels.
 */
package com.briretec.ahdxcontainer.utils;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.ScreenUtils;

public class DXCFloatWindowUtils {
    /**
     * Example: gravity "leftTop" maps to TOP, so only topMargin is set, from androidMarginTop. A
     * null item yields full-width, wrap-height params with no gravity applied.
     */
    public static FrameLayout.LayoutParams getCardLayoutParams(AHDXCDataItem item) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (item == null) {
            return layoutParams;
        }

        int gravity = DXDataUtils.getMapValue(item.getExtensionBykey(Constants.FloatWindowKey.KEY_GRAVIRY), Constants.FloatWindowKey.LAYOUT_GRAVITY_MAP, Gravity.BOTTOM);
        layoutParams.gravity = gravity;

        if (Gravity.BOTTOM == gravity) {
            layoutParams.bottomMargin = ScreenUtils.dp2px(DXDataUtils.safeParseInt(item.getExtensionBykey(Constants.FloatWindowKey.KEY_MARGIN_BOTTOM), 0));
        } else if (Gravity.TOP == gravity) {
            layoutParams.topMargin = ScreenUtils.dp2px(DXDataUtils.safeParseInt(item.getExtensionBykey(Constants.FloatWindowKey.KEY_MARGIN_TOP), 0));
        }

        return layoutParams;
    }

    public static FrameLayout.LayoutParams getFloatWindowLayoutParams(AHDXCDataItem item) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (item == null) {
            return layoutParams;
        }

        // Gravity.LEFT is passed as the fallback. "topCenter" maps to CENTER_HORIZONTAL, so
        // neither side margin is set.
        int gravity = DXDataUtils.getMapValue(item.getExtensionBykey(Constants.FloatWindowKey.KEY_GRAVIRY), Constants.FloatWindowKey.CHILD_GRAVITY_MAP, Gravity.LEFT);
        layoutParams.gravity = gravity;

        if (Gravity.LEFT == gravity) {
            layoutParams.leftMargin = ScreenUtils.dp2px(DXDataUtils.safeParseInt(item.getExtensionBykey(Constants.FloatWindowKey.KEY_MARGIN_LEFT), 0));
        } else if (Gravity.RIGHT == gravity) {
            layoutParams.rightMargin = ScreenUtils.dp2px(DXDataUtils.safeParseInt(item.getExtensionBykey(Constants.FloatWindowKey.KEY_MARGIN_RIGHT), 0));
        }

        return layoutParams;
    }

}
