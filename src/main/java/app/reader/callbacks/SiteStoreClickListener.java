/*
 * Click listener that toggles the current site's store state. It hands a SiteStoreToggleTask to
 * ContentUtils.runAsync instead of running the toggle inside the click handler.
 */
package app.reader.callbacks;

import android.view.View;

import app.util.ContentUtils;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * 刊种收藏 按钮点击事件
 */
public class SiteStoreClickListener implements View.OnClickListener {

    public final ZhDetialSiteActivity activity;

    public SiteStoreClickListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContentUtils.runAsync(new SiteStoreToggleTask(this));
    }
}
