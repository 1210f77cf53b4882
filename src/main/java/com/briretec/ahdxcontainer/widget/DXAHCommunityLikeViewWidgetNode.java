/*
 * Adapts a template-driven widget node to an AHLikeView for community like buttons. The onSet*
 * methods store attribute values by their long ids, and onClone copies them between nodes.
 * onMeasure estimates the width from the like text plus the icon and its gap when the width is not
 * exact. onRenderView pushes the stored values into the view and installs a click listener. On a
 * click, the listener writes the new count and status back into this node and into the
 * AlihDinamicXManager cache, posts a force-render notification for the scene and reports a click
 * event built from clickUT.
 */
package com.briretec.ahdxcontainer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.briretec.community.ui.AHLikeView;
import com.briretec.community.ui.EnumUtil;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.util.Map;

public class DXAHCommunityLikeViewWidgetNode extends DXWidgetNode{

    /**
     * Attribute ids matched in the onSet* and getDefaultValueFor* methods; they must equal the ids
     * the template engine passes for each attribute.
     */
    public static final long DXAHCOMMUNITYLIKEVIEW_ICONHEIGHT = 7735295455280851724L;
    public static final long DXAHCOMMUNITYLIKEVIEW_ICONSPACE = 2996183183122435742L;
    public static final long DXAHCOMMUNITYLIKEVIEW_ICONWIDTH = 2996192074059827378L;
    public static final long DXAHCOMMUNITYLIKEVIEW_LIKECOUNT = -1449616984528769609L;
    public static final long DXAHCOMMUNITYLIKEVIEW_LIKESTATUS = 2575752559152628275L;
    public static final long DXAHCOMMUNITYLIKEVIEW_TEXTCOLOR = 5737767606580872653L;
    public static final long DXAHCOMMUNITYLIKEVIEW_TEXTSIZE = 6751005219504497256L;
    public static final long DXAHCOMMUNITYLIKEVIEW_CLICKUT = 4730165879562007734L;
    public static final long DXAHCOMMUNITYLIKEVIEW_AHCOMMUNITYLIKEVIEW = -2580497410805558143L;
    public static final long DXAHCOMMUNITYLIKEVIEW_DATAID = 9053960493881485L;

    public static final long DXAHCOMMUNITYLIKEVIEW_SCENETYPE = 1024263379864226233L;
    public static final long DXAHCOMMUNITYLIKEVIEW_TARGETID = 6746394970674636604L;
    public static final long DXAHCOMMUNITYLIKEVIEW_TARGETTYPE = -3419842854714867917L;
    private static final String TAG = "DXAHCommunityLikeViewWidgetNode";
    public static final long DXAHCOMMUNITYLIKEVIEW_ISSHOWDEFAULTWORD = 3423608703287599855l;

    /**
     * Parameter string that DXDataUtils.paramsToMap turns into click-tracking parameters when the
     * view is clicked.
     */
    private String clickUT;
    /**
     * Prefix of the cache keys "<dataId>_likeStatus" and "<dataId>_likeCount", and the payload of
     * the force-render notification.
     */
    private String dataId;
    private String targetId;
    private String targetType;

    /**
     * -1 means the attribute is unset; getDpVal treats any non-positive value as unset and falls
     * back to the DEFAULT_* sizes.
     */
    private int iconHeight = -1;
    private int iconSpace = -1;
    private int iconWidth = -1;
    private long likeCount = 0;
    /**
     * Any nonzero value is shown as liked.
     */
    private int likeStatus = 0;
    private int textColor = Color.parseColor("#aaaaaa");
    private int textSize = -1;
    private String sceneType;
    /**
     * Only the exact string "true" enables the default word; any other value, including null,
     * disables it.
     */
    private String isShowDefaultWord = "false";

    private static final int DEFAULT_ICON_WIDTH_DP = 26;
    private static final int DEFAULT_ICON_HEIGHT_DP = 26;
    private static final int DEFAULT_ICON_SPACE_DP = 3;
    private static final int DEFAULT_TEXT_SIZE_DP = 12;


    /**
     * Positive attribute values go through ScreenUtils.px2dp; zero or negative ones yield the
     * default, e.g. textSize -1 gives 12.
     */
    private int getDpVal(int value, int default_value) {
        return value > 0 ? ScreenUtils.px2dp(value) : default_value;
    }

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHCommunityLikeViewWidgetNode();
    }

    @Override
    public int getDefaultValueForIntAttr(long attrId) {
        // A missing like status defaults to 0, which onRenderView shows as not liked.
        if (attrId == DXAHCOMMUNITYLIKEVIEW_LIKESTATUS) {
            return 0;
        }
        return super.getDefaultValueForIntAttr(attrId);
    }

    @Override
    public long getDefaultValueForLongAttr(long attrId) {
        if(attrId == DXAHCOMMUNITYLIKEVIEW_LIKECOUNT){
            return 0;
        }
        return super.getDefaultValueForLongAttr(attrId);
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode oriNode, boolean deepClone) {
        // When the source is null or another type, the method returns before calling super, so
        // nothing is copied. likeText and paint are not copied, so a clone rebuilds its text on
        // its first unconstrained measure.
        if (oriNode == null || !(oriNode instanceof DXAHCommunityLikeViewWidgetNode)) {
            return;
        }
        super.onClone(oriNode, deepClone);
        DXAHCommunityLikeViewWidgetNode node = (DXAHCommunityLikeViewWidgetNode)oriNode;
        this.clickUT = node.clickUT;
        this.dataId = node.dataId;
        this.iconHeight = node.iconHeight;
        this.iconSpace = node.iconSpace;
        this.iconWidth = node.iconWidth;
        this.likeCount = node.likeCount;
        this.likeStatus = node.likeStatus;
        this.targetId = node.targetId;
        this.targetType = node.targetType;
        this.textColor = node.textColor;
        this.textSize = node.textSize;
        this.sceneType = node.sceneType;
        this.isShowDefaultWord = node.isShowDefaultWord;
    }

    @Override
    public View onCreateView(Context context) {
        // Only creates the view; every attribute is applied later in onRenderView.
        return new AHLikeView(context);
    }

    /**
     * Cached label used for width measuring: set by the first unconstrained measure or by a click,
     * and reused while non-empty. paint is created lazily in onMeasure.
     */
    String likeText;
    Paint paint;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode_width = DXWidgetNode.DXMeasureSpec.getMode(widthMeasureSpec);
        int mode_height = DXWidgetNode.DXMeasureSpec.getMode(heightMeasureSpec);
        // Only EXACTLY counts as a given size; AT_MOST and UNSPECIFIED widths are computed from
        // the content.
        boolean isWidthDefined = mode_width == View.MeasureSpec.EXACTLY;
        boolean isHeightDefined = mode_height == View.MeasureSpec.EXACTLY;

        int width = 0;
        int height = 0;

        if (isWidthDefined) {
            width = DXWidgetNode.DXMeasureSpec.getSize(widthMeasureSpec);
        } else {
            if (paint == null) {
                paint = new TextPaint(new Paint());
            }

            // measure the text through a temporary view when none has been cached yet
            if (TextUtils.isEmpty(likeText)) {
                // A throwaway view set to the same count and default-word flag yields the text the
                // real view would show, so it can be measured before any view is rendered.
                final AHLikeView ahLikeView = new AHLikeView(getDXRuntimeContext().getContext());
                ahLikeView.setLikeCount((int) likeCount);
                ahLikeView.setIsShowDefaultWord("true".equals(isShowDefaultWord));
                likeText = String.valueOf(ahLikeView.getCurrentText());
            }
            float textWidth = 0;
            if (!TextUtils.isEmpty(likeText)) {
                // getDpVal yields a dp size and dp2px turns it into the pixel size the paint
                // needs, so the measured width matches the text drawn by the view.
                paint.setTextSize(ScreenUtils.dp2px(getDpVal(textSize, DEFAULT_TEXT_SIZE_DP)));
                textWidth = paint.measureText(likeText);
            }

            // Icon width plus gap in dp, then converted to pixels. With both unset this is 26 + 3
            // = 29dp; with iconSpace 0 it is just 26dp, matching the zero margin set in
            // onRenderView.
            float imgWidth = ScreenUtils.dp2px(getDpVal(iconWidth, DEFAULT_ICON_WIDTH_DP)
                    + (iconSpace == 0 ? 0 : getDpVal(iconSpace, DEFAULT_ICON_SPACE_DP)));

            // The float sum is truncated toward zero when cast to int.
            width = (int) (textWidth + imgWidth);
        }

        // The height is taken only from an exact spec; in every other mode it stays 0.
        if (isHeightDefined) {
            height = DXWidgetNode.DXMeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onRenderView(Context context, View view) {
        // Any other view type is left untouched.
        if(!(view instanceof AHLikeView)){
            return;
        }

        final AHLikeView likeView = (AHLikeView) view;
        likeView.setLikeCount((int)likeCount);
        likeView.setLikeState(likeStatus != 0);
        likeView.setIsShowDefaultWord("true".equals(isShowDefaultWord));
        likeView.setTextColor(textColor);
        likeView.setNormalImageMode(EnumUtil.AHCommunityNormalImageMode.AHNormalImageGray);
        // 0 means no gap at all, while the unset value -1 falls back to the 3dp default through
        // getDpVal.
        if (iconSpace == 0) {
            likeView.setLikeTextImageMargin(0);
        } else {
            likeView.setLikeTextImageMargin(getDpVal(iconSpace, DEFAULT_ICON_SPACE_DP));
        }
        // Width and height fall back to 26dp independently, so setting only one of them still
        // gives a full size.
        likeView.setLikeImageSize(
                getDpVal(iconWidth, DEFAULT_ICON_WIDTH_DP), getDpVal(iconHeight, DEFAULT_ICON_HEIGHT_DP));
        likeView.setLikeTextSize(getDpVal(textSize, DEFAULT_TEXT_SIZE_DP));

        likeView.setIsUseAnimation(true);
        likeView.setMtopParams(targetId, targetType);
        // Each render installs a new listener, which replaces the one from the previous render.
        likeView.setLikeClickListener(new AHLikeView.LikeClickListener() {
            @Override
            public void onClick(int likeCount, boolean status, String likeText, String videoLink) {
                // Storing the result in this node lets the next measure use the new text, and
                // later renders or clones show the clicked count and status.
                DXAHCommunityLikeViewWidgetNode.this.likeText = String.valueOf(likeView.getCurrentText());
                DXAHCommunityLikeViewWidgetNode.this.likeStatus = status ? 1 : 0;
                DXAHCommunityLikeViewWidgetNode.this.likeCount = likeCount;
                //同步更新缓存数据
                AlihDinamicXManager.getInstance().updateCache(
                        sceneType, dataId + "_likeStatus", status ? 1 : 0);
                AlihDinamicXManager.getInstance().updateCache(
                        sceneType, dataId + "_likeCount", likeCount);

                // The notification name and the cache keys are built from sceneType and dataId:
                // with scene "feed" and id "42", the cache keys are "42_likeStatus" and
                // "42_likeCount" and the event is "feed_markForceRender" carrying {"dataId":"42"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dataId", DXAHCommunityLikeViewWidgetNode.this.dataId);
                AHDXNotificationCenter.notify(sceneType + "_markForceRender", jsonObject);

                // When paramsToMap returns null, no click is reported. islike is added only if
                // clickUT lacks it ("1" liked, "2" not liked), so a value already present in
                // clickUT is kept.
                Map<String, String> params = DXDataUtils.paramsToMap(DXAHCommunityLikeViewWidgetNode.this.clickUT);
                if (params != null) {
                    if (!params.containsKey("islike")) {
                        params.put("islike", status ? "1" : "2");
                    }
                    DXUserTrackUtil.viewClicked(params);
                }
            }
        });
    }

    @Override
    public void onSetIntAttribute(long id, int value) {
        if (id == DXAHCOMMUNITYLIKEVIEW_ICONHEIGHT) {
            iconHeight = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_ICONSPACE) {
            iconSpace = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_ICONWIDTH) {
            iconWidth = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_LIKESTATUS) {
            likeStatus = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_TEXTCOLOR) {
            textColor = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_TEXTSIZE) {
            textSize = value;
        } else {
            super.onSetIntAttribute(id, value);
        }
    }

    @Override
    public void onSetLongAttribute(long id, long value) {
        // The count is stored as a long but is narrowed to int wherever it reaches the view.
        if(id == DXAHCOMMUNITYLIKEVIEW_LIKECOUNT){
            likeCount = value;
        } else {
            super.onSetLongAttribute(id, value);
        }
    }

    @Override
    public void onSetStringAttribute(long id, String value){
        // Dispatches string attributes by id; unknown ids go to the base node.
        if(id == DXAHCOMMUNITYLIKEVIEW_CLICKUT){
            clickUT = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_DATAID){
            dataId = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_SCENETYPE) {
            sceneType = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_TARGETID) {
            targetId = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_TARGETTYPE) {
            targetType = value;
        } else if (id == DXAHCOMMUNITYLIKEVIEW_ISSHOWDEFAULTWORD) {
            isShowDefaultWord = value;
        } else {
            super.onSetStringAttribute(id, value);
        }
    }

    /**
     * Factory that creates empty nodes, the same as the instance build method.
     */
    public static class Builder implements IDXBuilderWidgetNode{

        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHCommunityLikeViewWidgetNode();
        }
    }
}
