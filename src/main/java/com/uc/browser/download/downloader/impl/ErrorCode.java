/*
 * Integer error codes shared by the downloader, grouped into ranges that other code tests. The 6xx
 * codes cover response and redirect problems. Codes 700 to 799 are file IO errors, which
 * RetryHandler never retries. Codes 801 to 823 are network failures, for which
 * DownloadWorkerCreator toggles the proxy. DownloadWorker also stores an invalid HTTP status code
 * as the error value in the same field.
 */
package com.uc.browser.download.downloader.impl;

public class ErrorCode {

    public static final int NONE = 0; // 无错误
    /**
     * Shares the value 10000 with DISK_NO_SPACE_PAUSEABLE, so the two cannot be told apart by
     * value.
     */
    public static final int INTERNAL_START = 10000; // for不在参数范围内的错误码 统一使用此offset

    public static final int REDIRECT_MAX = 601; // 超出重定向最大次数
    public static final int REDIRECT_LOOP = 602; // 重定向后出现循环地址
    public static final int ABSENCE_SIZE = 603; // 响应中缺少文件大小
    public static final int UNKNOWN_EXCEPTION = 604; // 未知异常
    public static final int SERVER_TIMEOUT = 605; // server的401，403等
    public static final int ABSENCE_BODY = 606; // 缺少body
    public static final int NOT_MATCH_SIZE = 607; // 内容与cl不符，断流
    public static final int UNEXPECT_HEADER_200 = 608; // segment起位置>0，但服务端返回200
    public static final int RANGE_CONFICT = 609; // Range和response内容不符合
    public static final int REPLACE_FILE = 610; // 流和原先的不一样，被服务器替换了
    public static final int PROXY_FAILED = 611; // 代理错误
    public static final int REDIRECT_INVALID_URL = 612; // 重定向后出现非法网址

    public static final int DISK_NO_SPACE = 701; // 磁盘没有空间
    public static final int MKDIR = 702; // 创建目录失败
    public static final int MKFILE = 703; // 创建文件失败
    public static final int NO_SDCARD = 704; // 没有SD卡
    public static final int READ_WRITE_FAIL = 705; // 文件读写失败
    public static final int WRITE_CFG_FAIL = 706; // 配置信息文件修改失败
    public static final int INVALID_FILE_NAME = 707; // 文件命名非法
    public static final int DELETE_FILE_FAILED = 708; // 删除垃圾文件失败

    /**
     * Both bounds are inclusive and equal the first and last network codes, so a code added after
     * FTP_ERROR needs the end bound moved.
     */
    public static final int NETWORK_ERROR_BEGIN = 801;
    public static final int NET_OTHER = 801; // 未知的网络错误
    public static final int NO_NETWORK = 802;
    /**
     * 无效的URL
     */
    public static final int URL_INVALID = 803;
    public static final int DNS_HOST_NO_FOUND = 804;
    public static final int DNS_NO_ADD = 805;
    public static final int DNS_FAIL = 806;
    public static final int SOC_CREATE_FAIL = 807;
    public static final int SOC_CONN_REFUSED = 808;
    public static final int SOC_CONN_UNREACH = 809;
    public static final int SOC_CONN_TIMEOUT = 810;
    public static final int SOC_CONN_OTHER = 811; // 其它连接错误
    public static final int SOC_SEND_FAIL = 812;
    public static final int SOC_SEND_TIMEOUT = 813;
    public static final int SOC_READ_FAIL = 814;
    public static final int SOC_READ_TIMEOUT = 815;
    public static final int REQ_ENCODE_FAIL = 816; // http请求编码错误
    public static final int RESP_DECODE_FAIL = 817; // http回应解码错误
    public static final int SEGMENT_UNCOMPLETE = 818; // 下载流
    public static final int PAUSE_NO_NETWORK = 819; // 暂停的时候无网
    public static final int CONNECTION_RESET = 820;
    public static final int UNKNOWN = 821;
    public static final int NETWORK_NO_PERMISSION = 822;
    public static final int FTP_ERROR = 823;
    public static final int NETWORK_ERROR_END = 823;

    /**
     * Inclusive bounds; they cover all the 7xx codes above.
     */
    public static final int FILE_IO_ERROR_BEGIN = 700;
    public static final int FILE_IO_ERROR_END = 799;
    /**
     * Outside every range above, so the range checks never treat it as a file IO or network error.
     */
    public static final int ENOSPC = 28;//linux标准

    public static final int REQUEST_VPS_FAIL = 10001;

    public static final int DISK_NO_SPACE_PAUSEABLE = 10000; // 磁盘没有空间，但是可以暂停

}
