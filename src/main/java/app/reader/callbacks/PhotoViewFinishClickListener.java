/*
 * Click listener that ends the photo viewer screen by calling finish on its activity, whichever
 * view was clicked.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhPhotoViewActivity;

// 辅助类：图片查看完成回调
public class PhotoViewFinishClickListener implements View.OnClickListener {
    public final ZhPhotoViewActivity activity;

    public PhotoViewFinishClickListener(ZhPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
