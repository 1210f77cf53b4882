/*
 * Dialog built on ZhBaseDialog that shows the dialog_refrece layout and exposes its tv_title view
 * for HTML text.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dramelor.sdk.R;

public class ZhRefrechDialog extends ZhBaseDialog {

    public TextView Tv_view;

    public ZhRefrechDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_refrece;
    }

    @Override
    public int getcanviewId() {
        return 0;
    }

    @Override
    public void initview(View root) {
        Tv_view = root.findViewById(R.id.tv_title);
    }

    public void setTv_view(String html,int spsize) {
        // Size is set in sp, so spsize 16 gives 16sp text, and then the markup is rendered through
        // Html.fromHtml.
        Tv_view.setTextSize(TypedValue.COMPLEX_UNIT_SP,spsize);
        Tv_view.setText(Html.fromHtml(html));
    }
}
