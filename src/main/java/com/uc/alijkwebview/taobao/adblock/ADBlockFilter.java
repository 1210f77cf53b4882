package com.uc.alijkwebview.taobao.adblock;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad-block rule: where it applies (apply_on / apply_not domains), its declaration, and its
 * id, a hash of the rule text and its id type that names the rule in statistics.
 */
abstract class ADBlockFilter {
    /** A rule's id; an unset id (-1) is not valid and is not counted. */
    public static class RuleId {
        private long id = -1;
        private int type;

        public RuleId() {
        }

        public RuleId(long id, int type) {
            this.id = id;
            this.type = type;
        }

        public void set(RuleId other) {
            if (other != null) {
                id = other.id;
                type = other.type;
            }
        }

        public boolean isValid() {
            return id >= 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RuleId && ((RuleId) o).id == id && ((RuleId) o).type == type;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32)) * 31 + type;
        }

        @Override
        public String toString() {
            return type + ":" + id;
        }
    }

    /** Domains a rule is limited to, and domains ("~domain") it is switched off on. */
    public static class ApplyDomains {
        public final List<String> apply_on = new ArrayList<>();
        public final List<String> apply_not = new ArrayList<>();
    }

    protected int type_;
    protected int id_type_;
    protected ApplyDomains apply_domains_ = new ApplyDomains();
    private String declaration_ = "";
    private String text_ = "";
    private RuleId id_;

    static ApplyDomains domainInfo(String domains, String separator) {
        ApplyDomains info = new ApplyDomains();
        for (String domain : Utils.splitStringUsingSubstr(domains, separator)) {
            if (domain.startsWith("~") && domain.length() > 1) {
                info.apply_not.add(domain.substring(1));
            } else if (!domain.isEmpty()) {
                info.apply_on.add(domain);
            }
        }
        return info;
    }

    void setText(String text) {
        text_ = text;
        id_ = null;
    }

    protected void setDeclaration(String declaration) {
        declaration_ = declaration;
    }

    public String getDeclaration() {
        return declaration_;
    }

    public ApplyDomains applyDomains() {
        return apply_domains_;
    }

    public RuleId id() {
        if (id_ == null) {
            id_ = new RuleId(WebADStatistics.computeRuleId(text_.isEmpty() ? declaration_ : text_, id_type_), id_type_);
        }
        return id_;
    }

    /** Lower-case text every matching url contains, or "" when the rule has none. */
    public String getKey() {
        return "";
    }

    public boolean matches(String url, String domain, int elementType, boolean thirdParty) {
        return false;
    }

    public boolean isSelectorFilter() {
        return false;
    }

    public boolean isAlertFilter() {
        return false;
    }
}
