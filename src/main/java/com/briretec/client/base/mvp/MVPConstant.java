/*
 * Log tag prefixes, one per MVP layer, which the models join with their class name.
 */
package com.briretec.client.base.mvp;

public class MVPConstant {
    public static final String LOG_FRG = "[MVP]|[Fragment]";
    public static final String LOG_MODEL = "[MVP]|[Model]";
    public static final String LOG_ACT = "[MVP]|[Activity]";
    public static final String LOG_PRESENTER = "[MVP]|[Presenter]";
}
