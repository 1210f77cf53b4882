// Stand-in for the EFS SDK's HTTP environment holder: the shared listener list every request task copies.
package com.efs.sdk.base.http;

import com.selvodor.UIConfigFactory;

public class HttpEnv$SingletonHolder {
    public static final UIConfigFactory a = new UIConfigFactory(0);
    public static final UIConfigFactory instance = a;
}
