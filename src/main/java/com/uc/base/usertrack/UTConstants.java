/*
 * Property keys for tracking hits; ActivityLifeCycleListener sets this one to "yes".
 */
package com.uc.base.usertrack;

public class UTConstants {
    public static final String SEND_LOG_SYNC = "_sls";
}
