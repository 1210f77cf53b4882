package com.uc.platform.base.service;

import com.uc.platform.base.service.net.IHttpService;
import com.uc.platform.base.service.net.sysimpl.SysHttpService;

/** The built-in implementation of a service nobody registered; only HTTP has one. */
public class DefaultServiceFactory {
    public static <T extends IService> T newInstance(Class<T> clazz) {
        if (clazz == IHttpService.class) {
            return clazz.cast(new SysHttpService());
        }
        throw new IllegalArgumentException("no default implementation of " + clazz.getName());
    }
}
