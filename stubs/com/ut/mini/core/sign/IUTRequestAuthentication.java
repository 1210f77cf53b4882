// Stand-in for UT's request signing (outside SDK): the app key its uploads are signed for.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();
}
