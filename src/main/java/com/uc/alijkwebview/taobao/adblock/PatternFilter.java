/*
 * Builds a URL-blocking filter from a rule of "<<"-separated fields and tests request URLs against
 * it. parseRuleVOne fills the domains, an element-type bitmask, option flags, the declaration and
 * an optional lowercased key. The declaration, read as a slash-delimited regular expression, is
 * compiled case-insensitively, and a host-anchored declaration without '*' also yields a plain
 * host string and set type 1. matches requires the element type and the first- or third-party
 * options to agree before it searches the URL with the compiled pattern.
 */
package com.uc.alijkwebview.taobao.adblock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PatternFilter extends ADBlockFilter {
    public static final String BEGINING_SEPERATOR = "/[^\\-\\.\\%a-zA-Z0-9_]";
    public static final String  BEGINING_DOUBLE_PIPE= "/^[^\\/]+\\:\\/\\/([^\\/]+\\.)?";
    public static final String  BEGINING_SINGLE_PIPE= "^";
    public static final String  END_SINGLE_PIPE = "$/";
    public static final String  END_SEPERATOR = "[^\\-\\.\\%a-zA-Z0-9_]/";
    public static final String  MIDDLE_SINGLE_PIPE = "|";
    public static final String  MIDDLE_ASTERISK = "*";
    public static final String  MIDDLE_COLON = "?";
    public static final String  MIDDLE_SLASH = "/";
    public static final String  MIDDLE_DOLLAR = "$";
    public static final String  MIDDLE_DOT= ".";
    public static final String  MIDDLE_SQBRACKET= "[";
    public static final int  DEFAULT_TYPE= 0;
    public static final int  PREFIX_DOUBLE_PIPE= 1;
    public static final int  PREFIX_DOUBLE_PIPE_SUFIX_SEPARATOR= 2;
    public static final int  PREFIX_DOUBLE_PIPE_SUFIX_SINGLE_PIPE= 3;
    public static final int  PREFIX_SEPARATOR_SUFIX_SEPARATOR= 4;
    public static final int  PREFIX_SINGLE_PIPE= 5;
    public static final int  PREFIX_SINGLE_PIPE_SUFIX_SEPERATOR= 6;
    public static final int  PREFIX_SINGLE_PIPE_SUFIX_SINGLE_PIPE= 7;
    private static final int EMPTY = 0x0;
    private static final int MATCHCASE = 0x2;
    private static final int THIRDPARTY = 0x1;
    private static final int FIRSTPARTY = 0x4;
    private Pattern pattern_;
    private int options_;
    private int allowed_element_types_;
    private int set_type_;
    private String key_;
    private int prefix_pos_;
    private int sufix_pos_;
    /**
     * Strips the regex delimiters: a declaration ending in '/' loses its first and last
     * characters, and any other loses its first and last two, so "/ads/" and "/ads/i" both give
     * "(?i)ads". Under two characters it returns "", and the caller then leaves pattern_ null.
     */
    private static String formatPatternString(String filter) {
        if(filter.length() < 2){
            return "";
        }

        String match_str =  filter.charAt(filter.length() - 1) != '/' ? Utils.substr(filter, 1, filter.length() -3): Utils.substr(filter, 1, filter.length() -2);
        match_str = "(?i)" + match_str;
        return match_str;
    }

    public static PatternFilter fromText(String rule, boolean third, boolean isV2)
    {
        if (isV2) {
            return PatternFilter.parseRuleVOne(rule, third);
        } else {
            return PatternFilter.parseRuleVOne(rule, third);
        }

    }

    /**
     * Returns null when fewer than four fields exist. String.split drops trailing empty fields, so
     * a rule ending in "<<" has four fields and no key, while a leading "<<" gives an empty first
     * field that is read as no domains.
     */
    private static PatternFilter parseRuleVOne(String rule, boolean third) {
        String[] segments = Utils.splitStringUsingSubstr(rule, "<<");
        if (segments.length < 4) {
            return null;
        }
        boolean is_has_domains = true;
        if (rule.indexOf("<<") == 0) {
            is_has_domains = false;
        }
        boolean is_has_key = true;
        if (rule.lastIndexOf("<<") >= rule.length() - 2) {
            is_has_key = false;
        }
        PatternFilter rule_private = new PatternFilter();
        if (third) {
            rule_private.id_type_ = 3;
        } else {
            rule_private.id_type_ = 4;
        }
        if (is_has_domains) {
            rule_private.apply_domains_ = domainInfo(segments[0], "\\|");
        } else {
            rule_private.apply_domains_ = domainInfo("", "\\|");
        }
        rule_private.allowed_element_types_ = Utils.atoi(segments[1]);
        rule_private.options_ = Utils.atoi(segments[2]);
        String declaration = segments[3];
        if (is_has_key) {
            rule_private.key_ = segments[4].toLowerCase(Locale.ENGLISH);
        }
        if (!declaration.isEmpty()) {
            boolean isMatchPatterns = (declaration.startsWith(BEGINING_DOUBLE_PIPE)) ? true : false;
            // the search starts at the prefix's closing '?'
            if (isMatchPatterns && (declaration.indexOf(MIDDLE_ASTERISK, BEGINING_DOUBLE_PIPE.length() - 1) == -1)) {
                // prefix_pos_ is the index of the prefix's final character, and sufix_pos_ is the
                // index of the host's last character after a trailing separator class, "$/" or "/"
                // is removed. For the prefix followed by "ads\.com$/", the cut keeps "ads\.com",
                // and removing backslashes leaves "ads.com".
                rule_private.prefix_pos_ = (declaration.indexOf(MIDDLE_COLON, BEGINING_DOUBLE_PIPE.length() - 1));
                rule_private.sufix_pos_ = (declaration.length() - 1);
                rule_private.set_type_ = 1;
                if (declaration.lastIndexOf(END_SEPERATOR) == (declaration.length() - END_SEPERATOR.length())) {
                    rule_private.sufix_pos_ = declaration.length() - END_SEPERATOR.length() - 1;
                } else if (declaration.lastIndexOf(END_SINGLE_PIPE) == (declaration.length() - END_SINGLE_PIPE.length())) {
                    rule_private.sufix_pos_ = declaration.length() - END_SINGLE_PIPE.length() - 1;
                } else if (declaration.lastIndexOf(MIDDLE_SLASH) == (declaration.length() - 1)) {
                    rule_private.sufix_pos_ = declaration.length() - 1 - 1;
                }
                String host_declaration = Utils.substr(declaration, rule_private.prefix_pos_ + 1, rule_private.sufix_pos_ - rule_private.prefix_pos_);
                host_declaration = host_declaration.replaceAll("\\\\", "");
                rule_private.setDeclaration(host_declaration);

            } else {
                rule_private.setDeclaration(declaration);
            }

            // The regex is built from the full declaration, not from the host string. A malformed
            // expression makes Pattern.compile throw PatternSyntaxException out of this method.
            String string_pattern = formatPatternString(declaration);
            if (!string_pattern.isEmpty()) {
                rule_private.pattern_ = Pattern.compile(string_pattern);
            }
        }

        return rule_private;
    }

    @Override
    public String getKey() {
        return key_;
    }

    public int getPrefixPos() {
        return prefix_pos_;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RULES_SET_TYPE{

    }

    public int getSetType() {
       return set_type_;
    }

    public int getSufixPos() {
        return sufix_pos_;
    }

    /**
     * key_ starts as "", so getKey returns "" rather than null for rules without a key field.
     */
    public PatternFilter(){
        type_ = 1;
        set_type_ = DEFAULT_TYPE;
        key_ = "";
    }

    @Override
    public boolean matches(String url, String domain, int element_type, boolean third_party) {

        if ((allowed_element_types_ & element_type) == 0) {
            return false;
        }
        if ((options_ & THIRDPARTY) != 0 && !third_party) {
            return false;
        }
        if ((options_ & FIRSTPARTY) != 0 && third_party) {
            return false;
        }
        if(pattern_ != null){
            Matcher matcher = pattern_.matcher(url);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }
}
