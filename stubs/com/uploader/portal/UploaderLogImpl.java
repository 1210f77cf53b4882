// Stand-in for the ARUP uploader's log (outside SDK): writes to android.util.Log.
package com.uploader.portal;

import android.util.Log;

public class UploaderLogImpl {
    public void print(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
