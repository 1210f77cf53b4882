package com.uc.alijkwebview.taobao.adblock;

/**
 * Makes a filter from one rule text by the kind its set holds: type bit 256 blocking patterns
 * ("domains<<types<<options<<declaration<<key", bit 1 marking third-party lists), bit 16 keyword
 * alerts ("domains$$keyword$option"), otherwise element hiding ("domains##selector").
 */
class ADBlockFilterCreator {
    static final int TYPE_HIDE = 1;
    static final int TYPE_ALERT = 16;
    static final int TYPE_BLOCK = 256;

    /** Returns null for a text that makes no rule. */
    ADBlockFilter fromText(String text, int type, boolean isWhiteList) {
        ADBlockFilter filter;
        if ((type & TYPE_BLOCK) != 0) {
            filter = PatternFilter.fromText(text, (type & TYPE_HIDE) != 0, false);
        } else if ((type & TYPE_ALERT) != 0) {
            filter = text.contains("$$") ? new AlertFilter(text) : null;
        } else {
            filter = text.contains("##") ? new SelectorFilter(text, TYPE_HIDE) : null;
        }
        if (filter != null) {
            filter.setText(text);
        }
        return filter;
    }
}
