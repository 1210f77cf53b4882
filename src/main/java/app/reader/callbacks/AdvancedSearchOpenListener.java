/*
 * Click listener that starts the advanced search activity from the search activity's mContext. Its
 * onClick is identical to AdvancedSearchClickListener's, so either can serve an advanced search
 * button.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhSearchActivity;

/**
 * 打开高级查询page
 */
public class AdvancedSearchOpenListener implements View.OnClickListener {

    public final ZhSearchActivity activity;

    public AdvancedSearchOpenListener(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mContext.startActivity(new Intent(activity.mContext, ZhAdvancedSearchActivity.class));
    }
}
