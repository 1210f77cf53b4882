/*
 * Renders a list of typed segments (styled text, emoji text, links, inline images) as one spanned
 * string in a TextView. The raw list arrives through onSetObjAttribute, either as a JSONArray or
 * as a List. getRichTextString turns it into DXAHRichTextNode objects and asks
 * getNodeSpannableString for one segment per node. It then concatenates the non-empty segments,
 * falling back to the base node's plain text when the list is empty or cannot be parsed.
 * onRenderView and resetMeasuredView both put that text on the view. onRenderView also installs a
 * touch listener, because link spans only fire through that listener.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.uitils.UIUtils;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.DXRichEmojiHandler;
import com.briretec.dinamicX.dto.DXAHRichTextNode;
import com.briretec.dinamicX.dto.DXRichTextContentImageParam;
import com.briretec.dinamicX.dto.DXRichTextContentTextParam;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXRouterUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.briretec.dinamicX.view.DXUrlImageSpan;
import com.taobao.android.dinamicx.widget.DXTextViewWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A richTextView implementation
 *
 */
public class DXAHRichTextViewWidgetNode extends DXTextViewWidgetNode {

    /**
     * Log tag used by AHDxLog when the attribute list fails to parse.
     */
    public static final String TAG = "DXAHRichTextViewWidgetNode";

    /**
     * 富文本数组结构
     */
    public static final long DXAHRICHTEXTVIEW_ATTRIBUTES = -4073412407593152943L;

    /**
     * 行间距设置
     */
    public static final long DXAHRICHTEXTVIEW_LINEHEIGHT = 6086495633913771275L;

    public static final long DXAHRICHTEXTVIEW_AHRICHTEXTVIEW = -1451623703060079523L;

    /**
     * 富文本数组结构
     */
    private Object                  attributes;

    /**
     * 行间距
     */
    private int lineHeight;

    /**
     * Builds a solid-color drawable; the corner radius is applied only when it is positive, so 0
     * or a negative value leaves square corners.
     */
    private Drawable getBackgroundDrawable(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(color);
        if (radius > 0) {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    /**
     * Maps one node to a segment by its type string. It returns null for a null node, empty
     * content or an unknown type, and the caller drops those. For "image", content is the image
     * URL, so an image node with empty content is dropped too.
     */
    private SpannableString getNodeSpannableString(Context context, TextView textView, DXAHRichTextNode node) {
        if (node == null || TextUtils.isEmpty(node.content)) {
            return null;
        }

        switch (node.type) {
            case "text":
                SpannableString text = new SpannableString(node.content);
                // Without a param string the text keeps the view's own styling and gets no spans.
                if (TextUtils.isEmpty(node.param)) {
                    return text;
                }
                // param is a JSON string of style fields. Each style below is added only when its
                // field is set, and always covers the whole segment.
                DXRichTextContentTextParam textParam = JSON.parseObject(node.param, DXRichTextContentTextParam.class);
                if (!TextUtils.isEmpty(textParam.backgroundColor)) {
                    // Color strings go through Color.parseColor, which accepts forms like
                    // "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on anything
                    // else.
                    text.setSpan(new BackgroundColorSpan(Color.parseColor(textParam.backgroundColor)),
                            0, node.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(textParam.textColor)) {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(textParam.textColor)),
                            0, node.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // fontSize is in dp and is converted to pixels; 0 means the segment keeps the
                // view's text size.
                if (textParam.fontSize != 0) {
                    text.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(context, textParam.fontSize)),
                            0, node.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (textParam.hasUnderline) {
                    text.setSpan(new UnderlineSpan(),
                            0, node.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (textParam.isBold) {
                    text.setSpan(new StyleSpan(Typeface.BOLD),
                            0, node.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                return text;
            case "textWithEmoji":
                // Emoji conversion is delegated to the handler registered on the manager, which
                // receives customParam parsed as a JSONObject. With no handler registered, the
                // content is shown as plain text.
                DXRichEmojiHandler dxRichTextParamHandler = AlihDinamicXManager.getInstance().getDxEmojiHandler();
                if (dxRichTextParamHandler != null) {
                    JSONObject paramJson = JSON.parseObject(node.customParam);
                    return dxRichTextParamHandler.getTransformedEmojiText(paramJson, node.content, textView);
                }
                return new SpannableString(node.content);
            case "link":
                SpannableString span = new SpannableString(node.content);
                // A missing param or an empty jumpUrl yields plain, non-clickable text with no
                // link styling.
                final DXRichTextContentTextParam linkParam = JSON.parseObject(node.param, DXRichTextContentTextParam.class);
                if (linkParam == null || TextUtils.isEmpty(linkParam.jumpUrl)) {
                    return span;
                }
                // onClick opens jumpUrl through DXRouterUtil. This class sets no movement method,
                // so the call comes from the touch listener installed in onRenderView.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        DXRouterUtil.openUrl(linkParam.jumpUrl, false, null);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(linkParam.hasUnderline);
                        if (!TextUtils.isEmpty(linkParam.textColor)) {
                            ds.setColor(Color.parseColor(linkParam.textColor));
                        }
                        else {
                            ds.setColor(Color.parseColor("#008DF2"));
                        }
                        if (linkParam.fontSize != 0) {
                            ds.setTextSize(UIUtils.dip2px(context, linkParam.fontSize));
                        }
                        else {
                            ds.setTextSize(UIUtils.dip2px(context, 17));
                        }
                    }
                };
                span.setSpan(clickableSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // ClickableSpan only changes drawing, not measurement, so this size span repeats
                // the same size (param size or 17 dp). Without it, lines would be measured at the
                // view's size but drawn at the link size.
                span.setSpan(new AbsoluteSizeSpan(linkParam.fontSize != 0
                                ? UIUtils.dip2px(context, linkParam.fontSize) : UIUtils.dip2px(context, 17)),
                        0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return span;

            case "image":
                // A single placeholder character carries the image span, which draws the image
                // loaded from node.content in its place.
                SpannableString spanX = new SpannableString("*");
                DXRichTextContentImageParam imageParam = JSON.parseObject(node.param, DXRichTextContentImageParam.class);
                if (imageParam == null) {
                    imageParam = new DXRichTextContentImageParam();
                }
                // A missing or zero width or height defaults to 20 dp. The spacings stay as
                // parsed, which is 0 when absent.
                if (imageParam.height == 0) {
                    imageParam.height = 20;
                }
                if (imageParam.width == 0) {
                    imageParam.width = 20;
                }
                // All four dimensions are given in dp and converted to pixels here.
                DXUrlImageSpan imageSpan = new DXUrlImageSpan(context, node.content, textView, ScreenUtils.dp2px(imageParam.width), ScreenUtils.dp2px(imageParam.height), ScreenUtils.dp2px(imageParam.leftSpacing), ScreenUtils.dp2px(imageParam.rightSpacing));
                spanX.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                return spanX;

            default:
                break;
        }

        return null;
    }

    /**
     * Builds the whole text. A JSONArray is re-serialized and parsed into nodes; a List is used as
     * is. Any other type leaves the list empty, so the base text is returned.
     */
    private CharSequence getRichTextString(Context context, TextView textView) {
        List<DXAHRichTextNode> originList = new ArrayList<>();
        try {
            if (attributes instanceof JSONArray) {
                String jsonString = ((JSONArray)attributes).toJSONString();
                originList = JSON.parseArray(jsonString, DXAHRichTextNode.class);
            }
            else if (attributes instanceof List) {
                originList = (List) attributes;
            }
        }catch (Exception e) {
            AHDxLog.e(TAG, "getRichTextString failed: " + e.getMessage());
            // Parse failures are logged, and the view falls back to the text held by the base
            // node.
            return getText();
        }
        if (originList == null || originList.isEmpty()) {
            return getText();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (DXAHRichTextNode node : originList) {
            SpannableString span = getNodeSpannableString(context, textView, node);
            // Null or empty segments are skipped, so unknown types and empty contents leave no gap
            // in the output.
            if (!TextUtils.isEmpty(span)) {
                ssb.append(span);
            }
        }
        return ssb;

    }

    /**
     * Creates a new empty node, the same as Builder.build.
     */
    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHRichTextViewWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        // A source of another class is ignored entirely, so not even the base fields are copied.
        if (!(dxWidgetNode instanceof DXAHRichTextViewWidgetNode)) {
            return;
        }
        super.onClone(dxWidgetNode, deepClone);
        DXAHRichTextViewWidgetNode richTextViewWidgetNode = (DXAHRichTextViewWidgetNode) dxWidgetNode;
        // The attribute list is shared by reference, also when deepClone is true.
        this.attributes = richTextViewWidgetNode.attributes;
        this.lineHeight = richTextViewWidgetNode.lineHeight;
    }

    @Override
    public View onCreateView(Context context) {
        return new TextView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRenderView(Context context, View view) {
        // The base render runs first; the rich text then replaces the plain text. With null
        // attributes, the base rendering stands and no touch listener is set.
        super.onRenderView(context, view);
        if (view == null) {
            return;
        }
        if (attributes == null) {
            return;
        }
        // The view is cast without a type check, so this relies on onCreateView having produced a
        // TextView.
        TextView textView = (TextView)view;
        CharSequence richText = getRichTextString(context, textView);
        textView.setText(richText);
        // Maps each touch point to a character offset and fires the ClickableSpan found there.
        textView.setOnTouchListener(new View.OnTouchListener() {
            // Set on ACTION_DOWN so that ACTION_UP can measure how long the press lasted.
            long startTime = 0;
            private static final long CLICK_DELAY = 500;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    this.startTime = System.currentTimeMillis();
                }

                TextView widget = (TextView)v;
                CharSequence text = widget.getText();
                if (text instanceof Spanned) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to layout coordinates by removing padding and
                    // adding the scroll offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, (float) x);
                    // Looks for spans that cover that exact offset, so only touches on link
                    // characters match.
                    ClickableSpan[] link = ((Spanned) text).getSpans(off, off, ClickableSpan.class);

                    // Returning false off a link leaves the event to the view's normal handling.
                    if (link.length == 0) {
                        return false;
                    }

                    // Consuming ACTION_DOWN over a link claims the gesture, so the matching
                    // ACTION_UP comes back to this listener.
                    if (action == MotionEvent.ACTION_DOWN) {
                        return true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        long endTime = System.currentTimeMillis();
                        // Example: a press released 600 ms after ACTION_DOWN gives 600 > 500, so
                        // it counts as a long press and nothing fires. A release after 300 ms
                        // fires the link. The span is looked up again at the release point, so
                        // lifting off the link fires nothing.
                        if (endTime - this.startTime > CLICK_DELAY) {
                            // 如果按下时间超过一定时间，则判定为长按
                            return false;
                        }
                        // When spans overlap at this offset, only the first one is clicked.
                        link[0].onClick(widget);

                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onSetIntAttribute(long key, int value) {
        // The line-height key is stored on this node; every other int key goes to the base node.
        if (key == DXAHRICHTEXTVIEW_LINEHEIGHT) {
            this.lineHeight = value;
        }
        else {
            super.onSetIntAttribute(key, value);
        }

    }

    @Override
    public void onSetObjAttribute(long key, Object value) {
        // The list is stored raw and converted only when text is built, at render or reset time.
        if (key == DXAHRICHTEXTVIEW_ATTRIBUTES) {
            this.attributes = value;
        }
        else {
            super.onSetObjAttribute(key, value);
        }
    }

    @Override
    public void resetMeasuredView(TextView textView) {
        // After the base reset, the view is given the rich text instead of plain text. When
        // attributes is null, getRichTextString returns the base text.
        super.resetMeasuredView(textView);
        CharSequence richText = getRichTextString(textView.getContext(), textView);
        textView.setText(richText);
    }

    /**
     * Factory the framework can use to create this node; each call returns a new empty instance.
     */
    public static class Builder implements IDXBuilderWidgetNode{

        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHRichTextViewWidgetNode();
        }
    }
}
