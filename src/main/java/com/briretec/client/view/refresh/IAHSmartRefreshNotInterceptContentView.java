package com.briretec.client.view.refresh;

/**
 * 某些View需要自己处理滑动事件, 但同时refresh不能消费, 实现该接口的View在
 * {@link com.briretec.client.view.refresh.AHSmartRefreshBoundaryDecider#canRefresh(android.view.View, android.graphics.PointF)}方法中被跳过
 */
public interface IAHSmartRefreshNotInterceptContentView {
}
