package com.briretec.client.usertrack;

import android.text.TextUtils;

/**
 * Parses the "a.b.c.d" spm strings the tracking calls take: b is the page, c the block, d the
 * control. The a part is always the app's {@link UserTrackHelper#SPMA}. A string without four
 * non-empty parts gives null.
 */
public class SpmHelper {

    private static String[] split(String spm) {
        if (TextUtils.isEmpty(spm)) {
            return null;
        }
        String[] parts = spm.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                return null;
            }
        }
        return parts;
    }

    private static SpmBean bean(String spm) {
        String[] parts = split(spm);
        if (parts == null) {
            return null;
        }
        SpmBean bean = new SpmBean(parts[1], parts[2], parts[3], "/" + UserTrackHelper.SPMA + "." + parts[1]
                + "." + parts[2] + "." + parts[3], parts[1]);
        bean.setBlock(parts[2]);
        return bean;
    }

    public static SpmBean getAppearSpmBean(String spm) {
        return bean(spm);
    }

    public static SpmBean getClickSpmBean(String spm) {
        return bean(spm);
    }

    public static SpmBean getExposeSpmBean(String spm) {
        return getExposeSpmBean(spm, null);
    }

    /** The view id is the control part, followed by "_" and the expose id when one is given. */
    public static SpmBean getExposeSpmBean(String spm, String exposeId) {
        SpmBean bean = bean(spm);
        if (bean != null) {
            bean.setViewId(TextUtils.isEmpty(exposeId) ? bean.getSpmD() : bean.getSpmD() + "_" + exposeId);
        }
        return bean;
    }

    /** The spm with the app's own a part; a string that is no spm stays as it is. */
    public static String getCustomSpm(String spm) {
        SpmBean bean = bean(spm);
        return bean == null ? spm : bean.getSpm();
    }

    /** The page part of an spm, or null. */
    public static String getPageName(String spm) {
        SpmBean bean = bean(spm);
        return bean == null ? null : bean.getPageName();
    }
}
