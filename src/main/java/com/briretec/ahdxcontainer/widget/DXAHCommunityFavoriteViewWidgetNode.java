/*
 * Renders a favorite button, an icon plus count text, as a template widget node. Attributes arrive
 * through the int, long and string setters, keyed by numeric ids, and onClone copies them from
 * another node. onMeasure derives a wrap-content width from the text and icon sizes, and
 * onRenderView pushes the fields into an AHFavoriteView and installs a click listener. On click
 * the listener writes the new state back into the node, updates a cache keyed by scene type and
 * data id, posts a force-render notification for the scene and sends a tracking event. Size
 * attributes pass through getDpVal, which substitutes dp defaults when a size is unset.
 */
package com.briretec.ahdxcontainer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.briretec.community.ui.AHFavoriteView;
import com.briretec.community.ui.EnumUtil;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.util.Map;

public class DXAHCommunityFavoriteViewWidgetNode extends DXWidgetNode {

    private static final String TAG = "DXAHCommunityFavoriteViewWidgetNode";

    /**
     * Fallback sizes in dp, used whenever the matching attribute is zero or negative.
     */
    private static final int DEFAULT_ICON_WIDTH_DP = 26;
    private static final int DEFAULT_ICON_HEIGHT_DP = 26;
    private static final int DEFAULT_ICON_SPACE_DP = 3;
    private static final int DEFAULT_TEXT_SIZE_DP = 12;

    private int iconHeight;
    /**
     * Starts at -1 so that getDpVal treats it as unset and the 3 dp default applies; an explicit 0
     * also falls back to that default.
     */
    private int iconSpace = -1;
    private int iconWidth;
    private String clickUT;
    private String dataId;
    private long favoriteCount;
    private long favoriteStatus;
    private String sceneType;
    private String targetId;
    private String targetType;
    private int textColor = Color.parseColor("#aaaaaa");
    private int textSize;
    /**
     * Compared against "true" exactly, so null or any other string means no default word.
     */
    private String isShowDefaultWord = "false";
    // cached for onMeasure, not set from attributes
    String favoriteText;
    /**
     * Created lazily in onMeasure and reused across measures.
     */
    Paint paint;

    /**
     * Attribute ids the template sends; the setters below compare attrId against them.
     */
    public static final long DXAHCOMMUNITYFAVORITEVIEW_AHCOMMUNITYFAVORITEVIEW = -6017772888193951936L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_CLICKUT = 4730165879562007734L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_DATAID = 9053960493881485L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_FAVORITECOUNT = -576222385638099594L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_FAVORITESTATUS = 1507963599145938674L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_ICONHEIGHT = 7735295455280851724L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_ICONSPACE = 2996183183122435742L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_ICONWIDTH = 2996192074059827378L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_ISSHOWDEFAULTWORD = 3423608703287599855L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_SCENETYPE = 1024263379864226233L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_TARGETID = 6746394970674636604L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_TARGETTYPE = -3419842854714867917L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_TEXTCOLOR = 5737767606580872653L;
    public static final long DXAHCOMMUNITYFAVORITEVIEW_TEXTSIZE = 6751005219504497256L;

    /**
     * 像素值转dpi值
     */
    private int getDpVal(int val, int defaultVal) {
        // Positive values go through ScreenUtils.px2dp; anything else returns the default, e.g.
        // textSize 0 gives 12.
        if (val > 0) {
            return ScreenUtils.px2dp(val);
        }
        return defaultVal;
    }

    @Override
    public DXWidgetNode build(Object tag) {
        // Returns a fresh node with default fields; attribute values arrive later through onClone
        // or the setters.
        return new DXAHCommunityFavoriteViewWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode oldWidgetNode, boolean deep) {
        // Copies only from a node of this exact type; otherwise nothing is copied, not even the
        // base-class state.
        if (oldWidgetNode == null || !(oldWidgetNode instanceof DXAHCommunityFavoriteViewWidgetNode)) {
            return;
        }
        super.onClone(oldWidgetNode, deep);
        // favoriteText and paint are not copied, so the clone rebuilds them on its first measure.
        DXAHCommunityFavoriteViewWidgetNode favoriteViewWidgetNode = (DXAHCommunityFavoriteViewWidgetNode) oldWidgetNode;
        this.clickUT = favoriteViewWidgetNode.clickUT;
        this.dataId = favoriteViewWidgetNode.dataId;
        this.favoriteCount = favoriteViewWidgetNode.favoriteCount;
        this.favoriteStatus = favoriteViewWidgetNode.favoriteStatus;
        this.iconHeight = favoriteViewWidgetNode.iconHeight;
        this.iconSpace = favoriteViewWidgetNode.iconSpace;
        this.iconWidth = favoriteViewWidgetNode.iconWidth;
        this.sceneType = favoriteViewWidgetNode.sceneType;
        this.targetId = favoriteViewWidgetNode.targetId;
        this.targetType = favoriteViewWidgetNode.targetType;
        this.textColor = favoriteViewWidgetNode.textColor;
        this.textSize = favoriteViewWidgetNode.textSize;
        this.isShowDefaultWord = favoriteViewWidgetNode.isShowDefaultWord;
    }

    @Override
    public View onCreateView(Context context) {
        return new AHFavoriteView(context);
    }

    @Override
    public void onMeasure(int parentWidth, int parentHeight) {
        int realWidth = 0;
        int realHeight = 0;

        // Any mode other than EXACTLY, whether AT_MOST or UNSPECIFIED, is treated as wrap content.
        boolean widthWrapContent = DXMeasureSpec.getMode(parentWidth) != View.MeasureSpec.EXACTLY;
        boolean heightWrapContent = DXMeasureSpec.getMode(parentHeight) != View.MeasureSpec.EXACTLY;
        // Without an exact height the measured height stays 0.
        if (heightWrapContent == false)
            realHeight = DXMeasureSpec.getSize(parentHeight);

        if (widthWrapContent == false) {
            realWidth = DXMeasureSpec.getSize(parentWidth);
        } else {

            if (paint == null) {
                paint = new TextPaint(new Paint());
            }

            // The text is obtained from a throwaway AHFavoriteView set up with the same count and
            // default-word flag, so measuring matches what the view will display. It is computed
            // once and then reused until a click replaces it.
            if (TextUtils.isEmpty(this.favoriteText)) {
                AHFavoriteView favoriteView = new AHFavoriteView(getDXRuntimeContext().getContext());
                favoriteView.setFavoriteCount((int) this.favoriteCount);
                favoriteView.setIsShowDefaultWord("true".equals(this.isShowDefaultWord) ? true : false);
                this.favoriteText = String.valueOf(favoriteView.getCurrentText());

            }

            float textWidth = 0;
            if (!TextUtils.isEmpty(this.favoriteText)) {
                // The text size is resolved in dp and converted back to px, because Paint measures
                // in pixels.
                paint.setTextSize(ScreenUtils.dp2px(getDpVal(this.textSize, DEFAULT_TEXT_SIZE_DP)));
                textWidth = paint.measureText(this.favoriteText);
            }

            // Width = text width + dp2px(icon width + spacing). With defaults that is text width
            // plus dp2px(29). Icon height does not affect width.
            realWidth = (int) (textWidth + ScreenUtils.dp2px(getDpVal(this.iconWidth, DEFAULT_ICON_WIDTH_DP) + getDpVal(this.iconSpace, DEFAULT_ICON_SPACE_DP)));
        }

        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    public void onRenderView(Context context, final View view) {
        if (!(view instanceof AHFavoriteView)) {
            return;
        }

        final AHFavoriteView favoriteView = (AHFavoriteView) view;

        // The long count is narrowed to int for the view.
        favoriteView.setFavoriteCount((int) this.favoriteCount);
        // Any nonzero status counts as favorited.
        favoriteView.setFavoriteState(this.favoriteStatus != 0 ? true : false);
        favoriteView.setIsShowDefaultWord("true".equals(this.isShowDefaultWord) ? true : false);
        favoriteView.setTextColor(this.textColor);
        favoriteView.setNormalImageMode(EnumUtil.AHCommunityNormalImageMode.AHNormalImageGray);

        // The view's size setters take dp values, which is why getDpVal's results pass straight
        // through.
        favoriteView.setFavoriteTextImageMargin(getDpVal(this.iconSpace, DEFAULT_ICON_SPACE_DP));
        favoriteView.setFavoriteImageSize(getDpVal(this.iconWidth, DEFAULT_ICON_WIDTH_DP), getDpVal(this.iconHeight, DEFAULT_ICON_HEIGHT_DP));
        favoriteView.setFavoriteTextSize(getDpVal(this.textSize, DEFAULT_TEXT_SIZE_DP));

        favoriteView.setIsUseAnimation(true);
        // The target id and type identify what the view's favorite request acts on.
        favoriteView.setMtopParams(this.targetId, this.targetType);
        favoriteView.setFavoriteClickListener(new AHFavoriteView.FavoriteClickListener() {
            @Override
            public void onClick(int favoriteCount, boolean isFavorite, String targetId, String targetType) {
                // 点击后，更新缓存，并强制刷新
                DXAHCommunityFavoriteViewWidgetNode.this.favoriteText = String.valueOf(favoriteView.getCurrentText());
                // The node's fields are updated so that a later clone or re-render starts from the
                // clicked state.
                DXAHCommunityFavoriteViewWidgetNode.this.favoriteStatus = isFavorite ? 1 : 0;
                DXAHCommunityFavoriteViewWidgetNode.this.favoriteCount = favoriteCount;
                // The cache keys are dataId plus a suffix under the scene type; for example,
                // dataId "42" gives "42_favoriteStatus" and "42_favoriteCount".
                AlihDinamicXManager.getInstance().updateCache(DXAHCommunityFavoriteViewWidgetNode.this.sceneType,
                        DXAHCommunityFavoriteViewWidgetNode.this.dataId + "_favoriteStatus", isFavorite ? 1 : 0);
                AlihDinamicXManager.getInstance().updateCache(DXAHCommunityFavoriteViewWidgetNode.this.sceneType,
                        DXAHCommunityFavoriteViewWidgetNode.this.dataId + "_favoriteCount", favoriteCount);
                JSONObject data = new JSONObject();
                data.put("dataId", DXAHCommunityFavoriteViewWidgetNode.this.dataId);
                // The notification name is sceneType + "_markForceRender", and the dataId is sent
                // in the payload.
                AHDXNotificationCenter.notify(DXAHCommunityFavoriteViewWidgetNode.this.sceneType +
                        "_markForceRender", data);
                // clickUT is parsed into a parameter map; a null result skips tracking entirely.
                Map<String, String> clickUTParams = DXDataUtils.paramsToMap(DXAHCommunityFavoriteViewWidgetNode.this.clickUT);
                if (clickUTParams != null) {
                    // iscollect is "1" when favorited and "2" otherwise, but a value already
                    // present in clickUT is kept.
                    if (!clickUTParams.containsKey("iscollect")) {
                        clickUTParams.put("iscollect", isFavorite ? "1" : "2");
                    }
                    DXUserTrackUtil.viewClicked(clickUTParams);
                }
            }
        });
    }


    @Override
    public void onSetIntAttribute(long attrId, int value) {
        // The int attributes are sizes and color; unknown ids go to the base class.
        if (DXAHCOMMUNITYFAVORITEVIEW_ICONHEIGHT == attrId) {
            this.iconHeight = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_ICONSPACE == attrId) {
            this.iconSpace = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_ICONWIDTH == attrId) {
            this.iconWidth = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_TEXTCOLOR == attrId) {
            this.textColor = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_TEXTSIZE == attrId) {
            this.textSize = value;
        } else {
            super.onSetIntAttribute(attrId, value);
        }
    }

    @Override
    public void onSetLongAttribute(long attrId, long value) {
        // The count and status arrive as long values; the status is later read as a nonzero check.
        if (DXAHCOMMUNITYFAVORITEVIEW_FAVORITECOUNT == attrId) {
            this.favoriteCount = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_FAVORITESTATUS == attrId) {
            this.favoriteStatus = value;
        } else {
            super.onSetLongAttribute(attrId, value);
        }
    }

    @Override
    public void onSetStringAttribute(long attrId, String value) {
        // Identifiers and tracking strings; unmatched ids are delegated to the base class.
        if (DXAHCOMMUNITYFAVORITEVIEW_CLICKUT == attrId) {
            this.clickUT = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_DATAID == attrId) {
            this.dataId = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_SCENETYPE == attrId) {
            this.sceneType = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_TARGETID == attrId) {
            this.targetId = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_TARGETTYPE == attrId) {
            this.targetType = value;
        } else if (DXAHCOMMUNITYFAVORITEVIEW_ISSHOWDEFAULTWORD == attrId) {
            this.isShowDefaultWord = value;
        } else {
            super.onSetStringAttribute(attrId, value);
        }
    }

    /**
     * A factory that yields the same fresh node as build.
     */
    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object tag) {
            return new DXAHCommunityFavoriteViewWidgetNode();
        }

    }

}
