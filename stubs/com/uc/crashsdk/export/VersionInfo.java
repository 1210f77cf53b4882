// Stand-in for the UC crash SDK's version info (outside crash SDK).
package com.uc.crashsdk.export;

public class VersionInfo {
    public String mVersion;
    public String mSubVersion;
    public String mBuildId;
}
