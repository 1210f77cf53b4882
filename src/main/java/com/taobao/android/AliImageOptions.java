/*
 * Collects per-request image loading settings through chained setters, each returning this same
 * instance. Five on/off switches are packed as distinct bits in the single int mSwitchFlags; the
 * other settings are a thumbnail type, loader extras, bitmap processors, a trace context and a
 * priority module name. Callers read the switches back with isOpened, passing one constant or an
 * OR of several.
 */
package com.taobao.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AliImageOptions {

    /**
     * Each switch is a distinct power of two, so any mix can share mSwitchFlags; nothing here
     * stops SKIP_CACHE and ONLY_CACHE from both being set.
     */
    static final int PRELOAD_WITH_SMALL = 1;
    static final int SCALE_FROM_LARGE = 2;
    static final int SKIP_CACHE = 4;
    static final int ONLY_CACHE = 8;
    static final int USE_ORIGIN_IF_THUMB_NOT_EXIST = 16;

    int mSwitchFlags;
    int thumbnailType;
    Map<String, String> mLoaderExtras;
    AliBitmapProcessor[] bitmapProcessors;
    Map<String, String> openTraceContext;
    String priorityModuleName;


    /**
     * 如果有缩略图的话，优先返回缩略图
     */
    public AliImageOptions asThumbnail(int thumbType, boolean isAsThumbnail) {
        // The type is stored whatever the flag is, so passing false clears
        // USE_ORIGIN_IF_THUMB_NOT_EXIST but keeps the given thumbType.
        this.thumbnailType = thumbType;

        if (isAsThumbnail)
            mSwitchFlags |= USE_ORIGIN_IF_THUMB_NOT_EXIST;
        else
            mSwitchFlags &= ~USE_ORIGIN_IF_THUMB_NOT_EXIST;

        return this;
    }

    public AliImageOptions preloadWithSmall(boolean isUseSmall) {
        if (isUseSmall)
            mSwitchFlags |= PRELOAD_WITH_SMALL;
        else
            mSwitchFlags &= ~PRELOAD_WITH_SMALL;

        return this;
    }

    /**
     * 是否用大图缩小
     */
    public AliImageOptions scaleFromLarge(boolean isScaleFromLarge) {
        if (isScaleFromLarge)
            mSwitchFlags |= SCALE_FROM_LARGE;
        else
            mSwitchFlags &= ~SCALE_FROM_LARGE;

        return this;
    }

    /**
     * 跳过 HTTP 缓存
     */
    public AliImageOptions skipCache(boolean isSkipCache) {
        if (isSkipCache)
            mSwitchFlags |= SKIP_CACHE;
        else
            mSwitchFlags &= ~SKIP_CACHE;

        return this;
    }

    /**
     * 仅从 HTTP 缓存读取
     */
    public AliImageOptions onlyCache(boolean isOnlyCache) {
        if (isOnlyCache)
            mSwitchFlags |= ONLY_CACHE;
        else
            mSwitchFlags &= ~ONLY_CACHE;

        return this;
    }

    public AliImageOptions priorityModuleName(String priorityModuleName) {
        this.priorityModuleName = priorityModuleName;
        return this;
    }

    /**
     * 添加请求时的Extras参数
     */
    public AliImageOptions addLoaderExtra(String key, String value) {
        // The map is created on the first extra only, so mLoaderExtras stays null when none are
        // added; a repeated key replaces the earlier value, and ConcurrentHashMap throws
        // NullPointerException on a null key or value.
        if (mLoaderExtras == null)
            mLoaderExtras = new ConcurrentHashMap<String, String>();

        mLoaderExtras.put(key, value);

        return this;
    }

    /**
     * 图片处理器
     */
    public AliImageOptions bitmapProcessors(AliBitmapProcessor... bitmapProcessors) {
        // The varargs array is stored as given, replacing any earlier one; calling with no
        // arguments stores an empty array, not null.
        this.bitmapProcessors = bitmapProcessors;
        return this;
    }

    /**
     * 是否开启某项配置
     */
    public boolean isOpened(int switches) {
        // True when any of the given bits is set, not all of them: with flags 6 (SCALE_FROM_LARGE
        // and SKIP_CACHE), isOpened(12) gives 6 & 12 = 4, so it returns true although ONLY_CACHE
        // is off.
        return (mSwitchFlags & switches) > 0;
    }

    public AliImageOptions setOpenTraceContext(Map<String, String> traceContext) {
        this.openTraceContext = traceContext;
        return this;
    }

}
