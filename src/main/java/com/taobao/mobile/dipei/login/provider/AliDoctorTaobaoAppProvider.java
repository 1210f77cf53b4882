/*
 * Configures the login SDK for a non-Taobao app. The constructor turns off SSO guides, history
 * accounts and password login, and it puts SMS login first. The overrides enable one-key login and
 * register. They also resolve the online, pre and daily domains as environments 2, 1 and 0 through
 * whatever IMtopProvider is registered.
 */
package com.taobao.mobile.dipei.login.provider;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IMtopProvider;
import com.briretec.client.uitils.SecurityGuardUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

import java.util.Map;

public class AliDoctorTaobaoAppProvider extends DefaultTaobaoAppProvider {

    public AliDoctorTaobaoAppProvider() {
        // 是否需要淘宝SSO授权引导，false不需要
        this.needTaobaoSsoGuide = false;
        // 是否展示历史账号页，false不展示
        this.showHistoryFragment = false;
        // 是否需要密码引导，false不需要
        this.needPwdGuide = false;
        // 是否支持账号+密码登录，false不支持
        this.supportPwdLogin = false;
        // 是否需要支付宝SSO授权引导，false不需要
        this.needAlipaySsoGuide = false;
        // 是否为淘宝App
        this.isTaobaoApp = false;
        // 短信登陆是否可以做为首选
        this.alwaysSMSLoginPriority = true;
        // 设置Site
        this.site = 54;
        // 设置历史缓存的账号数
        this.maxHistoryAccount = 0;
    }

    @Override
    public boolean supportOneKeyRegister() {
        return true;
    }

    @Override
    public boolean supportOneKeyLogin() {
        return true;
    }

    @Override
    public String getOnlineDomain() {
        return getDomain(2);
    }

    @Override
    public String getPreDomain() {
        return getDomain(1);
    }

    @Override
    public String getDailyDomain() {
        return getDomain(0);
    }

    @Override
    public boolean isRefreshCookiesDegrade() {
        return false;
    }

    @Override
    public String getAuthSDKInfo() {
        // The auth SDK info is read from security-guard extra data under the key mobile_auth_key,
        // using the global application.
        return SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "mobile_auth_key");
    }

    @Override
    public Map<String, String> getAdditionalHeaders() {
        return super.getAdditionalHeaders();
    }

    /**
     * Returns null when no IMtopProvider is registered in the container, so any of the three
     * domain getters can yield null.
     */
    private String getDomain(int env) {
        IMtopProvider provider = AHProviderContainer.getInstance().get(IMtopProvider.class);
        return provider == null ? null : provider.getEnvDomain(env);
    }
}
