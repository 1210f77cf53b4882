/*
 * Plain data object pairing a router string with click and exposure tracking fields, each a nested
 * holder of public strings that may be left null.
 */
package com.briretec.dinamicX.event;

public class DXRouterDO {
    public String router;

    public ClickUT clickUT;

    public ExposeUT exposeUT;

    public static class ClickUT {
        public String spm;
        // 按钮名称
        public String buttonName;
        public String pageName;
        public String desc;
    }

    public static class ExposeUT {
        public String spm;
        public String viewName;
        public String pageName;
        public String desc;
    }
}
