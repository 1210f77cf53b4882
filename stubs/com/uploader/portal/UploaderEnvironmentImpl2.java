// Stand-in for the ARUP uploader's environment (outside SDK): 0 online, 1 pre-release, 2 daily.
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl2 {
    private int environment;

    public UploaderEnvironmentImpl2(Context context) {
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }
}
