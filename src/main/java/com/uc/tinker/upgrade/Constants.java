/*
 * Holds shared values for the patch upgrade flow: retry and polling timings in milliseconds,
 * string keys and markers, a log tag prefix and a size limit.
 */
package com.uc.tinker.upgrade;

public class Constants {
    /**
     * 600000 ms is 10 minutes.
     */
    public static final int CUT_PEAK_RETRY = 600000;

    public static final int MAX_POLL_TIMES = 10;

    //1 hour
    public static final int MIN_POLL_INTERVAL = 60 * 60 * 1000;

    //0 second
    public static final int DEFAULT_POLL_INTERVAL = 0;

    /**
     * 10 * 1000 ms is 10 seconds.
     */
    public static final int DEFAULT_UPGRADE_AFTER_INIT = 10 * 1000;

    public static final String SP_TINKER_FROM = "tinkerpatch_effective_from";

    public static final String SP_TINKER_VERSION = "tinkerpatch_effective_version";

    public static final String TAG_PREFIX = "Tinker.";

    public static final String LIBRARY_UN_SET = "un_set";

    /**
     * 2 * 1024 * 1024 gives 2097152 bytes, or 2 MiB.
     */
    public static final int DEFAULT_WIFI_LIMIT_SIZE = 2 * 1024 * 1024;

    public static final String FROM_SCAN = "scan";

    public static final String BASE_DV = "TINKER_ID";

    public static final String DEPLOY_DV = "NEW_TINKER_ID";

    public static final String DEPLOY_FAST_FLAG = "5a30eabb5c25209920c7bb60972e5a87";

    public static final String ASSET_FAST_PACKAGE = "31d4541b8e926a24f0c9b835b68cfdf3.temp";

    public static final String DV = "dv";
}
