// Stand-in for mPaaS scan's camera parameters (a device's camera scan service, not rebuilt).
package com.alipay.mobile.bqcscanservice;

public class BQCCameraParam {
    public enum MaEngineType { DEFAULT, ALL, BAR, QR }
}
