/*
 * Click listener that closes the photo viewer by calling finish on ZhPhotoViewActivity; the
 * clicked view is not used.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhPhotoViewActivity;

// 辅助类：图片查看关闭
public class PhotoViewCloseListener implements View.OnClickListener {
    public final ZhPhotoViewActivity activity;

    public PhotoViewCloseListener(ZhPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
