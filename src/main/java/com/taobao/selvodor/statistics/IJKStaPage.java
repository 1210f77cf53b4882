/*
 * Declares what a page supplies to statistics: its name, SPM parts, parameters passed on to
 * tracking, its evct and whether propagation is skipped.
 */
package com.taobao.selvodor.statistics;

import java.util.Map;

/**
 * 页面统计接口，页面需要实现此接口
 */
public interface IJKStaPage {
    /**
     * 页面的PAGE_NAME
     * @return
     */
    @Deprecated
    String getPageName();

    /**
     * 页面的SPM，如果不需要可以为空
     */
    @Deprecated
    String getPageSpmB();

    /**
     * 页面全局透传参数，都该在这里集中处理
     * @return
     */
    Map<String,String> getPageUTParams();

    /**
     * 页面的evct
     * @return
     */
    String getEvct();

    /**
     * true表示此页面的ut种子，无需当前页面做的ut传播处理
     */
     boolean isSkipUt();

    /**
     * Not deprecated, unlike getPageSpmB.
     */
    String getspm();
}
