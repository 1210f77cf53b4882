// Stand-in for mPaaS scan's camera-frame engine class (outside scan SDK): only its class is named.
package com.alipay.mobile.mascanengine;

public class MaEngineService {
}
