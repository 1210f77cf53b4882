// Stand-in for the EFS APM SDK's request listener (obfuscated name, outside).
package com.efs.sdk.base.core.a;

public interface b_2 {
}
