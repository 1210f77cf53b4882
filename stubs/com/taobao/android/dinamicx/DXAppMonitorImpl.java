// Stand-in for DinamicX's default monitor (outside SDK): records nothing.
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.monitor.IDXAppMonitor;

public class DXAppMonitorImpl implements IDXAppMonitor {
}
