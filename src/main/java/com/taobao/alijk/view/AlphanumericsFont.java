/*
 * Displays text in which letters, digits or both are drawn in a chosen weight of a font loaded
 * from app assets, while all other characters keep the view's normal typeface. Each setText call
 * copies the text into a spannable builder and puts one span on every matching character, using
 * the typeface found by weight index through the configured path array. Loaded typefaces go into a
 * static map keyed by weight index, so after the first load every instance shares one typeface per
 * index.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.a_2;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.taobao.alijk.ui.R;
import com.taobao.ecoupon.depei.util.StringUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlphanumericsFont extends AppCompatTextView {

    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_MEDIUM = 2;
    public static final int TYPE_BOLD = 3;
    /**
     * Weight index from 0 to 3 into mFontPath; init overwrites it and falls back to regular when
     * the attribute is absent.
     */
    private int mFontType = TYPE_BOLD;
    private String[] mFontPath;

    private static final String PATTERN_ALPHANUMERICS = "[a-zA-Z0-9]";
    private static final String PATTERN_DIGIT_ONLY = "[0-9]";
    private static final String PATTERN_LETTER_ONLY = "[a-zA-Z]";
    public static final int PATTERN_TYPE_ALPHANUMERICS = 0;
    public static final int PATTERN_TYPE_DIGIT_ONLY = 1;
    public static final int PATTERN_TYPE_LETTER_ONLY = 2;
    public static final int PATTERN_TYPE_NONE = 3;
    private int mPatternType = PATTERN_TYPE_ALPHANUMERICS;

    /**
     * Shared by every instance and keyed only by weight index, so once an index is loaded, later
     * path changes for that index are not read.
     */
    private static HashMap<Integer, Typeface> sFontMap = new HashMap<>();
    private static float DEFAULT_SCALEX = 1f;

    public AlphanumericsFont(Context context) {
        this(context, null);
    }

    public AlphanumericsFont(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AlphanumericsFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlphanumericsFont);
        mFontType = ta.getInt(R.styleable.AlphanumericsFont_font_type, TYPE_REGULAR);
        // Without the attribute this reads 0, which selects letters and digits.
        mPatternType = ta.getInt(R.styleable.AlphanumericsFont_pattern_type, PATTERN_TYPE_ALPHANUMERICS);
        ta.recycle();
        setTextScaleX(DEFAULT_SCALEX);

        // 字体文件位置
        setFontFilePath("font/digits/DIN-Light.otf", "font/digits/DIN-Regular.otf",
                "font/digits/DIN-Medium.otf", "font/digits/DIN-Bold.otf");
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // All text, including text set from XML, passes through here, so the spans are rebuilt on
        // every change.
        SpannableStringBuilder contentStyle = formatContent(text);
        super.setText(contentStyle, type);
    }

    private SpannableStringBuilder formatContent(CharSequence content) {
        SpannableStringBuilder contentStyle = new SpannableStringBuilder();
        // Null or empty text yields an empty builder, so the view receives empty text rather than
        // null.
        if (TextUtils.isEmpty(content)) {
            return contentStyle;
        }
        contentStyle.append(content);

        Pattern pattern = null;
        if (mPatternType == PATTERN_TYPE_ALPHANUMERICS) {
            pattern = Pattern.compile(PATTERN_ALPHANUMERICS);
        } else if (mPatternType == PATTERN_TYPE_DIGIT_ONLY) {
            pattern = Pattern.compile(PATTERN_DIGIT_ONLY);
        } else if (mPatternType == PATTERN_TYPE_LETTER_ONLY) {
            pattern = Pattern.compile(PATTERN_LETTER_ONLY);
        }
        // PATTERN_TYPE_NONE and unknown values leave pattern null, so the text is shown as a plain
        // copy without spans.
        if (pattern != null) {
            Typeface typeface = getIconFontTypeface(mFontType);
            // A null typeface, from an empty path or a failed load, also leaves the text unstyled.
            if (typeface != null) {
                Matcher matcher = pattern.matcher(content);
                // find(i) searches from i, and the next start is the previous match's end; each
                // pattern matches one character, so every match gets its own span. For example,
                // "A1-b" with letters and digits gets spans over 0–1, 1–2 and 3–4, and with digits
                // only it gets just 1–2.
                for (int i = 0; matcher.find(i); i = matcher.end()) {
                    a_2 typefaceSpan = new a_2(typeface);
                    // The exclusive-exclusive flag keeps characters inserted later at a span's
                    // edges out of that span.
                    contentStyle.setSpan(typefaceSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return contentStyle;
    }

    private Typeface getIconFontTypeface(int type) {
        try {
            Typeface typeface = sFontMap.get(type);
            // Only a non-empty path is loaded, and a failed load is not stored, so the next call
            // tries again.
            if (typeface == null && !StringUtils.isEmpty(getOtfName(type))) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), getOtfName(type));
                sFontMap.put(type, typeface);
            }
            return typeface;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFontFilePath(String light, String regular, String medium, String bold) {
        // Null paths become empty strings, which getOtfName swaps for the regular path; for
        // example, setFontFilePath(null, r, m, b) makes type 0 resolve to r.
        light = light == null ? "" : light;
        regular = regular == null ? "" : regular;
        medium = medium == null ? "" : medium;
        bold = bold == null ? "" : bold;
        mFontPath = new String[] { light, regular, medium, bold };
    }

    /**
     * 存放字体定义的字体库文件名/path字符串
     */
    private String getOtfName(int type) {
        // This is null only if setFontFilePath never ran, and it sets the same default paths that
        // init uses.
        if (mFontPath == null) {
            mFontPath = new String[]{"font/digits/DIN-Light.otf", "font/digits/DIN-Regular.otf",
                    "font/digits/DIN-Medium.otf", "font/digits/DIN-Bold.otf"};
        }
        // An index past the end of the array, or one with an empty path, falls back to the regular
        // entry.
        if (type >= mFontPath.length || TextUtils.isEmpty(mFontPath[type])) {
            if (mFontPath.length > TYPE_REGULAR) {
                return mFontPath[TYPE_REGULAR];
            }
        }
        return mFontPath[type];
    }

}
