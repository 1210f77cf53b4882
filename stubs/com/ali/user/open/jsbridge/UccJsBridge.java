// Stand-in for the UCC SDK's WindVane bridge (outside): this sign-in stand-in offers no account binding,
// so each action answers a failure.
package com.ali.user.open.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

public class UccJsBridge extends WVApiPlugin {
    private static final UccJsBridge INSTANCE = new UccJsBridge();
    private boolean dataProviderSet;

    public static UccJsBridge getInstance() {
        return INSTANCE;
    }

    public void setUccDataProvider() {
        dataProviderSet = true;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        WVResult result = new WVResult(WVResult.FAIL);
        result.addData("action", action);
        callbackContext.error(result);
        return true;
    }
}
