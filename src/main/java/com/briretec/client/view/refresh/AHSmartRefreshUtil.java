/*
 * Installs the custom scroll boundary decider on a SmartRefreshLayout; a null layout is ignored.
 */
package com.briretec.client.view.refresh;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AHSmartRefreshUtil {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private AHSmartRefreshUtil() {
    }

    /**
     * 定制下拉-内容滑动处理
     */
    public static void setCustomConfig(SmartRefreshLayout refreshLayout) {
        if (refreshLayout == null) {
            return;
        }
        //配置
        refreshLayout.setScrollBoundaryDecider(new AHSmartRefreshBoundaryDecider());
    }

}
