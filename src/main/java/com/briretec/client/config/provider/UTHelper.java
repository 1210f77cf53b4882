/*
 * Static tracking front end that looks up the registered IUTProvider on each call. It forwards
 * events, page appear and disappear, exposure refreshes, exposure views and clicks to that
 * provider. With no provider each call does nothing. Provider exceptions are printed and
 * swallowed, while the lookup itself stays outside the try. pageAppear is the only method that
 * builds data before forwarding: it adds an spm-cnt entry from SPMA and the page's spm-b.
 */
package com.briretec.client.config.provider;

import android.text.TextUtils;
import android.view.View;

import com.briretec.client.config.AHProviderContainer;
import com.taobao.selvodor.statistics.IJKStaPage;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class UTHelper {

    /**
     * Prefix used by pageAppear for spm-cnt. It is mutable and starts empty, so it should be
     * assigned before the first page appears, or spm-cnt will start with a dot.
     */
    public static String SPMA = "";

    public static void custom(String eventId, String pageName, Map<String, String> properties) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                provider.custom(eventId, pageName, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void customExposure(String eventId, String pageName, Map<String, String> properties) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                provider.customExposure(eventId, pageName, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面级埋点
     *
     * @param page
     */
    public static void pageAppear(IJKStaPage page) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                Map<String, String> properties = page.getPageUTParams();
                // A page that returns null parameters still gets a fresh map, so spm-cnt can be
                // added.
                if (properties == null) {
                    properties = new HashMap<>();
                }
                // spm-cnt is built only when the page did not set one and has a non-empty spm-b.
                // For example, SPMA "a1" and spm-b "home" give "a1.home.0.0", and an empty SPMA
                // gives ".home.0.0".
                if (!properties.containsKey("spm-cnt") && !TextUtils.isEmpty(page.getPageSpmB())) {
                    properties.put("spm-cnt", new StringBuffer().append(SPMA).append(".").append(page.getPageSpmB()).append(".0.0").toString());
                }
                provider.pageAppear(page, page.getPageName(), properties);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 页面级埋点
     *
     * @param page
     */
    public static void pageDisAppear(Object page) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                // pageDisAppear accepts any Object, unlike pageAppear, which needs an IJKStaPage
                // for its name and parameters.
                provider.pageDisAppear(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void refreshExposureData(String pageName) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                provider.refreshExposureData(pageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置曝光View
     * <p>
     * eventId：事件ID：2001；英文点击：CLICK/CONFIRM；英文页面：EXPOSURE；中文页面：page2_login
     * properties：
     * content：button、企业logo
     * category：menulist.Icon.n1
     * type：work/inquiry
     * url：h5类型的文档相对路径
     * lifecycle：go
     * area：页面的第几屏，也适用于部件在第几屏
     * ruleId：广告规则ID
     *
     * @param view
     * @param eventId
     * @param pageName
     * @param properties
     */
    public static void setExposureView(View view, String eventId, String pageName, Map<String, String> properties) {
        // The helper takes eventId before pageName and swaps them into the provider's pageName,
        // eventId order.
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                provider.setExposureView(view, pageName, eventId, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void viewClicked(String eventId, String pageName, Map<String, String> properties) {
        IUTProvider provider = AHProviderContainer.getInstance().get(IUTProvider.class);
        if (provider != null) {
            try {
                provider.viewClicked(eventId, pageName, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
