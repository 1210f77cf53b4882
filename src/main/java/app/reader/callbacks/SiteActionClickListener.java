/*
 * Click listener on the site detail page that opens the big year popup through
 * invokeShowBigYearPopup. SiteOpenClickListener opens the small one.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * 刊种详情页按钮点击事件
 */
public class SiteActionClickListener implements View.OnClickListener {

    public final ZhDetialSiteActivity activity;

    public SiteActionClickListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhDetialSiteActivity.invokeShowBigYearPopup(activity);
    }
}
