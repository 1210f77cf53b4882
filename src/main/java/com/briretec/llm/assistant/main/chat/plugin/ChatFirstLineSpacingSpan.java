/*
 * Adds a fixed pixel gap above the first line of the text this span covers by pushing that line's
 * ascent and top upward. Later lines get their ascent and top reset to the values saved from the
 * first line, so they do not carry the extra gap.
 */
package com.briretec.llm.assistant.main.chat.plugin;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

import androidx.annotation.Px;

public class ChatFirstLineSpacingSpan implements LineHeightSpan {
    private final int spacing;
    /**
     * Saved from the first line's metrics and copied onto every later line; both stay 0 until a
     * first line has been measured.
     */
    private int startAscent;
    private int startTop;

    public ChatFirstLineSpacingSpan(@Px int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                           int lineHeight, Paint.FontMetricsInt fm) {
        // The text must be a Spanned, or this cast fails. A line counts as first when it starts
        // exactly where this span starts. Example: with spacing 12 and ascent -30, the ascent
        // becomes -42.
        if (start == ((Spanned) text).getSpanStart(this)) {
            // 第一行，增加行间距
            startAscent = fm.ascent;
            startTop = fm.top;
            fm.ascent -= spacing;
            fm.top -= spacing;
        } else {
            // 其他行，恢复原始值
            fm.ascent = startAscent;
            fm.top = startTop;
        }
    }
}
