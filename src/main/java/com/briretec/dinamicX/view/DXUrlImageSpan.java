/*
 * Shows an image loaded from a URL inside text, drawn with the vertical centering and margins of
 * VerticalImageSpan. The span starts with the ah_dx_empty_icon placeholder resource. While no
 * image has arrived, getDrawable starts a fetch through AliImageServiceFetcher and returns the
 * placeholder. On success the loaded drawable is swapped into the ImageSpan internals by
 * reflection, hasPicShowed is set, and the acceptor TextView's text is set again so the span is
 * measured and drawn with the new drawable.
 */
package com.briretec.dinamicX.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretec.dinamicX.R;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.android.AliImageServiceFetcher;

import java.lang.reflect.Field;

/**
 * description : 支持URL的Span
 */
public class DXUrlImageSpan extends VerticalImageSpan {

    private static final String TAG = "DXUrlImageSpan";
    private static final String FIELD_M_DRAWABLE = "mDrawable";
    private static final String FIELD_M_DRAWABLE_REF = "mDrawableRef";

    private String imageUrl;
    private TextView tvAcceptor;
    /**
     * Set only after the reflective swap succeeds; once true, getDrawable returns the loaded image
     * and starts no further fetches.
     */
    private boolean hasPicShowed;

    public DXUrlImageSpan(@NonNull Context context, @NonNull String imageUrl, TextView tvAcceptor, int width, int height, int leftMargin, int rightMargin) {
        // The placeholder is what ImageSpan holds until the fetched drawable replaces it.
        super(context, R.drawable.ah_dx_empty_icon, leftMargin, rightMargin);
        this.imageUrl = imageUrl;
        this.tvAcceptor = tvAcceptor;
        this.height = height;
        this.width = width;
    }

    private int width;
    private int height;

    @Override
    public Drawable getDrawable() {
        if (hasPicShowed) {
            return super.getDrawable();
        } else {
            // tvAcceptor supplies the context for the image service and is re-rendered on success.
            AliImageServiceFetcher.getImageService().getAliImageInterface(tvAcceptor.getContext()).load(this.imageUrl).succListener(event -> {
                if (event == null) {
                    return false;
                }
                final Drawable drawable = event.getDrawable();
                // 这里其实没有将图片放大，而是改掉了最终渲染时的边界信息
                drawable.setBounds(0, 0, width, height);
                try {
                    Field fieldMDrawable = ImageSpan.class.getDeclaredField(FIELD_M_DRAWABLE);
                    fieldMDrawable.setAccessible(true);
                    fieldMDrawable.set(this, drawable);
                    // The DynamicDrawableSpan weak-reference cache is cleared so it is not left
                    // pointing at the placeholder.
                    Field fieldDrawableRef = DynamicDrawableSpan.class.getDeclaredField(FIELD_M_DRAWABLE_REF);
                    fieldDrawableRef.setAccessible(true);
                    fieldDrawableRef.set(this, null);
                    hasPicShowed = true;
                    // Setting the same text again makes the TextView measure and draw its spans
                    // again, so getSize and draw pick up the new drawable and its bounds.
                    tvAcceptor.setText(tvAcceptor.getText());
                    return true;
                } catch (Exception e) {
                    // If reflection fails, hasPicShowed stays false and the placeholder remains.
                    AHDxLog.e(TAG, "getDrawable failed:" + e.getMessage());
                }
                return false;
            }).failListener(event -> {
                AHDxLog.e(TAG, "fetch Image failed:" + event.toString());
                return false;
            }).fetch();
            // The fetch is asynchronous, so this call still returns the placeholder.
            return super.getDrawable();
        }
    }
}
