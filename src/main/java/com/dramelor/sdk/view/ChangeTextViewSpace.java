/*
 * TextView that widens letter spacing by inserting a no-break space between characters and
 * horizontally scaling each inserted space by spacing. getText returns the text as set, without
 * padding.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChangeTextViewSpace extends TextView {
    public class Spacing {
        public static final float NORMAL = 0f;
    }

    public float spacing = Spacing.NORMAL;
    public CharSequence originalText;

    public ChangeTextViewSpace(Context context) {
        super(context);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public float getSpacing() {
        return this.spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        applySpacing();
    }

    private void applySpacing() {
        if (this.originalText == null)
            return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {

            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                // Pads each adjacent pair unless both are ASCII letters, keeping Latin words
                // intact. For "ab中", a-b gets nothing and b-中 gets one space.
                if (!(isEnglish(""+originalText.charAt(i)) && isEnglish(""+originalText.charAt(i+1)))){
                    builder.append("\u00A0");
                }
            }

        }
        SpannableString finalText = new SpannableString(builder.toString());

        if (builder.toString().length() > 1) {
            // Each padding space is scaled by (spacing + 1) / 10. With spacing 0 the factor is 0.1;
            // with spacing 9 it is 1.0.
            for (int i = 1; i < builder.toString().length(); i++) {
                // Only inserted spaces are scaled; the original characters keep their width. Index
                // 0 is skipped because padding always follows a character.
                if (builder.charAt(i) != '\u00A0')
                    continue;
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10),
                        i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }


    /**
     * The pattern also accepts zero letters, so an empty string passes; for the single characters
     * passed above it tests for one ASCII letter.
     */
    public static  boolean isEnglish(String s) {
        return s.matches("^[a-zA-Z]*");
    }
}
