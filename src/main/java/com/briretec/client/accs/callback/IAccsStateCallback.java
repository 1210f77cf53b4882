/*
 * Receives ACCS long-connection up and down events forwarded by
 * AccsHelper.registerConnectStateListener.
 */
package com.briretec.client.accs.callback;

import com.taobao.accs.base.TaoBaseService;

/**
 * Desc:accs长连接状态回调
 */
public interface IAccsStateCallback {
    void onConnected(TaoBaseService.ConnectInfo connectInfo);
    void onDisconnected(TaoBaseService.ConnectInfo connectInfo);
}
