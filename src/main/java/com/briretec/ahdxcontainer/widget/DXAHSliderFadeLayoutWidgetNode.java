/*
 * Drives an AhSliderFadeLayout that cycles through listData using fade timing taken from template
 * attributes. The view's page-selection callback writes the index into a DXPageChangeEvent and
 * posts it. While the view is attached, an evaluator registered under identifier returns that same
 * index. Nodes built by Builder start with the event, and onClone copies it into a fresh instance;
 * without one, page changes post nothing and the evaluator returns an empty object.
 */
package com.briretec.ahdxcontainer.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.view.AhSliderFadeLayout;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.IAHDxEvaluator;
import com.taobao.android.dinamicx.expression.event.DXPageChangeEvent;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

public class DXAHSliderFadeLayoutWidgetNode extends DXWidgetNode {
    /**
     * Attribute and event ids. The same ON_PAGE_FADE_APPEAR id is used by every DXPageChangeEvent
     * this class creates.
     */
    public static final long DXAHSLIDERFADELAYOUT_AHSLIDERFADELAYOUT = 9210584511967856364L;
    public static final long DXAHSLIDERFADELAYOUT_ANIMATIONDURATION = 7542118000091127575L;
    public static final long DXAHSLIDERFADELAYOUT_ANIMATIONSCALE = -2850293454571213130L;
    public static final long DXAHSLIDERFADELAYOUT_AUTOSTAYINTERVAL = 5187170660055616431L;
    public static final long DXAHSLIDERFADELAYOUT_FIRSTDELAYINTERVAL = -6481295415993664658L;
    public static final long DXAHSLIDERFADELAYOUT_IDENTIFIER = 2735440402703291693L;
    public static final long DXAHSLIDERFADELAYOUT_LISTDATA = 4399723831998020670L;
    public static final long DXAHSLIDERFADELAYOUT_ONPAGEFADEAPPEAR = -5008845818472915405L;
    /**
     * Initial values match those returned by the getDefaultValueFor* methods: 300, 0.0, 3000 and
     * 0.
     */
    private int animationDuration = 300;
    private double animationScale = 0.0;
    private int autoStayInterval = 3000;
    private int firstDelayInterval = 0;

    private String identifier;
    private JSONArray listData;
    /**
     * Holds the last selected page index. It is shared by the page listener, which writes it, and
     * the evaluator, which reads it; it stays null unless Builder or onClone creates it.
     */
    private DXPageChangeEvent mPageChangeEvent;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHSliderFadeLayoutWidgetNode();
    }

    @Override
    public double getDefaultValueForDoubleAttr(long attrId) {
        if (attrId == DXAHSLIDERFADELAYOUT_ANIMATIONSCALE) {
            return 0.0;
        }
        return super.getDefaultValueForDoubleAttr(attrId);
    }

    @Override
    public int getDefaultValueForIntAttr(long attrId) {
        if (attrId == DXAHSLIDERFADELAYOUT_ANIMATIONDURATION) {
            return 300;
        } else if (attrId == DXAHSLIDERFADELAYOUT_AUTOSTAYINTERVAL) {
            return 3000;
        } else if (attrId == DXAHSLIDERFADELAYOUT_FIRSTDELAYINTERVAL) {
            return 0;
        }
        return super.getDefaultValueForIntAttr(attrId);
    }

    @Override
    public void onClone(DXWidgetNode oriNode, boolean deepClone) {
        // instanceof is also false for null, so a null source returns before anything is copied.
        if (!(oriNode instanceof DXAHSliderFadeLayoutWidgetNode)) {
            return;
        }

        super.onClone(oriNode, deepClone);
        DXAHSliderFadeLayoutWidgetNode sliderFadeLayoutWidgetNode = (DXAHSliderFadeLayoutWidgetNode) oriNode;
        this.animationDuration = sliderFadeLayoutWidgetNode.animationDuration;
        this.animationScale = sliderFadeLayoutWidgetNode.animationScale;
        this.autoStayInterval = sliderFadeLayoutWidgetNode.autoStayInterval;
        this.firstDelayInterval = sliderFadeLayoutWidgetNode.firstDelayInterval;
        this.identifier = sliderFadeLayoutWidgetNode.identifier;
        // Assigns the same JSONArray reference, so the clone and its source share one list.
        this.listData = sliderFadeLayoutWidgetNode.listData;
        // The clone gets its own event instance, so the clone and its source write separate
        // pageIndex values.
        if (sliderFadeLayoutWidgetNode.mPageChangeEvent != null) {
            this.mPageChangeEvent = new DXPageChangeEvent(DXAHSLIDERFADELAYOUT_ONPAGEFADEAPPEAR);
            this.mPageChangeEvent.pageIndex = sliderFadeLayoutWidgetNode.mPageChangeEvent.pageIndex;
        } else {
            this.mPageChangeEvent = null;
        }
    }

    @Override
    public View onCreateView(Context context) {
        AhSliderFadeLayout sliderFadeLayout = new AhSliderFadeLayout(context);
        sliderFadeLayout.setOnPageChangeListener(new AhSliderFadeLayout.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // pageIndex is written before posting, so the evaluator reports the same index
                // that the event carried.
                if (mPageChangeEvent != null) {
                    DXAHSliderFadeLayoutWidgetNode.this.mPageChangeEvent.pageIndex = index;
                    DXAHSliderFadeLayoutWidgetNode.this.postEvent(mPageChangeEvent);
                }
            }
        });

        // expose the current page index through an evaluator while the view is attached
        sliderFadeLayout.setOnViewLifecycleListener(new AhSliderFadeLayout.OnViewLifecycleListener() {
            @Override
            public void onAttachedToWindow() {
                // With an empty or null identifier, no evaluator is registered for this view.
                if (!TextUtils.isEmpty(DXAHSliderFadeLayoutWidgetNode.this.identifier)) {
                    // Unregistering first makes a re-attached view replace any evaluator already
                    // registered under the same identifier.
                    AlihDinamicXManager.getInstance().unregisterEvaluator(DXAHSliderFadeLayoutWidgetNode.this.identifier);
                    AlihDinamicXManager.getInstance().registerEvaluator(DXAHSliderFadeLayoutWidgetNode.this.identifier, new IAHDxEvaluator() {
                        @Override
                        public Object getValue(@Nullable Object[] objects) {
                            // Returns the index as a string, e.g. page 2 gives {"index":"2"}; with
                            // no event it returns {}.
                            JSONObject jsonObject = new JSONObject();
                            if (DXAHSliderFadeLayoutWidgetNode.this.mPageChangeEvent != null) {
                                jsonObject.put("index",
                                        String.valueOf(DXAHSliderFadeLayoutWidgetNode.this.mPageChangeEvent.pageIndex));
                            }
                            return jsonObject;
                        }
                    });
                }
            }

            @Override
            public void onDetachedFromWindow() {
                // Removes whatever evaluator is registered under the current identifier once the
                // view leaves the window.
                AlihDinamicXManager.getInstance().unregisterEvaluator(DXAHSliderFadeLayoutWidgetNode.this.identifier);
            }
        });
        return sliderFadeLayout;
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);
        // The node is fetched from the runtime context; if it is null, no timing or data is
        // applied.
        DXAHSliderFadeLayoutWidgetNode node = (DXAHSliderFadeLayoutWidgetNode) getDXRuntimeContext().getWidgetNode();
        if(node == null) {
            return;
        }
        if (view instanceof AhSliderFadeLayout) {
            AhSliderFadeLayout sliderFadeLayout = (AhSliderFadeLayout) view;
            // The double is converted to float by going through its text, e.g. 0.5 becomes "0.5"
            // and then 0.5f.
            sliderFadeLayout.setAnimationDurationAndAutoStayInterval(
                    Float.parseFloat("" + animationScale),
                    animationDuration,
                    autoStayInterval,
                    firstDelayInterval
            );
            // The data is set after the timing, so the layout already has its intervals when the
            // new items arrive.
            sliderFadeLayout.setData(listData);
        }
    }

    @Override
    public void onSetDoubleAttribute(long id, double value) {
        if (id == DXAHSLIDERFADELAYOUT_ANIMATIONSCALE) {
            animationScale = value;
        } else {
            super.onSetDoubleAttribute(id, value);
        }
    }

    @Override
    public void onSetIntAttribute(long id, int value) {
        if (id == DXAHSLIDERFADELAYOUT_ANIMATIONDURATION) {
            animationDuration = value;
        } else if (id == DXAHSLIDERFADELAYOUT_AUTOSTAYINTERVAL) {
            autoStayInterval = value;
        } else if (id == DXAHSLIDERFADELAYOUT_FIRSTDELAYINTERVAL) {
            firstDelayInterval = value;
        } else {
            super.onSetIntAttribute(id, value);
        }
    }

    @Override
    public void onSetListAttribute(long id, JSONArray value) {
        if (id == DXAHSLIDERFADELAYOUT_LISTDATA) {
            listData = value;
        } else {
            super.onSetListAttribute(id, value);
        }
    }

    @Override
    public void onSetStringAttribute(long id, String value) {
        if (id == DXAHSLIDERFADELAYOUT_IDENTIFIER) {
            identifier = value;
        } else {
            super.onSetStringAttribute(id, value);
        }
    }

    public static class Builder implements IDXBuilderWidgetNode {

        @Override
        public DXWidgetNode build(Object o) {
            // Unlike the instance build method, this factory gives the node a page-change event,
            // so page selections are posted and reported by the evaluator.
            DXAHSliderFadeLayoutWidgetNode node = new DXAHSliderFadeLayoutWidgetNode();
            node.mPageChangeEvent = new DXPageChangeEvent(DXAHSLIDERFADELAYOUT_ONPAGEFADEAPPEAR);
            return node;
        }
    }
}
