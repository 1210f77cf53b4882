package com.uc.alijkwebview.taobao.uihelper;

/**
 * {@link BottomSelectDialog} 的条目接口
 */
public interface BottomSelectDialogItem {

    /**
     * 获取此条目的展示文本
     *
     * @return 此条目的展示文本
     */
    String getItemContent();
}
