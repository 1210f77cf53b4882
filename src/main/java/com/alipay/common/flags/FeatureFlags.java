/*
 * Holds one global, mutable boolean flag, which is false until some code sets it.
 */
package com.alipay.common.flags;

public final class FeatureFlags {
    public static boolean enabled;
}
