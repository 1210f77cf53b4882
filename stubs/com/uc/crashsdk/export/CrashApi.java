// Stand-in for the UC native crash SDK (outside crash SDK, native code not loaded here): keeps the version info.
package com.uc.crashsdk.export;

public class CrashApi {
    private VersionInfo versionInfo;

    public void updateVersionInfo(VersionInfo info) {
        versionInfo = info;
    }
}
