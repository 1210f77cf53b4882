/*
 * Response payload of the bind-management call, with the site bind infos held as one string.
 */
package com.taobao.mobile.dipei.login.mtop;

import java.io.Serializable;

public class BindManageOutData implements Serializable {
    public String siteBindInfos;
}
