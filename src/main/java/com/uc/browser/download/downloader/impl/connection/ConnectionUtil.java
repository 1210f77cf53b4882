/*
 * Maps a network IOException to a numeric download error code and logs the pairing. Socket
 * timeouts are tested first, then SocketException and its subclasses, then unknown hosts, with 801
 * for anything else.
 */
package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.DownloadLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ConnectionUtil {

    public static int determineErrorCode(IOException ioe) {
        int errorCode;
        if (ioe instanceof SocketTimeoutException) {//priority 1#
            errorCode = 815;
        } else if (ioe instanceof SocketException) {
            // Message text wins over subclass: a ConnectException whose message is "Connection
            // reset" gets 820, not 811, and a null message matches neither string.
            String msg = ioe.getMessage();
            if ("Permission denied".equalsIgnoreCase(msg)) {
                errorCode = 822;
            } else if("Connection reset".equalsIgnoreCase(msg)) {
                errorCode = 820;
            } else if (ioe instanceof NoRouteToHostException) {
                errorCode = 805;
            } else if(ioe instanceof ConnectException) {
                    errorCode = 811;
            } else {
                errorCode = 807;
            }
        } else if (ioe instanceof UnknownHostException) {
            errorCode = 804;
        } else {
            errorCode = 801;
        }
        
        DownloadLog.d("[ConnectionUtil][determineErrorCode] ioe:" + ioe + " code:" + errorCode);
        return errorCode;
    }

}
