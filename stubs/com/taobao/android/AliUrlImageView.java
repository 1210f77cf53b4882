// Stand-in for the AliImage URL image view (outside image SDK): keeps the URL, loads nothing.
package com.taobao.android;

import android.content.Context;
import android.util.AttributeSet;

import com.taobao.uikit.extend.feature.view.TUrlImageView;

public class AliUrlImageView extends TUrlImageView implements AliUrlImageViewInterface {
    public AliUrlImageView(Context context) {
        super(context);
    }

    public AliUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
