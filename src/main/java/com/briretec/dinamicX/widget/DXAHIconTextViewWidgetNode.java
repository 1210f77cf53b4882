/*
 * Shows a row of remote icons in front of the node's text by reserving blank characters and
 * replacing them with image spans. The icon URLs come from the icons JSON array or, when that is
 * null or empty, from iconsStr split on ";". onRenderView sets the text once with margin spans in
 * place. Each icon is then fetched through AliImageServiceFetcher, and every successful load adds
 * its own span to the same SpannableString and sets the text again. Icons can therefore appear in
 * any order and at different times, but each has a fixed slot.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.briretec.dinamicX.view.CenterAlignImageSpan;
import com.taobao.android.AliImageCreatorInterface;
import com.taobao.android.AliImageFailEvent;
import com.taobao.android.AliImageListener;
import com.taobao.android.AliImageServiceFetcher;
import com.taobao.android.AliImageSuccEvent;
import com.taobao.android.dinamicx.widget.DXTextViewWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.util.ArrayList;
import java.util.List;

public class DXAHIconTextViewWidgetNode extends DXTextViewWidgetNode {

    public static final long DXAHICONTEXTVIEW_ICONS = 18034127976513L;
    public static final long DXAHICONTEXTVIEW_ICONSPACING = -7485065238376651911L;
    public static final long DXAHICONTEXTVIEW_ICONSMARGINLEFT = -4311050317122095596L;
    public static final long DXAHICONTEXTVIEW_ICONSSTR = 3509390179640420189L;
    public static final long DXAHICONTEXTVIEW_AHICONTEXTVIEW = -8678454536891999904L;
    public static final long DXAHICONTEXTVIEW_ICONSMARGINRIGHT = -8692164449177996152L;
    /**
     * icons takes precedence over iconsStr whenever it holds at least one element.
     */
    private JSONArray icons;
    private String iconsStr;
    /**
     * Spacing and margins are in dp and become space-wide image spans through createMarginSpan.
     */
    private int iconSpacing;
    private int iconsMarginLeft;
    private int iconsMarginRight;

    /**
     * Counts the spacing spans placed by success callbacks. Icon positions do not depend on this
     * count.
     */
    private int mSpacingCount = 0;


    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHIconTextViewWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    /**
     * icons is copied by reference, so a clone shares the same JSONArray as its source.
     */
    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        if (dxWidgetNode == null) {
            return;
        }
        if (!(dxWidgetNode instanceof DXAHIconTextViewWidgetNode)) {
            return;
        }
        super.onClone(dxWidgetNode, deepClone);
        DXAHIconTextViewWidgetNode node = (DXAHIconTextViewWidgetNode) dxWidgetNode;
        this.iconSpacing = node.iconSpacing;
        this.icons = node.icons;
        this.iconsStr = node.iconsStr;
        this.iconsMarginLeft = node.iconsMarginLeft;
        this.iconsMarginRight = node.iconsMarginRight;
    }

    @Override
    public View onCreateView(Context context) {
        return super.onCreateView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds an invisible span that is dp2px(left) wide and 1 px high; it replaces one blank
     * character, so that character's width becomes the margin.
     */
    private ImageSpan createMarginSpan(Context context, int left) {
        Drawable mItemDrawable = new BitmapDrawable();
        mItemDrawable.setBounds(0, 0, ScreenUtils.dp2px(left), 1);
        ImageSpan iconSpan = new ImageSpan(mItemDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        return iconSpan;
    }

    /**
     * Returns 2*sum+1 spaces, one per icon, one per gap and the two margins; for 3 icons that is 7
     * characters.
     */
    private String getBlankList(int sum) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < (2 * sum + 1); i++) {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Blank entries in the JSON array are dropped; returns whatever paramsToList gives for the
     * string form, which may be null.
     */
    @Nullable
    private List<String> getRealIconList() {
        List<String> realIconList = null;
        if (icons != null && icons.size() > 0) {
            realIconList = new ArrayList<>();
            for (int index = 0; index < icons.size(); ++index) {
                String iconUrl = icons.getString(index);
                if (!TextUtils.isEmpty(iconUrl)) {
                    realIconList.add(iconUrl);
                }
            }
        } else {
            realIconList = DXDataUtils.paramsToList(iconsStr, ";");
        }
        return realIconList;
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);
        if (!(view instanceof TextView)) {
            return;
        }

        final TextView textView = ((TextView) view);

        List<String> realIconList = getRealIconList();
        if (realIconList == null || realIconList.isEmpty()) {
            // With no icons, plain text is shown and no loads start.
            textView.setText(getText());
            return;
        }

        // Layout for n icons: index 0 is the left margin, icon i sits at 2i+1, the gap after it at
        // 2i+2, and index 2n is the right margin; the text starts at 2n+1.
        SpannableString sb = new SpannableString(getBlankList(realIconList.size()) + getText().toString());
        try {
            //margin left
            sb.setSpan(createMarginSpan(context, iconsMarginLeft), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            for (int index = 0; index < realIconList.size(); ++index) {
                AliImageCreatorInterface aliImageCreatorInterface = AliImageServiceFetcher.getImageService().getAliImageInterface(getDXRuntimeContext().getContext());
                final int finalIndex = index;
                // finalIndex fixes the slot, so a load that finishes late still lands at its own
                // position.
                aliImageCreatorInterface.load(realIconList.get(finalIndex)).succListener(new AliImageListener<AliImageSuccEvent>() {
                    @Override
                    public boolean onHappen(AliImageSuccEvent aliImageSuccEvent) {
                        if (aliImageSuccEvent != null) {
                            BitmapDrawable drawable = aliImageSuccEvent.getDrawable();
                            if (drawable != null) {
                                int iconWidth = drawable.getIntrinsicWidth();
                                int iconHeight = drawable.getIntrinsicHeight();
                                // Keeps the aspect ratio at text height; for example a 60x30
                                // bitmap at text size 14 gets bounds 28x14.
                                float scale = iconWidth * 1.0f / iconHeight * 1.0f;
                                int textSize = (int) getTextSize();
                                drawable.setBounds(0, 0, (int)(getTextSize() * scale), textSize);
                                CenterAlignImageSpan iconSpan = new CenterAlignImageSpan(drawable, getTextSize());
                                sb.setSpan(iconSpan, finalIndex + 1 + finalIndex, finalIndex + 2 + finalIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                // The last icon gets no gap span, because its following slot, 2n,
                                // is the right margin.
                                if (finalIndex != realIconList.size() - 1) {
                                    ImageSpan iconSpan2 = createMarginSpan(context, iconSpacing);
                                    sb.setSpan(iconSpan2, finalIndex + 2 + finalIndex, finalIndex + 3 + finalIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    mSpacingCount++;
                                }
                                // Re-sets the shared SpannableString after each success, so the
                                // view shows every icon loaded so far.
                                textView.setText(sb);
                            }
                        }
                        return false;
                    }
                }).failListener(new AliImageListener<AliImageFailEvent>() {
                    @Override
                    public boolean onHappen(AliImageFailEvent aliImageFailEvent) {
                        // A failed load leaves its blank slot as a plain space.
                        return false;
                    }
                }).fetch();
            }
            // Applied right after the loads are started; the icon spans arrive later through the
            // success listeners.
            sb.setSpan(createMarginSpan(context, iconsMarginRight), realIconList.size() * 2, realIconList.size() * 2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) view).setText(sb);
        } catch (Exception e) {
            // On any error while building the spans, falls back to the plain text.
            textView.setText(getText());
            e.printStackTrace();
        }

    }


    /**
     * Unknown ids are passed to the parent so the inherited text attributes keep working.
     */
    @Override
    public void onSetIntAttribute(long attrId, int value) {
        if (attrId == DXAHICONTEXTVIEW_ICONSPACING) {
            this.iconSpacing = value;
        } else if (attrId == DXAHICONTEXTVIEW_ICONSMARGINLEFT) {
            this.iconsMarginLeft = value;
        } else if (attrId == DXAHICONTEXTVIEW_ICONSMARGINRIGHT) {
            this.iconsMarginRight = value;
        } else {
            super.onSetIntAttribute(attrId, value);
        }
    }

    @Override
    public void onSetListAttribute(long attrId, JSONArray value) {
        if (attrId == DXAHICONTEXTVIEW_ICONS) {
            this.icons = value;
        } else {
            super.onSetListAttribute(attrId, value);
        }
    }

    @Override
    public void onSetStringAttribute(long attrId, String value) {
        if (attrId == DXAHICONTEXTVIEW_ICONSSTR) {  //icons config by str
            this.iconsStr = value;
        } else {
            super.onSetStringAttribute(attrId, value);
        }
    }

    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHIconTextViewWidgetNode();
        }
    }

}
