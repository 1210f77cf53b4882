// Stand-in for the UI kit's URL image view (outside SDK): an ImageView that keeps the URLs it is given and
// loads nothing.
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import android.widget.ImageView;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.uikit.extend.feature.features.ImageLoadFeature;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.feature.features.AbsFeature;

import java.util.ArrayList;
import java.util.List;

public class TUrlImageView extends AppCompatImageView {
    public interface FinalUrlInspector {
        String inspectFinalUrl(String originUrl, int width, int height);
    }

    private String imageUrl;
    private String loadingUrl;
    private FinalUrlInspector finalUrlInspector;
    private final ImageLoadFeature imageLoad = new ImageLoadFeature();
    private final List<AbsFeature<? super ImageView>> features = new ArrayList<>();
    private int placeHoldResId;
    private int errorResId;

    public static void registerActivityCallback(Context context) {
    }

    public TUrlImageView(Context context) {
        this(context, null);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, (String) null);
    }

    public void setImageUrl(String url, String loadingUrl) {
        this.imageUrl = url;
        this.loadingUrl = loadingUrl;
        if (placeHoldResId != 0) {
            setImageResource(placeHoldResId);
        }
        imageLoad.setImageUrl(url, loadingUrl, false, false, null);
    }

    public void setImageUrl(String url, PhenixOptions options) {
        setImageUrl(url, (String) null);
    }

    public void setImageUrl(String url, String loadingUrl, PhenixOptions options) {
        setImageUrl(url, loadingUrl);
    }

    public void asyncSetImageUrl(String url) {
        setImageUrl(url);
    }

    public void asyncSetImageUrl(String url, String loadingUrl) {
        setImageUrl(url, loadingUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLoadingUrl() {
        return loadingUrl;
    }

    /**
     * A no-op here, while the real view fades the loaded image in; setSkipAutoSize below is also a
     * no-op, while the real view adds a size suffix to the URL unless told to skip it.
     */
    public void setFadeIn(boolean fadeIn) {
    }

    public void setSkipAutoSize(boolean skipAutoSize) {
    }

    /**
     * Kept but never called in this stub; the real view passes the final load URL through it.
     */
    public void setFinalUrlInspector(FinalUrlInspector inspector) {
        finalUrlInspector = inspector;
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    }

    public void setShape(int shape) {
    }

    public ImageLoadFeature getmImageLoad() {
        return imageLoad;
    }

    public ImageLoadFeature succListener(IPhenixListener<SuccPhenixEvent> listener) {
        return imageLoad.succListener(listener);
    }

    public ImageLoadFeature failListener(IPhenixListener<FailPhenixEvent> listener) {
        return imageLoad.failListener(listener);
    }

    public void setPlaceHoldImageResId(int resId) {
        placeHoldResId = resId;
    }

    /**
     * Kept but never shown, even though every load here ends in failure; the real view shows this
     * resource when a load fails.
     */
    public void setErrorImageResId(int resId) {
        errorResId = resId;
    }

    @SuppressWarnings("unchecked")
    public boolean addFeature(AbsFeature<? super ImageView> feature) {
        ((AbsFeature<ImageView>) feature).setHost(this);
        return features.add(feature);
    }

    public boolean removeFeature(Class<?> featureClass) {
        return features.removeIf(f -> f.getClass() == featureClass);
    }
}
