/*
 * Rewrites an image URL so the CDN serves a smaller, width-limited version. compressImgUrl trims
 * the URL, skips GIFs and two path spaces on ossgw.alicdn.com, and then looks up a processor by
 * host in AHImgCdnProcessorManager. It passes that processor a target width equal to a percentage
 * of the device width. When no processor applies, or the processor returns nothing, the trimmed
 * original URL comes back; an empty input gives "".
 */
package com.taobao.selvodor.imgcdn.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briretec.client.uitils.UIUtils;
import com.taobao.selvodor.imgcdn.AHImgCdnProcessorManager;
import com.taobao.selvodor.imgcdn.processor.ImgCdnProcessorInterface;

public class AHImageCdnUtil {

    private static final String AHMONITOR_DOMAIN = "AHImageUtil";
    private static final String TAG = "AHImageUtil";

    private AHImageCdnUtil() {
        // Throw an exception if AHImageCdnUtil is to be instantiated
        throw new java.lang.UnsupportedOperationException("cannot be instantiated!");
    }

    /**
     * Passing 0 as the percentage makes the full overload use its default of 85.
     */
    public static String compressImgUrl(@NonNull Context context, String originUrl, int deviceWidth, int deviceHeight) {
        return compressImgUrl(context, originUrl, deviceWidth, deviceHeight, 0);
    }

    public static boolean isCompressible(String originUrl) {
        boolean result = true;
        if (isGif(originUrl)) {
            result = false;
            // ignore the dynamic gif url
        }  else if (isWebMedicalUrl(originUrl)) {
            result = false;
            // ignore the url in ali web yao url space
        }

        return result;
    }

    public static boolean isGif(String url) {
        boolean result = false;
        if (null != url) {
            // Lower-casing lets ".GIF" match too, but a query string after the extension prevents
            // a match.
            String imgSuffix = url.toLowerCase();
            result = imgSuffix.endsWith(".gif");
        }
        return result;
    }

    public static boolean isWebMedicalUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return false;
        }

        Uri uri = Uri.parse(originUrl);
        String domain = uri.getHost();
        String path = uri.getPath();

        // The host comparison ignores case, while the path prefixes are matched case-sensitively.
        return domain != null && path != null &&
            domain.equalsIgnoreCase("ossgw.alicdn.com") &&
            (path.startsWith("/webmedicalonline/") || path.startsWith("/yao-rx/"));
    }

    /**
     * 图片压缩
     * @param context context
     * @param originUrl 需要压缩的url
     * @param deviceWidth 设备的width px
     * @param deviceHeight 设备的高度 px
     * @param catchPercent 百分比 1-100
     * @return 压缩后的url地址 若压缩失败返回原url
     */
    public static String compressImgUrl(
        @NonNull Context context, String originUrl, int deviceWidth, int deviceHeight, int catchPercent) {
        if(TextUtils.isEmpty(originUrl)){
            return "";
        }
        // Trimming happens after the emptiness check, so an all-whitespace URL becomes "" with no
        // host and is returned as "".
        originUrl = originUrl.trim();
        if (!isCompressible(originUrl)) {
            return originUrl;
        }

        Uri uri = Uri.parse(originUrl);
        String domain = uri.getHost();
        
        // URLs without a scheme or host, such as relative paths, are returned unchanged.
        if(TextUtils.isEmpty(domain)){
            return originUrl;
        }

        ImgCdnProcessorInterface processor = AHImgCdnProcessorManager.getInstance().getProcessor(domain);
        
        if (null != processor) {
            // Any percentage of zero or below becomes 85, and values above 100 are not clamped.
            if (catchPercent <= 0) {
                catchPercent = 85;
            }

            if (deviceWidth <= 0) {
                deviceWidth = UIUtils.getScreenWidth(context);
            }

            // Integer arithmetic truncates: width 1080 at 85 percent gives 1080*85/100 = 918.
            String result = processor.process(originUrl, deviceWidth * catchPercent / 100);
            // A null or empty rewrite falls back to the trimmed original URL.
            if (null != result && !result.isEmpty()) {
                return result;
            }
        }

        return originUrl;
    }
}
