/*
 * Loads a URL into an ImageView: the URL is parsed, given an https scheme when it has none, and
 * looked up in a per-loader bitmap cache keyed by the normalized string. On a miss, an AsyncTask
 * downloads and decodes the bitmap off the main thread, then sets it on the view and stores it in
 * the cache.
 */
package com.taobao.pha.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.taobao.pha.core.IImageLoader;
import com.taobao.pha.core.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class DefaultImageLoader implements IImageLoader {
  
  private static final String TAG = "DefaultImageLoader";
  /**
   * Weak keys mean an entry can vanish once nothing else holds its URL string, so a hit is never
   * guaranteed.
   */
  private final WeakHashMap<String, Bitmap> mBitmapCache = new WeakHashMap<>();
  
  private Uri normalizeUri(@NonNull String imgUrl) {
    Uri uri;
    try {
      uri = Uri.parse(imgUrl);
  
    } catch (Throwable e) {
      LogUtils.loge(TAG, "parse uri error");
      e.printStackTrace();
      return null;
    }
    
    // A URL without a scheme gets https rather than failing to open later in URL.
    if (uri.getScheme() == null) {
      uri = uri.buildUpon().scheme("https").build();
    }
    return uri;
  }
  
  
  @Override
  public void setImageUrl(ImageView imageView, String url, ImageQuality imageQuality,
      ImageStrategy imageStrategy) {
    if (imageView == null || url == null) return;
    final Uri normalizedUri = normalizeUri(url);
    if (null != normalizedUri) {
      final String normalizedUriStr = normalizedUri.toString();
      // Quality and strategy arguments are not used; only the normalized URL decides a hit.
      if (mBitmapCache.containsKey(normalizedUriStr)) {
        imageView.setImageBitmap(mBitmapCache.get(normalizedUriStr));
      } else {
        final DownloadImageTask downloadImageTask = new DownloadImageTask(imageView, mBitmapCache);
        downloadImageTask.execute(normalizedUri.toString());
      }
    }
  }

  @Override
  public void setImageUrl(ImageView imageView, String url) {
    setImageUrl(imageView, url, ImageQuality.ORIGINAL, new ImageStrategy());
  }

  public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    String url;
    ImageView imageView;
    Map<String, Bitmap> cache;
    
    public DownloadImageTask(@NonNull ImageView imageView, Map<String, Bitmap> cache) {
      this.imageView = imageView;
      this.cache = cache;
    }
    
    @Override
    public Bitmap doInBackground(String... urls) {
      Bitmap icon = null;
      // Only the first URL is read; it is kept so the main-thread callback can use it as the cache
      // key.
      this.url = urls[0];
      try (InputStream in = new URL(this.url).openStream()) {
        icon = BitmapFactory.decodeStream(in);
      } catch (Throwable e) {
        LogUtils.loge(TAG, e.getMessage());
        e.printStackTrace();
      }
      return icon;
    }
    
    @Override
    public void onPostExecute(Bitmap icon) {
      // Runs on the main thread; a failed download passes null, which clears the view.
      this.imageView.setImageBitmap(icon);
      if (null != this.url && null != this.cache) {
        // A null bitmap is cached too, so later calls for that URL get a hit and show nothing
        // instead of downloading again.
        this.cache.put(this.url, icon);
      }
      // Drops the view reference so the finished task does not keep it alive.
      imageView = null;
    }
  }
}
