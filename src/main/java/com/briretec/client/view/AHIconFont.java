/*
 * Text view that draws its text with a typeface loaded from an asset font file. The path comes
 * from the ttfPath attribute, or else from the shared default in UIConfigFactory. Loaded typefaces
 * are cached in a static map keyed by path, so a path is read from assets only on its first use.
 */
package com.briretec.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.briretec.client.uicore.R;
import com.selvodor.UIConfigFactory;

import java.util.HashMap;

public class AHIconFont extends androidx.appcompat.widget.AppCompatTextView {

    private static HashMap<String, Typeface> sFontMap = new HashMap<String, Typeface>();
    private static float DEFAULT_SCALEX = 1.0f;

    public AHIconFont(Context context) {
        this(context, null);
    }

    public AHIconFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AHIconFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AHIconFont);
        String path = typedArray.getString(R.styleable.AHIconFont_ttfPath);
        // The attribute value is read before recycling, because the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
        init(path);
        setTextScaleX(DEFAULT_SCALEX);
    }

    private void init(String path) {
        // Layout previews skip font loading entirely.
        if (isInEditMode()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            path = (String) UIConfigFactory.getInstance().mDefaultIconFontPath;
        }

        // With no path from the attribute or the default, the view keeps its normal typeface.
        if (!TextUtils.isEmpty(path)) {
            setIconFontTypeface(path);
        }
    }

    private void setIconFontTypeface(String ttfPath) {
        Typeface tf =sFontMap.get(ttfPath);
        if (null == tf) {
            tf = Typeface.createFromAsset(getContext().getAssets(), ttfPath);
            sFontMap.put(ttfPath, tf);
        }
        setTypeface(tf);
    }

}
