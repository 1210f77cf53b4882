// Stand-in for DinamicX's default image-view factory (outside SDK): a plain ImageView, nothing is loaded.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.android.dinamicx.widget.IDXWebImageInterface;

public class AliDXImageViewImpl implements IDXWebImageInterface {
    @Override
    public ImageView buildView(Context context) {
        return new ImageView(context);
    }
}
