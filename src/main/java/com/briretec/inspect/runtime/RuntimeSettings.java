/*
 * Caches whether the current process is the app's main process; the flag stays false until init
 * runs.
 */
package com.briretec.inspect.runtime;

import android.content.Context;

import com.briretec.client.system.ProcessUtil;

public class RuntimeSettings {
    public static boolean sIsMainProcess = false;

    public static void init(Context application) {
        sIsMainProcess = ProcessUtil.isInMainProcess(application);
    }
}
