/*
 * LinearLayout that shows every item of an AHBaseListAdapter as a plain child view, without
 * scrolling or recycling. It registers a data observer on the adapter, and any change or
 * invalidation rebuilds all children from scratch through setupChildren. Items after the first are
 * separated by a margin of mDividerSize pixels.
 */
package com.briretec.client.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AHLinearListLayout extends LinearLayout {
  /**
   * ListAdapter
   */
  private AHBaseListAdapter mAdapter;

  private final DataSetObserver mDataObserver = new DataSetObserver() {
    @Override public void onChanged() {
      setupChildren();
    }

    @Override public void onInvalidated() {
      setupChildren();
    }
  };

  private int mDividerSize;

  public AHLinearListLayout(Context context) {
    this(context, null);
  }

  public AHLinearListLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void setupChildren() {
    removeAllViews();
    if (mAdapter == null) {
      return;
    }

    int count = mAdapter.getCount();
    for (int i = 0; i < count; i++) {
      // Passing no convertView makes the adapter create a fresh row for every item on each
      // rebuild.
      View view = mAdapter.getView(i, null, this);
      // Only the item's own height is kept. Its width is decided by orientation below.
      final ViewGroup.LayoutParams lp = view.getLayoutParams();
      LayoutParams params;
      if (getOrientation() == VERTICAL) {
        params = new LayoutParams(LayoutParams.MATCH_PARENT, lp.height);
        if (i > 0) {
          params.topMargin = mDividerSize;
        }
      } else {
        // Zero width with weight 1 gives every item an equal share of the width, so three items
        // each get a third of what the margins leave.
        params = new LayoutParams(0, lp.height, 1);
        if (i > 0) {
          params.leftMargin = mDividerSize;
        }
      }
      addView(view, params);
    }
  }

  public ListAdapter getAdapter() {
    return mAdapter;
  }

  /**
   * @param adapter 设置adapter
   */
  public void setAdapter(AHBaseListAdapter adapter) {
    if (this.mAdapter != null) {
      // Detaching the old adapter stops its changes from rebuilding this layout.
      this.mAdapter.unregisterDataSetObserver(mDataObserver);
    }

    this.mAdapter = adapter;
    if (this.mAdapter != null) {
      this.mAdapter.registerDataSetObserver(mDataObserver);
    }
    setupChildren();
  }

  /**
   * @param px 设置分隔px
   */
  public void setDividerSize(int px) {
    // No rebuild happens here, so the new size only applies at the next setupChildren, for example
    // on setAdapter or a data change.
    this.mDividerSize = px;
  }
}
