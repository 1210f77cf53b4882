// Stand-in for DinamicX's monitor hook (outside SDK).
package com.taobao.android.dinamicx.monitor;

public interface IDXAppMonitor {
}
