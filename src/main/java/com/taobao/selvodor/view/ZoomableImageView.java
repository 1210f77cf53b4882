package com.taobao.selvodor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.taobao.selvodor.view.widget.JKUrlImageView;

public class ZoomableImageView extends JKUrlImageView {
    /**
     * Enum representing all possible states of this ImageView.
     **/
    public enum State {
        NONE, DRAG, ZOOM, ANIMATE_ZOOM
    }

    private float mMinScale = 1.0f;             // Change this to adjust MIN scale value
    private float mMaxScale = 2.0f;             // Change this to adjust MAX scale value

    // Gesture detectors, created in init()
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private static final float MAX_MULTIPLIER = 1.2f;           // Temporarily we can scale above MAX for this optional multiplier
    private static final float MIN_MULTIPLIER = 0.8f;           // Temporarily we can scale below MIN for this optional multiplier
    /**
     * Field initialisers run in declaration order, so these read the defaults above: 2.0 * 1.2 =
     * 2.4 and 1.0 * 0.8 = 0.8. seZoom recomputes them.
     */
    private float mSuperMaxScale = mMaxScale * MAX_MULTIPLIER;  // Temporarily we can scale above MAX for this value
    private float mSuperMinScale = mMinScale * MIN_MULTIPLIER;  // Temporarily we can scale below MIN for this value
    /**
     * 1 means the size chosen by initImage's fit, not the drawable's intrinsic size. initImage
     * resets it to 1, which is why the default mMinScale of 1 is the fitted size.
     */
    private float mCurrentScale = mMinScale;    // Current zoom relative to the fitted image
    private State mState;                       // State of the View
    private Matrix mMatrix = new Matrix();      // Owned Matrix by this class
    private ScaleType mScaleType = ScaleType.FIT_CENTER; // Scale type of this ImageView. FIT_START and FIT_END are not supported.
    private float[] mMatrixValues = new float[9];// Used to unpack the elements of the matrix
    private int mWidth, mHeight;
    private float mCurImageHeight, mCurImageWidth;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener = null;
    private boolean mMeasured = false;  // Used to find out if the view has been measured

    // Constructors for this custom view.
    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Translates the image back into the view bounds if it has moved out of them.
     */
    private void checkRang() {
        // Reads the translation after whatever scale or translate was applied last, so callers
        // must change mMatrix before calling this.
        mMatrix.getValues(mMatrixValues);
        float x = mMatrixValues[Matrix.MTRANS_X];
        float y = mMatrixValues[Matrix.MTRANS_Y];

        float dx = getTrans(x, mWidth, getImageWidth());
        float dy = getTrans(y, mHeight, getImageHeight());

        if (dx != 0 || dy != 0) {
            mMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Keeps the image in bounds and centers it on any axis where it is smaller than the view.
     * Translation is = half of the difference between view size and scaled image size
     */
    private void fixSize() {
        // Bounds are clamped first, then any axis where the image is smaller than the view is
        // centred, overriding the clamp for that axis.
        checkRang();
        mMatrix.getValues(mMatrixValues);
        if (getImageWidth() < mWidth) {
            mMatrixValues[Matrix.MTRANS_X] = (mWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < mHeight) {
            mMatrixValues[Matrix.MTRANS_Y] = (mHeight - getImageHeight()) / 2;
        }
        mMatrix.setValues(mMatrixValues);
    }

    /**
     * Get the height of the scaled image.
     *
     * @return current height of the scaled image.
     **/
    private float getImageHeight() {
        return mCurImageHeight * mCurrentScale;
    }

    /**
     * Get the width of the scaled image.
     *
     * @return current width of the scaled image.
     **/
    private float getImageWidth() {
        return mCurImageWidth * mCurrentScale;
    }

    /**
     * Set width and height based on layout parameters.
     * This method will be different depending on the size that is allotted to this ImageView
     *
     * @param measureSpec the layout parameter will all necessary related information
     * @param intrinsicSize width or height of the super classes image.
     **/
    private int getSize(int measureSpec, int intrinsicSize) {
        int size = 0;
        int layoutParameter = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                size = layoutParameter;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST lets the view shrink to the drawable's intrinsic size but never grow
                // past the parent limit.
                size = Math.min(intrinsicSize, layoutParameter);
                break;
            default:
                size = intrinsicSize;
        }
        return size;
    }

    /**
     * Return a translation value for this image that keeps it within the view bounds.
     *
     * @param value current matrix x or y value
     * @param viewSize the width or height of this view
     * @param contentSize the scaled width or height of the image in the current view
     * @return the translation necessary on the x or y axis to properly position the image
     */
    private float getTrans(float value, float viewSize, float contentSize) {
        // Allowed translation range per axis. Content larger than the view may slide between
        // viewSize - contentSize and 0. Content smaller may sit between 0 and viewSize -
        // contentSize. For example, view 1000 and content 1500 give a range of -500..0, so value
        // 100 returns -100 and value -700 returns 200.
        float max = 0;
        float min = 0;
        if (contentSize <= viewSize) {
            max = viewSize - contentSize;
        } else {
            min = viewSize - contentSize;
        }

        if (value < min) {
            return -value + min;
        } else if (value > max) {
            return -value + max;
        }
        return 0;
    }

    /**
     * Initialize ImageView.
     **/
    private void init(Context context) {
        super.setOnTouchListener(new MyOnTouchListener());
        super.setLongClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // The image matrix is only applied by the view once the scale type is MATRIX, which the
        // next line sets.
        setImageMatrix(mMatrix);
        setScaleType(ScaleType.MATRIX);
        setState(State.NONE);
    }

    /**
     * An ImageView's size and scale is not set until measure is called. This method is to complete any task that
     * depended on an image's size, but was unavailable before measure was called
     **/
    private void initImage() {
        Drawable d = getDrawable();
        // Check to see if the proper aspects have been set by the super class
        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0|| !mMeasured || mMatrix == null) {
            return;
        }

        int imageWidth = d.getIntrinsicWidth();
        int imageHeight = d.getIntrinsicHeight();
        // For example, a view of 1080x1920 and an image of 540x540 give scaleX 2 and scaleY 3.56.
        // FIT_CENTER picks 2, so the fitted image is 1080x1080 and is shifted down by (1920 -
        // 1080) / 2 = 420.
        float scaleX = (float) mWidth / (float) imageWidth;
        float scaleY = (float) mHeight / (float) imageHeight;
        float scale;

        // to fit image .
        switch (mScaleType) {
            // Caps the fit at 1 so small images are never enlarged. It falls through to
            // FIT_CENTER, where the min of two equal values leaves this capped scale unchanged.
            case CENTER_INSIDE:
                scale = Math.min(1, Math.min(scaleX, scaleY));
                scaleX = scaleY = scale;
            case FIT_CENTER:
                scale = Math.min(scaleX, scaleY);
                scaleX = scaleY = scale;
                break;
            case FIT_XY:
                break;
            case MATRIX:
                break;
            case CENTER:
                scaleX = scaleY = 1;
                break;
            case CENTER_CROP:
                scale = Math.max(scaleX, scaleY);
                scaleX = scaleY = scale;
                break;
            case FIT_START:
            case FIT_END:
            default:
                throw new UnsupportedOperationException("TouchImageView does not support FIT_START or FIT_END");
        }

        mCurImageWidth = imageWidth * scaleX;
        mCurImageHeight = imageHeight * scaleY;
        mMatrix.setScale(scaleX, scaleY);
        // Center the image to fit
        float redundantXSpace = (mWidth - mCurImageWidth);
        float redundantYSpace = (mHeight - mCurImageHeight);
        redundantXSpace /= (float) 2;
        redundantYSpace /= (float) 2;
        mMatrix.postTranslate(redundantXSpace, redundantYSpace);

        // The matrix now holds the fitted scale, so zoom counting restarts from 1 for the new
        // image, view size or scale type.
        mCurrentScale = 1;
        checkRang();
        setImageMatrix(mMatrix);
    }

    /**
     * Runs the given action on the next animation frame.
     */
    @TargetApi(16)
    private void postAnimation(Runnable action) {
        postOnAnimation(action);
    }

    /**
     * Performs boundary checking and fixes the image matrix if it is out of bounds
     *
     * @param deltaScale the multiplier the image should change by
     * @param focusX the x focus point the matrix should scale around
     * @param focusY the y focus point the matrix should scale around
     * @param stretchImageToSuper Set this value to true if you want to use MAX_MULTIPLIER because it allows the image
     * to stretch further than the optional super min/max. Use false is you want to be sure the image to remain at a
     * regular scale
     */
    private void scaleImage(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {

        float lowerScale, upperScale;
        // Pinching passes true and may overshoot to the super bounds, 0.8 to 2.4 by default.
        // onScaleEnd then animates back inside mMinScale..mMaxScale.
        if (stretchImageToSuper) {
            lowerScale = mSuperMinScale;
            upperScale = mSuperMaxScale;

        } else {
            lowerScale = mMinScale;
            upperScale = mMaxScale;
        }

        // The requested ratio is clamped so the result stays inside the bounds. For example,
        // current 1.5 with delta 1.5 gives 2.25; with max 2 the delta becomes 2 / 1.5 = 1.333 and
        // mCurrentScale becomes exactly 2.
        float originalScale = mCurrentScale;
        mCurrentScale = (float) (mCurrentScale * deltaScale);
        if (mCurrentScale < lowerScale) {
            mCurrentScale = lowerScale;
            deltaScale = lowerScale / originalScale;
        } else if (mCurrentScale > upperScale) {
            mCurrentScale = upperScale;
            deltaScale = upperScale / originalScale;
        }
        mMatrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixSize();
    }

    /**
     * Set the current State of the ImageView
     *
     * @param state
     **/
    private void setState(State state) {
        mState = state;
    }

    /**
     * Return the current scale type.
     *
     * @return current scale type.
     */
    @Override
    public ScaleType getScaleType() {
        // After init the superclass holds MATRIX, so the locally stored type is reported then.
        ScaleType type = super.getScaleType();
        if (type != ScaleType.MATRIX) {
            return type;
        }
        return mScaleType;
    }

    /**
     * Generate the measurements for this view
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the image size.
        Drawable drawable = getDrawable();
        // Check to see if the appropriate components to continue have been initialized
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            // With no usable drawable the view takes no space and mMeasured stays false, so
            // initImage keeps returning early.
            setMeasuredDimension(0, 0);
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        mWidth = getSize(widthMeasureSpec, imageWidth);
        mHeight = getSize(heightMeasureSpec, imageHeight);
        setMeasuredDimension(mWidth, mHeight);
        mMeasured = true;
        initImage(); // the image can only be fitted once the view is measured
    }

    /**
     * Sets the max and min zoom for this image.
     * Note: zoom will be the value set homogeneously along the x and y axis.
     *
     * @param max Sets the maximum zoom for the image
     * @param min Sets the minimum zoom for the image
     */
    public void seZoom(float max, float min) {
        // mCurrentScale is not clamped here. The new limits apply from the next scaleImage or
        // onScaleEnd.
        this.mMaxScale = max;
        this.mSuperMaxScale = max * MAX_MULTIPLIER;
        this.mMinScale = min;
        this.mSuperMinScale = min * MIN_MULTIPLIER;
    }

    /**
     * When ImageBitmap is changed the view needs to be reinitialized for it to be fit properly
     *
     * @param bm Bitmap to be set as the Image for this view
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initImage();
    }

    /**
     * When Drawable is changed the view needs to be reinitialized for it to be fit properly
     *
     * @param drawable Drawable to be set as the Image for this view
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initImage();
    }

    /**
     * When Resource is changed the view needs to be reinitialized for it to be fit properly
     *
     * @param resId Resource to be set as the Image for this view
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initImage();
    }

    /**
     * When ImageURI is changed the view needs to be reinitialized for it to be fit properly
     *
     * @param uri Image URI
     */
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initImage();
    }

    /**
     * Set a listener for any double tap events
     *
     * @param listener Listener to listen for double tap events
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.mDoubleTapListener = listener;
    }

    /**
     * Set the scale type of the image. FIT_START and FIT_END are not supported.
     *
     * @param type Type of Scaling
     */
    @Override
    public void setScaleType(ScaleType type) {
        // initImage has no fitting rule for these types.
        if (type == ScaleType.FIT_START || type == ScaleType.FIT_END) {
            throw new UnsupportedOperationException("TouchImageView does not support FIT_START or FIT_END");
        }
        // The superclass is only ever given MATRIX, which is needed for setImageMatrix to take
        // effect. Other types are kept locally and applied through initImage.
        if (type == ScaleType.MATRIX) {
            super.setScaleType(type);
        } else {
            mScaleType = type;
            if (mMeasured) {
                initImage();
            }
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Delegate to the double tap listener if set, otherwise treat as a click
            if (mDoubleTapListener != null) {
                return mDoubleTapListener.onSingleTapConfirmed(e);
            }
            return performClick();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean consumed = false;
            // The external listener is told first, but the zoom still starts whenever the view is
            // idle, whatever the listener returns.
            if (mDoubleTapListener != null) {
                consumed = mDoubleTapListener.onDoubleTap(e);
            }
            if (mState == State.NONE) {
                // Toggles between the two limits. Any scale other than exactly mMinScale,
                // including one between the limits, zooms out to mMinScale.
                float target = (mCurrentScale == mMinScale) ? mMaxScale : mMinScale;
                ZoomAnimation anim = new ZoomAnimation(target, e.getX(), e.getY(), false);
                postAnimation(anim);
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (mDoubleTapListener != null) {
                return mDoubleTapListener.onDoubleTapEvent(e);
            }
            return false;
        }
    }

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleGestureListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            scaleImage(scaleFactor, focusX, focusY, true);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            setState(State.ZOOM);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            setState(State.NONE);
            boolean animateToZoomBoundary = false;
            float targetZoom = mCurrentScale;
            // If we went below the minimum limit during a scale, set the anim target to the threshold
            if (mCurrentScale < mMinScale) {
                targetZoom = mMinScale;
                animateToZoomBoundary = true;
            }
            // If we exceeded maximum limit during a scale, set the anim target to the threshold
            else if (mCurrentScale > mMaxScale) {
                targetZoom = mMaxScale;
                animateToZoomBoundary = true;
            }

            if (animateToZoomBoundary) {
                // Zooms back around the view centre. Passing true lets the first frames start from
                // the overshot scale without being clamped.
                ZoomAnimation anim = new ZoomAnimation(targetZoom, mWidth / 2, mHeight / 2, true);
                postAnimation(anim);
            }
        }
    }

    public class MyOnTouchListener implements OnTouchListener {
        private PointF lastPoint = new PointF();

        private MyOnTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The scale detector runs before the state check so onScaleBegin can switch to ZOOM on
            // this same event, which stops drag handling during a pinch.
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            PointF touchPoint = new PointF(event.getX(), event.getY());

            // Dragging is only handled while not zooming
            if ((mState == State.NONE || mState == State.DRAG)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(touchPoint);
                        setState(State.DRAG);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mState == State.DRAG) {
                            // Change in x and y
                            float dx = touchPoint.x - lastPoint.x;
                            float dy = touchPoint.y - lastPoint.y;

                            // An axis only scrolls when the scaled image is wider or taller than
                            // the view. Otherwise movement on it is dropped so the centring from
                            // fixSize is kept.
                            boolean canScrollX = mWidth < getImageWidth();
                            boolean canScrollY = mHeight < getImageHeight();

                            if (!canScrollX) {
                                dx = 0;
                            }
                            if (!canScrollY) {
                                dy = 0;
                            }
                            if (dx != 0 || dy != 0) {
                                mMatrix.postTranslate(dx, dy);
                                checkRang();
                            }
                            // The last point is updated on every move, so dx and dy are per-event
                            // increments rather than totals since ACTION_DOWN.
                            lastPoint.set(touchPoint.x, touchPoint.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        setState(State.NONE);
                        break;
                }
            }

            setImageMatrix(mMatrix);

            // Every event is consumed so the rest of the gesture keeps arriving at this listener
            // and its detectors.
            return true;
        }
    }

    public class ZoomAnimation implements Runnable {
        // These variables are used to interpolate between all touch points when double tapping
        private final static float ANIMATION_TIME = 300f;
        private AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
        private long mStartTime;
        private float mStartScale;
        private float mEndScale;
        private boolean mToSuper;
        private float mBitmapX;
        private float mBitmapY;
        private PointF mStartTouch;
        private PointF mEndTouch;

        public ZoomAnimation(float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
            // ANIMATE_ZOOM is set as soon as the animation is built, so onTouch stops dragging and
            // onDoubleTap stops starting new animations until run() finishes.
            setState(State.ANIMATE_ZOOM);
            this.mStartTime = System.currentTimeMillis();
            this.mStartScale = mCurrentScale;
            this.mEndScale = targetZoom;
            this.mToSuper = stretchImageToSuper;
            mMatrix.getValues(mMatrixValues);

            // On scale, the focus point is not the same as the actual image coordinates Find out what
            // coordinate is displayed as the focus pointer through the following
            float bitmapPointX = (focusX - mMatrixValues[Matrix.MTRANS_X]) * getDrawable().getIntrinsicWidth()
                / getImageWidth();
            float bitmapPointY = (focusY - mMatrixValues[Matrix.MTRANS_Y]) * getDrawable().getIntrinsicHeight()
                / getImageHeight();
            this.mBitmapX = bitmapPointX;
            this.mBitmapY = bitmapPointY;
            mStartTouch = new PointF(focusX, focusY);
            mEndTouch = new PointF(mWidth / 2, mHeight / 2);
        }

        @Override
        public void run() {
            // t is the elapsed fraction of ANIMATION_TIME, capped at 1 so the last frame lands
            // exactly on mEndScale. For example, 150 ms in gives t = 0.5.
            float t = (float) (System.currentTimeMillis() - mStartTime) / ANIMATION_TIME;
            t = Math.min(1f, t);

            // Interpolate between the touch point values
            float interpolation = mInterpolator.getInterpolation(t);
            double nextScale = mStartScale + interpolation * (mEndScale - mStartScale);
            // scaleImage multiplies the current scale, so the interpolated absolute scale is
            // turned into a ratio. For example, going from 1.5 toward 2.0 at 1.8 gives 1.8 / 1.5 =
            // 1.2.
            double deltaScale = nextScale / mCurrentScale; // setup the scaling

            // scale the image
            scaleImage(deltaScale, mBitmapX, mBitmapY, mToSuper);

            // Move the image to the next position between start and end touch points.
            float focusX = mStartTouch.x + interpolation * (mEndTouch.x - mStartTouch.x);
            float focusY = mStartTouch.y + interpolation * (mEndTouch.y - mStartTouch.y);

            mMatrix.getValues(mMatrixValues);

            // Find out what the current touch coordinate is now
            float currentX = mBitmapX / getDrawable().getIntrinsicWidth();
            float currentY = mBitmapY / getDrawable().getIntrinsicHeight();
            float scaledRealX = currentX * getImageWidth();
            float scaledRealY = currentY * getImageHeight();
            float actualTouchX = mMatrixValues[Matrix.MTRANS_X] + scaledRealX;
            float actualTouchY = mMatrixValues[Matrix.MTRANS_Y] + scaledRealY;

            // translate the image
            mMatrix.postTranslate(focusX - actualTouchX, focusY - actualTouchY);
            fixSize();
            setImageMatrix(mMatrix);

            // End image if needed before sending a recursive call
            if (interpolation < 1f) {
                postAnimation(this);
            } else {
                setState(State.NONE);
            }
        }
    }
}
