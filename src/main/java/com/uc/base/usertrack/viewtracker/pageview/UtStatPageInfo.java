/*
 * Mutable page description whose setters each return this so calls can be chained. from copies
 * another instance's fields into this one, and clone builds a new instance and fills it through
 * from. Because of this, a clone gets its own properties map holding the same entries.
 */
package com.uc.base.usertrack.viewtracker.pageview;

import java.util.HashMap;
import java.util.Map;

public class UtStatPageInfo {
    public String pageName;
    public Map<String, String> pageProperties = new HashMap();
    public String spmA;
    public String spmB;
    public PageViewIgnoreType ignoreType = PageViewIgnoreType.IGNORE_NONE;

    public UtStatPageInfo addProperty(String key, String value) {
        this.pageProperties.put(key, value);
        return this;
    }

    public UtStatPageInfo clearProperties() {
        this.pageProperties.clear();
        return this;
    }

    /**
     * Properties are merged, not replaced: if this has {a=1} and the source has {a=3, b=2}, the
     * result is {a=3, b=2}. The ignore type, spm and page name are overwritten even when the
     * source values are null.
     */
    public UtStatPageInfo from(UtStatPageInfo utStatPageInfo) {
        this.ignoreType = utStatPageInfo.ignoreType;
        this.pageProperties.putAll(utStatPageInfo.pageProperties);
        return setSpm(utStatPageInfo.spmA, utStatPageInfo.spmB).setPageName(utStatPageInfo.pageName);
    }

    public UtStatPageInfo ignorePV(PageViewIgnoreType pageViewIgnoreType) {
        this.ignoreType = pageViewIgnoreType;
        return this;
    }

    public UtStatPageInfo setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public UtStatPageInfo setSpm(String spmA, String spmB) {
        this.spmA = spmA;
        this.spmB = spmB;
        return this;
    }

    @Override
    public UtStatPageInfo clone() {
        UtStatPageInfo utStatPageInfo = new UtStatPageInfo();
        utStatPageInfo.from(this);
        return utStatPageInfo;
    }
}
