/*
 * Binds a simpler like view: the node stores a like count, a like status and clickUT from template
 * attributes, copies them on clone and leaves measuring to the base node. Rendering pushes the
 * count and status into an AHLikeView and selects the white normal image. Three of its attribute
 * ids share values with those in DXAHCommunityLikeViewWidgetNode.
 */
package com.briretec.ahdxcontainer.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.briretec.community.ui.AHLikeView;
import com.briretec.community.ui.EnumUtil;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

public class DXAHLikeVIewWidgetNode extends DXWidgetNode {

    /**
     * Attribute ids matched in the onSet* and getDefaultValueFor* methods. The click, count and
     * status ids hold the same values as the matching DXAHCommunityLikeViewWidgetNode constants.
     */
    public static final long DXAHLIKEVIEW_AHLIKEVIEW = -4816647880015517037L;
    public static final long DXAHLIKEVIEW_CLICKUT = 4730165879562007734L;
    public static final long DXAHLIKEVIEW_LIKECOUNT = -1449616984528769609L;
    public static final long DXAHLIKEVIEW_LIKESTATUS = 2575752559152628275L;

    /**
     * The count is stored as a long and narrowed to int when it is rendered.
     */
    private long likeCount = 0;
    private int likeStatus = 0;
    private String clickUT;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHLikeVIewWidgetNode();
    }

    @Override
    public int getDefaultValueForIntAttr(long attrId) {
        // A missing status defaults to 0, which renders as not liked.
        if (attrId == DXAHLIKEVIEW_LIKESTATUS) {
            return 0;
        }
        return super.getDefaultValueForIntAttr(attrId);
    }

    @Override
    public long getDefaultValueForLongAttr(long attrId) {
        if (attrId == DXAHLIKEVIEW_LIKECOUNT) {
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
        // Does nothing, not even the base copy, when the source is null or another type.
        if (oriNode == null || !(oriNode instanceof DXAHLikeVIewWidgetNode)) {
            return;
        }
        super.onClone(oriNode, deepClone);
        DXAHLikeVIewWidgetNode node = (DXAHLikeVIewWidgetNode)oriNode;
        this.clickUT = node.clickUT;
        this.likeCount = node.likeCount;
        this.likeStatus = node.likeStatus;
    }

    @Override
    public View onCreateView(Context context) {
        return new AHLikeView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left entirely to the base node, unlike the community widget, which computes
        // the width from its text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRenderView(Context context, View view) {
        // Any other view type is left untouched.
        if (!(view instanceof AHLikeView)) {
            return;
        }

        final AHLikeView likeView = (AHLikeView) view;
        likeView.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = likeView.getMeasuredWidth();
                int imgTextWidth = likeView.getWidth();
                int textWidth = likeView.getWidth();

                LinearLayout mainLayout = (LinearLayout) likeView.getChildAt(0);
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View childView = mainLayout.getChildAt(i);
                    int childWidth = childView.getMeasuredWidth();
                    int childImgTextWidth = childView.getWidth();
                    int childTextWidth = childView.getWidth();
                }
            }
        });
        // The count is narrowed to int; any nonzero status is shown as liked. The white normal
        // image differs from the gray one used by the community widget.
        likeView.setLikeCount((int)likeCount);
        likeView.setLikeState(likeStatus != 0);
        likeView.setNormalImageMode(EnumUtil.AHCommunityNormalImageMode.AHNormalImageWhite);
    }

    @Override
    public void onSetIntAttribute(long id, int value) {
        if (id == DXAHLIKEVIEW_LIKESTATUS) {
            likeStatus = value;
        } else {
            super.onSetIntAttribute(id, value);
        }
    }

    @Override
    public void onSetLongAttribute(long id, long value) {
        if(id == DXAHLIKEVIEW_LIKECOUNT){
            likeCount = value;
        } else {
            super.onSetLongAttribute(id, value);
        }
    }

    @Override
    public void onSetStringAttribute(long id, String value){
        // Only clickUT is handled here; other string ids go to the base node.
        if(id == DXAHLIKEVIEW_CLICKUT){
            clickUT = value;
        } else {
            super.onSetStringAttribute(id, value);
        }
    }

    /**
     * Factory that creates empty nodes, the same as the instance build method.
     */
    public static class Builder implements IDXBuilderWidgetNode {

        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHLikeVIewWidgetNode();
        }
    }
}
