/*
 * Click listener that starts the advanced search activity from the search activity's mContext with
 * an explicit intent. It keeps no state beyond the activity reference, and its onClick matches
 * AdvancedSearchOpenListener's.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhSearchActivity;

/**
 * 点击打开高级搜索
 */
public class AdvancedSearchClickListener implements View.OnClickListener {

    public final ZhSearchActivity activity;

    public AdvancedSearchClickListener(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mContext.startActivity(new Intent(activity.mContext, ZhAdvancedSearchActivity.class));
    }
}
