/*
 * Static helpers that show and prune AHTipsView children inside a container ViewGroup, matching
 * each view to its tipsId through the view tag. Two records drive them. The first is a persistent
 * flag per sceneType and tipsId, written by setTipsShown when a tip is closed and read by
 * isTipsShown, which keeps a closed tip from appearing again. The second is an in-memory list of
 * tip ids per containerId, appended by showTips and cleared by resetShowdTipsByContainerId.
 * tryRemoveTips removes every tip view whose id is not in that list.
 */
package com.briretec.ahdxcontainer.view.tips;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.dinamicX.utils.AHDxSPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AHTipsUtil {

    /**
     * Lives for the whole process and is cleared per container only by
     * resetShowdTipsByContainerId; ids are appended without a duplicate check.
     */
    private static Map<String, List<String>> containerId2ShowedTipIds = new HashMap<>();

    private static final String FLAG_TIPS = "_tips";

    private AHTipsUtil() {
    }

    public static void closeTips(ViewGroup viewGroup, AHTipsData AHTipsData) {
        if (viewGroup != null && AHTipsData != null && AHTipsData.data != null) {
            String tipsId = AHTipsData.data.tipsId;
            if (TextUtils.isEmpty(tipsId)) {
                return;
            }
            AHTipsView tipsView = findTipsViewByTag(viewGroup, tipsId);
            if (tipsView != null) {
                // performCloseClick runs the view's own close path (hide, detach listeners, store
                // the shown flag, track, callback) before the view is taken out of the group.
                tipsView.performCloseClick();
                viewGroup.removeView(tipsView);
            }
        }
    }

    private static View createTipsView(@NonNull ViewGroup viewGroup, View anchor, AHTipsData AHTipsData) {
        AHTipsView tipsView = new AHTipsView(viewGroup.getContext());
        // The view is attached first and tagged with its tipsId so lookups and pruning can find
        // it; the data must be non-null here because its tipsId is read.
        viewGroup.addView(tipsView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tipsView.setTag(AHTipsData.data.tipsId);
        tipsView.setHost(viewGroup, anchor, AHTipsData);
        return tipsView;
    }

    @Nullable
    public static AHTipsView findTipsViewByTag(@NonNull ViewGroup viewGroup, String tag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof AHTipsView && tag.equals(childAt.getTag())) {
                return (AHTipsView) childAt;
            }
        }
        return null;
    }

    public static boolean isTipsShown(String sceneType, String tipsId) {
        // The key joins sceneType, "_tips" and tipsId, so "home" and "a1" give "home_tipsa1". Any
        // stored value counts as shown, and a null sceneType joins as "null".
        return AHDxSPUtil.getStringValue(sceneType + FLAG_TIPS + tipsId, null) != null;
    }

    public static void resetShowdTipsByContainerId(String containerId) {
        if (!TextUtils.isEmpty(containerId)) {
            containerId2ShowedTipIds.remove(containerId);
        }
    }

    private static void saveShowedTipsId(String containerId, String tipsId) {
        if (TextUtils.isEmpty(containerId) || TextUtils.isEmpty(tipsId)) {
            return;
        }
        List<String> tipsIds = containerId2ShowedTipIds.get(containerId);
        if (tipsIds == null) {
            tipsIds = new ArrayList<>();
            containerId2ShowedTipIds.put(containerId, tipsIds);
        }
        tipsIds.add(tipsId);
    }

    private static void releaseTips(View view) {
        if (view instanceof AHTipsView) {
            ((AHTipsView) view).onDestroy();
        }
    }

    public static void setTipsShown(String sceneType, String tipsId) {
        AHDxSPUtil.putStringValue(sceneType + FLAG_TIPS + tipsId, "1");
    }

    /**
     * AHTipsData itself must be non-null, as its data field is read before any null check on it.
     */
    public static void showTips(String containerId, ViewGroup viewGroup, View anchor,
                                AHTipsData AHTipsData) {
        if (viewGroup != null && AHTipsData.data != null
                && !TextUtils.isEmpty(AHTipsData.data.tipsId)) {
            String tipsId = AHTipsData.data.tipsId;
            if (TextUtils.isEmpty(tipsId)) {
                return;
            }
            // The id is registered even when the tip is then suppressed as already shown.
            saveShowedTipsId(containerId, tipsId);

            AHTipsView tipsView = findTipsViewByTag(viewGroup, tipsId);
            if (isTipsShown(AHTipsData.sceneType, tipsId)) {
                if (tipsView != null) {
                    releaseTips(tipsView);
                    viewGroup.removeView(tipsView);
                }
                return;
            }
            // The group is made visible only when a tip will display; a reused view is re-tagged
            // and re-hosted with the new data.
            viewGroup.setVisibility(View.VISIBLE);
            if (tipsView == null) {
                createTipsView(viewGroup, anchor, AHTipsData);
            } else {
                tipsView.setTag(tipsId);
                tipsView.setHost(viewGroup, anchor, AHTipsData);
            }
        }
    }

    /**
     * With no registered ids, every child is removed and the group is hidden. Otherwise children
     * whose tag is not registered are removed; a null tag compares as "null". A removed tip lets go
     * of its anchor's listeners. Exceptions are printed and swallowed.
     */
    public static void tryRemoveTips(String containerId, ViewGroup viewGroup) {
        if (viewGroup != null) {
            try {
                List<String> shownTipsIds = containerId2ShowedTipIds.get(containerId);
                if (shownTipsIds == null || shownTipsIds.size() <= 0) {
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        releaseTips(viewGroup.getChildAt(i));
                    }
                    viewGroup.removeAllViews();
                    viewGroup.setVisibility(View.GONE);
                    return;
                }
                // Children are collected first and removed afterwards, since removing inside the
                // index loop would shift later children and skip some.
                ArrayList<View> needRemove = new ArrayList<>();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    String tipsId = String.valueOf(child.getTag());
                    if (!shownTipsIds.contains(tipsId)) {
                        needRemove.add(child);
                    }
                }
                for (View view : needRemove) {
                    releaseTips(view);
                    viewGroup.removeView(view);
                }
                // Hidden once pruning leaves nothing, matching the branch with no registered ids.
                if (viewGroup.getChildCount() == 0) {
                    viewGroup.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
