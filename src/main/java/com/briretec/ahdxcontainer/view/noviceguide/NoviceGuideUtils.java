/*
 * Filters mask guides down to those still to be shown and records shown ones with one preference
 * key per prefix and guide id. getValidMaskInfo drops invalid items and items already marked under
 * the prefix. setMaskShown writes the mark that later makes isMaskShown return true.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

import android.text.TextUtils;

import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.dinamicX.utils.AHDxSPUtil;

import java.util.Iterator;
import java.util.List;

public class NoviceGuideUtils {
    private static final String FLAG_FULL_SCREEN__MASK = "_novice_guide_";

    public static MaskInfo getValidMaskInfo(String prefix, AHDXContainerModule aHDXContainerModule) {
        if (prefix == null || aHDXContainerModule == null) {
            return null;
        }
        AHDXCGlobalBean global = aHDXContainerModule.global;
        if (global == null || global.maskInfo == null) {
            return null;
        }
        List<MaskItemData> items = global.maskInfo.list;
        if (items == null || items.size() == 0) {
            return null;
        }
        // This is the module's own MaskInfo, so the removals below change the list held by the
        // module rather than a copy.
        MaskInfo maskInfo = aHDXContainerModule.global.maskInfo;
        // Drop invalid items and those already shown for this prefix.
        Iterator<MaskItemData> iterator = maskInfo.list.iterator();
        while (iterator.hasNext()) {
            MaskItemData maskItemData = iterator.next();
            if (NoviceGuideUtils.isValidMaskItem(maskItemData) && !NoviceGuideUtils.isMaskShown(prefix, maskItemData.userId)) continue;
            iterator.remove();
        }
        // With one item or none left, skip-all is turned off; the same object is returned even
        // when the list ended up empty.
        if (maskInfo.list.size() <= 1) {
            maskInfo.showSkipAll = false;
        }
        return maskInfo;
    }

    /**
     * Builds the key as prefix, then "_novice_guide_", then id: "home" and "card1" give
     * "home_novice_guide_card1". Any stored value counts as shown.
     */
    public static boolean isMaskShown(String string, String string2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        stringBuilder.append(FLAG_FULL_SCREEN__MASK);
        stringBuilder.append(string2);
        return AHDxSPUtil.getStringValue(stringBuilder.toString(), null) != null;
    }

    public static boolean isValidMaskItem(MaskItemData maskItemData) {
        return maskItemData != null && !TextUtils.isEmpty(maskItemData.userId) && !TextUtils.isEmpty(maskItemData.tips) && !TextUtils.isEmpty(maskItemData.btnText);
    }

    /**
     * Stores "1" under the same key that isMaskShown reads.
     */
    public static void setMaskShown(String string, String string2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        stringBuilder.append(FLAG_FULL_SCREEN__MASK);
        stringBuilder.append(string2);
        AHDxSPUtil.putStringValue(stringBuilder.toString(), "1");
    }
}
