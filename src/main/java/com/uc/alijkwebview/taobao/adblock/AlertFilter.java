package com.uc.alijkwebview.taobao.adblock;

/**
 * A keyword rule, "domains$$keyword$option": pages on those domains are checked for the keyword,
 * and the option says what to do.
 */
class AlertFilter extends SelectorFilter {
    AlertFilter(String rule) {
        super(rule, 16);
    }

    @Override
    public boolean isSelectorFilter() {
        return false;
    }

    @Override
    public boolean isAlertFilter() {
        return true;
    }
}
