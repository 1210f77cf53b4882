package com.briretec.client.ahlog;

import com.taobao.tao.log.statistics.UploadFileType;
import com.taobao.tao.log.statistics.UploadReason;
import com.taobao.tao.log.upload.FileUploadManager;

import java.util.List;
import java.util.Map;

/**
 * Static pass-throughs to FileUploadManager. Each call passes null as the last argument.
 */
public class AHLogUploader {

    /**
     * 上传当前日志
     */
    public static void uploadCurrentLog(String moudle, String logFileDesc, Map<String, String> extParam) {
        FileUploadManager.uploadCurrentLog(moudle, logFileDesc, extParam, null);
    }


    /**
     * AHLog日志上传
     *
     * @param reason       上传原因
     * @param filePathList 文件路径列表
     * @param fileType 文件类型
     * @param objDir  OSS objDir
     * @param objName OSS objName
     * @param extParam 扩展参数
     */
    public static void uploadFileByPath(String module, UploadReason reason, List<String> filePathList, UploadFileType fileType,String objDir, String objName, Map<String, String> extParam) {
        FileUploadManager.uploadFileByPath(module, reason, filePathList, fileType,objDir, objName, extParam, null);
    }

    /**
     * 根据日期上传AHLog日志
     *
     * @param logDateArray  日志日期列表
     * @param extParam  扩展参数
     */
    public static void uploadTLogFileByDays( String[] logDateArray, String module, String logFileDesc, Map<String, String> extParam) {
        // logDateArray is forwarded as given, with no null or empty check.
        FileUploadManager.uploadTLogFileByDays(logDateArray, module, logFileDesc, extParam, null);
    }


    /**
     * 根据时间上传AHLog日志
     *
     * @param startTime     开始时间戳
     * @param endTime       结束时间戳
     * @param extParam  扩展参数
     */
    public static void uploadTLogFileByTime(long startTime,long endTime, String module, String logFileDesc, Map<String, String> extParam) {
        // startTime and endTime are not validated or ordered here. They are forwarded unchanged.
        FileUploadManager.uploadTLogFileByTime(startTime,endTime, module, logFileDesc, extParam, null);
    }

    /**
     * 上传AHLog当天日志
     *
     * @param extParam  扩展参数
     */
    public static void uploadTodayTLogFile(String module, String logFileDesc, Map<String, String> extParam) {
        FileUploadManager.uploadTodayTLogFile(module, logFileDesc, extParam, null);
    }
}
