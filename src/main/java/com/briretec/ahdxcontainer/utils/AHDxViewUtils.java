/*
 * Locates views rendered by DinamicX inside a RecyclerView or an item view, plus a few general
 * view helpers. Each lookup funnels into findTipsHostView, which reads the DXWidgetNode stored as
 * a tag on an item's direct children and resolves a node by userId to its View. The RecyclerView
 * variants differ only in which item views they pass to it: the attached children, or the holder
 * for each adapter position. The remaining methods find the Activity behind a Context, obtain or
 * create a root FrameLayout, and measure text height off-screen. Lookups catch exceptions and
 * return null instead.
 */
package com.briretec.ahdxcontainer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

import java.lang.ref.Reference;
import java.util.List;

/**
 * 常用视图工具
 */
public class AHDxViewUtils {
    public static final String TAG = "AHDxViewUtils";

    /**
     * 通过userId查找widgetNode中实际View，（一般是独立动态化模块根节点）
     *
     * @param hostView 查找的View宿主，一般是Item根View
     * @param userId   DXWidgetNode的userId字段
     * @return DXWidgetNode.getWRView()（View）
     */
    @Nullable
    public static View findTipsHostView(ViewGroup hostView, String userId) {
        // Only direct children of hostView are checked for the node tag; the search inside each
        // tagged node is left to queryWidgetNodeByUserId. The first child whose node resolves to a
        // live view wins.
        if (hostView == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            for (int i = 0; i < hostView.getChildCount(); i++) {
                View view = hostView.getChildAt(i);
                Object tagObj = view.getTag(DXWidgetNode.TAG_WIDGET_NODE);
                if (tagObj == null || !(tagObj instanceof DXWidgetNode)) {
                    continue;
                }
                DXWidgetNode dxWidgetNode = (DXWidgetNode) tagObj;
                dxWidgetNode = dxWidgetNode.queryWidgetNodeByUserId(userId);
                if (dxWidgetNode == null) {
                    continue;
                }

                // The view is held through a Reference whose target may be gone. In that case the
                // node's reference node is tried, and a child where neither yields a view is
                // skipped rather than ending the search.
                Reference wrView = dxWidgetNode.getWRView();
                if (wrView == null || wrView.get() == null) {
                    DXWidgetNode referenceNode = dxWidgetNode.getReferenceNode();
                    if (referenceNode == null) {
                        continue;
                    }

                    Reference referenceWRView = referenceNode.getWRView();
                    if (referenceWRView == null || referenceWRView.get() == null) {
                        continue;
                    }

                    return (View) referenceWRView.get();
                }

                return (View) wrView.get();
            }
        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    /**
     * Walks getBaseContext through ContextWrapper layers; for example, a theme wrapper around an
     * Activity is unwrapped once. Returns null when the chain ends at a context that is neither an
     * Activity nor a wrapper.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The first adapter item equal to dxData selects the child laid out for that position, which is then
     * searched by dxData.viewTag. A non-ViewGroup child there makes the loop go on to later items.
     */
    @Nullable
    public static View getDxHostView(RecyclerView listview, AHBaseTypeAdapter adapter, AHDXCDataItem dxData) {
        if (listview == null || adapter == null || dxData == null) {
            return null;
        }
        try {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AHDXCDataItem item = getItem(adapter, i);
                if (item != null && item.equals(dxData)) {
                    // findViewHolderForAdapterPosition yields null for positions not currently
                    // laid out, so off-screen items are passed over.
                    RecyclerView.ViewHolder holder = listview.findViewHolderForAdapterPosition(i);
                    View view = holder != null ? holder.itemView : null;
                    if (!(view instanceof ViewGroup)) {
                        continue;
                    }
                    View hostView = findTipsHostView((ViewGroup) view, dxData.viewTag);
                    // Returns even when the search inside that item finds nothing, whereas the tag
                    // overload below keeps looking.
                    return hostView;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static AHDXCDataItem getItem(AHBaseTypeAdapter adapter, int pos) {
        // Entries are cast to AHDXCDataItem; a position outside 0..size-1, such as -1 or size, or
        // missing data gives null.
        List data = adapter.getData();
        if (data != null && pos >= 0 && pos < data.size()) {
            return (AHDXCDataItem) data.get(pos);
        }
        return null;
    }

    /**
     * Tries the content frame first, then the last child of the decor view, and only then attaches
     * a new full-screen FrameLayout to the decor view. Because the new frame becomes the decor's
     * last child, a later call finds it at the second step instead of adding another.
     */
    public static FrameLayout getRootView(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            View rootView = activity.findViewById(android.R.id.content);
            if (rootView != null && rootView instanceof FrameLayout) {
                return (FrameLayout) rootView;
            }

            //如果没找到，直接通过parentview查找
            ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();
            // With no children the index is -1, for which getChildAt returns null, so the code
            // goes on to create a root.
            View realRootView = parentView.getChildAt(parentView.getChildCount() - 1);  //在parent中找到根布局
            if (realRootView != null && realRootView instanceof FrameLayout) {
                return (FrameLayout) realRootView;
            }

            //如果还是找不到，那么就创建一个根
            FrameLayout root = new FrameLayout(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(root, params);
            return root;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * size is in dp. The width is capped at the screen width so the text wraps, while the height
     * is unspecified so every line up to maxline counts. Only horizontal padding is set, and it
     * narrows the wrapping width. The TextView is never attached; it exists only for this
     * measurement.
     */
    public static int getTextHeight(Context context, CharSequence text, int size, Typeface textBoldFont, int leftPadding, int rightPadding, int maxline) {
        TextView tempView = new TextView(context);
        tempView.setPadding(leftPadding, 0, rightPadding, 0);
        tempView.setTypeface(textBoldFont);
        tempView.setMaxLines(maxline);
        tempView.setText(text);
        tempView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tempView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tempView.getMeasuredHeight();
    }

    /**
     * 寻找一个屏幕范围内存在tag的Dx视图
     */
    @Nullable
    public static View getVisibleDxHostView(RecyclerView recyclerview, String tag) {
        if (recyclerview == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        try {
            // Iterates only the RecyclerView's current children, the views laid out on screen, not
            // adapter positions.
            for (int i = 0; i < recyclerview.getChildCount(); i++) {
                View view = recyclerview.getChildAt(i);
                if (!(view instanceof ViewGroup)) {
                    continue;
                }
                View hostView = findTipsHostView((ViewGroup) view, tag);
                if (hostView != null) {
                    return hostView;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks in the child laid out for each adapter position. Positions with a null item are skipped,
     * and the first child containing tag wins.
     */
    @Nullable
    public static View getDxHostView(RecyclerView listview, AHBaseTypeAdapter adapter, String tag) {
        if (listview == null || adapter == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        try {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AHDXCDataItem item = getItem(adapter, i);
                if (item == null) {
                    continue;
                }

                // Off-screen positions have no holder and are skipped.
                RecyclerView.ViewHolder holder = listview.findViewHolderForAdapterPosition(i);
                View view = holder != null ? holder.itemView : null;
                if (!(view instanceof ViewGroup)) {
                    continue;
                }
                View hostView = findTipsHostView((ViewGroup) view, tag);
                if (hostView != null) {
                    return hostView;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
