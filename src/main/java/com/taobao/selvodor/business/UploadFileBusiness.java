/*
 * Two file-handling requests: fetching an upload token, and resolving an OSS bucket name and
 * object key to a URL. Both go through startRequest. The URL query uses the four-argument
 * overload, passing its input object again as the extra argument.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.UploadFileInData;
import com.taobao.selvodor.business.out.TokenOutData;
import com.taobao.selvodor.business.out.UploadFileOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class UploadFileBusiness extends BaseRemoteBusiness {
    public static final String API_GET_GET_TOKEN = "mtop.webmedical.patient.tokenCreate";
    public static final int REQUEST_TYPE_GET_TOKEN = 22;

    public static final String API_QUERY_URL_FROM_OSS_KEY = "mtop.briretec.alidoc.file.oss.geturlbyobjectkey";
    public static final int REQUEST_TYPE_QUERY_URL_FROM_OSS_KEY = 23;

    /**
     * Uses version 2.0 with NEED_ECODE on and NEED_SESSION off, and takes no arguments.
     */
    public RemoteBusiness getToken() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_GET_TOKEN);
        inData.setVERSION("2.0");
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(false);
        return startRequest(inData, TokenOutData.class, REQUEST_TYPE_GET_TOKEN);
    }

    /**
     * NEED_ECODE is off; bucketName and objectKey are set as given, with no check for null or
     * empty.
     */
    public RemoteBusiness queryUrlFromOSSKey(String bucketName, String objectKey) {
        UploadFileInData inData = new UploadFileInData();
        inData.setAPI_NAME(API_QUERY_URL_FROM_OSS_KEY);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(false);
        inData.bucketName = bucketName;
        inData.objectKey = objectKey;
        return startRequest(inData, UploadFileOutData.class, REQUEST_TYPE_QUERY_URL_FROM_OSS_KEY, inData);
    }
}
