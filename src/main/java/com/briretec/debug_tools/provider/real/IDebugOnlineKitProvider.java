package com.briretec.debug_tools.provider.real;

import com.briretec.debug_tools.bean.DebugItemBean;

import java.util.List;

/**
 * kit 工具箱
 */
public interface IDebugOnlineKitProvider {

    /**
     * 获取kits
     */
    List<DebugItemBean> getConfigKit();
}
