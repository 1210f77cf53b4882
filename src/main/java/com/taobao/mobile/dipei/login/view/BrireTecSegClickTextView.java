/*
 * TextView that shows one string with chosen ranges made clickable and recolored. Callers pass the
 * full text and a list of SegTextInfo ranges. Each range gets its ClickableSpan plus a
 * ForegroundColorSpan. LinkMovementMethod is installed so that taps reach the spans.
 */
package com.taobao.mobile.dipei.login.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * @Desc 分段其中部分端可点击的TextView
 */
public class BrireTecSegClickTextView extends TextView {
    public BrireTecSegClickTextView(Context context) {
        super(context);
    }

    public BrireTecSegClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrireTecSegClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSegClickText(String titleStr, List<SegTextInfo> segTextInfoList) {
        // With a null or empty range list the method does nothing at all, not even setting the
        // plain text.
        if (segTextInfoList != null && segTextInfoList.size() > 0) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(titleStr);
            for (SegTextInfo segTextInfo : segTextInfoList) {
                // Null entries are skipped. Each range must lie within the text with start no
                // greater than end, or setSpan throws.
                if (segTextInfo != null) {
                    // The exclusive-exclusive flags keep text inserted at either edge of a range
                    // outside that range.
                    spannableString.setSpan(segTextInfo.clickableSpan, segTextInfo.startIndex, segTextInfo.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(segTextInfo.foregroundColor), segTextInfo.startIndex, segTextInfo.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //设置开始监听点击
            this.setMovementMethod(LinkMovementMethod.getInstance());
            this.setText(spannableString);
        }
    }

    /**
     * Holds one range, from start inclusive to end exclusive, together with its click span and
     * color.
     */
    public static class SegTextInfo {
        private int startIndex;
        private int endIndex;
        private ClickableSpan clickableSpan;
        private int foregroundColor;

        public SegTextInfo(int startIndex, int endIndex, ClickableSpan clickableSpan, int foregroundColor) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.clickableSpan = clickableSpan;
            this.foregroundColor = foregroundColor;
        }
    }
}
