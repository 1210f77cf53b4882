package com.briretec.router.core.service;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter服务接口
 * ARouter Service Interface
 */
public interface IARouterService extends IProvider {
    /**
     * 处理路由
     * Process route
     *
     * @param args 路由参数
     *             Route arguments
     */
    void processRoute(Bundle args);
}
