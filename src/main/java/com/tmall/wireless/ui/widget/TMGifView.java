/*
 * Plays a GIF with android.graphics.Movie from a raw resource, a local file, or a URL. URL data is
 * fetched on a background thread into a shared MultiNBCache block, then decoded on the main thread
 * from that cache. decode sets the movie size, which onMeasure reads. fixCanvas fits and centres
 * the movie, and onDraw advances frames through a 120 ms delayed-invalidate loop, either looping
 * (auto-play) or playing once. Attaching or becoming visible decodes again, while detaching or
 * hiding drops the movie. Listeners receive the decoded size and play-end or failure callbacks.
 */
package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import anetwork.channel.c.a_2;
import anetwork.channel.entity.e;
import anetwork.channel.h;
import anetwork.channel.i;

import com.taobao.nbcache.ConfigObject;
import com.taobao.nbcache.MultiNBCache;
import com.taobao.uikit.component.GifView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TMGifView extends GifView {
    private int mGifResId;
    private String mGifFilePath;
    private Movie mMovie;
    /**
     * Animation clock start in milliseconds; 0 means the next drawn frame starts a new cycle.
     */
    private long mMovieStart;
    private int mCanvasWidth;
    private int mCanvasHeight;
    private int mMovieWidth;
    private int mMovieHeight;
    /**
     * Set by play and cleared when a one-shot run reaches its last frame, which also sets
     * mIsPlayed.
     */
    private boolean mIsPlaying;
    private boolean mAutoPlay = true;
    private boolean mIsPlayed;
    private OnPlayListener mPlayListener;
    /**
     * Bound to the thread that creates the view; drives the delayed redraw loop.
     */
    Handler handler = new Handler();
    private static final int SUBTLE_PARAM = 1;

    public TMGifView(Context context) {
        this(context, null);
    }

    public TMGifView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMGifView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The layer type is set only from Honeycomb on, where setLayerType exists.
            setLayerType(SUBTLE_PARAM, null);
        }
        // Runs cache setup for every instance; the static initBlock flag makes repeat calls return
        // early once the block is configured.
        initializeFileCache(context);
    }

    /**
     * Latest download thread, kept so that a new source can interrupt it.
     */
    Thread t;
    private void downloadGif(final String strurl){
        if(t != null && t.isAlive()){
            t.interrupt();
        }
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                initMultiCache(getContext());
                // A cache hit skips the network fetch.
                byte[] gifByte = readFileCache(strurl);
                if(gifByte == null || gifByte.length <= 0){
                    try {
                        a_2 client = new a_2(getContext());
                        h request = new e(strurl);
						request.av(15000);
						request.setMethod("GET");
						request.aw(15000);
						request.au(true);
						request.au(3);
						i res = client.a(request);
						int resCode = res.getStatusCode();
						// Only a 200 status is written to the cache; other statuses and exceptions
						// leave it empty.
						if (resCode == 200) {
							putFileCache(strurl, res.getBytedata());
						}
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // decode touches the view, so it is posted to the main looper. It is posted even
                // when the fetch failed, and reading the missing cache entry then ends in the
                // listeners' failure callbacks.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode();
                    }
                });
            }
        });
        t.start();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie != null) {
            canvas.save();
            fixCanvas(canvas);
            // Auto-play loops because playMovie resets the start time after each full cycle.
            if (mAutoPlay) {
                playMovie(canvas);
                delayInvalidate();
            } else if (mIsPlaying) {
                if (playMovie(canvas)) {
                    mIsPlaying = false;
                    mIsPlayed = true;
                }
                delayInvalidate();
            } else {
                if (mIsPlayed) {
                    // The still branch shows the last frame after a finished run and the first
                    // frame otherwise; duration minus one keeps the time inside the movie.
                    mMovie.setTime(mMovie.duration() - 1);
                } else {
                    mMovie.setTime(0);
                }
                mMovie.draw(canvas, 0f, 0f);
                // Called on every still redraw after a finished run, not just once.
                if (mIsPlayed && mPlayListener != null) {
					mPlayListener.onPlayEnd();
				}
            }
            canvas.restore();
        } else {
			// Any draw without a decoded movie, including while a download is pending, reports
			// failure.
			if (mPlayListener != null) {
				mPlayListener.onPlayFail();
			}
        }
    }

    private void delayInvalidate() {
        // Roughly eight redraws a second; the loop continues only while a playing branch keeps
        // posting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 120);
    }

    private void fixCanvas(Canvas canvas) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float x = 0f;
        float y = 0f;

        // Compares aspect ratios by cross-multiplying. A 200x100 movie on a 400x400 canvas gives
        // 80000 > 40000, so width limits: the scale is 2 and the y offset is (400-200)/2 = 100,
        // centring it vertically.
        if (mMovieWidth * mCanvasHeight > mCanvasWidth * mMovieHeight) {
            scaleX = scaleY = (float) mCanvasWidth / (float) mMovieWidth;
            y = (mCanvasHeight - scaleX * mMovieHeight) * 0.5f;
        } else {
            scaleX = scaleY = (float) mCanvasHeight / (float) mMovieHeight;
            x = (mCanvasWidth - scaleX * mMovieWidth) * 0.5f;
        }

        canvas.translate((int) (x + 0.5f), (int) (y + 0.5f));
        canvas.scale(scaleX, scaleY);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int movieWidth, movieHeight;
        // With no movie the view asks for zero size, and -1 marks the dimensions as unknown.
        if (mMovie == null) {
            mMovieWidth = mMovieHeight = -1;
            movieWidth = movieHeight = 0;
        } else {
            movieWidth = mMovieWidth;
            movieHeight = mMovieHeight;
            // A decoded movie asks for at least 1x1 so the view is still laid out and drawn.
            if (movieWidth <= 0) {
                movieWidth = 1;
            }
            if (movieHeight <= 0) {
                movieHeight = 1;
            }
        }

        // resolveSize lets an exact or at-most spec from the parent override the movie's own size.
        mCanvasWidth = resolveSize(movieWidth, widthMeasureSpec);
        mCanvasHeight = resolveSize(movieHeight, heightMeasureSpec);
        setMeasuredDimension(mCanvasWidth, mCanvasHeight);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes again on attach because detaching dropped the movie.
        decode();
    }

    @Override
    public void onDetachedFromWindow() {
        mMovie = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            decode();
        } else {
            // A hidden view drops its movie, and showing it again decodes from the same source.
            mMovie = null;
        }
    }


    private boolean playMovie(Canvas canvas) {
        boolean isDraw = true;
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A movie of 1 ms or less gets a 1000 ms cycle. With a 500 ms GIF, a draw at 300 ms uses
        // time 300 and returns false. At 520 ms the time is clamped to 499, the start is reset and
        // true is returned.
        int duration = mMovie.duration() - 1;
        if (duration <= 0) {
            duration = 1000;
        }
        int relTime = (int) (now - mMovieStart);
        if (relTime >= duration) {
            mMovieStart = 0;
            relTime = duration;
        } else {
            isDraw = false;
        }

        mMovie.setTime(relTime);
        mMovie.draw(canvas, 0f, 0f);

        return isDraw;
    }

    @Override
    public void setGifResource(int resId) {
        stopDownGif();
        // Skips work when the id is 0 or unchanged and no file path is active; switching from a
        // path to a resource always decodes.
        if ((resId == 0 || resId == mGifResId) && mGifFilePath == null) {
            return;
        }

        mGifResId = resId;
        mGifFilePath = null;
        decode();
    }

    private void stopDownGif() {
        if(t != null && t.isAlive()){
            t.interrupt();
        }
    }

    public void setGifFileUrlOrPath(String filePath) {
        stopDownGif();
        // The same short cut for a null or unchanged path while no resource id is set.
        if ((filePath == null || TextUtils.equals(filePath, mGifFilePath)) && mGifResId == 0) {
            return;
        }

        mGifFilePath = filePath;
        mGifResId = 0;

        // Sources starting with http or // are downloaded and cached first, and decode runs after
        // the download thread finishes.
        if(filePath != null && (filePath.startsWith("http") || filePath.startsWith("//"))){
            downloadGif(filePath);
        }else {
            decode();
        }
    }

    private void decode() {
        // Nothing is decoded while the view is not VISIBLE; onVisibilityChanged decodes once it
        // becomes visible.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        InputStream is = null;

        try {
        	// A resource id takes priority over a path, and URL paths are read back from the cache
        	// rather than the network.
        	if (mGifResId != 0) {
        		is = getResources().openRawResource(mGifResId);
        	} else if (!TextUtils.isEmpty(mGifFilePath)){
        		if(mGifFilePath.startsWith("http") || mGifFilePath.startsWith("//")){
                    is = new ByteArrayInputStream(readFileCache(mGifFilePath));
        		}else {
        		    is = new BufferedInputStream(new FileInputStream(mGifFilePath));
        		}
        	}

        	if (is instanceof ByteArrayInputStream) {
        	    if(((ByteArrayInputStream) is).markSupported()) {
                    ((ByteArrayInputStream) is).mark(((ByteArrayInputStream) is).available());
                }
        	} else if (is != null && is.markSupported()) {
        	    is.mark(is.available());
        	}

            if (is != null) {
                mMovie = Movie.decodeStream(is);
                if (mMovie != null) {
                    mMovieWidth = mMovie.width();
                    mMovieHeight = mMovie.height();
                } else {
                    // A failed decode reports 0x0 through the listeners but does not call
                    // onPlayFail here; onDraw does that on the next draw.
                    mMovieWidth = 0;
                    mMovieHeight = 0;
                }
                if(listener != null){
                    listener.onDecode(mMovieWidth, mMovieHeight);
                }
                if (mPlayListener != null) {
                    mPlayListener.onDecode(mMovieWidth, mMovieHeight);
                }
                // Layout is requested because onMeasure sizes the view from the movie.
                requestLayout();
                invalidate();
            } else {
                if (listener != null) {
                    listener.onDecode(0, 0);
                }
                if (mPlayListener != null) {
                    mPlayListener.onPlayFail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDecode(0, 0);
            }
            if (mPlayListener != null) {
                mPlayListener.onPlayFail();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void play() {
        // Restarts a single run from the first frame; turning auto-play off makes onDraw take the
        // one-shot branch.
        mMovieStart = 0;
        mIsPlaying = true;
        mIsPlayed = false;
        mAutoPlay = false;
        invalidate();
    }

    @Override
    public void autoPlay() {
        mAutoPlay = true;
        invalidate();
    }

    @Override
    public void stop() {
        // The view then shows the first frame still, since mIsPlayed is cleared.
        mIsPlaying = false;
        mAutoPlay = false;
        mIsPlayed = false;
        invalidate();
    }

    public void setPlayListener(OnPlayListener l) {
        mPlayListener = l;
    }

    public static interface OnPlayListener {
        public void onDecode(int width, int height);
        public void onPlayEnd();
        public void onPlayFail();
    }

    private static Integer lock = 0;
    /**
     * Set only when setBlockConfig succeeds, so a failed configuration is retried on the next
     * call.
     */
    private static boolean initBlock = false;
    private static final String GIF_BLOCK = "gifBlock";
    /**
     * When the cache is not ready, init runs on a new background thread; otherwise only the block
     * is configured, on the caller's thread.
     */
    public static void initializeFileCache(final Context context){
        if(MultiNBCache.isInited()){
            initBlock();
        }else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    initMultiCache(context);
                }
            });
            t.start();
        }
    }

    private static void initMultiCache(Context context){
        if(!MultiNBCache.isInited()) {
            try {
                // Init errors are only printed, and initBlock still runs afterwards.
                MultiNBCache.init("apiCache", context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initBlock();
    }

    private static void initBlock(){
        if(initBlock){
            return;
        }
        ConfigObject config = new ConfigObject();
        config.blockSize = 2;
        //false 不对GIF压缩
        config.isCompress = false;
        //false 不对GIF加密
        config.isEncrypt = false;
        config.isRemovable = true;
        initBlock = MultiNBCache.setBlockConfig(GIF_BLOCK, config);
    }
    /**
     * Returns null before the cache is ready, which downloadGif treats as a miss.
     */
    private byte[] readFileCache(String url){
        if(MultiNBCache.isInited()){
            return MultiNBCache.read(GIF_BLOCK, url);
        }
        return null;
    }

    /**
     * Synchronized on this view, so writes from its own download threads do not overlap; returns
     * false when the cache is not ready.
     */
    private synchronized boolean putFileCache(String url, byte[] bytedata){
        if(MultiNBCache.isInited()){
            return MultiNBCache.write(GIF_BLOCK, url, bytedata, true, -1);
        }
        return false;
    }

    DecodeListener listener;
    /**
     * Receives the decoded size, 0x0 on any failure, before layout is requested.
     */
    public interface DecodeListener{
        void onDecode(int width, int height);
    }

    public void setDecodeListener(DecodeListener listener){
        this.listener = listener;
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }
}
