/*
 * Opens the site list screen from the personal page when it is not in edit mode; in edit mode the
 * click is ignored.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhMeActivity;
import com.dramelor.sdk.activity.ZhSiteListActivity;

public class MeSiteListClickListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeSiteListClickListener(ZhMeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!ZhMeActivity.isEditMode(activity)) {
            activity.mContext.startActivity(new Intent(activity.mContext, ZhSiteListActivity.class));
        }
    }
}
