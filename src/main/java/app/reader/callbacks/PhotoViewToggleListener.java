/*
 * Tap handler for a photo page that flips the viewer's isFullscreen flag and shows or hides the
 * caption and toolbar to match.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhPhotoViewActivity;

// 辅助类：切换图片查看状态
public class PhotoViewToggleListener implements View.OnClickListener {
    public final ZhPhotoViewActivity.PhotoPagerAdapter adapter;

    public PhotoViewToggleListener(ZhPhotoViewActivity.PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ZhPhotoViewActivity activity = adapter.activity;
        // The caption and toolbar become VISIBLE when the flag turns true and GONE when it turns
        // false, so each tap toggles both together.
        activity.isFullscreen = !activity.isFullscreen;
        adapter.activity.tv_msg.setVisibility(adapter.activity.isFullscreen ? View.VISIBLE : View.GONE);
        adapter.activity.mytoorbar.setVisibility(adapter.activity.isFullscreen ? View.VISIBLE : View.GONE);
    }
}
