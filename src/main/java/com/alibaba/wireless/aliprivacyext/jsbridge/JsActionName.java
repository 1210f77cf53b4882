/*
 * Runtime-visible marker on action classes that lists every bridge action name the class answers;
 * the dispatcher reads it by reflection.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface JsActionName {
    String[] name();
}
