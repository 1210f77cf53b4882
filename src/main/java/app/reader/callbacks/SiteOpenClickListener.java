/*
 * Click listener on the site detail page that opens the small year popup through
 * invokeShowSmallYearPopup, the counterpart of SiteActionClickListener's big year popup.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * 刊种详情页按钮点击事件
 */
public class SiteOpenClickListener implements View.OnClickListener {

    public final ZhDetialSiteActivity activity;

    public SiteOpenClickListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhDetialSiteActivity.invokeShowSmallYearPopup(activity);
    }
}
