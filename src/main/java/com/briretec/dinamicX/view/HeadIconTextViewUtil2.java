/*
 * Shows text with an icon loaded from a URL placed before it. setText shows a cached drawable at
 * once; on a miss it shows plain text and calls setTextWithDownloadIcon. That method fetches the
 * image, scales its bounds, caches it and applies it to the view. Both methods record a fresh
 * token per TextView in sRequestTokens. A download's result is applied only if its token is still
 * the view's latest, so a slow response cannot overwrite newer text. The drawable cache and the
 * token map are static and shared by every caller.
 */
package com.briretec.dinamicX.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import androidx.annotation.NonNull;

import com.briretec.dinamicX.utils.UnitUtils;
import com.taobao.android.AliImageFailEvent;
import com.taobao.android.AliImageListener;
import com.taobao.android.AliImageServiceFetcher;
import com.taobao.android.AliImageSuccEvent;

/**
 * Puts a head icon before the text, loaded from a URL. Drawables are cached by URL and icon size in
 * a static LRU shared by every caller.
 */
public class HeadIconTextViewUtil2 {

    private static final String TAG = "HeadIconTextViewUtil2";
    /**
     * LruCache counts one unit per entry by default, so at most 100 drawables are kept.
     */
    private static LruCache<String, Drawable> sDrawables = new LruCache<>(100);

    /**
     * Latest request per view; a download applies only if its request is still the latest one.
     */
    private static final Map<TextView, Object> sRequestTokens = new WeakHashMap<>();

    public static void setText(String url, int marginRight, String text, TextView textView, int headiconSizeDp, HeadIconDownloadListener headIconDownloadListener) {
        // A new token is recorded even on the plain-text and cache-hit paths, so any download
        // still running for this view no longer applies its result.
        sRequestTokens.put(textView, new Object());
        if (TextUtils.isEmpty(url)) {
            textView.setText(text);
            return;
        }

        //缓存为空
        if (sDrawables == null) {
            textView.setText(text);
            return;
        }

        // The key combines URL and size, for example "icon.png@16", so one image cached at two
        // sizes gives two entries with different bounds.
        Drawable drawable = sDrawables.get(url + "@" + headiconSizeDp);
        if (drawable != null) {
            try {
                // The leading space is the character the image span replaces at range [0,1). Null
                // text yields just the icon.
                String spanText = " " + (text == null ? "" : text);
                SpannableString spannableString = new SpannableString(spanText);
                VerticalImageSpan verticalImageSpan = new VerticalImageSpan(drawable, marginRight) {
                    @Override
                    public void draw(@NonNull Canvas canvas, CharSequence text,
                                     int start, int end, float x,
                                     int top, int y, int bottom, @NonNull Paint paint) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                    }
                };
                spannableString.setSpan(verticalImageSpan,
                        0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
            } catch (Throwable ignore) {
                // Any failure while building the span falls back to plain text.
                textView.setText(text);
            }

        } else {
            // Plain text is shown at once, so the view has content while the icon downloads.
            textView.setText(text);
            try {
                setTextWithDownloadIcon(url, marginRight, text, textView, headiconSizeDp, headIconDownloadListener);
            } catch (Throwable t) {
                textView.setText(text);
            }
        }
    }

    public static void setTextWithDownloadIcon(String url, int marginRight, String text, TextView textView, int headiconSizeDp, HeadIconDownloadListener headIconDownloadListener) {
        final Object token = new Object();
        // This token replaces the one setText just recorded. The check before setText below
        // compares by identity against the latest one.
        sRequestTokens.put(textView, token);
        AliImageServiceFetcher.getImageService().getAliImageInterface(textView.getContext()).load(url).succListener(new AliImageListener<AliImageSuccEvent>() {
            @Override
            public boolean onHappen(final AliImageSuccEvent result) {
                if (result != null) {
                    BitmapDrawable bitmapDrawable = result.getDrawable();
                    if (bitmapDrawable != null) {
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // A size of 0 derives the height from the bitmap's pixel height through
                        // UnitUtils.px2adapterPx. Otherwise the given size is used as the bounds
                        // height.
                        int scaleHeight = headiconSizeDp == 0 ? UnitUtils.px2adapterPx(textView.getContext(), height) : headiconSizeDp;
                        // Width keeps the bitmap's aspect ratio: a 120x60 bitmap at height 20
                        // gives 120/60*20 = 40. The float result is truncated.
                        int scaleWidth = (int) ((float) width / height * scaleHeight);
                        bitmapDrawable.setBounds(0, 0, scaleWidth, scaleHeight);
                        String spanText = " " + (text == null ? "" : text);
                        SpannableString spannableString1 = new SpannableString(spanText);
                        VerticalImageSpan verticalImageSpan = new VerticalImageSpan(bitmapDrawable, marginRight) {
                            @Override
                            public void draw(@NonNull Canvas canvas, CharSequence text,
                                             int start, int end, float x,
                                             int top, int y, int bottom, @NonNull Paint paint) {
                                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                            }
                        };
                        spannableString1.setSpan(verticalImageSpan,
                                0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Skipped when a later call has registered a newer token for this view.
                        // The drawable is still cached and the listener still runs.
                        if (sRequestTokens.get(textView) == token) {
                            textView.setText(spannableString1);
                        }
                        // The drawable is cached per URL and size with its bounds already set, so
                        // cache hits for that size reuse the scaled size and share this one instance.
                        sDrawables.put(url + "@" + headiconSizeDp, bitmapDrawable);
                        if (headIconDownloadListener != null) {
                            headIconDownloadListener.onHappen();
                        }
                    }
                }
                return false;
            }
        }).failListener(new AliImageListener<AliImageFailEvent>() {
                    @Override
                    public boolean onHappen(final AliImageFailEvent result) {
                        // On failure nothing changes, so the plain text set earlier stays.
                        return false;
                    }
                }
        ).fetch();
    }
}
