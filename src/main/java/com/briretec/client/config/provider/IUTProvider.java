package com.briretec.client.config.provider;

import android.view.View;

import java.util.Map;

/**
 * UTHelper wraps every call in a try/catch, so exceptions from an implementation are printed and
 * swallowed.
 */
public interface IUTProvider {

    /**
     * 事件埋点 ut3.0
     *
     * @param eventId    事件ID：2001；英文点击：CLICK/CONFIRM；英文页面：EXPOSURE；中文页面：page2_login
     * @param pageName   页面名称：首页，注册页（页面访问类CUSTOM需按照此规范、其它类非规范也可通过此字段过滤）
     * @param properties properties
     */
    void custom(String eventId, String pageName, Map<String, String> properties);

    void customExposure(String eventId, String pageName, Map<String, String> properties);

    /**
     * 页面级埋点
     *
     * @param page
     * @param pageName   页面名称：首页，注册页
     * @param properties
     */
    void pageAppear(Object page, String pageName, Map<String, String> properties);

    void pageDisAppear(Object page);

    /**
     * Takes only a page name, unlike pageAppear, which also takes the page object.
     */
    void refreshExposureData(String pageName);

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
     * @param pageName
     * @param eventId
     * @param properties
     */
    void setExposureView(View view, String pageName, String eventId, Map<String, String> properties);

    /**
     * Note the order: pageName comes before eventId here, as in setExposureView.
     */
    void viewClicked(String pageName, String eventId, Map<String, String> properties);



}
