// Stand-in for DinamicX's card root view (outside SDK): an empty frame that remembers its template and data.
package com.taobao.android.dinamicx;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.dinamicx.view.DXNativeFrameLayout;

public class DXRootView extends DXNativeFrameLayout {
    DXTemplateItem dxTemplateItem;
    JSONObject data;

    public DXRootView(Context context) {
        super(context);
    }

    public DXTemplateItem getDxTemplateItem() {
        return dxTemplateItem;
    }

    public JSONObject getData() {
        return data;
    }
}
