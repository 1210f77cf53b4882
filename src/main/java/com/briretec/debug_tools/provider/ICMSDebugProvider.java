/*
 * Contract a host supplies so the debug tools can read and switch the CMS environment, list the
 * effective CMS data, and force a full update whose result comes back through a callback.
 */
package com.briretec.debug_tools.provider;

import com.briretec.debug_tools.bean.CMSDataItemBean;
import com.briretec.debug_tools.cms.ICMSUpdateCallback;

import java.util.List;

public interface ICMSDebugProvider {

    /**
     * 是否是CMS测试环境
     */
    boolean isCMSTestEnv();

    /**
     * 切换CMS环境实现接口
     *
     * @param isTestEnv true:stag, false:prod
     */
    void onCMSEnvSwitch(boolean isTestEnv);

    /**
     * 获取生效的CMS数据
     */
    List<CMSDataItemBean> getAllEffectiveCMSData();

    /**
     * 全部cms内容强制更新接口
     *
     * @param callBack 更新结果回调
     */
    void forceCheckUpdateAll(ICMSUpdateCallback callBack);
}
