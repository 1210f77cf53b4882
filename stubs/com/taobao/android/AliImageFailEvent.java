// Stand-in for the AliImage failure event (outside image SDK).
package com.taobao.android;

public class AliImageFailEvent {
}
