/*
 * Lists the kinds of history record; fromString matches a name ignoring case, so "guide_study"
 * gives GUIDE_STUDY, and returns UNKNOWN for null or unmatched text.
 */
package com.taobao.selvodor.fragment;

/**
 * 记录类型
 */
public enum HistoryType {
    // USER_PDF_STUDY 用户上传
    // 文献研学
    // GUIDE_STUDY 指南研学
    // DISEASE_STUDY 疾病研学
    USER_PDF_STUDY,LITERATURE_STUDY, GUIDE_STUDY, DISEASE_STUDY, UNKNOWN;

    public static HistoryType fromString(String value) {
        for (HistoryType type : HistoryType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
