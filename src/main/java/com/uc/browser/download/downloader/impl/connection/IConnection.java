package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.impl.data.Buffer;

import java.util.HashMap;

public interface IConnection {
    /**
     * AbsConnection moves to CANCEL in cancel() and to FINISHED when the read loop ends. It starts
     * as PENDING.
     */
    public enum State {
        PENDING,
        RECEIVING,
        FINISHED,
        CANCEL,
        FAILED;
    }

    /**
     * AbsConnection calls onConnectionRedirect before the redirected request runs again. It
     * reports redirect failures through onConnectionError with codes 601, 602 and 612.
     */
    public static interface IConnectionCallback {
        public void onConnectionRedirect(String url);

        public void onConnectionError(int code, String errorMsg);

        public void onConnectionReceiveData(Buffer buff);
        
        boolean onConnectionResponse();

        void onConnectionReceiveFinished(IConnection conn);

        void onConnectionCanceled(IConnection conn);
    }

    /**
     * execute the request
     */
    void execute();
    
    /**
     * cancel and close the http connection
     */
    void cancel();

    /**
     * download url for connection
     */
    void setUrl(String url);

    /**
     * set header fields
     */
    void addHeader(String key, String value);

    /**
     * remove header fields
     */
    void removeHeader(String key);

    /**
     * May be read from another thread than the one reading the stream. AbsConnection keeps it
     * volatile.
     */
    State getState();
    
    /**
     * connect&read timeout
     */
    void setTimeout(int connectTimeout, int readTimeout);
    
    /** 
     * requestMethod of HttpURLConnection
     */
    void setRequestMethod(HttpDefine.RequestMethod method);
    
    /**
     * ResponseCode for HttpURLConnection
     */
    int getResponseCode();
    
    /**
     * connection proxy
     */
    void setConnectionProxy(String proxy);
    
    /**
     * post body,use when requestMethod is Post
     */
    void setBody(byte[] body);
    
    /**
     * may the content length of response
     */
    long getContentLength();

    /**
     * may the content length of response based response header of Content-Range Field
     * format like : Content-Range:bytes 0-1000/8811322
     * length is 8811322
     */
    long getLengthFromContentRangeField();

    /***
     * set the remain size wanted to download
     */
    void setExpectReceiveLength(long len);

    /**
     * response headers from remote server
     */
    HashMap<String, String> getResponseHeaders();
}
