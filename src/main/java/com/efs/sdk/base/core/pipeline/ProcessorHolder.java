/*
 * Holds one shared CacheManager, built with arguments 6 and 0 when the class is first initialized.
 */
package com.efs.sdk.base.core.pipeline;

import com.efs.sdk.base.cache.CacheManager;

/**
 * @Package: com.efs.sdk.base.core.pipeline
 */
public abstract class ProcessorHolder {

    public static final CacheManager DEFAULT_HEADER = new CacheManager(6, 0);
}
