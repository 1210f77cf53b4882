/*
 * Empty subclass of AopBridge that adds no members or behavior of its own.
 */
package com.alibaba.wireless.security.aopsdk.replace.com.bun.miitmdid.interfaces;

import com.alibaba.wireless.security.aopsdk.AopBridge;

public class IdSupplier extends AopBridge {
}
