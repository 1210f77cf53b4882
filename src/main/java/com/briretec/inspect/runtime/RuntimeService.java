/*
 * Static facade that looks up the registered IRuntimeService in the provider container on every
 * call and forwards to it. An implementation must therefore be registered before any of these
 * methods is used, or each call throws a RuntimeException.
 */
package com.briretec.inspect.runtime;

import com.briretec.client.config.AHProviderContainer;

public class RuntimeService {
    private RuntimeService() {

    }

    public static String getBizEnv() {
        return getServiceImpl().getBizEnv();
    }

    private static IRuntimeService getServiceImpl() {
        IRuntimeService impl = AHProviderContainer.getInstance().get(IRuntimeService.class);
        if (impl == null) {
            throw new RuntimeException("You need register IAppRuntimeService first!");
        }
        return impl;
    }

    public static boolean isCodeBoot() {
        return getServiceImpl().isCodeBoot();
    }

    public static boolean isNormalBoot() {
        return getServiceImpl().isNormalBoot();
    }
}
