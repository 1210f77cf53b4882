/*
 * Source-only annotation that groups the string names of the business environments, such as daily,
 * pre and release.
 */
package com.briretec.inspect.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BizEvn {
    String DAILY = "daily";
    String PRE = "pre";
    String PRE_DEV = "pre_dev";
    String RELEASE = "release";
}
