// Stand-in for the EFS SDK's (obfuscated) request listener.
package com.efs.sdk.base.core.a;

public interface b_2 {
}
