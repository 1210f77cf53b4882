/*
 * Serializable bean for one so configuration entry: the supported app version range, the bit
 * width, the download address and an MD5 checksum, with a readable toString.
 */
package com.taobao.selvodor.business.out;

import java.io.Serializable;

/**
 * 单个so配置信息bean，so配置的所有从属bean
 */
public class SoConfigInner implements Serializable{

    /**
     * 支持最小版本
     */
    public String appMinVersion;
    /**
     * 支持最大版本
     */
    public String appMaxVersion;
    /**
     * 64或32位
     */
    public String bitNum;
    /**
     * 下载地址
     */
    public String soDownloadUrl;
    /**
     * md5校验信息
     */
    public String md5;

    /**
     * Builds the text by string concatenation, so a null field shows as the word null inside its
     * quotes, e.g. md5='null'.
     */
    @Override
    public String toString() {
        return "SoConfigInner{" +
                "appMinVersion='" + appMinVersion + '\'' +
                ", appMaxVersion='" + appMaxVersion + '\'' +
                ", bitNum='" + bitNum + '\'' +
                ", soDownloadUrl='" + soDownloadUrl + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
