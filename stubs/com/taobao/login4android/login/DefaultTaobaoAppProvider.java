// Stand-in for the login SDK's app settings (outside): the options the app sets, read by nothing here.
package com.taobao.login4android.login;

import java.util.Map;

public class DefaultTaobaoAppProvider {
    protected boolean needTaobaoSsoGuide;
    protected boolean showHistoryFragment;
    protected boolean needPwdGuide;
    protected boolean supportPwdLogin;
    protected boolean needAlipaySsoGuide;
    protected boolean isTaobaoApp;
    protected boolean alwaysSMSLoginPriority;
    protected int site;
    protected int maxHistoryAccount;

    public boolean supportOneKeyRegister() {
        return false;
    }

    public boolean supportOneKeyLogin() {
        return false;
    }

    public String getOnlineDomain() {
        return null;
    }

    public String getPreDomain() {
        return null;
    }

    public String getDailyDomain() {
        return null;
    }

    public boolean isRefreshCookiesDegrade() {
        return false;
    }

    public String getAuthSDKInfo() {
        return null;
    }

    public Map<String, String> getAdditionalHeaders() {
        return null;
    }
}
