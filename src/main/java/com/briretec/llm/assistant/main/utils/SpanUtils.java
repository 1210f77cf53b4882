package com.briretec.llm.assistant.main.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text for a TextView piece by piece: each setter styles the piece appended last,
 * and create() puts the whole text on the view.
 */
public final class SpanUtils {
    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private int mStart = 0;
    private final List<Object> mSpans = new ArrayList<>();

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        flush();
        mStart = mBuilder.length();
        mBuilder.append(text == null ? "" : text);
        return this;
    }

    public SpanUtils appendLine() {
        return append(System.lineSeparator());
    }

    public SpanUtils appendLine(CharSequence text) {
        append(text);
        mBuilder.append(System.lineSeparator());
        return this;
    }

    /** Appends a blank of the given width in px. */
    public SpanUtils appendSpace(int width) {
        append(" ");
        mSpans.add(new SpaceSpan(width));
        return this;
    }

    public SpanUtils setFontSize(int size, boolean isDp) {
        mSpans.add(new AbsoluteSizeSpan(size, isDp));
        return this;
    }

    public SpanUtils setBold() {
        mSpans.add(new StyleSpan(Typeface.BOLD));
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        mSpans.add(new ForegroundColorSpan(color));
        return this;
    }

    /** ALIGN_TOP raises the piece (superscript), ALIGN_BOTTOM lowers it (subscript). */
    public SpanUtils setVerticalAlign(int align) {
        if (align == ALIGN_TOP) mSpans.add(new SuperscriptSpan());
        else if (align == ALIGN_BOTTOM) mSpans.add(new SubscriptSpan());
        return this;
    }

    public SpanUtils setSpans(Object... spans) {
        for (Object span : spans) {
            if (span != null) mSpans.add(span);
        }
        return this;
    }

    /**
     * Makes the piece clickable in the given colour. With enableMovement the view gets a link
     * movement method, without which the click does not reach the span.
     */
    /** A clickable piece whose view gets the link movement method, so the click reaches it. */
    public SpanUtils setClickSpan(int color, boolean underline, View.OnClickListener listener) {
        return setClickSpan(color, underline, true, listener);
    }

    public SpanUtils setClickSpan(final int color, final boolean underline, boolean enableMovement,
                                  final View.OnClickListener listener) {
        mSpans.add(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        });
        if (enableMovement && mTextView != null) {
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setHighlightColor(Color.TRANSPARENT);
        }
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        if (mTextView != null) mTextView.setText(mBuilder);
        return mBuilder;
    }

    /** Builds the text without setting it on the view. */
    public SpannableStringBuilder build() {
        flush();
        return mBuilder;
    }

    private void flush() {
        int end = mBuilder.length();
        for (Object span : mSpans) {
            mBuilder.setSpan(span, mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mSpans.clear();
        mStart = end;
    }

    /** Draws nothing over a fixed width. */
    private static final class SpaceSpan extends ReplacementSpan {
        private final int width;

        SpaceSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return width;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, @NonNull Paint paint) {
        }
    }
}
