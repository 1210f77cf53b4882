/*
 * Draws a pull-to-refresh header image whose background and foreground layers shrink and slide
 * down as the user pulls. A caller reports pull progress through setPullDistance, which stores a
 * scale and a pixel offset and redraws. draw then paints the background, the view's own center
 * image and the foreground, with both layers scaled and translated the same way. The setStatus
 * methods swap the center image. Pull and release show static images with both layers. Refreshing
 * starts a frame animation, hides the layers and zeroes the pull offset.
 */
package com.selvodor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.briretec.client.uicore.R;

/**
 * 下拉刷新，头部Header View
 *
 */
public class JKPullToRefreshHeaderView extends AppCompatImageView {

    //拉动进度比例
    private float mScalePercentage = 0f;
    //背景
    private Drawable backDrawable = null;
    /**
     * Drawn over the center image. Its bounds are taken from the background's size, not its own.
     */
    private Drawable foreDrawable = null;
    //Y轴拉动距离
    private int mPullY = 0;
    //拉动距离总和
    private float mDistancePull = 65f;
    //缩放因子
    private float mScaleLevel = 0.7f;
    //矩阵
    private Matrix matrix = new Matrix();

    //加载动画
    private AnimationDrawable mAnimationDrawable;

    //是否显示前后景
    private boolean isShowForeAndBackground;


    public JKPullToRefreshHeaderView(Context context) {
        super(context);
        init();
    }

    public JKPullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backDrawable = getResources().getDrawable(R.drawable.jk_pull_refresh_background);
        foreDrawable = getResources().getDrawable(R.drawable.jk_pull_refresh_foreground);
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        // Uses the background's intrinsic size for the foreground bounds so both layers cover the
        // same area.
        foreDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        //拉动距离相对于密度的距离
        mDistancePull = getResources().getDisplayMetrics().density * 65f;

        // Starts in the pull state, so the layers and the pull image show before any progress
        // arrives.
        setStatusPull();
    }


    /**
     * 设置拉动进度
     *
     * @param scale 比例
     */
    public void setPullDistance(float scale) {
        //拉动比例
        mScalePercentage = 2f * scale;
        //滑动距离
        int offset = (int) (mDistancePull * scale);
        // With density 2, mDistancePull is 130 px. A scale of 0.5 gives mScalePercentage 1.0 and
        // mPullY 65, and the layers are then drawn at 0.7 size.
        mPullY = offset;
        invalidate();
    }


    /**
     * 设置拉动状态
     */
    public void setStatusPull() {
        // Stops any running refresh animation before the image is replaced.
        resetStatus();
        setImageResource(R.drawable.jk_pull_refresh_center_pull);
        isShowForeAndBackground = true;
    }

    /**
     * 设置超过拉动状态
     */

    public void setStatusRelease() {
        resetStatus();
        setImageResource(R.drawable.jk_pull_refresh_center_release);
        isShowForeAndBackground = true;
    }

    /**
     * 设置刷新状态
     */
    public void setStatusRefreshing() {
        setImageResource(R.drawable.tm_common_loading_style_cat);
        // The cast requires the loading resource to inflate to an AnimationDrawable; any other
        // drawable throws ClassCastException.
        mAnimationDrawable = (AnimationDrawable) getDrawable();
        mAnimationDrawable.start();
        isShowForeAndBackground = false;
        // Zeroes the scale and offset and redraws. The layers stay hidden while refreshing.
        setPullDistance(0);
    }

    /**
     * 恢复刷新动画状态，停止
     */
    private void resetStatus() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
    }




    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh animation when the view leaves the window and drops the reference.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
    }

    /**
     * 宽高取背景图的固有尺寸
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so parent constraints never change the size.
        setMeasuredDimension(backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
    }


    /**
     * 重写绘制方法，增加缩放拖拽处理
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        //draw background
        if (isShowForeAndBackground) {
            // Order matters: background first, then the center image through super.draw, then the
            // foreground on top.
            drawBackground(canvas);
        }

        super.draw(canvas);

        //draw foreground
        if (isShowForeAndBackground) {
            drawForeground(canvas);
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        if (backDrawable != null) {
            canvas.save();
            // Scale falls linearly with progress: 1 at rest, 0.7 at scale 0.5 and 0.4 at scale 1.
            float realScale = (1 - mScalePercentage * 0.3f);
            //缩放比例
            canvas.scale(realScale, realScale);
            // Translation is applied after scaling, so both shifts are in scaled units. With a
            // foreground width of 90 and realScale 0.7, the x shift is 0.3*90/1.5 = 18.
            canvas.translate((1 - realScale) * foreDrawable.getIntrinsicWidth() / 1.5f, mPullY);
            backDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制前景
     *
     * @param canvas
     */
    private void drawForeground(Canvas canvas) {
        if (foreDrawable != null) {
            canvas.save();
            // Same transform as drawBackground, which keeps both layers aligned.
            float realScale = (1 - mScalePercentage * 0.3f);
            canvas.scale(realScale, realScale);
            canvas.translate((1 - realScale) * foreDrawable.getIntrinsicWidth() / 1.5f, mPullY);
            foreDrawable.draw(canvas);
            canvas.restore();
        }
    }

}
