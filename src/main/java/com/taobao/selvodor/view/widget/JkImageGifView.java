/*
 * Shows an animated GIF, taken either from a raw resource id or from an http or "//" URL ending in
 * ".gif", and hands every other path to the parent URL image loader. setUrlOrPath, setResourceId
 * and the "src" layout attribute each start a GifDataDownloader task. The task fetches bytes off
 * the UI thread, decodes them into a Movie, and in onPostExecute copies its results into the
 * view's fields, unless a newer request has replaced it. If the view was not visible during
 * decoding, the bytes are parked and decoding runs again from onVisibilityChanged. onDraw scales
 * the Movie with fitCenter and picks each frame from elapsed uptime, calling invalidate to keep
 * the animation running.
 */
package com.taobao.selvodor.view.widget;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.aidl.adapter.NetworkProxy;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.RequestImpl;

import com.briretec.client.uicore.R;
import com.tmall.wireless.ui.widget.TMImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * gif图加载显示
 */
public class JkImageGifView extends JKUrlImageView implements TMImageView.LoadSuccListener, View.OnClickListener {

    public final String TAG = "JkImageGifView";

    /**
     * 超时时间
     */
    private static final int CONNECT_TIME_OUT_MS = 15000;

    /**
     * 重试次数
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Pixel size of the decoded image; fitCenter divides the target box by these to get the scale.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * While null, onDraw falls back to ordinary ImageView drawing.
     */
    private Movie mMovie;

    // 自动播放
    private boolean isAutoPlay = true;

    private float density;

    /**
     * Loaded only by setAutoPlay(false), which is the only setting under which onDraw's paused
     * branch, the one that draws it, can run.
     */
    private Bitmap mStartButton;

    // 是否正在播放
    private boolean isPlaying;

    private Thread downLoadThread;
    /**
     * The latest requested URL, and null in resource mode; onPostExecute compares against it to
     * drop stale results.
     */
    private String mFilePath;
    private int mGifResId;

    // 不可见时跳过的解析，待可见后重新执行
    private boolean mDecodePending;
    /**
     * Kept so a skipped decode can be rerun with the same source and the bytes already downloaded.
     */
    private String mPendingUrl;
    private boolean mPendingRes;
    private byte[] mPendingData;

    private static final String JK_GIF_BLOCK = "jkGifBlock";
    private static boolean initBlock;

    public JkImageGifView(Context context) {
        this(context, null);
    }

    public JkImageGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JkImageGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public JkImageGifView(Context context, AttributeSet attrs, int defStyle, boolean useOriginSize) {
        super(context, attrs, defStyle);
        mUseOriginSize = useOriginSize;
        initView(context, attrs);
    }

    /**
     * Uptime at which the current animation cycle began; 0 means none has begun, and playMovie
     * resets it to 0 after each full cycle.
     */
    private long mMovieStart;
    private float mScale;//图片的缩放比率
    private int dx; //图片要居中 x
    private int dy; //图片要居中 y

    private int mFinalWidth; //最终显示图片的宽度
    private int mFinalHeight;//最终显示图片的高度

    private boolean mUseOriginSize = false; //view的尺寸是否等于图片的尺寸

    // 以xxhdpi为基准计算比例因子
    private float mBaseDensity;
    /**
     * Scales image pixels to screen pixels relative to a density of 3, e.g. on a density-2 screen
     * a 300px-wide GIF becomes 300*2/3 = 200px in origin-size mode.
     */
    private float ratio;

    private static final float DENSITY_LDPI = 0.75f;//0.75 120dpi

    private static final float DENSITY_MDPI = 1.0f;//1 160dpi

    private static final float DENSITY_TVDPI = 1.33f;//1.33 213dpi

    private static final float DENSITY_HDPI = 1.5f;//1.5 240dpi

    private static final float DENSITY_XHDPI = 2.0f;//2 320dpi

    private static final float DENSITY_XXHDPI = 3.0f;//3 480dpi

    private static final float DENSITY_XXXHDPI = 4.0f;//4 640dpi

    private void initView(Context context, AttributeSet attrs) {
        // Movie frames are drawn straight onto the canvas in onDraw, so the view is given a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        mBaseDensity = DENSITY_XXHDPI;
        // Routes the parent loader's success callback to onSuccess, which sizes non-GIF images.
        setSuccListener(this);
        ratio = density / mBaseDensity;

        if (attrs != null) {
            mGifResId = getResourcesID(attrs);
        }
        initMovieWithResId(mGifResId);
    }

    /**
     * Returns the resource id of the first attribute named "src", or 0 if there is none or its
     * value is not a resource reference.
     */
    private int getResourcesID(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("src")) {
                int resID = attrs.getAttributeResourceValue(i, 0);
                return resID;
            }
        }
        return 0;
    }

    /**
     * Reads mInitialApplication from the current ActivityThread through reflection and returns
     * null on any failure; the result is the Context given to each download task.
     */
    private static Application getSystemApp() {

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Field field = activityThreadClass.getDeclaredField("mInitialApplication");
            field.setAccessible(true);

            Application application = (Application) field.get(method.invoke(null));
            return application;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    private boolean isGifPath(String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".gif") && (filePath.startsWith("http") || filePath.startsWith("//"))) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * params[0] carries bytes that are already known. Results are held in the task's own fields
     * and reach the view only in onPostExecute on the UI thread. A value of -1 means "not
     * determined", and it leaves the view's earlier sizes in place.
     */
    public class GifDataDownloader extends AsyncTask<byte[], Void, byte[]> {
        private boolean isRes;
        private String gifUrl;
        private Context context;
        private Movie movie;
        private int imageWidth = -1;
        private int imageHeight = -1;
        private int finalWidth = -1;
        private int finalHeight = -1;
        private boolean skipped;

        public GifDataDownloader() {
        }

        public GifDataDownloader(Context context, String gifUrl, boolean isResid) {
            this.context = context;
            this.gifUrl = gifUrl;
            this.isRes = isResid;
        }

        @Override
        public byte[] doInBackground(byte[]... params) {
            byte[] data = params[0];
            // Resource tasks pass an empty array and pending reruns pass the saved bytes, so only
            // a fresh URL request with null data goes to the network.
            if (!isRes && (data == null || data.length == 0)) {
                //加载
                try {
                    NetworkProxy network = new DegradableNetwork(context);
                    Request request = new RequestImpl(gifUrl);
                    request.setConnectTimeout(CONNECT_TIME_OUT_MS);
                    request.setMethod("GET");
                    request.setReadTimeout(CONNECT_TIME_OUT_MS);
                    request.setFollowRedirects(true);
                    request.setRetryTime(RETRY_TIMES);

                    Response response = network.syncSend(request, context);
                    // On any other status, data stays null; ByteArrayInputStream then throws on
                    // null in decode, and the catch block sets all sizes to 0.
                    if (response.getStatusCode() == 200) {
                        data = response.getBytedata();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            decode(data, isRes);
            return data;
        }

        private void decode(byte[] data, boolean isResId) {
            // A view that is not visible is not decoded; skipped makes onPostExecute store the
            // request so it can run again later.
            if (getVisibility() != View.VISIBLE) { //如果当前view是不可见的，就没有必要再去解析
                skipped = true;
                return;
            }
            InputStream is = null;
            InputStream is2 = null;
            try {
                // The resource wins whenever one is set; otherwise the URL has to pass isGifPath
                // again.
                if (isResId && mGifResId != 0) {
                    is2 = getResources().openRawResource(mGifResId);
                } else if (isGifPath(gifUrl)) {
                    is2 = new ByteArrayInputStream(data);
                }
                if (is2 != null) {
                    // decodeStream returns null for data it cannot read as a movie, and that case
                    // goes to the still-bitmap branch below.
                    movie = Movie.decodeStream(is2);
                    if (movie != null) {
                        imageWidth = movie.width();
                        imageHeight = movie.height();
                        // Outside origin-size mode, finalWidth stays -1 and onDraw takes the size
                        // from the measured view instead.
                        if (mUseOriginSize) {
                            finalHeight = (int) (imageHeight * ratio);
                            finalWidth = (int) (imageWidth * ratio);
                        }
                    } else {
                        // The still bitmap is decoded only to read its size; movie stays null, so
                        // drawing is left to the ImageView.
                        Bitmap bitmap;
                        if (isResId && mGifResId != 0) {
                            is = getResources().openRawResource(mGifResId);
                        } else if(isGifPath(gifUrl)){
                            is = new ByteArrayInputStream(data);
                        }
                        if (is != null) {
                            bitmap = BitmapFactory.decodeStream(is);
                            imageHeight = bitmap.getHeight();
                            imageWidth = bitmap.getWidth();
                            finalHeight = (int) (imageHeight * ratio);
                            finalWidth = (int) (imageWidth * ratio);
                        }
                    }
                }else {
                    // With neither a resource nor a GIF URL, the sizes stay at -1.
                    movie = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                movie = null;
                // Zero, not -1, so onPostExecute overwrites the view's sizes with 0 after a
                // failure.
                imageWidth = 0;
                imageHeight = 0;
                finalWidth = 0;
                finalHeight = 0;
            } finally {
                try {
                    if (is2 != null) {
                        is2.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onPostExecute(byte[] result) {
            // 路径或资源已被替换时丢弃本次结果
            if (isRes ? mFilePath != null : !TextUtils.equals(gifUrl, mFilePath)) {
                return;
            }
            // Saves the downloaded bytes so the rerun started from onVisibilityChanged does not
            // download them again.
            if (skipped) {
                mDecodePending = true;
                mPendingUrl = gifUrl;
                mPendingRes = isRes;
                mPendingData = result;
            } else {
                mDecodePending = false;
                mMovie = movie;
                if (imageWidth >= 0) {
                    mImageWidth = imageWidth;
                    mImageHeight = imageHeight;
                }
                if (finalWidth >= 0) {
                    mFinalWidth = finalWidth;
                    mFinalHeight = finalHeight;
                }
            }
            // This fires even when decoding was skipped, and it then reports the previous sizes.
            if (mDecodeListener != null) {
                mDecodeListener.onDecode(mFinalWidth, mFinalHeight);
            }
            setGifBg();
            // A new layout pass is needed because onMeasure in origin-size mode depends on
            // mFinalWidth and mFinalHeight.
            requestLayout();
            invalidate();
        }
    }

    private void initMovieWithResId(int gifResId) {
        // 0 means no "src" resource was found.
        if (gifResId == 0) return;
        GifDataDownloader task = new GifDataDownloader(getSystemApp(), null, true);
        task.execute(new byte[][]{new byte[]{}});
    }


    private void setGifBg() {
        setBackgroundResource(0);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching sets isPlaying, so without autoplay the GIF plays one cycle when the view is
        // attached.
        setPlayState(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlayState(false);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A rerun starts only if a skipped decode was stored; the flag is cleared first so the
        // same request does not start twice.
        if (mDecodePending && getVisibility() == View.VISIBLE) {
            mDecodePending = false;
            GifDataDownloader task = new GifDataDownloader(getSystemApp(), mPendingUrl, mPendingRes);
            task.execute(new byte[][]{mPendingData});
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
        } else {
            canvas.save();

            // Without origin size, the target box is the content area left after padding.
            if (!mUseOriginSize) {
                //最终生成的宽高
                mFinalWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                mFinalHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            }

            fitCenter(canvas);


            // Autoplay loops forever through invalidate on every frame. Click-to-play runs one
            // cycle until playMovie returns true, then shows the first frame with the start
            // button.
            if (isAutoPlay) {
                playMovie(canvas);
                invalidate();
            } else {
                if (isPlaying) {
                    if (playMovie(canvas)) {
                        isPlaying = false;
                    }
                    invalidate();
                } else {
                    mMovie.setTime(0);
                    mMovie.draw(canvas, 0, 0);

                    // Restoring and then saving again drops fitCenter's translate and scale, so
                    // the button is drawn unscaled in view coordinates.
                    canvas.restore();
                    canvas.save();
                    // Centers the button in the content area, e.g. with a 300px-wide box and a
                    // 60px button, left = paddingLeft + 120.
                    int left = getPaddingLeft() + (mFinalWidth - mStartButton.getWidth()) / 2;

                    int top = getPaddingTop() + (mFinalHeight - mStartButton.getHeight()) / 2;

                    canvas.drawBitmap(mStartButton, left, top, null);
                }
            }

            canvas.restore();
        }
    }

    /**
     * Uses three cases. An exact fit needs no transform. A box larger on both sides scales up by
     * the smaller ratio, anchored at the top-left padding with no centering. Any other box scales
     * by the smaller ratio and centers. Example: box 300x200 and image 600x300 give scale
     * min(0.667, 0.5) = 0.5, dx = 0 and dy = round((200-150)*0.5) = 25.
     */
    private void fitCenter(Canvas canvas) {
        if (mFinalHeight >= mImageHeight && mFinalWidth >= mImageWidth) {
            if (mFinalHeight > mImageHeight || mFinalWidth > mImageWidth) {
                mScale = Math.min((float) mFinalHeight / (float) mImageHeight, (float) mFinalWidth / (float) mImageWidth);

                canvas.translate(getPaddingLeft() + 0.5f, getPaddingTop() + 0.5f);
                canvas.scale(mScale, mScale);
            }
        } else {
            mScale = Math.min((float) mFinalHeight / (float) mImageHeight, (float) mFinalWidth / (float) mImageWidth);

            dx = Math.round(((float) mFinalWidth - (float) mImageWidth * mScale) * 0.5f);
            dy = Math.round(((float) mFinalHeight - (float) mImageHeight * mScale) * 0.5f);

            canvas.translate(dx + 0.5f + getPaddingLeft(), dy + 0.5f + getPaddingTop());
            canvas.scale(mScale, mScale);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mUseOriginSize){
            // In origin-size mode the view is exactly the scaled image plus padding; before any
            // decode, mFinalWidth and mFinalHeight are 0.
            setMeasuredDimension(mFinalWidth + getPaddingLeft() + getPaddingRight(), mFinalHeight + getPaddingTop() + getPaddingBottom());
        }else{
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Shows the frame at elapsed time modulo duration, and treats a duration of 0 as 1000ms.
     * Example: duration 800 and 1000ms elapsed give frame 200, but since elapsed >= duration the
     * start resets and it returns true, so the next frame starts from 0.
     */
    private boolean playMovie(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        if (duration == 0) {
            duration = 1000;
        }
        int relTime = (int) ((now - mMovieStart) % duration);
        mMovie.setTime(relTime);
        mMovie.draw(canvas, 0, 0);
        if ((now - mMovieStart) >= duration) {
            mMovieStart = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(ImageView imageView, String url, Drawable drawable, boolean isBackRes) {
        if (url != null && mUseOriginSize) {
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();

            mFinalHeight = (int) (mImageHeight * ratio);
            mFinalWidth = (int) (mImageWidth * ratio);
            requestLayout();
            if (mDecodeListener != null) {
                mDecodeListener.onDecode(mFinalWidth, mFinalHeight);
            }
        }
    }


    /**
     * Turning autoplay off loads the start button and makes a click start one playback cycle.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.isAutoPlay = autoPlay;

        if (!autoPlay) {//如果不自动播放，则设置播放按钮，防错处理
            mStartButton = BitmapFactory.decodeResource(getResources(), R.drawable.selvodor_gif_stop_icon);
            setOnClickListener(this);
        }
        invalidate();
    }


    @Override
    public void onClick(View v) {
        // Reacts only to clicks on this view itself.
        if (v.getId() == getId()) {
            isPlaying = true;
            invalidate();
        }
    }


    /**
     * Has no visible effect while autoplay is on, because onDraw ignores isPlaying then.
     */
    public void setPlayState(boolean isPlaying) {
        this.isPlaying = isPlaying;
        invalidate();
    }


    /**
     * 设置解码监听, 更新图片尺寸信息
     */
    public static interface DecodeListener {
        /**
         * 更新图片尺寸信息
         *
         * @param width
         * @param height
         */
        public void onDecode(int width, int height);
    }

    private DecodeListener mDecodeListener;

    public void setDecodeListener(DecodeListener listener) {
        this.mDecodeListener = listener;
    }

    /**
     * Clears mFilePath so the resource result passes the stale check, and shows the static
     * resource while the task decodes it.
     */
    public void setResourceId(int gifResId) {
        this.mGifResId = gifResId;
        mFilePath = null;
        setImageResource(gifResId);
        GifDataDownloader task = new GifDataDownloader(getSystemApp(), null, true);
        task.execute(new byte[][]{new byte[]{}});

    }

    /**
     * Null and repeated paths are ignored. Clearing mGifResId keeps decode from using an old
     * resource. A GIF URL starts a task with null data, which forces a download. Other paths clear
     * mMovie and go to the parent loader.
     */
    public void setUrlOrPath(String filePath) {
        if (filePath == null || TextUtils.equals(filePath, mFilePath)) {
            return;
        }
        mFilePath = filePath;
        mGifResId = 0;
        if (isGifPath(filePath)) {
            GifDataDownloader task = new GifDataDownloader(getSystemApp(), filePath, false);
            task.execute(new byte[][]{null});
        }else {
            mMovie = null;
            if (mUseOriginSize) {
                setRawImageUrl(mFilePath);
            }else {
                setImageUrl(filePath);
            }
        }
    }

    /**
     * Triggers no new layout; the setting takes effect at the next decode or measure.
     */
    public void setUseOriginSize(boolean useOriginSize) {
        mUseOriginSize = useOriginSize;
    }
}
