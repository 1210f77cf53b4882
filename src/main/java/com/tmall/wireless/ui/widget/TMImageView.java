/*
 * Extends a URL-backed image view so that each URL given to setImageUrl is first rewritten to a
 * converged CDN or OSS host, and that rewrite decides whether automatic sizing is skipped.
 * checkCdnAndOssConvergence handles OSS hosts itself and otherwise defers to the static
 * cdnConvergenceHelper, which the app can replace for every instance. The constructors install a
 * fail listener that reports to the static sLoadFailMonitor, and they force WebP through a default
 * strategy config. Success and fail events from Phenix are adapted to simpler listener interfaces,
 * while the raw Phenix listener overrides do nothing.
 */
package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.selvodor.imgcdn.utils.AHImageCdnUtil;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.tao.image.ImageStrategyConfig;
import com.taobao.uikit.extend.feature.features.ImageLoadFeature;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.tmall.wireless.ui.util.TMCdnConvergence;

import java.net.URI;

/**
 * TMImageView，封装了一个ImageView，实现ImageView的网络绑定。
 * 
 */
public class TMImageView extends TUrlImageView{

    private static final String TAG = "TUrlImageView";

    public void onScroll(boolean isFling) {

    }

    public interface BorrowBitmapSuccListener {
        void onBorrowBitmapHit(String url, Drawable borrowBitmapDrawable);
    }

    public interface LoadSuccListener {
        void onSuccess(ImageView imageView, String url, Drawable drawable, boolean bFromCache);
    }

    public interface LoadFailListener {
        /**
         * 加载失败监听
         **/
        void onFail(ImageView imageView, String url, int errorCode);
    }

    @SuppressWarnings("deprecation")
    @Deprecated public void setBorrowBitmapListener(BorrowBitmapSuccListener listener) {

    }

    /**
     * Returns null and registers nothing. setFailListener reaches the superclass registration
     * through super.failListener instead, so callers that chain on this return value get null.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public ImageLoadFeature failListener(IPhenixListener<FailPhenixEvent> listener) {
        return null;
    }

    /**
     * Wraps the LoadFailListener in a Phenix listener registered on the superclass. A null
     * listener is accepted, which lets the constructor register a wrapper that still reports every
     * failure to sLoadFailMonitor. The monitor message pairs mRawUrl, the URL before convergence,
     * with the event URL, which can differ after host rewriting.
     */
    public void setFailListener(final LoadFailListener listener) {
        super.failListener(new IPhenixListener<FailPhenixEvent>() {
            @Override
            public boolean onHappen(FailPhenixEvent event) {
                if (sLoadFailMonitor != null) {
                   sLoadFailMonitor.onFailMonitor("rawUrl: " + mRawUrl + "\nurl: " + event.getUrl()
                            , event.getResultCode());
                }
                if (listener != null) {
                    listener.onFail(TMImageView.this, event.getUrl(), event.getResultCode());
                }

                return false;
            }
        });
    }

    public interface ILoadFailMonitor {

        public abstract void onFailMonitor(String msg, int resultCode);
    }

    /**
     * Process-wide hook shared by all instances. While it is null, failures are passed only to the
     * per-view listener.
     */
    public static ILoadFailMonitor sLoadFailMonitor = null;

    public void setLoadFailImageResource(int resID) {
        setErrorImageResId(resID);
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override public void setPlaceHoldImageResId(int placeholder) {
        super.setPlaceHoldImageResId(placeholder);
    }

    @SuppressWarnings("deprecation")
    @Deprecated public void setPlaceHoldDrawable(Drawable placeholder) {

    }

    @SuppressWarnings("deprecation")
    @Deprecated public void disableDefaultPlaceHold(boolean disable) {

    }

    @SuppressWarnings("deprecation")
    @Deprecated public void disableBorrowBitmap(boolean disable) {

    }

    /**
     * Substrings that the default helper looks for in the URL. A match at the very start of the
     * URL, or right after a '/' or '.', leaves the URL unchanged and turns quality control off.
     */
    private static final String[] BLACK_PATH = {
            "avatar",
            "a.tbcdn.cn",
            "gqrcode.alicdn.com",
            "g.tbcdn.cn",
            "m.alicdn.com",
            "assets.alicdn.com",
            "g.alicdn.com",
            "a.dd.alicdn.com",
            "uaction.alicdn.com",
            "wwc.alicdn.com",
            "osdsc.alicdn.com",
            "ossgw.alicdn.com",
            "image-briretec-inner.alicdn.com",
    };

    /**
     * Default convergence. Empty input comes back unchanged with quality control on. Blacklisted
     * matches, unparsable URLs and host-less URIs come back unchanged with quality control off.
     * Hosts on the listed CDN suffixes are rewritten to the converged host with quality control
     * on.
     */
    private static TMCdnConvergence cdnConvergenceHelper = new TMCdnConvergence() {
        @Override
        public ConvergenceRet getConvergentUrl(String destUrl) {
            ConvergenceRet ret = new ConvergenceRet();
            ret.destUrl = destUrl;
            ret.noQulityControl = false;
            if (TextUtils.isEmpty(destUrl)) {//如果destUrl是""或者null
                return ret;
            }

            for (String path : BLACK_PATH) {
                if (destUrl.contains(path)) {
                    int index = destUrl.indexOf(path);
                    if (index == 0) {//如果以黑名单路径开头则不处理
                        ret.noQulityControl = true;
                        return ret;
                    } else if (index > 0) {//如果XXX/es.tbcdn.cn/XXX.png或者XXX.es.tbcdn.cn/XXX.png则不处理
                        index--;
                        char letter = destUrl.charAt(index);
                        if (letter == '/' || letter == '.') {
                            ret.noQulityControl = true;
                            return ret;
                        }
                    }
                }
            }

            // URI.create throws on strings that are not valid URIs, for example ones containing
            // spaces. Such URLs keep their text and lose quality control, and so does a parsed URI
            // without a host, such as a relative path.
            URI uri = null;
            try {
                uri = URI.create(destUrl);
            } catch (Exception e) {
                ret.noQulityControl = true;
            }
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    if (host.equalsIgnoreCase("gw.alicdn.com")) {
                        ret.destUrl = destUrl;
                    }
                    if (host.endsWith(".wimg.taobao.com") || host.endsWith(".alicdn.com") || host.endsWith(".mmcdn.com") || host.endsWith(".taobaocdn.com") ) {
                        ret.destUrl = destUrl.replaceFirst(host, "gw.alicdn.com");
                    }
                } else {
                    ret.noQulityControl = true;
                }
            } else {
                ret.noQulityControl = true;
            }
            return ret;
        }
    };

    /**
     * Replaces the helper for all instances. With null, non-OSS URLs keep their text and get
     * quality control off, because the initial result is returned unchanged.
     */
    public static void setCdnConvergenceHelper(TMCdnConvergence cdnConvergenceHelperNew) {
        cdnConvergenceHelper = cdnConvergenceHelperNew;
    }

    /********************************** OSS ossgw *********************************************/

    private static final String TMALL_ALIYUN_HOST = "o2ooss.img-cn-hangzhou.aliyuncs.com";

    /**
     * Starts from the unchanged URL with quality control off, and returns that at once for URLs
     * accepted by isWebMedicalUrl. OSS hosts are mapped to the ossgw host, and any mapped URL
     * turns quality control on. Every other URL takes the static helper's finalParse result
     * instead.
     */
    private TMCdnConvergence.ConvergenceRet checkCdnAndOssConvergence(String srcUrl) {

        TMCdnConvergence.ConvergenceRet convergenceRet = new TMCdnConvergence.ConvergenceRet();
        convergenceRet.destUrl = srcUrl;
        convergenceRet.noQulityControl = true;
        if (AHImageCdnUtil.isWebMedicalUrl(srcUrl)) {
            convergenceRet.destUrl = srcUrl;
            convergenceRet.noQulityControl = true;
            return convergenceRet;
        }
        String destUrl = null;
        if (!TextUtils.isEmpty(srcUrl)) {
            Uri uri = Uri.parse(srcUrl);
            String host = uri.getHost();
            if (host != null) {
                if (host.equalsIgnoreCase("ossgw.alicdn.com") || host.endsWith(".ossgw.alicdn.com")) {
                    destUrl = srcUrl;
                } else if (host.equalsIgnoreCase("oss.aliyuncs.com")) {
                    destUrl = srcUrl.replace(host, "ossgw.alicdn.com");
                } else if (host.endsWith(".aliyuncs.com")) {
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("/o2ooss")) {
                            destUrl = srcUrl.replace(host, "ossgw.alicdn.com");
                        } else if (host.equals(TMALL_ALIYUN_HOST)) {
                            destUrl = srcUrl.replace(host, "ossgw.alicdn.com/o2ooss");
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(destUrl)) {
            convergenceRet.destUrl = destUrl;
            convergenceRet.noQulityControl = false;
        } else {
            if (cdnConvergenceHelper != null) {
                convergenceRet = cdnConvergenceHelper.finalParse(srcUrl);
            }
        }
        return convergenceRet;
    }

    /********************************** OSS ossgw *********************************************/

    public TMImageView(Context context) {
        this(context, null);
    }

    public TMImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers a null fail listener so that failures reach sLoadFailMonitor even if the caller
     * never sets one. It then applies a "default" strategy config with WebP forced on.
     */
    public TMImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle);
        setFailListener(null);

        ImageStrategyConfig config = ImageStrategyConfig.newBuilderWithName("default").forceWebPOn(true).build();
        this.getImageLoadFeature().setStrategyConfig(config);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyle) {
        // 无属性可配置
    }

    /**
     * URL as passed to setImageUrl(String, String) before convergence, read only by the fail
     * wrapper. setRawImageUrl and setGifUrl leave it holding the previous value.
     */
    private String mRawUrl;

    public ImageLoadFeature getImageLoadFeature() {
        return getmImageLoad();
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public ImageLoadFeature succListener(IPhenixListener<SuccPhenixEvent> listener) {
        return null;
    }

    @Override
    public void setImageUrl(String rawUrl) {
        setImageUrl(rawUrl, (String) null);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void setImageUrl(String rawUrl, boolean skipAutoSize) {
        setImageUrl(rawUrl);
    }

    /**
     * Auto-sizing is skipped when convergence turned quality control off or the raw URL ends in
     * ".gif". So a GIF on a rewritten host still loads at its original size. The converged URL,
     * not the raw one, goes to the superclass.
     */
    @Override
    public void setImageUrl(String rawUrl, String mimeType) {
        mRawUrl = rawUrl;
        TMCdnConvergence.ConvergenceRet ret = checkCdnAndOssConvergence(rawUrl);
        if (ret.noQulityControl || isGifUrl(rawUrl)) {
            setSkipAutoSize(true);
        } else {
            setSkipAutoSize(false);
        }
        super.setImageUrl(ret.destUrl, mimeType);
    }

    /**
     * Bypasses convergence and always skips auto-sizing.
     */
    public void setRawImageUrl(String rawUrl) {
        setSkipAutoSize(true);
        super.setImageUrl(rawUrl);
    }

    public void setGifUrl(String rawUrl) {
        setSkipAutoSize(true);
        super.setImageUrl(rawUrl, (String) null);
    }

    @Deprecated
    public void setHighQulityImageUrl(String rawUrl) {
        super.setImageUrl(rawUrl);
    }

    /**
     * A null listener registers null with the superclass rather than a wrapper. The bFromCache
     * argument is filled from event.isFromDisk().
     */
    public void setSuccListener(final LoadSuccListener listener) {
        IPhenixListener phenixListener = null;
        if (listener != null) {
            phenixListener = new IPhenixListener<SuccPhenixEvent>() {
                @Override
                public boolean onHappen(SuccPhenixEvent event) {
                    listener.onSuccess(TMImageView.this, event.getUrl(), event.getDrawable(), event.isFromDisk());
                    return false;
                }
            };
        }
        super.succListener(phenixListener);
    }

    /**
     * The suffix check is case-sensitive, and it fails when a query string follows ".gif", so such
     * URLs are treated as non-GIF.
     */
    private boolean isGifUrl(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".gif");
    }
}
