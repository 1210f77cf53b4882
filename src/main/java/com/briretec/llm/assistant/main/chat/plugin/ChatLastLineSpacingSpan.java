/*
 * For each line it covers, adds the spacing in pixels below that line once for every newline
 * character in the line, by growing descent and bottom, and logs each addition.
 */
package com.briretec.llm.assistant.main.chat.plugin;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

import androidx.annotation.Px;

import com.taobao.diandian.util.AHLog;

/**
 * 被检测到的换行符之后会添加对应的间距
 */
public class ChatLastLineSpacingSpan implements LineHeightSpan {
    private static final String TAG = "ChatLastLineSpacingSpan";
    private final int spacing;

    public ChatLastLineSpacingSpan(@Px int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                           int lineHeight, Paint.FontMetricsInt fm) {
        // Scans only this line's range [start, end), and every '\n' found adds the spacing again.
        // Example: spacing 8 and descent 7 with one newline gives descent 15.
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
