package com.taobao.selvodor.business.out;

import java.io.Serializable;
import java.util.List;

/**
 * 单个so配置信息bean
 */
public class SoConfigItem implements Serializable{


    /**
     * so名字
     */
    public String soName;
    /**
     * 依赖的so
     */
    public String depOn;
    /**
     * so配置信息
     */
    public List<SoConfigInner> soConfigToClientList;

}
