/*
 * Contract for sharing a map of share data; ShareDelegateManager stores the registered
 * implementation.
 */
package com.uc.alijkwebview.taobao.utils;

import java.util.Map;

public interface IShareDelegate {

    public void share(Map<String,Object> shareData);

}
