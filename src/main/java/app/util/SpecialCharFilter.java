/*
 * Input filter that strips single and double quotes, semicolons and angle brackets from inserted
 * text.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤输入内容中特殊字符
 */
public final class SpecialCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern p = Pattern.compile("[';\"<>]");
        Matcher m = p.matcher(source.subSequence(start, end).toString());
        if (m.find()) {
            return m.replaceAll("");
        }
        // Returning null keeps the inserted text unchanged; e.g. pasting a<b yields ab.
        return null;
    }
}
