/*
 * Keeps the photo viewer's caption and page counter in step with the pager: when a page is
 * selected, its title is shown and the counter is updated.
 */
package app.reader.callbacks;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.dramelor.sdk.activity.ZhPhotoViewActivity;

// 辅助类：图片查看页面切换监听
public class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ZhPhotoViewActivity activity;

    public PhotoPageChangeListener(ZhPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both fields change only when the list exists, the item exists and its title is
        // non-empty, so an untitled photo keeps the previous caption and counter. Selecting
        // position 2 of 5 photos shows 3/5.
        if (activity.list != null && activity.list.get(position) != null && !TextUtils.isEmpty(activity.list.get(position).getTitle())) {
            activity.tv_msg.setText(activity.list.get(position).getTitle());
            activity.tv_title.setText((position + 1) + "/" + activity.list.size());
        }
    }
}
