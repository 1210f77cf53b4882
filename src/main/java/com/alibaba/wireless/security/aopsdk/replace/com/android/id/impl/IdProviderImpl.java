/*
 * Empty subclass of AopBridge that adds no members or behavior of its own.
 */
package com.alibaba.wireless.security.aopsdk.replace.com.android.id.impl;

import com.alibaba.wireless.security.aopsdk.AopBridge;

public class IdProviderImpl extends AopBridge {
}
