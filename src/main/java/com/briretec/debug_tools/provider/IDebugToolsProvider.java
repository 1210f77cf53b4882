/*
 * Supplies host-defined debug items and device info items; the device info items are listed before
 * the system ones.
 */
package com.briretec.debug_tools.provider;

import com.briretec.debug_tools.bean.DebugItemBean;
import com.briretec.debug_tools.bean.DeviceInfoBean;

import java.util.List;

public interface IDebugToolsProvider {
    List<DebugItemBean> configDebugItems();

    List<DeviceInfoBean> configDeviceInfoItems();
}
