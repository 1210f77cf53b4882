package com.taobao.selvodor.manager;

/**
 * A finished upload: the local save path, the object key (url) and the file's link (ossUrl).
 */
public class UploadFileData {
    private String path;
    private String url;
    private String ossUrl;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }
}
