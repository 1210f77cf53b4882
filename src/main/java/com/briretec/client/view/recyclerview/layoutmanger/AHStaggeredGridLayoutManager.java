/*
 * Passes span count and orientation to StaggeredGridLayoutManager and overrides nothing.
 */
package com.briretec.client.view.recyclerview.layoutmanger;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class AHStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public AHStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
