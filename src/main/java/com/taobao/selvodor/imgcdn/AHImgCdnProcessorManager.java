/*
 * Maps image host names to URL rewriting processors, so callers can find how to request a resized
 * image from a given host. A single lazily created instance preloads three hosts with one shared
 * UC processor and two hosts with one shared OSS processor. addProcessor can add entries or
 * replace them later, and getProcessor returns null for an empty or unknown host.
 */
package com.taobao.selvodor.imgcdn;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.taobao.selvodor.imgcdn.processor.ImgCdnProcessorInterface;
import com.taobao.selvodor.imgcdn.processor.OssImgCdnProcessor;
import com.taobao.selvodor.imgcdn.processor.UCImgCdnProcessor;

import java.util.HashMap;
import java.util.Map;

public class AHImgCdnProcessorManager {
    /**
     * Keys are exact host strings, so lookups are case-sensitive.
     */
    private final Map<String, ImgCdnProcessorInterface> imgCdnProcessorMap = new HashMap<>();

    public static AHImgCdnProcessorManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void addProcessor(String host, ImgCdnProcessorInterface processor){
        // An empty host or a null processor is ignored without notice, and an existing host's
        // processor is replaced.
        if(TextUtils.isEmpty(host) || processor == null){
            return;
        }

        imgCdnProcessorMap.put(host, processor);
    }

    @Nullable
    public ImgCdnProcessorInterface getProcessor(String host){
        if(TextUtils.isEmpty(host)){
            return null;
        }

        return imgCdnProcessorMap.get(host);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the manager and its preset
     * map are built once, lazily.
     */
    public static class SingletonHolder{
        private static final AHImgCdnProcessorManager INSTANCE = new AHImgCdnProcessorManager();

        private SingletonHolder() {}
    }

    private AHImgCdnProcessorManager(){
        // One processor instance of each kind serves all of its hosts.
        UCImgCdnProcessor ucProcessor = new UCImgCdnProcessor();
        imgCdnProcessorMap.put("peco-img.uc.cn", ucProcessor);
        imgCdnProcessorMap.put("bq-img.peco.uodoo.com", ucProcessor);
        imgCdnProcessorMap.put("hz-img.video.ums.uc.cn", ucProcessor);

        OssImgCdnProcessor ossProcessor = new OssImgCdnProcessor();
        imgCdnProcessorMap.put("image-briretec-inner.briretec.cn", ossProcessor);
        imgCdnProcessorMap.put("yilucomm.ali-health.com", ossProcessor);
    }

}
