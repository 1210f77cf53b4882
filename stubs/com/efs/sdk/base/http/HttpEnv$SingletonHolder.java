// Stand-in for the EFS APM SDK's shared HTTP environment holder (outside): the listeners every request gets.
package com.efs.sdk.base.http;

import com.selvodor.UIConfigFactory;

public class HttpEnv$SingletonHolder {
    public static final UIConfigFactory a = new UIConfigFactory(0);
}
