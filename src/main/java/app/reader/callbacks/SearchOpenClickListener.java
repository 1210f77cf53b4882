/*
 * Swaps the site list's toolbar for the search bar, then makes the search EditText focusable,
 * focuses it and opens the soft keyboard so typing can start at once.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhSiteListActivity;

import common.util.InputMethodUtil;

public class SearchOpenClickListener implements View.OnClickListener {
    public final ZhSiteListActivity activity;

    public SearchOpenClickListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toorbar.setVisibility(View.GONE);
        activity.searchview.setVisibility(View.VISIBLE);
        // Both focusable flags are set before requestFocus, since a view that cannot take focus
        // ignores the request.
        ZhSiteListActivity.getEditText(activity).setFocusable(true);
        ZhSiteListActivity.getEditText(activity).setFocusableInTouchMode(true);
        ZhSiteListActivity.getEditText(activity).requestFocus();
        InputMethodUtil.showSoftInput(ZhSiteListActivity.getEditText(activity), activity.mContext);
    }
}
