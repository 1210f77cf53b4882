package com.briretec.sourcetrack;

import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * sourceTrack埋点的接入接口
 */
public interface ISourceTrack {

    /**
     * 对当前页面的pageTrack新增自定义埋点
     * @param key   业务自定义数据的key
     * @param value 业务自定义数据的value
     */
    void addStackPageTrackInfo(String key, String value);

    /**
     * 对当前页面的clickTrack新增自定义埋点
     * @param key   业务自定义数据的key
     * @param value 业务自定义数据的value
     */
    void addStackClickTrackInfo(String key,String value);

    /**
     * 添加全局自定义埋点
     * @param trackInfoMap 业务自定义数据的map
     */
    void addGlobalTrackInfo(Map<String, String> trackInfoMap);

    /**
     * 移除当前页面pageTrack的自定义埋点
     */
    void removeStackPageTrackInfo(String key);

    /**
     * 移除当前页面clickTrack的自定义埋点
     */
    void removeStackClickTrackInfo(String key);

    /**
     * 移除全局自定义埋点
     */
    void removeGlobalTrackInfo(String key);

    /**
     * 获取AB实验的埋点信息
     */
    @Nullable
    String getAbInfo();

    /**
     * 设置页面的AB信息
     */
    void setPageAbInfo(String abInfo);

    /**
     * 设置点击的AB信息
     */
    void setClickAbInfo(String abInfo);


    /**
     * 获取全局埋点信息
     */
    String getGlobalTrackInfo();

    /**
     * Encoded form of getGlobalTrackInfo. AHSourceTrackHelper exposes only this encoded variant.
     */
    String getGlobalTrackInfoEncode();


    /**
     * 获取栈埋点信息
     */
    String getStackTrackInfo();

    /**
     * Encoded form of getStackTrackInfo. AHSourceTrackHelper exposes only this encoded variant.
     */
    String getStackTrackInfoEncode();
    /**
     * 获取AB实验的埋点信息，获取格式为Pair
     */
    Pair<String, String> getAbTrackPair();

    /**
     * May return null. AHSourceTrackHelper passes the result on unchanged and also yields null if
     * this throws.
     */
    Map<String, String> getTrackMap();
}
