/*
 * One guide step; NoviceGuideUtils treats it as valid only when userId, tips and btnText are all
 * non-empty.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

import com.alibaba.fastjson.JSONObject;

public class MaskItemData {

    //tips文案
    public String tips;
    // 半径
    public int radius = 5;
    //关联的组件唯一标识
    public String userId;
    //曝光的事件标记
    public String exposeSpm;
    //曝光的事件名
    public String exposeEvct;
    //点击的事件的标记
    public String clickSpm;
    //点击的事件的事件名
    public String clickEvct;
    //按钮的文案
    public String btnText;
    //第三方的扩展信息，使用json对象表示
    public JSONObject extParams;
}
