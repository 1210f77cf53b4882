/*
 * Builds styled text for search results by marking where keywords occur in a string.
 * escapeExprSpecialWord turns a plain keyword into a literal regex. The small regex predicates
 * decide whether a keyword qualifies for English whole-word matching. matchText colours every
 * occurrence of each single character of the keyword in a SpannableStringBuilder.
 * matcherSearchTitle colours each distinct keyword in a SpannableString and can add bold drawing
 * and a dotted underline on top. In that method, the whole-word check drops any match that touches
 * an ASCII letter on either side.
 */
package com.briretec.llm.assistant.main.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.briretec.llm.assistant.main.search.ui.DottedUnderLineSpan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHeightLight {
    /**
     * Backslash comes first in the list, so backslashes added for later characters are not escaped
     * a second time. Example: "a.b(" becomes "a\.b\(", which matches those characters literally.
     * Null and empty input come back unchanged.
     */
    public static String escapeExprSpecialWord(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String[] fbsArr = new String[]{"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};

            for(int i = 0; i < fbsArr.length; ++i) {
                String key = fbsArr[i];
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\" + key);
                }
            }
        }

        return keyword;
    }

    /**
     * True only when the whole string is one or more ASCII letters. Digits, accented letters and
     * the empty string all give false.
     */
    public static boolean isEnglishChar(String letter) {
        String regex = "^[A-Za-z]+$";
        return letter.matches(regex);
    }

    /**
     * True for strings made only of ASCII letters, whitespace, commas, '|' or '-'. The empty
     * string gives false.
     */
    public static boolean isEnglishSentence(String sentence) {
        String regex = "^[A-Za-z\\s,|-]+$";
        return sentence.matches(regex);
    }

    /**
     * True only if every character is whitespace and there is at least one character.
     */
    public static boolean isSpaceChar(String text) {
        String regex = "^\\s+$";
        return text.matches(regex);
    }

    /**
     * 正则匹配高亮：
     * 需要高亮的文本、要高亮的关键字、高亮的颜色
     */
    public static SpannableStringBuilder matchText(String info, String keyword, String color) {
        // 将关键字转为文字数组
        ArrayList<String> list = new ArrayList<>();
        // Splits the keyword into single chars, so each letter is highlighted on its own rather
        // than the keyword as a whole. Example: keyword "ab" in "Abba" colours all four
        // characters.
        for (int i = 0; i < keyword.length(); i++) {
            list.add(keyword.substring(i, i + 1));
        }
        // 创建格式SpannableStringBuilder
        String[] words = new String[list.size()];
        list.toArray(words);
        SpannableStringBuilder builder = new SpannableStringBuilder(info);
        // 循环遍历设置
        for (int i = 0; i < words.length; i++) {
            // "(?i)" makes the match case-insensitive. Color.parseColor is called for every match
            // and throws IllegalArgumentException on an unparsable colour string.
            Pattern p = Pattern.compile("(?i)" + escapeExprSpecialWord(words[i]));
            Matcher m = p.matcher(info);
            // 循环遍历添加
            while (m.find()) {
                // 将匹配到的字符高亮
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), m.start(), m.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Returns name with spans added. aiKnow adds a DottedUnderLineSpan over the same ranges as the
     * colour.
     */
    public static SpannableString matcherSearchTitle(final String name, List<String> keywordList, int color,
                                                     boolean isEnglishWholeWord, boolean boldMaxFont, boolean aiKnow) {
        SpannableString s = new SpannableString(name);

        // With an empty name, or a null or empty keyword list, the text is returned with no spans.
        if (TextUtils.isEmpty(name) || keywordList == null || keywordList.isEmpty()) {
            return s;
        }

        // 去重
        Set<String> keywordSet = new HashSet<>(keywordList);

        // Keywords pass through a HashSet, so duplicates are styled once and the order of
        // processing is not defined. Overlapping keywords both add spans to the shared text.
        for (String keyword : keywordSet) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }

            Pattern p = null;
            Matcher m = null;
            String patternKeyword = escapeExprSpecialWord(keyword);
            // The name is escaped only for the case-insensitive contains and indexOf presence
            // checks. Match offsets always come from running the pattern against s, which is the
            // unescaped name, so they index name directly.
            String escapedName = escapeExprSpecialWord(name);

            // The whole-word path is used only when requested and when the escaped keyword is made
            // only of letters, whitespace, commas and hyphens. Any other keyword falls through to
            // plain substring matching.
            if (isEnglishWholeWord && isEnglishSentence(patternKeyword)) {

                // The first occurrence confirms the keyword is present. Each regex match is then
                // checked for word boundaries on its own.
                int subIndex = escapedName.toLowerCase().indexOf(patternKeyword.toLowerCase());
                if (subIndex > -1) {
                    {
                        try {
                            p = Pattern.compile(patternKeyword, Pattern.CASE_INSENSITIVE);
                            m = p.matcher(s);
                            while (m.find()) {
                                int start = m.start();
                                int end = m.end();
                                // A match counts as whole only if the character before and the
                                // character after it are not ASCII letters. Example: in "Java
                                // javascript" with keyword "java", 0..4 is followed by a space and
                                // is kept, while 5..9 is followed by 's' and is skipped.
                                boolean isWhole = !((start > 0 && isEnglishChar(String.valueOf(name.charAt(start - 1))))
                                        || (end < name.length() && isEnglishChar(String.valueOf(name.charAt(end)))));
                                if (!isWhole) {
                                    continue;
                                }
                                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Bold is drawn by a custom CharacterStyle that fakes boldness on
                                // the TextPaint. The alternative adds a StyleSpan with
                                // Typeface.NORMAL.
                                if (boldMaxFont) {
                                    s.setSpan(new CharacterStyle() {

                                        @Override
                                        public void updateDrawState(TextPaint tp) {
                                            tp.setFakeBoldText(true);
                                            // 设置是否抗锯齿
                                            tp.setAntiAlias(true);
                                            // 设置粗体字的宽度（画笔宽度）
                                            tp.setStrokeWidth(0.7f);
                                        }
                                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    s.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                if (aiKnow) {
                                    s.setSpan(new DottedUnderLineSpan(), start, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                // Plain substring path: every case-insensitive occurrence is styled, including
                // matches inside longer words.
                if (escapedName.toLowerCase().contains(patternKeyword.toLowerCase())) {
                    try {
                        p = Pattern.compile(patternKeyword, Pattern.CASE_INSENSITIVE);
                        m = p.matcher(s);
                        while (m.find()) {
                            int start = m.start();
                            int end = m.end();
                            // Each match gets a new span object, because one span instance cannot
                            // cover several ranges in the same text. Any exception during
                            // compiling or matching ends styling for this keyword only, and the
                            // loop moves on to the next.
                            s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (boldMaxFont) {
                                s.setSpan(new CharacterStyle() {

                                    @Override
                                    public void updateDrawState(TextPaint tp) {
                                        tp.setFakeBoldText(true);
                                        // 设置是否抗锯齿
                                        tp.setAntiAlias(true);
                                        // 设置粗体字的宽度（画笔宽度）
                                        tp.setStrokeWidth(0.7f);
                                    }
                                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                s.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (aiKnow) {
                            	s.setSpan(new DottedUnderLineSpan(), start, end,
                            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return s;
    }

    /**
     * 关键字高亮，支持英文搜索整词匹配，不带虚线下划线
     */
    public static SpannableString matcherSearchTitle(final String name, List<String> keywordList, int color,
    		boolean isEnglishWholeWord, boolean boldMaxFont) {
    	// Same as the six-argument form with aiKnow false, so no dotted underline is added.
    	return matcherSearchTitle(name, keywordList, color, isEnglishWholeWord, boldMaxFont, false);
    }
}
