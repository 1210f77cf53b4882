// Stand-in for the mtop gateway SDK's global config (outside): the log adapter it uses; per instance, the stats uploader and filter manager.
package mtopsdk.mtop.global;

import mtopsdk.common.log.LogAdapter;

public class MtopConfig {
    public static LogAdapter logAdapterImpl;
    public mtopsdk.mtop.stat.IUploadStats uploadStats;
    /** The filter chain a debugging tool may hook in; none here. */
    public mtopsdk.framework.manager.FilterManager filterManager;
}
