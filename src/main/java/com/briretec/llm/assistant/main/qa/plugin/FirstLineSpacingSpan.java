/*
 * Lifts the first line of its span by a fixed number of pixels, adding space above it, by reducing
 * ascent and top. Later lines are set back to the ascent and top recorded from that first line.
 */
package com.briretec.llm.assistant.main.qa.plugin;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

import androidx.annotation.Px;

public class FirstLineSpacingSpan implements LineHeightSpan {
    private final int spacing;
    /**
     * Zero until the first line has been measured; afterwards copied onto each later line.
     */
    private int startAscent;
    private int startTop;

    public FirstLineSpacingSpan(@Px int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                           int lineHeight, Paint.FontMetricsInt fm) {
        // Needs a Spanned text for the cast. A line is treated as first when its start equals the
        // span start. Example: spacing 10 turns top -35 into -45.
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
