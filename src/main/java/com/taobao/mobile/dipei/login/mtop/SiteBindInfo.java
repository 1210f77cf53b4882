/*
 * Serializable description of one site's binding state, used for display. Flags such as hasBind
 * and hideUnbind are strings rather than booleans, so callers compare text.
 */
package com.taobao.mobile.dipei.login.mtop;

import java.io.Serializable;

public class SiteBindInfo implements Serializable {
    /**
     * 当前绑定的站点
     */
    public String bindSite;
    /**
     * 当前绑定的站点名称
     */
    public String bindSiteName;
    /**
     * 绑定图标
     */
    public String logo;
    /**
     * 绑定站点的标题
     */
    public String bindTitle;
    /**
     * 绑定账号昵称
     */
    public String bindUserNick;
    /**
     * 绑定账号头像
     */
    public String bindUserAvatar;
    /**
     * 是否绑定
     */
    public String hasBind;
    /**
     * 是否隐藏解绑(true 隐藏  false 不隐藏)
     */
    public String hideUnbind;
    public String unbindConfirmText;
    public String useNativeBind;
    public String onlyChangeBind;
}
