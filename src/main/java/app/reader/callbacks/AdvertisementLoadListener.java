/*
 * Receives the advertisement list for the content download screen. When at least one advertisement
 * arrives, it makes the root layout clickable and loads the first advertisement's image as the
 * background via AdImageLoadListener.
 */
package app.reader.callbacks;

import app.image.core.ImageLoader;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Advertisement;

import java.util.List;

// 辅助类：广告加载监听器
public class AdvertisementLoadListener implements OnLoadListener<Advertisement> {
    public final ZhContentDownLoadActivity activity;

    public AdvertisementLoadListener(ZhContentDownLoadActivity activity) {
        this.activity = activity;
    }

    /**
     * Load errors are ignored, so the screen simply shows no advertisement.
     */
    @Override
    public void onLoadError(String errorMessage) {
    }

    @Override
    public void onLoadSucceed(List<Advertisement> advertisements, int limit) {
        if (advertisements.size() > 0) {
            activity.rootLayout.setOnClickListener(new AdvertisementClickListener(this, advertisements));
            ImageLoader.getInstance().loadImage(advertisements.get(0).getMdownloadurl(), new AdImageLoadListener(this));
        }
    }
}
