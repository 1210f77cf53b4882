/*
 * Extends each covered line downward by the spacing in pixels for every newline character inside
 * that line, raising descent and bottom, and logs each time it does so.
 */
package com.briretec.llm.assistant.main.qa.plugin;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

import androidx.annotation.Px;

import com.taobao.diandian.util.AHLog;

/**
 * 被检测到的换行符之后会添加对应的间距
 */
public class MyLastLineSpacingSpan implements LineHeightSpan {
    private static final String TAG = "NewLineSpacingSpan";
    private final int spacing;

    public MyLastLineSpacingSpan(@Px int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                           int lineHeight, Paint.FontMetricsInt fm) {
        // Only the characters of the current line, [start, end), are checked. Two newlines in one
        // line would add the spacing twice; for example, spacing 6 and bottom 9 becomes 21.
        for (int i = start; i < end; i++) {
            char currentChar = text.charAt(i);
            if (currentChar == '\n') {
                // 找到换行符，添加行间距
                AHLog.Logi(TAG, "发现换行符，添加间距: " + spacing);
                // 增加行高
                fm.descent += spacing;
                fm.bottom += spacing;
            }
        }
    }

}
