package internal.sdk.ui.listener;

import android.view.View;

import common.util.InputMethodUtil;

import com.dramelor.sdk.activity.ZhSiteListActivity;

/**
 * Closes the journal search box: hides the keyboard and shows the title bar again.
 */
public class CancelSearchClickListener implements View.OnClickListener {
    public final ZhSiteListActivity activity;

    public CancelSearchClickListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodUtil.hideSoftInput(ZhSiteListActivity.getEditText(activity), activity.mContext);
        activity.searchview.setVisibility(View.GONE);
        activity.toorbar.setVisibility(View.VISIBLE);
    }
}
