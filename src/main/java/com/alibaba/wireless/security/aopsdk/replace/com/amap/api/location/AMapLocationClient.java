/*
 * Empty subclass of AopBridge that adds no members or behavior of its own.
 */
package com.alibaba.wireless.security.aopsdk.replace.com.amap.api.location;

import com.alibaba.wireless.security.aopsdk.AopBridge;

public class AMapLocationClient extends AopBridge {

}
