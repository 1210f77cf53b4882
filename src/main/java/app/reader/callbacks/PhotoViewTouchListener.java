/*
 * Touch listener for the photo viewer that always returns false, so no touch is consumed and the
 * view's own handling and click listeners still receive every event.
 */
package app.reader.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.dramelor.sdk.activity.ZhPhotoViewActivity;

// 辅助类：图片查看触摸监听
public class PhotoViewTouchListener implements View.OnTouchListener {
    public final ZhPhotoViewActivity activity;

    public PhotoViewTouchListener(ZhPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
