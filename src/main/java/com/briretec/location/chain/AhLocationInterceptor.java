package com.briretec.location.chain;

import androidx.annotation.NonNull;

import com.briretec.location.AhLocationCallback;
import com.amap.api.location.AMapLocation;

/**
 * Interceptors run around one location request; returning true from locationBefore stops later
 * interceptors and the request from proceeding.
 */
public interface AhLocationInterceptor<T> {


    /**
     * 执行定位请求之前
     *
     * @param callback 最终定位结束的回调
     * @return 是否拦截该次定位请求。 true表示拦截，不继续执行下一个拦截器
     */
    boolean locationBefore(AhLocationCallback<T> callback);


    /**
     * 定位完成后的回调
     *
     * @param result 最后一次拦截返回的结果
     * @param next   拦截链
     */
    void locationAfter(@NonNull AMapLocation result, @NonNull Chain<T> next);


    interface Chain<T> {

        void proceed(T result);
    }
}
