// Stand-in for the mtop gateway SDK (outside): the log sink the SDK writes through.
package mtopsdk.common.log;

public interface LogAdapter {
    String getLogLevel();

    void printLog(int level, String tag, String msg, Throwable tr);

    void traceLog(String clientTraceId, String serverTraceId);
}
