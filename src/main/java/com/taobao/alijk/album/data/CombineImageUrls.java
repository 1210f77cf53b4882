package com.taobao.alijk.album.data;

import java.io.Serializable;

/**
 * One uploaded picture as the gallery gets it: its shown url, the larger preview url, the stored
 * object's key and how it was compressed on upload (0: uploaded big).
 */
public class CombineImageUrls implements Serializable {
    public String url;
    public String bigUrl;
    public String objectKey;
    public int compressType;
}
