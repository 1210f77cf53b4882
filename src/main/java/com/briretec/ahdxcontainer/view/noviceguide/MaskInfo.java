/*
 * Full mask guide configuration: the ordered item list, tracking markers and the skip-all switch
 * that NoviceGuideUtils.getValidMaskInfo filters and adjusts.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MaskInfo {
    /**
     * 当前的遮罩信息
     */
    public List<MaskItemData> list;
    /**
     * 曝光的事件标记
     */
    public String exposeSpm;
    /**
     * 曝光的事件名
     */
    public String exposeEvct;
    /**
     * 点击的事件标记
     */
    public String clickSpm;
    /**
     * 点击的事件的事件名
     */
    public String clickEvct;

    /**
     * 扩展参数
     */
    public JSONObject extParams;
    /**
     * 是否展示一键跳过
     */
    public boolean showSkipAll;
}
