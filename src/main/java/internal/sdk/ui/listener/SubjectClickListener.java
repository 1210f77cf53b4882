/*
 * On any click, calls showXuekKeWindow on the screen passed to the constructor; the clicked view
 * is ignored.
 */
package internal.sdk.ui.listener;

import android.view.View;

import com.dramelor.sdk.activity.ZhSiteListActivity;

/**
 * The "subject" filter: opens the subject picker.
 */
public class SubjectClickListener implements View.OnClickListener {
    public final ZhSiteListActivity activity;

    public SubjectClickListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showXuekKeWindow();
    }
}
