// Stand-in for the mtop gateway SDK's global config (outside): the log adapter it uses; per instance, the stats uploader.
package mtopsdk.mtop.global;

import mtopsdk.common.log.LogAdapter;

public class MtopConfig {
    public static LogAdapter logAdapterImpl;
    public mtopsdk.mtop.stat.IUploadStats uploadStats;
}
