// Stand-in for the mtop gateway SDK (outside): classification of the gateway's error codes.
package mtopsdk.mtop.util;

public final class ErrorConstant {
    private ErrorConstant() {
    }

    /** A request that never reached the server: no network, or the connection failed. */
    public static boolean isNetworkError(String retCode) {
        return retCode != null && (retCode.startsWith("ANDROID_SYS_NETWORK") || retCode.startsWith("ANDROID_SYS_NO_NETWORK"));
    }

    /** The gateway's 41x answers (request refused before the API ran, e.g. signature or user check). */
    public static boolean is41XResult(String retCode) {
        return retCode != null && retCode.startsWith("FAIL_SYS_41");
    }
}
