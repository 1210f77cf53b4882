/*
 * Parses a selector rule whose layout depends on set_type: for 1 the form is
 * "domains##declaration", and for 16 it is "domains$$declaration$option", with domains
 * comma-separated in both.
 */
package com.uc.alijkwebview.taobao.adblock;

class SelectorFilter extends  ADBlockFilter {
    private int closing_option_;
    /**
     * Any other set_type sets only type_ and leaves the inherited fields as they are.
     */
    public SelectorFilter(String rule, int set_type) {
        type_ = set_type;
        if(1 == set_type) {
            id_type_ = 0;
            // A rule made only of separators, such as "##", splits into zero parts because
            // String.split drops trailing empty strings. Parts past the second are ignored.
            String[] parts = Utils.splitStringUsingSubstr(rule, "##");
            if(parts.length > 1) {
                apply_domains_ = domainInfo(parts[0], ",");
                setDeclaration(parts[1]);
            } else if (1 == parts.length){
                apply_domains_ = new ApplyDomains();
                setDeclaration(parts[0]);
            } else {
                apply_domains_ = new ApplyDomains();
                setDeclaration("");
            }
        } else if(16 == set_type) {
            id_type_ = 1;

            String[] parts = Utils.splitStringUsingSubstr(rule, "\\$\\$");
            if(parts.length > 1) {
                apply_domains_ = domainInfo(parts[0], ",");
                rule = parts[1];
            } else if (1 == parts.length){
                apply_domains_ = domainInfo("", ",");
                rule = parts[0];
            }

            if (parts.length > 0) {
                // Each '$' splits here, so "example.com$$div.ad$2" yields declaration "div.ad" and
                // closing_option_ 2. A non-numeric option reads as 0.
                String[] parts1 = Utils.splitString(rule, "$");
                if (parts1.length > 1) {
                    setDeclaration(parts1[0]);
                    closing_option_ = Utils.atoi(parts1[1]);
                } else if (1 == parts1.length) {
                    setDeclaration(parts1[0]);
                } else {
                    setDeclaration("");
                }
            } else {
                apply_domains_ = domainInfo("", ",");
                setDeclaration("");
            }
        }
    }
    public int getOption() {
        return closing_option_;
    }

    @Override
    public boolean isSelectorFilter() {
        return true;
    }
 }
