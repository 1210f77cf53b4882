/*
 * Each constructor passes its arguments unchanged to the matching LinearLayoutManager constructor,
 * and nothing is overridden, so it lays out exactly like its parent.
 */
package com.briretec.client.view.recyclerview.layoutmanger;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AHLinearLayoutManager extends LinearLayoutManager {
    public AHLinearLayoutManager(Context context) {
        super(context);
    }

    public AHLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AHLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
