package com.briretec.router.core.service;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.briretec.router.core.RouteResult;

/**
 * 路由服务接口
 * Route Service Interface
 */
public interface IRouteService extends IProvider {
    /**
     * 处理路由
     * Process route
     *
     * @param args 路由参数
     *             Route arguments
     * @return 路由结果
     *         Route result
     */
    @NonNull
    RouteResult processRoute(@Nullable Bundle args);
}
