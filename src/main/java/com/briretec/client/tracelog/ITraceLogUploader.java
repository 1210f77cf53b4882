/*
 * Upload contract with the same three operations as ITraceChannel: add one log, flush once, and
 * flush everything.
 */
package com.briretec.client.tracelog;

public interface ITraceLogUploader {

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
