// Stand-in for the Taobao UI kit's ListView (outside): a ListView that holds features and hands scroll
// events to every listener set on it.
package com.taobao.uikit.feature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.taobao.uikit.feature.features.AbsFeature;

import java.util.ArrayList;
import java.util.List;

public class TListView extends ListView {
    private final List<AbsFeature<? super ListView>> features = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public TListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** Reads the features' attributes; features added later read theirs in addFeature's caller. */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
    }

    public boolean addFeature(AbsFeature<? super ListView> feature) {
        if (feature == null || features.contains(feature)) {
            return false;
        }
        feature.setHost(this);
        return features.add(feature);
    }

    public AbsFeature<? super ListView> findFeature(Class<?> type) {
        for (AbsFeature<? super ListView> feature : features) {
            if (type.isInstance(feature)) {
                return feature;
            }
        }
        return null;
    }

    /** Adds a scroll listener; each listener set is called. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (l != null && !scrollListeners.contains(l)) {
            scrollListeners.add(l);
        }
    }

    public void removeOnScrollListener(OnScrollListener l) {
        scrollListeners.remove(l);
    }
}
