/*
 * Supplies the router with the current app's core scheme and the three route processors;
 * AHRouterInternal.init passes it to RouteProcessor, and getAppScheme reads the scheme from it.
 */
package com.briretec.router.core;

import androidx.annotation.NonNull;

import com.briretec.router.core.processor.IFlutterRouteProcessor;
import com.briretec.router.core.processor.INativeRouteProcessor;
import com.briretec.router.core.processor.ITinyAppRouteProcessor;

public interface IRouteConfig {
    @NonNull
    String getCoreSchemeOfCurrentApp();

    @NonNull
    IFlutterRouteProcessor getFlutterRouteProcessor();

    @NonNull
    INativeRouteProcessor getNativeRouteProcessor();

    @NonNull
    ITinyAppRouteProcessor getTinyAppRouteProcessor();
}
