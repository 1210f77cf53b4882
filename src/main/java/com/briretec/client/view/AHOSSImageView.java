package com.briretec.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;

import com.briretec.client.uitils.ImageHelper;
import com.taobao.selvodor.view.widget.JKUrlImageView;

/**
 * OSSImageView
 */
public class AHOSSImageView extends JKUrlImageView {

    public AHOSSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AHOSSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHOSSImageView(Context context) {
        super(context);
    }

    /**
     * Only http and https URLs count as valid. Anything else, including null, is passed through
     * without a cache key.
     */
    private boolean checkUrlValid(String url) {
        if(URLUtil.isNetworkUrl(url)){
            return true;
        }
        return false;
    }

    /**
     * 设置 OSS 原图
     * @param url 原图 url
     * @param cacheKeyInfo 缓存 key，建议使用若 url 地址中带有唯一md5 或者ali_trace_id 等唯一列表，
     * 如果图片更新需要及时更换显示，则最好不要有这个参数
     */
    public void setOSSImage(String url, String cacheKeyInfo) {
        // With no cache key, or a URL that is not a network URL, the URL is shown unchanged.
        // Otherwise ImageHelper appends the key, tagged as "origin".
        if (TextUtils.isEmpty(cacheKeyInfo) || !checkUrlValid(url)) {
            setImageUrl(url);
        } else {
            setImageUrl(ImageHelper.appendCacheKeyInfoToUrl(url, cacheKeyInfo, "origin"));
        }
    }

    /**
     * 设置 基于 OSS 缩略图
     * @param url 原图 url
     * @param cacheKeyInfo 缓存 key，建议使用若 url 地址中带有唯一md5 或者ali_trace_id 等唯一列表，
     * 如果图片更新需要及时更换显示，则最好不要有这个参数
     */
    public void setOSSThumbImage(String url, String cacheKeyInfo) {
        // Same rule as setOSSImage, except the appended key is tagged "thumb".
        if (TextUtils.isEmpty(cacheKeyInfo)|| !checkUrlValid(url)) {
            setImageUrl(url);
        } else {
            setImageUrl(ImageHelper.appendCacheKeyInfoToUrl(url, cacheKeyInfo, "thumb"));
        }
    }

}
