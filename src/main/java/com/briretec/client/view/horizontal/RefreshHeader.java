package com.briretec.client.view.horizontal;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * The view returned by getView is the one handed back to every later callback. That is why
 * implementations can update it in place during start, drag, ready and refresh.
 */
public interface RefreshHeader {
    /**
     * 满足了刷新的条件，但是没有放开手，会调用这个函数
     * like 下拉刷新时的“释放立即刷新”
     *
     * @param headerView 头部视图
     */
    void onReadyToRelease(View headerView);

    /**
     * 初始化方法，初始化headerView，返回给父组件，后面有使用这个headerView
     * @param parentView 父组件
     * @return headerView
     */
    @NonNull
    View getView(final ViewGroup parentView);

    /**
     * 开始刷新，例如下拉刷新时的“正在刷新”
     *
     * @param headerView 下拉刷新组件
     */
    void onRefreshing(View headerView);

    /**
     * 启动刷新，例如下拉刷新时的“下拉刷新”
     *
     * @param orientation 方向
     * @param headerView  头部视图
     */
    void onStart(@HorizontalRefreshLayout.Orientation final int orientation, final View headerView);

    /**
     * 刷新过程中一直不断的调用，例如下拉刷新时的下拉过程进度，图片跟着变化
     *
     * @param fraction          0.0f-1.0f
     * @param overscrollPercent 刷新的进度
     * @param headerView        headerView
     */
    void onDragging(final float fraction, final float overscrollPercent, final View headerView);
}
