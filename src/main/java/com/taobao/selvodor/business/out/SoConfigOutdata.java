/*
 * Serializable top-level so configuration: the list of SoConfigItem entries for the application,
 * with a toString for logging.
 */
package com.taobao.selvodor.business.out;

import java.io.Serializable;
import java.util.List;

/**
 * so配置信息bean
 */
public class SoConfigOutdata implements Serializable{


    public List<SoConfigItem> applicationSoConfig;


    /**
     * The list's own toString renders each element; a null list prints as
     * applicationSoConfig=null.
     */
    @Override
    public String toString() {
        return "SoConfigOutdata{" +
                "applicationSoConfig=" + applicationSoConfig +
                '}';
    }
}
