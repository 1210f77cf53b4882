/*
 * Contract for a trace log destination: it takes single log strings and flushes them either in one
 * batch or until nothing is left.
 */
package com.briretec.client.tracelog;

public interface ITraceChannel {

    /**
     * 添加信息
     */
    void addLog(String log);

    /**
     * 触发一次上传
     */
    void triggerUpload();


    /**
     * 尽可能上传所有日志
     */
    void triggerUploadAll();

}
