/*
 * Uses the SDK's system notification implementation unchanged, under a type in this package.
 */
package com.briretec.inspect.update;

import com.taobao.update.adapter.impl.UISysNotifyImpl;

public class DownloadProgressNotification extends UISysNotifyImpl {
}
